/*
 * A two-part key made of ID and CCO_ID, with a flag icon carried alongside. equals and hashCode
 * use only the two IDs, so the flag icon never affects equality or hashing.
 */
package mc.bluewave.cmap.models;

public class LN_Key {
	private String ID;
	private String CCO_ID;
	private String CCO_FlagIcon;

	public LN_Key() {}

	public LN_Key(String ID) {
		this.ID = ID;
	}

	public LN_Key(String ID, String CCO_ID) {
		this.ID = ID;
		this.CCO_ID = CCO_ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getID() {
		return ID;
	}

	public void setCCO_ID(String cCO_ID) {
		CCO_ID = cCO_ID;
	}

	public String getCCO_ID() {
		return CCO_ID;
	}

	public String getCCO_FlagIcon() {
		return CCO_FlagIcon;
	}

	public void setCCO_FlagIcon(String cCO_FlagIcon) {
		CCO_FlagIcon = cCO_FlagIcon;
	}


	@Override
	public boolean equals(Object o) {
		// This key's ID and CCO_ID must be non-null for the equals call to run; a null ID on the
		// other key just gives false.
		return o instanceof LN_Key && getID()
				.equals(((LN_Key)o).getID()) && getCCO_ID()
				.equals(((LN_Key)o).getCCO_ID());
	}

	/** Built from the same two IDs as equals, so equal keys hash alike. */
	@Override
	public int hashCode() {
		return java.util.Objects.hash(getID(), getCCO_ID());
	}
}
