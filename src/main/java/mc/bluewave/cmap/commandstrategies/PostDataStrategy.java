/*
 * Uses PostDataBase unchanged; the override only delegates to the base parsing.
 */
package mc.bluewave.cmap.commandstrategies;

public class PostDataStrategy extends PostDataBase {
	
	@Override
	protected void setCommandParameters(String cmd_txt) {
		super.setCommandParameters(cmd_txt);
	}
	
}
