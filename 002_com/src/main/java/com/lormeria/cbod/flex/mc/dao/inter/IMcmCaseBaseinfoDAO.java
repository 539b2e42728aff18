/*
 * Declares the reads of a case's attached files and test steps, and the batch update of case run
 * states, that McmCaseBaseinfoDAO implements against the database.
 */
package com.lormeria.cbod.flex.mc.dao.inter;

import java.util.List;

import net.sf.json.JSONArray;

/**
 * DAO interface
 */
public abstract interface IMcmCaseBaseinfoDAO
{
  public abstract List findByFile(Integer caseId, Integer projectId);

  public abstract List findBySteps(Integer caseId, Integer projectId, Integer cycleId);

  public abstract boolean BatchsaveCaseState(JSONArray caseNum, Integer projectId, String actualName, String description, int runState, Integer cycleId);

  public abstract List findByFile(Integer cycleId, Integer caseId, Integer projectId);
}
