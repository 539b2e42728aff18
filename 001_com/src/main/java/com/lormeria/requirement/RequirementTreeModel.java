/*
 * Supplies column headers and cell values for a requirement tree table with eight columns, reading
 * each cell from a RequirementTreeNode; the root passed to the constructor is not kept.
 */
package com.lormeria.requirement;

import com.ralrivo.tc.gui.TCLang;

/**
 * 需求树model
 * 
 */
public class RequirementTreeModel {

	private final String[] columnHeaders = {
			TCLang.getString("requirements"), 
			TCLang.getString("pathCoverStatus"), 
			TCLang.getString("requirementsID"),
			TCLang.getString("creator"), 
			TCLang.getString("creatDate"),
			TCLang.getString("requirementProprity"), 
			TCLang.getString("requirementType"),
			TCLang.getString("reviewLabel"),

	};

	public RequirementTreeModel(RequirementTreeNode root) {
	}


	public int getColumnCount() {
		return columnHeaders.length;
	}

	public String getColumnName(int column) {
		return columnHeaders[column];
	}

	public Object getValueAt(Object node, int column,String lang) {

		RequirementTreeNode mn = (RequirementTreeNode) node;
		switch (column) {
		case 0:
			return mn.getName();
		case 1:
			// Stored codes index the label arrays, so a code outside the array throws
			// ArrayIndexOutOfBoundsException; a column beyond 7 falls through to null.
			return RequirementTreeNode.requirementStatus(lang)[mn.getStatus()];
		case 2:
			// An rqid of 15 displays as Rq_15.
			return "Rq_" + mn.getRqid();
		case 3:
			return mn.getAuthor();
		case 4:
			return mn.getDate();
		case 5:
			return RequirementTreeNode.requirementPriority(lang)[mn.getProirity()];
		case 6:
			return RequirementTreeNode.requirementType(lang)[mn.getType()];
		case 7:
			return RequirementTreeNode.requirementReview[mn.getReview()];
		}
		return null;
	}

	public boolean isCellEditable(Object node, int column) {
		// Only priority, type and review cells can be edited.
		if (column == 5 || column == 6 || column == 7) {
			return true;
		} else {
			return false;
		}
	}

}
