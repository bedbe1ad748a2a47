package mc.bluewave.cmap.fragments.managers;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Runs a whole Activity of getActivityClass() as this fragment's content: the activity is made
 * with the host activity as its parent (so its getParent() is getActivity()) and the fragment's
 * arguments as its intent extras; its window's decor view is this fragment's view. The
 * fragment's start, resume, pause, stop and destroy are handed on to it.
 */
public abstract class HostFragment extends Fragment {

	private final Instrumentation	mInstrumentation	= new Instrumentation();
	private Activity				mHostedActivity;

	protected abstract Class<? extends Activity> getActivityClass();

	/** Hands this fragment to the hosted activity, once it exists. */
	protected abstract void setHostedFragment(HostFragment mHostedFragment);

	/** The hosted activity, or null before the view is first created and after destroy. */
	public Activity getHostedActivity() {
		return mHostedActivity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A view re-created (back stack) shows the same activity again.
		if (mHostedActivity == null) {
			Activity parent = getActivity();
			Intent intent = new Intent(parent, getActivityClass());
			if (getArguments() != null)
				intent.putExtras(getArguments());
			try {
				// Its base is the host's base context, not the host itself: the host's layout
				// inflater factory would take the hosted activity's <fragment> tags.
				mHostedActivity = mInstrumentation.newActivity(getActivityClass(), parent.getBaseContext(), new Binder(),
						parent.getApplication(), intent, intent.resolveActivityInfo(parent.getPackageManager(), 0),
						null, parent, getActivityClass().getName(), null);
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
			mInstrumentation.callActivityOnCreate(mHostedActivity, null);
			setHostedFragment(this);
		}
		// support-v4 wraps the view it is given; a re-created view leaves the old wrapper first.
		View view = mHostedActivity.getWindow().getDecorView();
		if (view.getParent() != null)
			((ViewGroup) view.getParent()).removeView(view);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		mInstrumentation.callActivityOnStart(mHostedActivity);
	}

	@Override
	public void onResume() {
		super.onResume();
		mInstrumentation.callActivityOnResume(mHostedActivity);
	}

	@Override
	public void onPause() {
		super.onPause();
		mInstrumentation.callActivityOnPause(mHostedActivity);
	}

	@Override
	public void onStop() {
		super.onStop();
		mInstrumentation.callActivityOnStop(mHostedActivity);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mHostedActivity != null)
			mInstrumentation.callActivityOnDestroy(mHostedActivity);
		mHostedActivity = null;
	}
}
