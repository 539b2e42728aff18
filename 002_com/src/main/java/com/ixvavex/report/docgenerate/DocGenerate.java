package com.ixvavex.report.docgenerate;

import com.ixvavex.report.mapping.TmReportTemplate;

/**
 * 文档生成接口
 */
public interface DocGenerate {
    
	/**
	 * 调度主函数，执行所有操作
	 * @param annotation
	 * @param reportName
	 * @param filePath
	 * @return
	 * @throws Exception
	 */
    Object generate(TmReportTemplate annotation, String reportName, String filePath) throws Exception;
   
}
