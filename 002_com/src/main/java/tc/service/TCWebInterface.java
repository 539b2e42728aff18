package tc.service;

/**
 * Web服务接口
 * 
 */
public interface TCWebInterface {

	/**
	 * 此方法是测试使用的方法
	 * 
	 * @param xml
	 * @return
	 */
	public  String getXml(String xml);
	
	
	
	/**
	 * 
	 * 添加缺陷
	 */
	public String addBugWorkflow(Integer reportId,Integer workflowTempId, Integer bugId,Integer projectId);

}
