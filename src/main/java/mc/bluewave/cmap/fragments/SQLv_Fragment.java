/*
 * Passes every IFragment call through to the SQLv_Activity that the HostFragment base hosts, and
 * reports that activity class through getActivityClass. Most calls cast getHostedActivity
 * directly. sendUserTruck alone checks for null and ignores any exception, so it can run before
 * the hosted activity exists. reloadDocument does nothing.
 */
package mc.bluewave.cmap.fragments;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;

import mc.bluewave.cmap.activities.SQLv_Activity;
import mc.bluewave.cmap.contracts.IFragment;
import mc.bluewave.cmap.fragments.managers.HostFragment;

public class SQLv_Fragment  extends HostFragment implements IFragment {

	@Override
	protected Class<? extends Activity> getActivityClass() {
		// The base class uses this class to create the activity whose calls are forwarded below.
		return SQLv_Activity.class;
	}

	@Override
	protected void setHostedFragment(HostFragment mHostedFragment) {
		((SQLv_Activity)getHostedActivity()).setHostedFragment(mHostedFragment);
	}


	@Override
	public boolean onFgBack() {
		return ((SQLv_Activity)getHostedActivity()).onFgBack();
	}

	@Override
	public void onFgTouchEvent(MotionEvent ev) {
		((SQLv_Activity)getHostedActivity()).onFgTouchEvent(ev);
	}

	@Override
	public boolean onFgMenu() {
		return ((SQLv_Activity)getHostedActivity()).onFgMenu();
	}


	@Override
	public void onReceivedError(String description) {
		((SQLv_Activity)getHostedActivity()).onReceivedError(description);
	}

	@Override
	public void sendUserTruck() {
		 try {
			 // Called from lifecycle code that may run before the hosted activity exists, so it is
			 // skipped when the activity is null.
			 if(getHostedActivity()!=null)
				 ((SQLv_Activity)getHostedActivity()).sendUserTruck();
		} catch (Exception e) {}
	}

	/* (non-Javadoc)
	 * @see mc.bluewave.cmap.contracts.IFragment#reloadDocument()
	 */
	@Override
	public void reloadDocument() {}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		((SQLv_Activity)getHostedActivity()).onFragmentResult(requestCode, resultCode, data);
	}


}
