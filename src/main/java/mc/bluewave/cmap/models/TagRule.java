/*
 * Pairs an action string with a list of Tag objects; the list stays null until _AddTag receives
 * its first non-null tag, and Tags() returns that list itself.
 */
package mc.bluewave.cmap.models;

import java.util.ArrayList;

public class TagRule {

	private String action;
	private ArrayList<Tag> tags;
	
	public TagRule(String _action)
	{
		action = _action;
	}
	
	public void action(String _action)
	{
		action = _action;
	}
	
	public String action()
	{
		return action;
	}
	
	public ArrayList<Tag> Tags()
	{
		return tags;
	}

	public void _AddTag(Tag _tag)
	{	
		if(_tag != null)
		{
			if(tags == null)
				tags = new ArrayList<Tag>();
			tags.add(_tag);
		}
	}	
}
