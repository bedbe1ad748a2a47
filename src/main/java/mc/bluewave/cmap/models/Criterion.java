/*
 * A plain data bean for one criterion: ids, display order, presentation type, object type, label,
 * comments, operator and a list of string values. Nothing is validated or derived. Ints start at 0
 * and the strings and list start as null until set. setData keeps the caller's list itself, so
 * later changes to that list show through getData.
 */
package mc.bluewave.cmap.models;

import java.util.ArrayList;

public class Criterion {

	private int IDCriterion;
	private int Order;
	private int PresentationType;
	private int IDObject;
	private String ObjectType;
	private String Label;
	private String Comments;
	private String Operator;
	private ArrayList<String> Data;

	public void setIDCriterion(int iDCriterion) {
		IDCriterion = iDCriterion;
	}

	public int getIDCriterion() {
		return IDCriterion;
	}
	
	public void setPresentationType(int presentationType) {
		PresentationType = presentationType;
	}

	public int getPresentationType() {
		return PresentationType;
	}

	public void setLabel(String label) {
		Label = label;
	}

	public String getLabel() {
		return Label;
	}

	public void setComments(String comments) {
		Comments = comments;
	}

	public String getComments() {
		return Comments;
	}		

	public void setOperator(String operator) {
		Operator = operator;
	}

	public String getOperator() {
		return Operator;
	}	

	public void setObjectType(String objectType) {
		ObjectType = objectType;
	}

	public String getObjectType() {
		return ObjectType;
	}
	
	public void setData(ArrayList<String> data) {
		Data = data;
	}

	public ArrayList<String> getData() {
		return Data;
	}

	public void setIDObject(int iDOBject) {
		IDObject = iDOBject;
	}

	public int getIDObject() {
		return IDObject;
	}
	
	public void setOrder(int order) {
		Order = order;
	}

	public int getOrder() {
		return Order;
	}
	
}
