/*
 * Pairs a name with an Android Uri and an optional post parameter, which stays null when the
 * two-argument constructor is used.
 */
package mc.bluewave.cmap.models;

import android.net.Uri;

public class MultipartFileEntity {

	
	public String Name;
	public Uri uri;
	public String post_param;
	
	public MultipartFileEntity(String _Name,Uri _uri)
	{
		Name = _Name;
		uri = _uri;
	}
	
	public MultipartFileEntity(String _Name,Uri _uri,String _post_param)
	{
		Name = _Name;
		uri = _uri;
		post_param = _post_param;
	}
}
