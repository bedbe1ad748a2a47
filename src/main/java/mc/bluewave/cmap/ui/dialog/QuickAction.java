package mc.bluewave.cmap.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.adapters.ListAdapter;

/**
 * A drop-down list popup under a header button, with an arrow pointing at the button's centre.
 * Variant 0 lines the popup up with the anchor's right edge (the language button), variant 1 with
 * its left edge (the list button). A tap outside or Back dismisses it.
 */
public class QuickAction<T> {
	private final View mAnchor;
	private final boolean mAlignRight;
	private final PopupWindow mWindow;
	private final ImageView mArrow;
	private final ListView mList;

	public QuickAction(Context context, View anchor, int variant) {
		mAnchor = anchor;
		mAlignRight = variant == 0;
		View root = LayoutInflater.from(context).inflate(R.layout.popup_vertical, null);
		mArrow = (ImageView) root.findViewById(R.id.arrow_up);
		mList = (ListView) root.findViewById(R.id.ln_list);
		((LinearLayout.LayoutParams) mArrow.getLayoutParams()).gravity = mAlignRight ? Gravity.RIGHT : Gravity.LEFT;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		mWindow = new PopupWindow(root, Math.min(dm.widthPixels, dm.heightPixels) * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setOutsideTouchable(true);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mList.setOnItemClickListener(listener);
	}

	public void addItems(ListAdapter<T> adapter, int selectedIndex) {
		mList.setAdapter(adapter);
		mList.setSelection(selectedIndex);
	}

	public ListView getListView() {
		return mList;
	}

	/** Puts the arrow under the anchor's centre and answers the popup's x offset from the anchor. */
	private int placeArrow() {
		int margin = Math.max(0, (mAnchor.getWidth() - mArrow.getDrawable().getIntrinsicWidth()) / 2);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mArrow.getLayoutParams();
		lp.leftMargin = mAlignRight ? 0 : margin;
		lp.rightMargin = mAlignRight ? margin : 0;
		mArrow.setLayoutParams(lp);
		return mAlignRight ? mAnchor.getWidth() - mWindow.getWidth() : 0;
	}

	public void show() {
		mWindow.showAsDropDown(mAnchor, placeArrow(), 0);
	}

	/** Moves the showing popup back under its anchor, after the anchor moved (e.g. on rotation). */
	public void update() {
		mWindow.update(mAnchor, placeArrow(), 0, mWindow.getWidth(), -1);
	}

	public void dismiss() {
		mWindow.dismiss();
	}

	public boolean isShowing() {
		return mWindow.isShowing();
	}
}
