package com.lanravio.sevenlover.db.provider;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a WHERE clause from several parts, joined by AND, with their "?" arguments in order.
 */
class SqlSelection {
	private StringBuilder whereClause = new StringBuilder();
	private List<String> parameters = new ArrayList<String>();

	/**
	 * An empty clause is skipped. Each clause is put in parentheses.
	 */
	public void appendClause(String clause, String[] args) {
		if (clause == null || clause.length() == 0) {
			return;
		}
		if (whereClause.length() != 0) {
			whereClause.append(" AND ");
		}
		whereClause.append("(").append(clause).append(")");
		if (args != null) {
			for (String arg : args) {
				parameters.add(arg);
			}
		}
	}

	public String getSelection() {
		return whereClause.length() == 0 ? null : whereClause.toString();
	}

	public String[] getParameters() {
		return parameters.isEmpty() ? null : parameters.toArray(new String[parameters.size()]);
	}
}
