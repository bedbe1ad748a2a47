/*
 * Ties a host fragment to GoogleMapActivity while leaving almost every IFragment callback empty.
 * Only onFgBack and onFgMenu return values: back always reports false, and the menu callback opens
 * the hosted activity's options menu.
 */
package mc.bluewave.cmap.fragments.location;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;

import mc.bluewave.cmap.activities.location.GoogleMapActivity;
import mc.bluewave.cmap.contracts.IFragment;
import mc.bluewave.cmap.fragments.managers.HostFragment;

public class Map_Fragment extends HostFragment implements IFragment {
    @Override
    protected Class<? extends Activity> getActivityClass() {
        return GoogleMapActivity.class;
    }

    @Override
    protected void setHostedFragment(HostFragment mHostedFragment) {

    }

    @Override
    public boolean onFgBack() {
        // Constant false with no other action, whatever the activity's state.
        return false;
    }

    @Override
    public void onFgTouchEvent(MotionEvent event) {

    }

    @Override
    public boolean onFgMenu() {
        // The only callback here with a side effect; it always reports true once the menu has been
        // opened.
        getHostedActivity().openOptionsMenu();
        return true;
    }

    @Override
    public void onReceivedError(String description) {

    }

    @Override
    public void sendUserTruck() {

    }

    @Override
    public void reloadDocument() {

    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {

    }
}
