/*
 * A language entry with a display label and an LN_Key. Equality and hashing delegate to the key,
 * so two languages with the same IDs are equal whatever their labels.
 */
package mc.bluewave.cmap.models;

public class Language {
	private String LN_Label;
	private LN_Key LN_Key ;
/***
 * 
 * Constructor
 */
	public Language(){
		// Creates a key with null IDs; comparing it through equals needs its IDs to be set first.
		setLN_Key(new LN_Key());
	}

	
/***
 * 
 * 	GETTERS SETTERS	
 */
	
	public void setLN_Label(String lN_Label) {
		LN_Label = lN_Label;
	}

	public String getLN_Label() {
		return LN_Label;
	}

	public void setLN_Key(LN_Key lN_Key) {
		LN_Key = lN_Key;
	}

	public LN_Key getLN_Key() {
		return LN_Key;
	}

	
/***
 * 
 * ToString()	
 */

	@Override
	public String toString() {
		// Returns the label, which is null until set.
		return LN_Label;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof  Language && getLN_Key().equals(((Language) o).getLN_Key());
	}

	@Override
	public int hashCode() {
		// Uses the key's ID-based hash, matching equals.
		return getLN_Key().hashCode();
	}
}
