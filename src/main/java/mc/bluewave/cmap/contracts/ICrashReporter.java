/*
 * Crash reporter contract: init with the Application, send a Throwable with a priority.
 */
package mc.bluewave.cmap.contracts;

import android.app.Application;

import mc.bluewave.cmap.models.CrashReport;

public interface ICrashReporter {
	public void send(Throwable e, CrashReport.Priority priority);
	public void init(Application app);
}
