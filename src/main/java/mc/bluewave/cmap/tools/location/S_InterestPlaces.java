/*
 * Runs a remote places search on a background thread and reports the result through abstract
 * callbacks that subclasses implement. _Search shows progress and starts the request through
 * RemoteUtilityClass, which delivers a response string to mHandler under "RESPONSE". The handler
 * hides progress and counts "InterestPlaces" as success only when the preferences already hold
 * locations. An empty or "CONN_KO" response shows a connection-failure toast instead.
 */
package mc.bluewave.cmap.tools.location;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.tools.RemoteUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;

public abstract class S_InterestPlaces
{

	private Context cxt;
	private Preferences prefs;

	protected abstract void showPrg();

	protected abstract void hidePrg();

	protected abstract void onSuccess();

	protected abstract void onFail(String error);

	public S_InterestPlaces(Context cxt, Preferences prefs)
	{

		this.cxt = cxt;
		this.prefs = prefs;
	}

	private Thread mThread = null;

	/**
	 * A Handler built without a Looper binds to the creating thread's looper, so instances must be
	 * created on a looper thread, and the callbacks run on it.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			String w_response = msg.getData().getString("RESPONSE");
			UtilityClass.LogE("[Places' Response]", "" + w_response);

			hidePrg();

			if (!UtilityClass.IsNullOrEmpty(w_response) && !w_response.equalsIgnoreCase("CONN_KO"))
			{
				if (w_response.equalsIgnoreCase("InterestPlaces"))
				{

					// The response string only signals that loading finished; the data is read
					// from prefs, and an empty store counts as failure.
					if (!UtilityClass.IsNullOrEmpty(prefs.getLocations()))
					{
						onSuccess();
					} else
					{
						onFail(w_response);
					}

				} else
				{

					onFail(w_response);
				}
			} else
			{
				// On this path neither onSuccess nor onFail is called; only the toast reports the
				// failure.
				UtilityClass.show_Toast(cxt, UtilityClass.getLabelByUserLanguageName(cxt, "L_ConnectionFail_Text"));
			}

			// Stop Thread
			if (mThread != null)
			{
				mThread.interrupt();

			}

		}
	};

	public void _Search(String searchPath)
	{

		showPrg();
		// The thread is kept so the handler can interrupt it once the response arrives.
		mThread = RemoteUtilityClass.performOnBackgroundThread(cxt, mHandler, "GeoLocations", searchPath, null, null, null);
	}

}
