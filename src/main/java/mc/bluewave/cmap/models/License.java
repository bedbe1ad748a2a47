package mc.bluewave.cmap.models;

import java.util.ArrayList;

/**
 * <b>File:</b> mc.bluewave.cmap.models.License.java
 *         <p>
 *         <b>Project:</b> cmap
 *         <p>
 *         <b>Description:</b>
 *         <p>
 *         This class represents an CMAP environment license regroupment 
 *         {@link mc.bluewave.cmap.models.Environment Environment}.<br> 
 *         The license can regroup several {@link mc.bluewave.cmap.models.Environment Environment}.
 */
public class License {

    /**
     * Label stays null if the constructor is given null; toString can then return null.
     */
    private String Label;
    private ArrayList<Environment> environments;

    /**
     * <b>Comment:</b> This constructor creates a new instance with its corresponding label.
     *         <p>
     * @param Label 
     *        The label, it can be anything you want to display for this license.
     */
    public License(String Label) {
        // Starts with an empty list, so getEnvironments only returns null after
        // setEnvironments(null).
        this.setLabel(Label);
        this.setEnvironments(new ArrayList<Environment>());
    }
    
    /**
     * <b>Comment:</b> Sets the license visible label.
     *         <p>
     * @param Label 
     *        The given label.
     */
    public void setLabel(String Label) {
        this.Label = Label;
    }
    /**
     * <b>Comment:</b> Gets the license visible label.
     *         <p>
     * @return The license visible label.
     */
    public String getLabel() {
        return Label;
    }
    
    /**
     * <b>Comment:</b> Sets the regrouped environments.
     *         <p>
     * @param environments 
     *        The regrouped environments.
     */
    public void setEnvironments(ArrayList<Environment> environments) {
        this.environments = environments;
    }
    /**
     * <b>Comment:</b> Gets the regrouped environments.
     *         <p>
     * @return The regrouped environments.
     */
    public ArrayList<Environment> getEnvironments() {
        return environments;
    }
    
    /**
     * With exactly one environment that environment's label is shown instead of the license label.
     * With zero, several, or a null list the license label is used.
     */
    @Override
    public String toString(){
    	// The null check is needed because setEnvironments accepts null.
    	if(environments != null && environments.size() == 1)
    		return environments.get(0).getLabel();
    	else
    		return Label;
    }
}
