/*
 * Holds a message's recipients, subject, body, cc and bcc arrays and a string-to-string file map.
 * Every field is null until set, and arrays and the map are kept as the caller's own objects, not
 * copies.
 */
package mc.bluewave.cmap.models;

import java.util.HashMap;

public class Email {
	private String[] mTo;
	private String mSubject;
	private String mBody;
	private String[] mCc;
	private String[] mBcc;
	private HashMap<String,String> mFileList;
	
	public Email(){}
	
	/**
	 * Sets only the recipients; the subject, body, cc, bcc and files stay null.
	 */
	public Email(String[] to){
		setmTo(to);
	}
	
	
	public void setmTo(String[] str){
		mTo = str;
	}
	
	public String[] getmTo(){
		return mTo;
	}

	public void setmSubject(String str){
		mSubject = str;
	}
	
	public String getmSubject() {
		return mSubject;
	}
	
	public void setmBody(String str){
		mBody = str;
	}
	
	public String getmBody() {
		return mBody;
	}
	
	public void setmCc(String[] str){
	    mCc = str;	
	}
	
	public String[] getmCc(){
		return mCc;
	}
	
	public void setmBcc(String[] str){
		mBcc = str;
	}
	
	public String[] getmBcc(){
		return mBcc;
	}

	public void setmFileList(HashMap<String,String> map){
		mFileList = map;
	}
	
	public HashMap<String,String> getmFileList(){
		return mFileList;
	}

}
