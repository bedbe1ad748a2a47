package mc.bluewave.cmap.models;

/**
 * A form field or header: name and value.
 */
public class NameValuePair {

	public String name;
	public String value;

	public NameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
