/*
 * Hosts MapDataList_Activity inside a HostFragment and forwards the IFragment callbacks to that
 * hosted activity, casting getHostedActivity() on each call. getActivityClass tells HostFragment
 * which activity class to host.
 */
package mc.bluewave.cmap.fragments.location;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;

import mc.bluewave.cmap.activities.location.MapDataList_Activity;
import mc.bluewave.cmap.contracts.IFragment;
import mc.bluewave.cmap.fragments.managers.HostFragment;

public class MapDataList_Fragment extends HostFragment implements IFragment {

	@Override
	protected Class<? extends Activity> getActivityClass() {
		return MapDataList_Activity.class;
	}

	@Override
	protected void setHostedFragment(HostFragment mHostedFragment) {
		((MapDataList_Activity) this.getHostedActivity()).setHostedFragment(mHostedFragment);
	}

	/**
	 * Each forwarder casts the hosted activity to MapDataList_Activity, the class getActivityClass
	 * names, and returns its answer unchanged.
	 */
	@Override
	public boolean onFgBack() {
		return ((MapDataList_Activity) this.getHostedActivity()).onFgBack();
	}

	@Override
	public void onFgTouchEvent(MotionEvent event) {
		((MapDataList_Activity) this.getHostedActivity()).onFgTouchEvent(event);
	}

	@Override
	public boolean onFgMenu() {
		return ((MapDataList_Activity) this.getHostedActivity()).onFgMenu();
	}

	@Override
	public void onReceivedError(String error) {
		((MapDataList_Activity) this.getHostedActivity()).onReceivedError(error);
	}

	@Override
	public void sendUserTruck() {
		((MapDataList_Activity) this.getHostedActivity()).sendUserTruck();
	}

	/**
	 * The only callback that is not forwarded; it does nothing.
	 */
	@Override
	public void reloadDocument() {

	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		((MapDataList_Activity) this.getHostedActivity()).onFragmentResult(requestCode, resultCode, data);
	}
}
