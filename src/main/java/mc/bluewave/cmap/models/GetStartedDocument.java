package mc.bluewave.cmap.models;

/**
 * Whether the "get started" document was shown to a user. Stored with Gson: the field names are the
 * stored names.
 */
public class GetStartedDocument {

	public String user;
	public String docId;
	public boolean displayed = false;

	public GetStartedDocument(String user, String docId) {
		this.user = user;
		this.docId = docId;
	}
}
