/*
 * Shows a message and, when the arguments ask for it, a button that opens a document found by its
 * URL suffix. The framework calls onCreateView before onActivityCreated, so the message view and
 * button already exist when onActivityCreated reads the arguments in setExtras and fills the views
 * in SetData. A button click goes through authentificate, which looks the item up and hands it to
 * the NextItemProvider built at activity creation.
 */
package mc.bluewave.cmap.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.contentloaders.NextItemProvider;
import mc.bluewave.cmap.dal.Items_Helper;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

public class AuthDoc_Fragment extends Fragment
{

	/**
	 * Filled from the arguments; a key missing from a present bundle makes getString return null,
	 * which replaces the empty default.
	 */
	private String title = "", msgTxt;
	private Item Auth_Item = null;
	private Button authDocBt;
	private TextView msgTxtView;
	private NextItemProvider CPV;
	private String URL_Suffix = "", callerAnalyticTag = "",
			authDocBtTxt = "Load Document ?";
	private boolean authDocBtVisible = false;

	public AuthDoc_Fragment()
	{

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// When the app is not ready, no arguments are read and no views are filled; the
		// application is restarted instead.
		if (UtilityClass.IsAppReady(getActivity()))
		{
			CPV = new NextItemProvider(getActivity());
			setExtras();
			SetData();
		}
		else
			UtilityClass._ReStart_Application(getActivity());
	}

	private void setExtras()
	{
		Bundle bundle = getArguments();
		if (bundle != null)
		{
			title = bundle.getString("title");
			URL_Suffix = bundle.getString("URL_Suffix");
			callerAnalyticTag = bundle.getString("analytic_tag");
			msgTxt = bundle.getString("message");
			authDocBtVisible = bundle.getBoolean("button");
			authDocBtTxt = bundle.getString("buttonTxt");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.auth_doc_fragment, container, false);
		StyleUtilityClass.setBackgroundColor(getActivity(), v);
		msgTxtView = (TextView) v.findViewById(R.id.authMsg);
		authDocBt = (Button) v.findViewById(R.id.authBt);
		return v;
	}

	public void authentificate(View v)
	{
		if (!UtilityClass.IsNullOrEmpty(URL_Suffix))
		{
			UtilityClass.LogD("[Authenticate Document]", "Reload");
			// The fragment is marked finished before the lookup, so this happens even when no item
			// matches the suffix.
			UtilityClass._MarkFragmentAsFinish(this);
			Auth_Item = new Items_Helper(getActivity())
					.getItemByURLSuffix(URL_Suffix);
			// An unmatched suffix ends here without feedback; only the first check leads to the
			// error toast.
			if (Auth_Item != null)
				CPV.setNextByType(v, Auth_Item, callerAnalyticTag);
		}
		else
			UtilityClass._ShowErrorToast(getActivity());

	}

	private void SetData()
	{
		if (!UtilityClass.IsNullOrEmpty(msgTxt))
			msgTxtView.setText(Html.fromHtml(UtilityClass._DocumentText(
					getActivity(), msgTxt)));
		// The button label is a fixed bold text; when the flag is false or absent (getBoolean then
		// gives false), the button is removed from the layout.
		if (authDocBtVisible)
		{
			authDocBt.setText(Html.fromHtml("<b> AUTHENTICATE </b>"));
			authDocBt.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					authentificate(v);
				}
			});
		}
		else
			authDocBt.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		UtilityClass.LogE("[Auth Document]", "Destroyed");
	}
}
