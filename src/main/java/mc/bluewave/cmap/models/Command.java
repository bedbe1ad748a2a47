/*
 * A mutable holder for one command: its label, URL pieces, default view, files to post, an
 * optional Email and flags saying which device data the command needs. Only the label constructor
 * creates an empty Post_Files list; the no-argument one leaves it null. The public flags and
 * fields are set directly by callers, and shouldWaitForDeviceParams reads two of them.
 */
package mc.bluewave.cmap.models;

import java.util.ArrayList;

public class Command {
	
	private String Label;
	private int Default_View;
	private String URLSuffix;
	private ArrayList<MultipartFileEntity> Post_Files;
	private Item item;
	private String Url;
	/**
	 * All four flags start false; only hasPhoneNumberParameter and hasLocationParameter affect
	 * shouldWaitForDeviceParams.
	 */
	public boolean hasDeviceSettingsParameter = false,hasPhoneNumberParameter = false,confirmPhoneNumber = false,hasLocationParameter = false;
    public int Max;
	public String mPhoneNumber,mPhoneToCall;
	private Email mEmail;
	private boolean hasEmailAttachement = false;
    /**
     * Defaults to "" rather than null, so reading the query string before setting it is safe to
     * concatenate.
     */
    private String mQueryString = "";
    public int File_Num = 0;

	/**
	 * Leaves Post_Files null, unlike the label constructor.
	 */
	public Command() {
	}
	
	public Command(String label){
		setLabel(label);
		setPost_Files(new ArrayList<MultipartFileEntity>());
	}

	public void setLabel(String label) {
		Label = label;
	}

	public String getLabel() {
		return Label;
	}

	public void setUrl(String url) {
		Url = url;
	}

	public String getUrl() {
		return Url;
	}

	public void setItem(Item item) {
		this.item = item;
	}

	public Item getItem() {
		return item;
	}

	public void setURLSuffix(String uRLSuffix) {
		URLSuffix = uRLSuffix;
	}

	public String getURLSuffix() {
		return URLSuffix;
	}

	public void setDefault_View(int default_View) {
		Default_View = default_View;
	}

	public int getDefault_View() {
		return Default_View;
	}



	public void setPost_Files(ArrayList<MultipartFileEntity> post_Files) {
		Post_Files = post_Files;
	}

	public ArrayList<MultipartFileEntity> getPost_Files() {
		return Post_Files;
	}

    public void setQueryString(String q){
        mQueryString = q;
    }

    public String getQueryString(){
       return mQueryString;
    }

	/**
	 * True if either the phone-number or the location flag is set; for example,
	 * hasLocationParameter=true with the others false gives true, while hasDeviceSettingsParameter
	 * alone gives false.
	 */
	public boolean shouldWaitForDeviceParams(){
		return hasPhoneNumberParameter || hasLocationParameter;
	}

	public void setHasEmailAttachement(boolean hasEmailAttachement) {
		this.hasEmailAttachement = hasEmailAttachement;
	}

	public boolean hasEmailAttachement() {
		return hasEmailAttachement;
	}

	public void setmEmail(Email mEmail) {
		this.mEmail = mEmail;
	}

	public Email getmEmail() {
		return mEmail;
	}
}
