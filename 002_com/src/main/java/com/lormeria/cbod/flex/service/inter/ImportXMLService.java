/*
 * Declares one operation that builds a list of TaskDto objects from a project code string.
 */
package com.lormeria.cbod.flex.service.inter;

import com.lormeria.cbod.bean.TaskDto;

import java.util.List;

public interface ImportXMLService {

    /**
     * 导入XML
     *
     * @return
     */
    List<TaskDto> importXML(String projectCode);
}
