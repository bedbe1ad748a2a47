/*
 * Binds this host fragment to MapDataTab_Activity and forwards the IFragment callbacks for back,
 * touch, menu, errors, sendUserTruck, fragment results and the hosted fragment to that activity.
 * Each forward casts getHostedActivity() to MapDataTab_Activity, so the activity in use must be of
 * that class. reloadDocument is the one callback that forwards nothing.
 */
package mc.bluewave.cmap.fragments.location;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;

import mc.bluewave.cmap.activities.location.MapDataTab_Activity;
import mc.bluewave.cmap.contracts.IFragment;
import mc.bluewave.cmap.fragments.managers.HostFragment;

public class MapDataTab_Fragment extends HostFragment implements IFragment{

    @Override
    protected Class<? extends Activity> getActivityClass() {
        // Every cast below expects getHostedActivity() to return an instance of this class.
        return MapDataTab_Activity.class;
    }

    @Override
    protected void setHostedFragment(HostFragment mHostedFragment) {
        ((MapDataTab_Activity)getHostedActivity()).setHostedFragment(mHostedFragment);
    }

    @Override
    public boolean onFgBack() {
        // The result is whatever the activity returns; this fragment adds no logic of its own.
        return ((MapDataTab_Activity)getHostedActivity()).onFgBack();
    }

    @Override
    public void onFgTouchEvent(MotionEvent event) {
        ((MapDataTab_Activity)getHostedActivity()).onFgTouchEvent(event);
    }

    @Override
    public boolean onFgMenu() {
        return ((MapDataTab_Activity)getHostedActivity()).onFgMenu();
    }

    @Override
    public void onReceivedError(String description) {
        ((MapDataTab_Activity)getHostedActivity()).onReceivedError(description);
    }

    @Override
    public void sendUserTruck() {
       ((MapDataTab_Activity)getHostedActivity()).sendUserTruck();
    }

    @Override
    public void reloadDocument() {
    }

    /**
     * The request code, result code and Intent are passed through unchanged.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        ((MapDataTab_Activity)getHostedActivity()).onFragmentResult(requestCode,resultCode,data);
    }
}
