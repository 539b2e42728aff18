/*
 * Rewrites a BPMN process definition for an Activiti-style engine and, while walking it, collects
 * form-field and task configuration into a map supplied by the caller. updateBpmnFile parses the
 * stream with external entities and DTD loading turned off, hands the document to updateBpmn, and
 * serializes the changed document. updateBpmn sets the start event's initiator and gives every
 * userTask an assignee expression and a multi-instance collection. It calls analyisFormElement on
 * each userTask and then on the start event, sharing one id set and one column list, and stores
 * "table" and "listTask" in flowFormP.
 */
package com.fenrovex.modules.flow.util;

import com.fenrovex.core.util.UUIDUtil;
import com.fenrovex.modules.flow.exception.FlowException;
import com.fenrovex.modules.flow.entity.FormConfiguratinInfo;
import com.fenrovex.modules.flow.entity.TaskConfigurationInfo;
import com.fenrovex.modules.flow.entity.ext.KeyValue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class XMLParserUtil {

    /**
     * Id of the primary-key column, which updateBpmn always puts first in the column list.
     */
    public static final String FLOW_ID = "flow_id";
    public static final String FLOW_ID_NAME = "主键";
    public static final String FLOW_ID_TYPE = "primary";
    /**
     * Prepended to the process id to form the table name, so a process with id "leave" yields
     * "flow_leave".
     */
    public static final String TABLE_PREFIX = "flow_";

    /**
     * Parses a BPMN stream, rewrites it through updateBpmn and returns the serialized result. Any
     * exception is printed and rethrown as a FlowException, so a definition that cannot be parsed
     * or updated is not returned.
     */
    public static ByteArrayOutputStream updateBpmnFile(InputStream inputStream, Map<String, Object> flowFormP) {
        // 1024 is only the starting capacity; the buffer grows as the serialized document needs.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(1024);
        SAXReader reader = new SAXReader();
        reader.setEncoding("UTF-8");
        XMLWriter writer = null;
        Document doc = null;
        try {
            // 禁止解析外部实体
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // These features must be set before read. If the parser rejects one, the read is
            // skipped and a FlowException is thrown.
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // Parsing happens only after all three features are set, so the document is never read
            // with entity expansion on.
            doc = reader.read(inputStream);
            writer = new XMLWriter(outputStream);
            doc = updateBpmn(doc, flowFormP);
            // Closing the writer after write flushes any buffered output into outputStream before
            // it is returned.
            writer.write(doc);
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
            // A malformed document, a missing process or startEvent, or a missing process id all
            // end here as a wrapped FlowException.
            throw new FlowException(e);
        } finally {
            if (outputStream != null) {
                try {
                    // Closing a ByteArrayOutputStream has no effect, so the returned stream still
                    // holds the written bytes.
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return outputStream;
    }

    @SuppressWarnings("unchecked")
    private static Document updateBpmn(Document doc, Map<String, Object> flowFormP) {
        // "user" is both the variable that the ${user} assignee expression reads and the
        // multi-instance elementVariable, so each instance binds one element of the collection to
        // it.
        String assignee = "user";
        // With activiti:initiator set, the engine stores the starting user's id in the process
        // variable applyUserId.
        String initiator = "applyUserId";
        // 1.获取根节点文本元素
        Element root = doc.getRootElement();
        // 2.获取process元素
        Element process = root.element("process");
        Map<String,Object> table=new HashMap<>();
        // The process must carry an id; otherwise getText is called on null and the caller turns
        // it into a FlowException.
        table.put("tableName",TABLE_PREFIX+process.attribute("id").getText());

        Element firstTaskFormElement = null;
        // 获取开始节点，更改其发起权限
        Element startEvent = process.element("startEvent");
        String startEventId = startEvent.attributeValue("id"); // 开始事件id
        String firstUserTask = ""; // 根据开始事件获取流程的第一个节点

        List<Element> sequenceFlowList = process.elements("sequenceFlow");
        for (Element flow : sequenceFlowList) {
            if (flow.attributeValue("sourceRef").equals(startEventId)) {
                firstUserTask = flow.attributeValue("targetRef");
                break;
            }
        }

        // A missing initiator is added with the activiti prefix, and an existing one is
        // overwritten with applyUserId.
        if (startEvent.attribute("initiator") == null) {

            startEvent.addAttribute("activiti:initiator", initiator);
        } else {
            startEvent.attribute("initiator").setValue(initiator);
        }

        List<Element> userTaskList = process.elements("userTask");

        // Form ids already turned into columns; it is shared by every analyisFormElement call, so
        // a field id gets exactly one column however many nodes declare it.
        Set<String> set = new HashSet<>();

        List<Map<String,Object>> columns=new ArrayList<>();// 存放生成数据库字段的数据

        // The primary-key column is added before any form field, so it always sits at index 0 of
        // columns.
        Map<String,Object> column=new HashMap<>();
        column.put("id",FLOW_ID);
        column.put("name",FLOW_ID_NAME);
        column.put("type",FLOW_ID_TYPE);
        columns.add(column);
        TaskConfigurationInfo taskConfigurationInfo=null;
        List<TaskConfigurationInfo> listTask=new ArrayList<>();


        for (int i = 0; i < userTaskList.size(); i++) {
            Element userTask = userTaskList.get(i);

            // Returns a new TaskConfigurationInfo whose formList is null when the task has no
            // extensionElements.
            taskConfigurationInfo=analyisFormElement(userTask, set, columns);

            taskConfigurationInfo.setId(UUIDUtil.uuid());
            taskConfigurationInfo.setProcessDefinitionKey( process.attribute("id").getText());
            taskConfigurationInfo.setTaskDefinitionKey(userTask.attributeValue("id"));
            taskConfigurationInfo.setName(userTask.attributeValue("name"));
            // Seq 0 is the process entry and 1 the start event, so user tasks start at 2; the
            // third userTask (i=2) gets seq 4.
            taskConfigurationInfo.setSeq(i+2);
            // Task type codes used here: 0 for a user task, 2 for the start event, 1 for the
            // process-level entry.
            taskConfigurationInfo.setTaskType(0);

            listTask.add(taskConfigurationInfo);


            // 设置任务节点处理人
            if (userTask.attribute("assignee") == null) {
                // Every userTask ends up assigned to ${user}, whatever assignee it had before.
                userTask.addAttribute("activiti:assignee", "${" + assignee + "}");
            } else {
                userTask.attribute("assignee").setValue("${" + assignee + "}");
            }
            // 设置任务节点处理人可为多个
            Element multiInstance = userTask.element("multiInstanceLoopCharacteristics");
            // Without existing loop characteristics a new element is created; otherwise only its
            // collection and elementVariable are set or overwritten, keeping any other attributes
            // it has.
            if (multiInstance == null) {

                multiInstance = userTask.addElement("multiInstanceLoopCharacteristics");
                // The collection is resolved at runtime by calling getUser on the activiUserbean
                // bean with the execution and SYS_TASKID.
                multiInstance.addAttribute("activiti:collection", "${activiUserbean.getUser(execution,SYS_TASKID)}");
                multiInstance.addAttribute("activiti:elementVariable", assignee);
            } else {

                if (multiInstance.attribute("collection") == null) {
                    multiInstance.addAttribute("activiti:collection",
                            "${activiUserbean.getUser(execution,SYS_TASKID)}");
                } else {
                    multiInstance.attribute("collection").setValue("${activiUserbean.getUser(execution,SYS_TASKID)}");
                }
                if (multiInstance.attribute("elementVariable") == null) {
                    multiInstance.addAttribute("activiti:elementVariable", assignee);
                } else {
                    multiInstance.attribute("elementVariable").setValue(assignee);
                }
            }
        }


        table.put("columns",columns);
        // listTask is stored now but is the same list object later appended to, so the map also
        // sees the start-event and process entries added below.
        flowFormP.put("table",table);
        flowFormP.put("listTask",listTask);


        // The start event is analysed after all user tasks, so its fields add columns only for ids
        // no user task declared; the table map already holds columns by reference and sees these.
        taskConfigurationInfo=analyisFormElement(startEvent, set, columns);

       // May be null when the start event has no extensionElements; the check below skips copying
       // in that case.
       List<FormConfiguratinInfo> detailForms= taskConfigurationInfo.getFormList();

        taskConfigurationInfo.setId(UUIDUtil.uuid());
        taskConfigurationInfo.setProcessDefinitionKey(process.attribute("id").getText());
        taskConfigurationInfo.setTaskDefinitionKey(startEvent.attributeValue("id"));
        taskConfigurationInfo.setName(startEvent.attributeValue("name"));
        // Seq 1 places the start event between the process entry (0) and the first user task (2).
        taskConfigurationInfo.setSeq(1);
        taskConfigurationInfo.setTaskType(2);
        listTask.add(taskConfigurationInfo);

        List<FormConfiguratinInfo> detailFormsToAdd = new ArrayList<>();
        // A separate entry for the process itself; it gets copies of the start event's forms, with
        // fresh ids and an empty task key, so the two entries share no form objects.
        taskConfigurationInfo=new TaskConfigurationInfo();

        if(detailForms!=null&&detailForms.size()>0){
            FormConfiguratinInfo toAdd=null;
            for (FormConfiguratinInfo f :detailForms){
                toAdd =new FormConfiguratinInfo();
                toAdd.setId(UUIDUtil.uuid());
                toAdd.setTaskDefinitionKey("");
                toAdd.setFormId(f.getFormId());
                toAdd.setName(f.getName());
                toAdd.setOptions(f.getOptions());
                toAdd.setReadable(f.getReadable());
                toAdd.setRequired(f.getRequired());
                toAdd.setSeq(f.getSeq());
                toAdd.setType(f.getType());
                toAdd.setWritable(f.getWritable());
                detailFormsToAdd.add(toAdd);
            }
        }
        taskConfigurationInfo.setFormList(detailFormsToAdd);

        //   设计流程配置
        taskConfigurationInfo.setId(UUIDUtil.uuid());
        taskConfigurationInfo.setProcessDefinitionKey(process.attribute("id").getText());
        taskConfigurationInfo.setName(process.attributeValue("name"));
        taskConfigurationInfo.setTaskDefinitionKey("");
        taskConfigurationInfo.setSeq(0);
        taskConfigurationInfo.setTaskType(1);
        listTask.add(taskConfigurationInfo);

        return doc;
    }

    /**
     * Turns each formProperty under a node's extensionElements into a FormConfiguratinInfo, in
     * document order. The first time an id is seen in the shared set it also appends a column (id,
     * plus name and type when present) to columns. Later duplicates still get their own form entry
     * with their own flags, but no column.
     */
    private static TaskConfigurationInfo analyisFormElement(Element userTask, Set<String> set,
                                                            List<Map<String,Object>> columns) {
        TaskConfigurationInfo taskConfigurationInfo=new TaskConfigurationInfo();
        List<FormConfiguratinInfo> formList = null;
        FormConfiguratinInfo formAttr = null;
        Map<String,Object> column = null;
        if (userTask.element("extensionElements") != null) {
            Element extensionElements = userTask.element("extensionElements");
            List<Element> formProperties = extensionElements.elements("formProperty");
            formList = new ArrayList<>();
            Element form = null;
            if(formProperties!=null&&formProperties.size()>0){
                for (int i = 0; i < formProperties.size(); i++) {

                    form = formProperties.get(i);
                    formAttr =new FormConfiguratinInfo();
                    formAttr.setId(UUIDUtil.uuid());
                    // Seq is the property's position within this node and restarts at 0 for each
                    // node.
                    formAttr.setSeq(i);
                    if(form.attribute("id")!=null){
                        // The default value is read before the duplicate check, so first and
                        // repeated occurrences both carry it.
                        if(form.attribute("default")!=null){
                            formAttr.setDefaultValue(form.attribute("default").getText());
                        }
                        if(!set.contains(form.attribute("id").getText())){
                            formAttr.setFormId(form.attribute("id").getText());
                            set.add(form.attribute("id").getText());
                            column=new HashMap<>();
                            column.put("id",form.attribute("id").getText());
                            if(form.attribute("readable")!=null){
                                // Boolean.valueOf is true only for "true" in any case; any other
                                // text, such as "yes", gives false. Readable and writable default
                                // to true, required to false.
                                formAttr.setReadable(Boolean.valueOf(form.attribute("readable").getText()));
                            }else{
                                formAttr.setReadable(Boolean.valueOf(true));
                            }
                            if(form.attribute("writable")!=null){
                                formAttr.setWritable(Boolean.valueOf(form.attribute("writable").getText()));
                            }else{
                                formAttr.setWritable(Boolean.valueOf(true));
                            }
                            if(form.attribute("required")!=null){
                                formAttr.setRequired(Boolean.valueOf(form.attribute("required").getText()));
                            }else{
                                formAttr.setRequired(Boolean.valueOf(false));
                            }
                            if(form.attribute("name")!=null){
                                formAttr.setName(form.attribute("name").getText());
                                column.put("name",form.attribute("name").getText());
                            }

                            if(form.attribute("type")!=null){
                                formAttr.setType(form.attribute("type").getText());
                                column.put("type",form.attribute("type").getText());
                                // For an enum field each value child becomes a KeyValue of its id
                                // and name; both attributes must be present or getText is called
                                // on null.
                                if("enum".equals(form.attribute("type").getText())){
                                    List<Element> listValue=form.elements("value");
                                    if(listValue.size()>0){
                                        KeyValue optionsDefinition=null;
                                        List<KeyValue> listOptions=new ArrayList<>();
                                        for(Element value:listValue){
                                            optionsDefinition=new KeyValue();
                                            optionsDefinition.setValue(value.attribute("id").getText());
                                            optionsDefinition.setText(value.attribute("name").getText());
                                            listOptions.add(optionsDefinition);
                                        }
                                        formAttr.setOptions(listOptions);
                                    }
                                }else if("date".equals(form.attribute("type").getText())){
                                    if(form.attribute("datePattern")!=null){
                                        // The date pattern is kept in the reserve field.
                                        formAttr.setReserve(form.attribute("datePattern").getText());
                                    }

                                }
                            }
                            // A column is added even when name or type is absent; it then holds
                            // only its id.
                            columns.add(column);
                        }else {
                            // A repeated id: the same attributes are read for this node's own form
                            // entry, but no column is added.
                            formAttr.setFormId(form.attribute("id").getText());
                            if(form.attribute("readable")!=null){
                                formAttr.setReadable(Boolean.valueOf(form.attribute("readable").getText()));
                            }else{
                                formAttr.setReadable(Boolean.valueOf(true));
                            }
                            if(form.attribute("writable")!=null){
                                formAttr.setWritable(Boolean.valueOf(form.attribute("writable").getText()));
                            }else{
                                formAttr.setWritable(Boolean.valueOf(true));
                            }
                            if(form.attribute("required")!=null){
                                formAttr.setRequired(Boolean.valueOf(form.attribute("required").getText()));
                            }else{
                                formAttr.setRequired(Boolean.valueOf(false));
                            }
                            if(form.attribute("name")!=null){
                                formAttr.setName(form.attribute("name").getText());
                            }

                            if(form.attribute("type")!=null){
                                formAttr.setType(form.attribute("type").getText());
                                if("enum".equals(form.attribute("type").getText())){
                                    List<Element> listValue=form.elements("value");
                                    if(listValue.size()>0){
                                        KeyValue optionsDefinition=null;
                                        List<KeyValue> listOptions=new ArrayList<>();
                                        for(Element value:listValue){
                                            optionsDefinition=new KeyValue();
                                            optionsDefinition.setValue(value.attribute("id").getText());
                                            optionsDefinition.setText(value.attribute("name").getText());
                                            listOptions.add(optionsDefinition);
                                        }
                                        formAttr.setOptions(listOptions);
                                    }
                                }else if("date".equals(form.attribute("type"))){

                                }
                            }
                        }
                    }


                    // A property without an id is still added, carrying only its generated id and
                    // seq.
                    formList.add(formAttr);
                }
            }

        }
        // formList is null when the node has no extensionElements, and empty when it has
        // extensionElements but no formProperty.
        taskConfigurationInfo.setFormList(formList);
        return taskConfigurationInfo;
    }

}
