/*
 * Holds one category of a filter list: an ID, a parent ID, a name, and two flags. One flag marks
 * the category as a tag and the other records whether the user has selected it as a filter.
 */
package mc.bluewave.cmap.models.location;

public class Categorie {

	private String cID;			//Category ID
	private String cParentID;	//Category parent ID
	private String cName;		//Category name
	/**
	 * Both flags start false. The ID, parent ID and name stay null until their setters are called.
	 */
	private boolean isTag = false;          //Tag ?
	/* Selection false or true : */
	private boolean isSelected = false; 	//Category filter selected ?
	
	//CONSTRUCTOR 
	public Categorie() {
	}
	
	public void setcID(String cID) {
		this.cID = cID;
	}

	public String getcID() {
		return cID;
	}

	public void setcParentID(String cParentID) {
		this.cParentID = cParentID;
	}

	public String getcParentID() {
		return cParentID;
	}

	public void setcName(String cName) {
		this.cName = cName;
	}

	public String getcName() {
		return cName;
	}
	
	public void setTag(boolean isTag) {
		this.isTag = isTag;
	}

	public boolean isTag() {
		return isTag;
	}
	
	public boolean isSelected() {
		return isSelected;
	}
	
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
