/*
 * Forwards each fragment and fragment-manager call to the FlipView_Activity returned by
 * getHostedActivity; getActivityClass names that activity class to the HostFragment base. Most
 * forwards cast and call without checking, so they need the hosted activity to exist.
 * sendUserTruck alone checks for null and ignores any exception, and reloadDocument does nothing.
 */
package mc.bluewave.cmap.fragments;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;

import mc.bluewave.cmap.activities.FlipView_Activity;
import mc.bluewave.cmap.contracts.IFragment;
import mc.bluewave.cmap.contracts.IFragmentManager;
import mc.bluewave.cmap.fragments.managers.HostFragment;

public class FlipView_Fragment extends HostFragment implements IFragmentManager
{
	@Override
	protected Class<? extends Activity> getActivityClass()
	{
		return FlipView_Activity.class;
	}

	@Override
	protected void setHostedFragment(HostFragment mHostedFragment)
	{
		((FlipView_Activity) getHostedActivity())
				.setHostedFragment(mHostedFragment);
	}

	/**
	 * Replacing and removing fragments is done by the hosted activity, not by this fragment.
	 */
	@Override
	public void replace(Fragment actFragment, Fragment nextFragment)
	{
		((FlipView_Activity) getHostedActivity()).replace(actFragment,
				nextFragment);

	}

	@Override
	public void remove(Fragment fragmentTobeRemoved)
	{
		((FlipView_Activity) getHostedActivity())
				.remove(fragmentTobeRemoved);

	}

	@Override
	public boolean onFgBack()
	{
		return ((FlipView_Activity) getHostedActivity()).onFgBack();
	}

	@Override
	public void onFgTouchEvent(MotionEvent ev)
	{
		((FlipView_Activity) getHostedActivity()).onFgTouchEvent(ev);
	}

	@Override
	public boolean onFgMenu()
	{
		return ((FlipView_Activity) getHostedActivity()).onFgMenu();
	}

	@Override
	public void delegateFgErrorHandler(IFragment fragment,
			String description)
	{
		((FlipView_Activity) getHostedActivity()).delegateFgErrorHandler(
				fragment, description);
	}

	@Override
	public void onReceivedError(String description)
	{
		((FlipView_Activity) getHostedActivity())
				.onReceivedError(description);
	}

	@Override
	public void sendUserTruck()
	{

		// Any exception from the activity's analytics call is swallowed, so the caller never
		// receives one.
		try
		{
			if (getHostedActivity() != null)
				((FlipView_Activity) getHostedActivity()).sendUserTruck();
		} catch (Exception e)
		{

		}
	}

	/**
	 * There is nothing to reload at this level, so the call is accepted and ignored.
	 */
	@Override
	public void reloadDocument()
	{

	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data)
	{
		((FlipView_Activity) getHostedActivity()).onFragmentResult(
				requestCode, resultCode, data);
	}
}
