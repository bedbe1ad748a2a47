package mc.bluewave.cmap.models;

/**
 * A tag of a catalog item rule (Code and Value attributes). Stored with Gson inside the catalog.
 */
public class Tag {

	public String code;
	public String value;

	public Tag() {
	}
}
