/*
 * Pairs an int problem id with an int project id; both read 0 until set.
 */
package com.lormeria.cbod.bean;

public class PmTaskProblemDto {

	private int problem_id;
	private int project_id;

	public PmTaskProblemDto() {
	}

	public int getProblem_id() {
		return problem_id;
	}

	public void setProblem_id(int problem_id) {
		this.problem_id = problem_id;
	}

	public int getProject_id() {
		return project_id;
	}

	public void setProject_id(int project_id) {
		this.project_id = project_id;
	}
}
