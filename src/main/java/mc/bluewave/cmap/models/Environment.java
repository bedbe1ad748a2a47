/*
 * Pairs a label with a URL; toString returns just the label, so string conversion shows the label
 * and never the URL.
 */
package mc.bluewave.cmap.models;

public class Environment {


	private String Label;
	private String Url;

	public Environment(String Label, String Url) {

		setLabel(Label);
		setUrl(Url);

	}

	public void setLabel(String label) {
		Label = label;
	}

	public String getLabel() {
		return Label;
	}

	public void setUrl(String url) {
		Url = url;
	}

	public String getUrl() {
		return Url;
	}

	@Override
	public String toString() {

		return Label;

	}

}
