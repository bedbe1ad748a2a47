/*
 * Runs a step-by-step criteria form for a report: each step posts Cmd, IdCriteria, URLSuffix and
 * xmlProps to the report URL on a background thread, and mHandler acts on the response string it
 * gets back. A FORM response reads the criterion from the shared CMAP_Application.SQLvForm and
 * shows it, END_REPORT opens an HTML_Fragment with the web report, CONN_KO goes to the error path,
 * and SESSION saves the session. The next, back, reset and refresh buttons set Cmd to 0, 1, 3 and
 * 2 and call getCriterion again; next first serializes the current answer into a CriterionList
 * XML. SQLvForm is cleared before each request, after it is read and on destroy, so a form is
 * consumed at most once. When started offline with no connection, attaching the host fragment
 * opens the web report directly.
 */
package mc.bluewave.cmap.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.adapters.ListAdapter;
import mc.bluewave.cmap.analytics.AnalyticsHelper;
import mc.bluewave.cmap.contracts.IFragment;
import mc.bluewave.cmap.contracts.IFragmentActivity;
import mc.bluewave.cmap.dal.Preferences;
import mc.bluewave.cmap.fragments.HTML_Fragment;
import mc.bluewave.cmap.fragments.managers.HostFragment;
import mc.bluewave.cmap.models.Criterion;
import mc.bluewave.cmap.models.NameValuePair;
import mc.bluewave.cmap.tools.RemoteUtilityClass;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.StyledButton;
import mc.bluewave.cmap.ui.dialog.LoadingDialog;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SQLv_Activity extends Activity implements IFragment{

	private TextView Label;
	private ListView listView;
	private EditText TextBox;
	private DatePicker datePicker;
	private RadioButton like_start,like_contain,like_end;
	private RadioGroup like;
	private ScrollView like_scroll;
	private CheckBox ignorer;
	private StyledButton back,next,reset,refresh;
	private RelativeLayout root;
	private ProgressBar progress;
	private TextView progressText;

	/**
	 * Both come from the intent extras; they are posted with each request and handed to the web
	 * report fragment.
	 */
	private String URL_Suffix,path;

	/**
	 * _FirstOrder is the order of the first criterion shown, so back can leave the form at that
	 * step; Cmd is the command posted with each request, set to 0 next, 1 back, 2 refresh and 3
	 * reset by the button handlers.
	 */
	private int _FirstOrder = -1,IdCriteria,Cmd;
	private boolean _FirstPull = true;
	/**
	 * These flags are passed to the web report; offline also allows the offline report fallback
	 * until the first form is displayed.
	 */
	private boolean offline = false,resource_only = false,last_cached = false;
	private boolean fromFlipView = false,_LoadWebReport;
	private LoadingDialog dialog;
	
	private HostFragment mHostedFragment;
	private static final String TIMESTAMP = "T00:00:00";
	/**
	 * xmlProps is the value posted as "xmlProps"; StepsCount is the server's step total as text,
	 * used in the header.
	 */
	private String analytic_tag,xmlProps,StepsCount = "";
	/**
	 * Values of the current step's answer, written into the Values element of the posted XML.
	 */
	private ArrayList<String> selectedItems;
	private ArrayList<NameValuePair> parameters;
	private Thread mThread = null;
	private Criterion criterion;
	/**
	 * shouldFinish is true until a form is shown: it picks inline progress over a dialog and marks
	 * the host fragment as finished when the report opens.
	 */
	private boolean shouldFinish = true,noUserTruck = false;

	/**
	 * Acts only when the host fragment is not finishing, the activity was started offline and no
	 * connection exists. Returning true tells onFragmentFinish that the report replaced the error
	 * text.
	 */
	private boolean LoadOffLineWebReport(){
		if(!UtilityClass._IsFragmentFinishing(mHostedFragment) && offline && !RemoteUtilityClass.isInternetOn(this)){
			shouldFinish = true;
			LoadWebReport();
			return true;
		}
		return false;
	};

	/**
	 * _LoadWebReport lets onPause hide progress once the report has been started.
	 */
	private void LoadWebReport(){
		if(shouldFinish) UtilityClass._MarkFragmentAsFinish(mHostedFragment);
		HTML_Fragment htmlFg = new HTML_Fragment();
		htmlFg.setArguments(WebReportFgExtras());
		_LoadWebReport = true;
		UtilityClass._StartFragment(this, mHostedFragment, htmlFg,shouldFinish && fromFlipView);
	}

	/**
	 * SideMenuVisible is kept only while shouldFinish is true, so a report reached after form
	 * steps gets no side menu.
	 */
	private Bundle WebReportFgExtras(){
		Bundle WebExtras = new Bundle();
		WebExtras.putString("Item_URL", path);
		WebExtras.putString("URL_Suffix", URL_Suffix);
		WebExtras.putBoolean("offline", offline);
		WebExtras.putBoolean("last_cached", last_cached);
		WebExtras.putBoolean("resource_only", resource_only);
		Bundle sqlvExtras = getIntent().getExtras();
		if(sqlvExtras != null){
			WebExtras.putString("title", sqlvExtras.getString("title"));
			WebExtras.putBoolean("HeaderVisible",sqlvExtras.getBoolean("HeaderVisible", false));
			WebExtras.putBoolean("SideMenuVisible",shouldFinish && sqlvExtras.getBoolean("SideMenuVisible", false));
			WebExtras.putString("version", sqlvExtras.getString("version"));
		}
		return WebExtras;
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the app is not ready it restarts. Without a connection the widgets are never looked
		// up and only the error text is shown on root.
		if(UtilityClass.IsAppReady(this)){
			getExtras();
			initView();
			if(RemoteUtilityClass.isInternetOn(this)){
				SetContentViews();
				getCriterion();
			}else
				UtilityClass._ShowTextViewError(this, root,UtilityClass._DocumentErrorText(this));
		}else
			UtilityClass._ReStart_Application(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		if(UtilityClass.IsAppReady(this)){
			// After a session was restored, the current criterion is fetched again unless a
			// flip-view refresh is pending; otherwise this takes the error path. Both flags are
			// reset so this runs once per session drop.
			if(CMAP_Application.Session_Down){
				if(CMAP_Application.shouldRefreshAfterSession && !CMAP_Application.shouldRefreshFlipViewAfterSession){
					getCriterion();
					CMAP_Application.shouldRefreshAfterSession = false;
				}else
					onFragmentFinish(true);
				CMAP_Application.Session_Down = false;
			}
			if(!noUserTruck)
				sendUserTruck();
		}else
			UtilityClass._ReStart_Application(this);
	}

	/**
	 * root is needed even offline, because the error text is placed on it.
	 */
	private void initView(){
		setContentView(R.layout.sqlv_fragment);
		root = (RelativeLayout) findViewById(R.id.top);
		StyleUtilityClass.setBackgroundColor(this, root);
	}

	/**
	 * Missing int extras read as 0, so with no "Cmd" extra the first request posts Cmd 0.
	 */
	private void getExtras(){
		Bundle args = getIntent().getExtras();
		if(args != null){
			URL_Suffix = args.getString("URL_Suffix");
			path = args.getString("Item_URL");
			Cmd = args.getInt("Cmd");
			if(Cmd != 0 || Cmd != 3)
				IdCriteria = args.getInt("IdCriteria");
			xmlProps = args.getString("xmlProps");
			analytic_tag =  args.getString("analytic_tag");
			fromFlipView =  args.getBoolean("fromFlipView",false);
			noUserTruck =  args.getBoolean("noUserTruck",false);
			offline = args.getBoolean("offline",false);
			resource_only = args.getBoolean("resource_only",false);
			last_cached = args.getBoolean("last_cached",false);
		}
	}

	/**
	 * Labels come from the user's language by key; this must run before any form is filled, since
	 * fill_Forms uses these views.
	 */
	private void SetContentViews(){
		Label = (TextView) root.findViewById(R.id.choice_text);
		StyleUtilityClass.setCriterionTitle(this, Label);
		listView = (ListView)root.findViewById(R.id.list);
		TextBox = (EditText)root.findViewById(R.id.textBox);
		datePicker = (DatePicker) root.findViewById(R.id.datePicker);
		like_scroll = (ScrollView) root.findViewById(R.id.likescroll);
		like = (RadioGroup) root.findViewById(R.id.like);
		like_start = (RadioButton)root.findViewById(R.id.likestart);
		like_start.setText(UtilityClass.getLabelByUserLanguageName(this, "L_LikeStart_Text"));
		like_contain = (RadioButton)root.findViewById(R.id.likecontains);
		like_contain.setText(UtilityClass.getLabelByUserLanguageName(this, "L_LikeContains_Text"));
		like_end = (RadioButton)root.findViewById(R.id.likeend);
		like_end.setText(UtilityClass.getLabelByUserLanguageName(this, "L_LikeEnd_Text"));
		ignorer= (CheckBox)root.findViewById(R.id.ignorer);
		ignorer.setText(UtilityClass.getLabelByUserLanguageName(this, "L_Ignorer_Text"));
		ignorer.setTextColor(new Preferences(this).getAdminConfig().getFontColor());
		back = (StyledButton)root.findViewById(R.id.Back);
		back.setText(UtilityClass.getLabelByUserLanguageName(this, "L_BackB_Text"));
		next = (StyledButton)root.findViewById(R.id.Next);
		next.setText(UtilityClass.getLabelByUserLanguageName(this, "L_NextB_Text"));
		refresh = (StyledButton)root.findViewById(R.id.refresh);
		refresh.setText(UtilityClass.getLabelByUserLanguageName(this, "L_RefreshB_Text"));
		reset = (StyledButton)root.findViewById(R.id.reset);
		reset.setText(UtilityClass.getLabelByUserLanguageName(this, "L_ReloadB_Text"));
		progress = (ProgressBar) root.findViewById(R.id.progress);
		progressText = (TextView) root.findViewById(R.id.progress_text);
		progressText.setText(UtilityClass.getLabelByUserLanguageName(this, "L_Loading_Text"));
		progressText.setTextColor(CMAP_Application.progressColor);
		StyleUtilityClass.adjustTextSize(progressText);
	}

	private void setList(){
		StyleUtilityClass.setMenuListShape(this,listView);
		listView.setItemsCanFocus(true);
	}

	/**
	 * SQLvForm is cleared first so init_Form cannot read a form left by an earlier response. A
	 * path already carrying a Criteria query skips the form and opens the report at once.
	 */
	private void getCriterion(){
		CMAP_Application.SQLvForm = null;
		if(RemoteUtilityClass.isInternetOn(this)){
			showProgress();
			if(UtilityClass.UrlHasQuery(path, "Criteria")){
				shouldFinish = true;
				LoadWebReport();
			}else{
				setPostParameters();
				mThread = RemoteUtilityClass.performOnBackgroundThread(this, mHandler, "Report",CMAP_Application.RAPPORT_URL, RemoteUtilityClass.FormBody("Report", parameters),null,null);
			}
		}else{
			// Offline, any pending request thread is interrupted before taking the no-connection
			// error path.
			if(mThread != null){
			mThread.interrupt();
			mThread = null;
			}
			NoConnectionHandler();
		}
	}


	/**
	 * Created as a field, so it is bound to the looper of the thread that builds the activity, the
	 * main thread, and its messages may touch views. Response values other than the four handled
	 * ones leave progress showing.
	 */
	private final Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String res =  msg.getData().getString("RESPONSE");
			UtilityClass.Log("[Report's Response]", ""+res, Log.DEBUG);
			if(res.equalsIgnoreCase("CONN_KO")){
				onFragmentFinish(true);
			}else if(res.equalsIgnoreCase("END_REPORT")){
				LoadWebReport();
			}else if(res.equalsIgnoreCase("FORM")){
				init_Form();
			}else if(res.equalsIgnoreCase("SESSION")){
				hideProgress();
				RemoteUtilityClass._SaveSession(SQLv_Activity.this);
			}
		}
	};

	/**
	 * Reads and clears the shared form. Presentation type 1 is free input and is shown even with
	 * no data; any other type with empty data goes straight to the report.
	 */
	private void init_Form(){
		if(CMAP_Application.SQLvForm != null && CMAP_Application.SQLvForm.getCRITERION() != null){
			StepsCount = CMAP_Application.SQLvForm.getSTEPS_COUNT()+"" ; 
			criterion = CMAP_Application.SQLvForm.getCRITERION();
			CMAP_Application.SQLvForm = null;
			if(criterion.getPresentationType() == 1 || !criterion.getData().isEmpty()) fill_Forms();
			else LoadWebReport();
		}else
			UtilityClass._ShowTextViewError(this, root,UtilityClass._DocumentErrorText(this));
	}

	private void fill_Forms(){
	_SetHeader();
		// Only this step's input shows: the one of the step before is hidden first.
		for (View v : new View[] { TextBox, like_scroll, datePicker, listView }) v.setVisibility(View.GONE);
		// Its answers are dropped too, so a step that shows no input sends no values.
		selectedItems = new ArrayList<String>();
		// Types 2 and 4 are single-choice lists and 3 is multiple choice; any other type shows no
		// input.
		switch (criterion.getPresentationType()) {
		case 1:
			_SetTextChoice();
			break;
		case 2:
			_SetListData(false);
			break;
		case 3:
			_SetListData(true);
			break;
		case 4:
			_SetListData(false);
			break;
		}
		// Records only the first criterion's order, which later decides whether back is shown.
		if(_FirstPull){
			_FirstOrder = criterion.getOrder();
			_FirstPull = false;
		}
		_SetContentVisible();
	}
	/******************************************************/
	/* To handle User Phone config callback! */
	/******************************************************/
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Started without a connection, the widgets were never looked up.
		if (like != null) LikeBtsOrientation();
	}

	private void _SetLikeRedioButtons(){
		// The match radios appear only for CHAR criteria using LIKE or NOT LIKE.
		if(criterion.getObjectType().equalsIgnoreCase("CHAR") && (criterion.getOperator().equalsIgnoreCase("LIKE") || criterion.getOperator().equalsIgnoreCase("NOT LIKE"))){
			like_scroll.setVisibility(View.VISIBLE);
			LikeBtsOrientation();
		}
	}

	private void LikeBtsOrientation(){
		// Landscape lays the radios out in a row, any other orientation in a column.
		switch(getResources().getConfiguration().orientation){
		case Configuration.ORIENTATION_LANDSCAPE:
			like.setOrientation(LinearLayout.HORIZONTAL);
			break;
		default:
			like.setOrientation(LinearLayout.VERTICAL);
			break;
		}
	}

	private void _SetHeader(){
		String currentStepTxt = UtilityClass.getLabelByUserLanguageName(SQLv_Activity.this, "L_Step_Text");
		// For order 1, StepsCount "4" and label "Region" this gives "Region   [<step text> : 2/4
		// ]", because order is zero-based.
		currentStepTxt = currentStepTxt + " : "+(criterion.getOrder()+1)+"/"+StepsCount+" ";
		String label = criterion.getLabel()+" ";
		if(!UtilityClass.IsNullOrEmpty(label)) currentStepTxt=  label +"  [" +currentStepTxt +"]";
		Label.setText(currentStepTxt);
		Label.setVisibility(View.VISIBLE);
	}

	/**
	 * Clearing shouldFinish makes later progress use a dialog, and clearing offline stops later
	 * errors from falling back to the offline report.
	 */
	private void _SetContentVisible(){
		next.setVisibility(View.VISIBLE);
		refresh.setVisibility(View.VISIBLE);
		reset.setVisibility(View.VISIBLE);
		// Back is hidden on the first step shown, where it would leave the form.
		if(_FirstOrder == criterion.getOrder())
			back.setVisibility(View.GONE);
		else
			back.setVisibility(View.VISIBLE);

		ignorer.setVisibility(View.VISIBLE);
		resetIngnore();
		shouldFinish = false;
		offline = false;
		hideProgress();
	}

	/**
	 * Single or multiple choice mode must be set before the adapter so checked positions follow
	 * it.
	 */
	private void _SetListData(boolean multiple){
		setList();
		listView.setChoiceMode(multiple ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(new ListAdapter(this, criterion.getData(), "list-sqlv",multiple));
		listView.setVisibility(View.VISIBLE);
	}

	private void _SetTextChoice(){
		if(criterion.getObjectType().equalsIgnoreCase("DATE"))
			_SetDateText();
		else{
			_SetEditText();
			_SetLikeRedioButtons();
		}
	}

	/**
	 * The picker is reset to today and that date is recorded at once, so an untouched picker still
	 * sends a value; the listener rewrites the value on each change.
	 */
	private void _SetDateText(){
		if(datePicker != null){
			resetDate();
			setSelectedDate(datePicker);		
			datePicker.init(datePicker.getYear(), datePicker.getMonth(),
					datePicker.getDayOfMonth(), new DatePicker.OnDateChangedListener() {

				@Override
				public void onDateChanged(DatePicker date, int year,
						int monthOfYear, int dayOfMonth) {
					setSelectedDate(date);
				}
			});
			datePicker.setVisibility(View.VISIBLE);
			datePicker.bringToFront();
		}
	}

	private void resetDate(){
		Time now = new Time();
		now.setToNow();
		datePicker.updateDate(now.year, now.month, now.monthDay);
	}

	private void setSelectedDate(DatePicker date){
		selectedItems = new ArrayList<String>();
		// Month is zero-based, hence +1, and nothing is zero-padded: year Y, month index 2 and day
		// 7 give "Y-3-7T00:00:00".
		selectedItems.add(date.getYear() + "-"
				+ (date.getMonth() + 1) + "-" + date.getDayOfMonth() 
				+ TIMESTAMP);
	}

	private void _SetEditText(){
		try{
			// CHAR gets a text keyboard and NUM a phone keypad; any other type keeps the current
			// settings.
			if(criterion.getObjectType().equalsIgnoreCase("CHAR")){
				TextBox.setHint(UtilityClass.getLabelByUserLanguageName(this, "L_Text_Hint_Text"));
				TextBox.setRawInputType(android.text.InputType.TYPE_CLASS_TEXT);
			}else if(criterion.getObjectType().equalsIgnoreCase("NUM")){
				TextBox.setHint(UtilityClass.getLabelByUserLanguageName(this, "L_Number_Hint_Text"));
				TextBox.setRawInputType(android.text.InputType.TYPE_CLASS_PHONE);
			}
			TextBox.setVisibility(View.VISIBLE);
			TextBox.requestFocus();
		}catch(Exception e){
			Log.e("[Criterion Text]", "Error", e);
		}
	}

	/**
	 * The checked-positions array can hold false entries for unchecked rows, so only true entries
	 * are taken; a position outside the data is skipped.
	 */
	private void setSelectedItems() {
		selectedItems = new ArrayList<String>();
		final SparseBooleanArray checkedItems = listView.getCheckedItemPositions();
		int checkedItemsCount = checkedItems.size();
		for (int i = 0; i < checkedItemsCount; ++i) {
			if(checkedItems.valueAt(i)){
				try {
					setSelectedItem(criterion.getData().get(checkedItems.keyAt(i)));
				} catch (Exception ignored) {
				}
			}
		}
	}


	private void setSelectedItem(String item) throws Exception {
		if(item != null){
			// Date values picked from lists of types 2 or 4 get the midnight suffix; picker values
			// already carry it.
			if(criterion.getObjectType().equalsIgnoreCase("DATE") && 
					(criterion.getPresentationType()==2 || criterion.getPresentationType()==4)){
				item = item + TIMESTAMP;
			}
			selectedItems.add(item);
		}
	}

	/**
	 * The list is reused and cleared so each request posts only the current parameters.
	 */
	private void setPostParameters(){
		if(parameters == null)
			parameters = new ArrayList<NameValuePair>();
		else
			parameters.clear();

		parameters.add(new NameValuePair("Cmd", Cmd+""));
		if(Cmd != 0 || Cmd != 3)
			parameters.add(new NameValuePair("IdCriteria", IdCriteria+""));
		parameters.add(new NameValuePair("URLSuffix", URL_Suffix));
		parameters.add(new NameValuePair("DocumentQualifier", "DOCQ1_MOBILITY"));
		parameters.add(new NameValuePair("xmlProps",xmlProps));
	}

	/**
	 * Builds CriterionList > Criterion (IDCriterion, Save "0", Ignore, Operator) > Values > Value
	 * elements, each value in CDATA. On a parser or transformer failure it returns "".
	 */
	private String getXmlProps() {
		try {
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			Document document = documentBuilder.newDocument();
			Element rootElement = document.createElement("CriterionList");
			document.appendChild(rootElement);
			Element criter = document.createElement("Criterion");
			rootElement.appendChild(criter);
			Attr IDCriterion = document.createAttribute("IDCriterion");
			IDCriterion.setValue(criterion.getIDCriterion()+"");
			criter.setAttributeNode(IDCriterion);
			Attr save = document.createAttribute("Save");
			save.setValue("0");
			criter.setAttributeNode(save);	
			Attr Ignore = document.createAttribute("Ignore");
			Ignore.setValue(ignore() + "");
			criter.setAttributeNode(Ignore);
			Attr Operator = document.createAttribute("Operator");
			String operator = criterion.getOperator();
			// isShown is true only when the group and its ancestors are visible; the checked
			// radio's displayed text then replaces the criterion's operator.
			if(like.isShown()){
				int id= like.getCheckedRadioButtonId();
				if(id != -1){
					RadioButton b = (RadioButton)like.findViewById(id);
					operator = ""+ b.getText();
				}
			}
			Operator.setValue(""+operator);
			criter.setAttributeNode(Operator);

			// The text box or list answer replaces selectedItems here; picker values were already
			// set by its listener.
			if(TextBox.isShown()){
				selectedItems = new ArrayList<String>();
				selectedItems.add(TextBox.getText().toString());
			}
			else if(listView.isShown())
				setSelectedItems();

			Element values =  document.createElement("Values");

			for (String vl : selectedItems) {
				Element value = document.createElement("Value");
				// A null value gives an empty Value element.
				if(vl != null){
					CDATASection cdata = document.createCDATASection(vl);
					value.appendChild(cdata);
				}
				values.appendChild(value);
			}
			criter.appendChild(values);

			TransformerFactory transfac = TransformerFactory.newInstance();
			Transformer trans = transfac.newTransformer();
			StringWriter sw = new StringWriter();
			StreamResult result = new StreamResult(sw);
			DOMSource source = new DOMSource(document);
			trans.transform(source, result);
			return sw.toString();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		}
		return "";
	}

	private int ignore(){
		// Checked sends Ignore="1", unchecked "0".
		return ignorer.isChecked() ?  1 : 0 ; 
	}

	private void resetIngnore(){
		// Only a visible checkbox is unchecked, so each shown step starts with Ignore 0.
		if(ignorer != null && ignorer.isShown())
			ignorer.setChecked(false);
	}

	protected void showProgress() {
		// Failures showing progress are ignored.
		try{
			// After a form is shown, a loading dialog opens over the parent activity, and only if
			// there is one; before that the inline bar and text are used.
			if(!shouldFinish){
				if (getParent() != null) {
					dialog = new LoadingDialog(getParent());
					dialog.show();
				}
			}else{
				progressText.setVisibility(View.VISIBLE);
				progress.setVisibility(View.VISIBLE);
			}
		}catch(Exception e){}
	}

	protected void hideProgress() {
		try{
			// Dismisses the dialog if open; otherwise hides the inline progress.
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}else {
				progressText.setVisibility(View.GONE);
				progress.setVisibility(View.GONE);
			}
		}catch(Exception e){}
	}

	public void back(View view){
		// On the first step, back leaves the form; on later steps it asks the server for the
		// previous criterion with Cmd 1 and the current criterion's id.
		if(criterion != null && _FirstOrder == criterion.getOrder()){
			onFragmentFinish(false);
		}else{
			if(RemoteUtilityClass.isInternetOn(this)){
				Cmd = 1;
				IdCriteria = criterion.getIDCriterion();
				xmlProps ="";
				getCriterion();
			}else
				NoConnectionHandler();
		}
	}

	/**
	 * Cmd 0 posts the current answer as xmlProps; IdCriteria keeps its last value.
	 */
	public void next(View view){
		if(RemoteUtilityClass.isInternetOn(this)){
			Cmd = 0;
			xmlProps = getXmlProps();
			getCriterion();
		}else
			NoConnectionHandler();
	}

	/**
	 * Cmd 3 restarts with empty xmlProps and keeps IdCriteria unchanged.
	 */
	public void reset(View view){
		if(RemoteUtilityClass.isInternetOn(this)){
			Cmd = 3;
			xmlProps ="";
			getCriterion();
		}else
			NoConnectionHandler();
	}

	/**
	 * Cmd 2 reloads the current criterion by its id with empty xmlProps.
	 */
	public void refresh(View view){
		if(RemoteUtilityClass.isInternetOn(this)){
			Cmd = 2;
			IdCriteria = criterion.getIDCriterion();
			xmlProps ="";
			getCriterion();
		}else
			NoConnectionHandler();
	}

	/**
	 * The offline check runs here because LoadWebReport needs the host fragment.
	 */
	public void setHostedFragment(HostFragment fragment) {
		mHostedFragment = fragment;
		LoadOffLineWebReport();
	};

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
	};

	/**
	 * On error the offline report is tried first, and the error text is shown only if it cannot
	 * load.
	 */
	public void onFragmentFinish(boolean error) {
		hideProgress();
		if(error){
			if(!LoadOffLineWebReport()) Back(error);
		}else  Back(error);
	}

	@Override
	public void onReceivedError(String description) {}

	private void NoConnectionHandler(){
		NoConnectionToast();
		onFragmentFinish(true);
	};

	private void NoConnectionToast(){
		UtilityClass._ShowErrorToast(this);
	};

	private void Back(boolean error){
		// Nothing happens without a parent activity. Otherwise an error shows the error text, and
		// a normal exit pops this content from an IFragmentActivity parent or just hides back.
		if(this.getParent() != null){
			if(error){
				UtilityClass._ShowTextViewError(this, root,UtilityClass._DocumentErrorText(this));
			}else{
				if(this.getParent() instanceof IFragmentActivity)
					((IFragmentActivity) this.getParent()).popContent(true);
				else if (back != null)
					back.setVisibility(View.GONE);
			}
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
		// Progress is hidden on pause only once the web report was started.
		if(_LoadWebReport)
			hideProgress();

	}

	@Override
	public boolean onFgBack() {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// The back key returns false here, so this method does not consume it; other keys go to
		// the parent activity when there is one.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			return false;
		}else if(getParent() != null){
			return getParent().onKeyDown( keyCode, event );
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public void sendUserTruck() {
		// No analytics tag is sent when the extras carry none.
		if(analytic_tag != null) AnalyticsHelper._TagDocument(this, analytic_tag);
	}

	@Override
	public void onFgTouchEvent(MotionEvent ev) {}

	@Override
	public boolean onFgMenu() {
		return false;
	}

	@Override
	public void reloadDocument() {	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The shared form is cleared so a later instance cannot read this one's response.
		hideProgress();
		mHostedFragment = null;
		CMAP_Application.SQLvForm = null;
		UtilityClass.LogE("[Sqlv Page]", "Destroyed");
	}
}
