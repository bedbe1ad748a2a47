package mc.bluewave.cmap.models;

/**
 * Unread notification count of one document. Stored with Gson: the field names are the stored names.
 */
public class DocumentNotification {

	public String documentId;
	public int count;

	public DocumentNotification(String documentId, int count) {
		this.documentId = documentId;
		this.count = count;
	}
}
