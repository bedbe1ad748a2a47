/*
 * Holds a step count and one Criterion through plain accessors, with no checks; these stay 0 and
 * null until set.
 */
package mc.bluewave.cmap.models;

public class ApplicationForm {

	private int STEPS_COUNT;
	private Criterion CRITERION;
	
	public void setSTEPS_COUNT(int sTEPS_COUNT) {
		STEPS_COUNT = sTEPS_COUNT;
	}

	public int getSTEPS_COUNT() {
		return STEPS_COUNT;
	}

	public void setCRITERION(Criterion cRITERION) {
		CRITERION = cRITERION;
	}

	public Criterion getCRITERION() {
		return CRITERION;
	}

}
