/*
 * Reads a notification count from an XML string into CMAP_Application.Notif_Count and refreshes
 * the home screen's notification button. A parse failure, including a non-numeric Result, is
 * reported and logged, and the display is then not refreshed.
 */
package mc.bluewave.cmap.parsers;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.models.CrashReport;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PushCount_Parser {

	private static final String Result = "Result";

	/**
	 * creates an instance of the parser and updates the notification count
	 * 
	 * @param mContext
	 *            current context
	 * @param in
	 *            XML holding the notification count
	 * */
	public PushCount_Parser(final Context mContext, String in) {

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();

			InputStream is = UtilityClass.StringToInputStream_UTF8(in);

			Document doc = db.parse(is);
			doc.getDocumentElement().normalize();
			// Result elements are matched at any depth below the root; with several, the last
			// one's value is kept, and with none Notif_Count is unchanged but the display is still
			// refreshed.
			NodeList nList = doc.getDocumentElement().getElementsByTagName(
					Result);

			for (int temp = 0; temp < nList.getLength(); temp++) {
				Node nNode = nList.item(temp);
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					Element element = (Element) nNode;
					String res_txt = element.getTextContent();

					// Integer.parseInt does not trim, so text such as " 3" or an empty Result
					// throws and skips the refresh.
					CMAP_Application.Notif_Count = Integer.parseInt(res_txt);
				}
			}

			// update the notification count display
			setNotificationsCount();

		} catch (Throwable e) {

			CMAP_Application.__SendCrashReport(e, CrashReport.Priority.NORMAL);

			UtilityClass.LogE("[Push-Notification Parser]",
					"Error -->" + e.getMessage());
		}
	}

	/**
	 * updates the notification button of the home screen
	 * */
	private void setNotificationsCount() {
		
		// The view update is posted through runOnUiThread on the home Activity, since views must
		// be changed on the UI thread; with no home context nothing is shown.
		if (CMAP_Application.Home_Context != null)
			((Activity) CMAP_Application.Home_Context)
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
																

							try {

								TextView title_notifs = (TextView) ((Activity) CMAP_Application.Home_Context)
										.findViewById(R.id.title_notif);
								
								// The view is absent when the home layout lacks title_notif; any
								// exception while styling is ignored so the UI thread is not
								// disrupted.
								if (title_notifs != null)
									StyleUtilityClass._SetNotificationsBT(
											CMAP_Application.Home_Context,
											title_notifs, true);

							} catch (Exception e) {
							}
						}
					});

	}
}
