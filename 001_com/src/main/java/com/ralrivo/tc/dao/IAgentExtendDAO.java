/*
 * Contract for listing work lines filtered by IP and for setting the state of chosen ones.
 */
package com.ralrivo.tc.dao;

import com.ixvavex.agent.vo.WorkLineVo;

import java.util.List;

/**
 * <p>Title: AgentExtendDao接口</p>
 */
public interface IAgentExtendDAO {
	
	List<WorkLineVo> queryWorkLine(List<String> ipList);
	
	void updateWorkLineState(List<WorkLineVo> ipList, int state);
	
}
