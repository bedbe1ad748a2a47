/*
 * Forwards each IFragment callback to the HTML_Activity returned by getHostedActivity, with
 * getActivityClass naming that class to the HostFragment base. onFgTouchEvent, onReceivedError,
 * sendUserTruck and reloadDocument skip the call when there is no hosted activity.
 * setHostedFragment, onFgBack, onFgMenu and onFragmentResult call straight through and need the
 * host to be present.
 */
package mc.bluewave.cmap.fragments;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;

import mc.bluewave.cmap.activities.HTML_Activity;
import mc.bluewave.cmap.contracts.IFragment;
import mc.bluewave.cmap.fragments.managers.HostFragment;

public class HTML_Fragment extends HostFragment implements IFragment
{
	@Override
	protected Class<? extends Activity> getActivityClass()
	{
		return HTML_Activity.class;
	}

	@Override
	protected void setHostedFragment(HostFragment mHostedFragment)
	{
		((HTML_Activity) getHostedActivity()).setHostedFragment(mHostedFragment);
	}

	/**
	 * The back and menu results come entirely from the activity.
	 */
	@Override
	public boolean onFgBack()
	{
		return ((HTML_Activity) getHostedActivity()).onFgBack();
	}

	@Override
	public void onFgTouchEvent(MotionEvent ev)
	{
		if (getHostedActivity() != null)
			((HTML_Activity) getHostedActivity()).onFgTouchEvent(ev);
	}

	@Override
	public boolean onFgMenu()
	{
		return ((HTML_Activity) getHostedActivity()).onFgMenu();
	}

	@Override
	public void onReceivedError(String description)
	{
		if (getHostedActivity() != null)
			((HTML_Activity) getHostedActivity()).onReceivedError(description);
	}

	@Override
	public void sendUserTruck()
	{
		if (getHostedActivity() != null)
			((HTML_Activity) getHostedActivity()).sendUserTruck();
	}

	@Override
	public void reloadDocument()
	{
		if (getHostedActivity() != null)
			((HTML_Activity) getHostedActivity()).reloadDocument();
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data)
	{
		((HTML_Activity) getHostedActivity()).onFragmentResult(
				requestCode, resultCode, data);
	}

}
