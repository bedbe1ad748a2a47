/*
 * Builds the launcher screen as a paged grid: the screen size sets how many rows and columns fit
 * on a page, the launcher item count sets the page count, and a GridPagerAdapter fills a
 * CustomViewPager shown with a line indicator. onActivityCreated creates the helpers, reads the
 * isHomeScreen argument and builds the pager. onResume rebuilds it only while the shared
 * CMAP_Application._RefreshLauncher flag is set, and otherwise tags the home page for analytics
 * when isHomeScreen is true. populate_launcher clears that flag after building, and a
 * configuration change rebuilds the pager with a fade-in.
 */
package mc.bluewave.cmap.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.adapters.GridPagerAdapter;
import mc.bluewave.cmap.analytics.AnalyticsHelper;
import mc.bluewave.cmap.contentloaders.NextItemProvider;
import mc.bluewave.cmap.dal.Items_Helper;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.models.CatalogItem;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.animatedviewpager.CustomViewPager;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;
import mc.bluewave.cmap.ui.viewpagerindicator.LinePageIndicator;

public class DashBoard_Fragment extends Fragment implements
		ViewPager.OnPageChangeListener
{
	private Items_Helper helper;
	private GridPagerAdapter mAdapter;
	private Preferences prefs;
	private NextItemProvider CPV;
	private CustomViewPager mPager;
	private LinePageIndicator mIndicator;
	private int GridLigne_Counter, pagesCount, NumLines = 0, NumColumns = 0;
	private boolean isHomeScreen = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		if (UtilityClass.IsAppReady(getActivity()))
		{
			init();
			populate_launcher();
		}
		else
			UtilityClass._ReStart_Application(getActivity());
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (UtilityClass.IsAppReady(getActivity()))
		{
			if (CMAP_Application._RefreshLauncher)
				populate_launcher();
			else if (isHomeScreen)
				AnalyticsHelper._TagHomePage(getActivity());
		}
		else
			UtilityClass._ReStart_Application(getActivity());
	}

	private void init()
	{
		initDataHelpers();
		setExtras();

	}

	private void setExtras()
	{
		Bundle bundle = getArguments();
		if (bundle != null)
			isHomeScreen = bundle.getBoolean("isHomeScreen", false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		LinearLayout v = (LinearLayout) inflater.inflate(
				R.layout.launcher_fragment, container, false);
		StyleUtilityClass.setBackgroundColor(getActivity(), v);
		mPager = (CustomViewPager) v.findViewById(R.id.pager);
		mIndicator = (LinePageIndicator) v.findViewById(R.id.indicator);
		return v;
	}

	/**
	 * The check uses getLauncherItems, while the page count comes from CMAP_Application._launcher;
	 * the refresh flag is cleared whether or not the pager was built.
	 */
	public void populate_launcher()
	{
		if (!UtilityClass.IsNullOrEmpty(helper.getLauncherItems()))
		{
			addPagerView();
		}
		CMAP_Application._RefreshLauncher = false;
	}

	private void initDataHelpers()
	{
		prefs = new Preferences(getActivity());
		helper = new Items_Helper(getActivity());
		CPV = new NextItemProvider(getActivity());
	}

	/**
	 * Rounds the item count divided by items per page up to whole pages. For example, 20 items at
	 * 12 per page give 1.666…, truncated to 1 and raised to 2; 24 items give "2.0", which ends in
	 * ".0" and stays 2. GridLigne_Counter must be set first; _SetGridViewSize keeps it at 3 or
	 * more.
	 */
	private int swipeNumb(CatalogItem list)
	{
		int swipes = 0;
		Float temp = list.size()
				/ Float.parseFloat(Integer.toString(GridLigne_Counter));
		swipes = temp.intValue();
		boolean result = ("" + temp).endsWith(".0");
		if (!result)
			++swipes;
		return swipes;

	}

	private void rotate_Dashboard()
	{
		Animation anim = AnimationUtils.loadAnimation(getActivity(),
				android.R.anim.fade_in);
		mPager.startAnimation(anim);
		addPagerView();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		rotate_Dashboard();
	}

	/**
	 * The grid size must come first because the page count divides by it, and the adapter takes
	 * both values.
	 */
	private void addPagerView()
	{
		_SetGridViewSize();
		this.pagesCount = swipeNumb(CMAP_Application._launcher);
		CPV.onclickLauncher(this);
		_SetAdapter();
	}

	/**
	 * Rows are how many 93 dp cells fit along the measured screen length, minus one, minus one
	 * more when the fast bar is on and more than one row is left, and never fewer than one. For
	 * example, 1920 px at density 3 gives 279 px cells, 1920 / 279 = 6, so 5 rows, or 4 with the
	 * fast bar; in portrait that makes 4 × 3 = 12 items per page.
	 */
	private void _SetGridViewSize()
	{
		boolean Afooter = prefs.getAdminConfig().isFastBarActivated();
		int dashboard_height = 93;
		int dashboardSize = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dashboard_height, getResources()
						.getDisplayMetrics());
		// _GetHeightByScreanOrientation also sets NumColumns, so it has to run before the product
		// is taken below.
		NumLines = (_GetHeightByScreanOrientation() / dashboardSize) - 1;
		if (NumLines > 1 && Afooter)
			NumLines--;
		if (NumLines <= 0)
			NumLines = 1;
		GridLigne_Counter = NumLines * NumColumns;
	}

	private int _GetHeightByScreanOrientation()
	{
		switch (getResources().getConfiguration().orientation)
		{
		// Landscape measures the screen width and uses five columns; any other orientation
		// measures the height and uses three.
		case Configuration.ORIENTATION_LANDSCAPE:
			NumColumns = 5;
			return UtilityClass.getScreenWidth(getActivity());
		default:
			NumColumns = 3;
			return UtilityClass.getScreenHeight(getActivity());
		}
	}

	private void _SetAdapter()
	{
		mAdapter = new GridPagerAdapter(getActivity(), mPager, this.pagesCount,
				this.NumColumns, GridLigne_Counter);
		mPager.setTransitionEffect(CustomViewPager.TransitionEffect.RotateUp);
		mPager.setAdapter(mAdapter);
		_SetPagerIndicator();

	}

	@Override
	public void onPageScrollStateChanged(int arg0)
	{

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2)
	{

	}

	@Override
	public void onPageSelected(int arg0)
	{

	}

	private void _SetPagerIndicator()
	{
		StyleUtilityClass.setPagerIndicatorStyle(getActivity(), mIndicator);
		// addPagerView runs this before populate_launcher clears the refresh flag, so the
		// indicator gets pagesCount during a refresh and 0 otherwise.
		mIndicator.setViewPager(mPager,
				CMAP_Application._RefreshLauncher ? pagesCount : 0);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		this.mAdapter = null;
		UtilityClass.LogE("[Dashboard]", "Destroy");
	}
}
