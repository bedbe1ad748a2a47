package mc.bluewave.cmap.tools.ACRA;

import android.app.Application;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

import mc.bluewave.cmap.contracts.ICrashReporter;
import mc.bluewave.cmap.models.CrashReport;

/**
 * Crash reporting through ACRA (configured by @ReportsCrashes on the Application). Each report is
 * written as FIELD=value lines to crash-<report id>.txt in the application's files directory.
 */
public class ACRA_Reporter implements ICrashReporter {

	@Override
	public void init(final Application app) {
		ACRA.init(app);
		ACRA.getErrorReporter().setReportSender(new ReportSender() {
			@Override
			public void send(CrashReportData report) throws ReportSenderException {
				File file = new File(app.getFilesDir(),
						"crash-" + report.getProperty(ReportField.REPORT_ID) + ".txt");
				try {
					FileWriter out = new FileWriter(file);
					for (Map.Entry<ReportField, String> field : report.entrySet())
						out.write(field.getKey() + "=" + field.getValue() + "\n");
					out.close();
				} catch (IOException e) {
					throw new ReportSenderException("Could not write " + file, e);
				}
			}
		});
	}

	/** Puts the CrashReport keys (priority among them) into the report, then sends it silently. */
	@Override
	public void send(Throwable e, CrashReport.Priority priority) {
		CrashReport report = new CrashReport(new Hashtable<String, String>());
		report.setPriority(priority);
		Hashtable<String, String> keys = report.build();
		for (Map.Entry<String, String> key : keys.entrySet())
			ACRA.getErrorReporter().putCustomData(key.getKey(), key.getValue());
		ACRA.getErrorReporter().handleSilentException(e);
	}
}
