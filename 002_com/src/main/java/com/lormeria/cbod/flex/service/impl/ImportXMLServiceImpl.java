/*
 * Reads a project schedule stored as XML and turns it into DTOs. importXML walks the Tasks/Task
 * elements of a "Project" root with dom4j and copies custom fields into TaskDto objects.
 * xmlToProject parses the same file twice: first with MPXJ's MSPDIReader for tasks, hierarchy and
 * predecessor links, then with dom4j for task codes, code assignments, document structures and
 * document assignments. Each imported task, code and document node gets a fresh UUID, and
 * references between them are rewritten from the file's ids to those new ids. Both methods return
 * null when any exception is thrown.
 */
package com.lormeria.cbod.flex.service.impl;

import com.ixvavex.testcenter.util.UUUid;
import com.lormeria.cbod.bean.AssignDocDto;
import com.lormeria.cbod.bean.LinkDto;
import com.lormeria.cbod.bean.PmTaskCodeDto;
import com.lormeria.cbod.bean.PmTaskCodeGroupDto;
import com.lormeria.cbod.bean.ProjectDocumentDto;
import com.lormeria.cbod.bean.ProjectForXmlDto;
import com.lormeria.cbod.bean.TaskCodeDto;
import com.lormeria.cbod.bean.TaskDto;
import com.lormeria.cbod.flex.dao.inter.MainDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.MainDAOImpl;
import com.lormeria.cbod.flex.service.inter.ImportXMLService;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.Relation;
import net.sf.mpxj.Task;
import net.sf.mpxj.mspdi.MSPDIReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class ImportXMLServiceImpl implements ImportXMLService {

	private static Log log = LogFactory.getLog(ImportXMLServiceImpl.class);
	private MainDAO mainDao = new MainDAOImpl();

	/**
	 * Returns null when the root element is not "Project" or on any failure, as xmlToProject does.
	 */
	public List<TaskDto> importXML(String path) {
		// Gets one TaskDto per Task element except UID 0, in document order; the catch blocks
		// replace it with null so callers never see a partial list.
		List<TaskDto> taskDtoList = new ArrayList<TaskDto>();
		Document doc = null;
		try {
			SAXReader reader = new SAXReader();
			// 禁止DOCTYPE声明，防止外部实体注入
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			doc = reader.read(new File(path));

			Element rootElt = doc.getRootElement(); // 获取根节点

			System.out.println("根节点：" + rootElt.getName()); // 拿到根节点的名称
			if (!rootElt.getName().equals("Project")) {
				return null;
			}
			// Only the date part is parsed, so every task date lands at midnight.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Element tasks = rootElt.element("Tasks");
			// A file without a Tasks element makes tasks null, and the resulting
			// NullPointerException is caught below, so the method returns null.
			Iterator task = tasks.elementIterator("Task");
			while (task.hasNext()) {
				TaskDto taskDto = new TaskDto();
				Element taskInfo = (Element) task.next();

				// elementTextTrim returns null for a missing child, so a Task without UID throws
				// here and aborts the whole import.
				if (!taskInfo.elementTextTrim("UID").equals("0")) {
					taskDto.setuID(taskInfo.elementTextTrim("ALMTaskId"));													//ALMTaskId
					taskDto.setNewTaskId(UUUid.getUUID());
					taskDto.setName(taskInfo.elementTextTrim("Name"));														//taskName
					String sDate = taskInfo.elementTextTrim("Start");															//原始开始日期
					String eDate = taskInfo.elementTextTrim("Finish");															//原始截至日期
					// A value shaped like yyyy-MM-ddTHH:mm:ss is cut at "T", so the time of day is
					// dropped before parsing.
					String[] strSDate = sDate.split("T");																						//取"T"之前的日期部分
					sDate = strSDate[0];
					strSDate = eDate.split("T");
					eDate = strSDate[0];
					Date expectStartDate = sdf.parse(sDate);																		//计划开始日期
					Date expectFinishDate = sdf.parse(eDate);																		//计划结束日期
					taskDto.setExpectStart(expectStartDate);				//Start
					taskDto.setExpectFinish(expectFinishDate);			//Finish
					taskDto.setParentId(taskInfo.elementTextTrim("ALMParentId"));										//ALMParentId
					// A present but empty ALMParentId trims to "", which is turned into null so
					// top-level tasks carry no parent.
					if ("".equals(taskDto.getParentId()))
						taskDto.setParentId(null);

					String taskDuration = taskInfo.elementTextTrim("ALMDuration");
					// A missing or non-numeric ALMDuration throws, and the whole list becomes
					// null.
					taskDto.setOriginalDuration(new BigDecimal(Double.parseDouble(taskDuration)));

					// TASK maps to "4", WBS to "0" and MILESTONE to "2"; any other value leaves
					// ganttType unset.
					if (taskInfo.elementTextTrim("GanttType").equals("TASK")) {											//任务类型 4 - 任务; 2 - 里程碑
						taskDto.setGanttType("4");
					} else if (taskInfo.elementTextTrim("GanttType").equals("WBS")) {
						taskDto.setGanttType("0");				//汇总任务
					} else if (taskInfo.elementTextTrim("GanttType").equals("MILESTONE")) {
						taskDto.setGanttType("2");		//里程碑
					}
					// Milestone "1" overrides the mapping above, so a TASK row with Milestone 1
					// ends as "2".
					if (taskInfo.elementTextTrim("Milestone").equals("1")) {
						taskDto.setGanttType("2");		//里程碑：根据Milestone字段判断是否里程碑
					}
					// Both fields must be plain integer text; a value such as "50.0" throws
					// NumberFormatException and aborts the import.
					taskDto.setSequence(Integer.parseInt(taskInfo.elementTextTrim("ALMSequence")));							//顺序
					taskDto.setPercentComplete(Integer.parseInt(taskInfo.elementTextTrim("PercentComplete")));				//完成百分比
					taskDtoList.add(taskDto);
				}

			}
			return taskDtoList;
		} catch (DocumentException e) {
			log.error(e.getMessage());
			taskDtoList = null;
			e.printStackTrace();
		} catch (Exception e) {
			log.error(e.getMessage());
			taskDtoList = null;
			e.printStackTrace();
		}
		return taskDtoList;

	}

	/**
	 * The steps must run in this order: tasks get new UUIDs first and store them in their Notes,
	 * and the hierarchy, links and assignments below all read those Notes or the old-to-new id
	 * pairs kept on each TaskDto.
	 */
	public ProjectForXmlDto xmlToProject(String path) {
		ProjectForXmlDto destnationProject = new ProjectForXmlDto();
		List<TaskDto> taskDtoList = new ArrayList<TaskDto>();
		List<LinkDto> predecessorLinkList = new ArrayList<LinkDto>();
		List<PmTaskCodeDto> taskCodeList = new ArrayList<PmTaskCodeDto>();
		List<TaskCodeDto> taskCodeAssignmentList = new ArrayList<TaskCodeDto>();
		List<ProjectDocumentDto> docStructList = new ArrayList<ProjectDocumentDto>();
		List<AssignDocDto> taskDocAssignmentList = new ArrayList<AssignDocDto>();
		Document doc = null;
		try {
			MSPDIReader xmlReader = new MSPDIReader();
			// Backslashes become slashes, then doubled slashes are collapsed in one pass, so
			// dir\sub\\p.xml becomes dir/sub/p.xml.
			path = path.replaceAll("\\\\", "/").replaceAll("//", "/");
			ProjectFile project = xmlReader.read(new File(path));

			List tasks = project.getAllTasks();
			Iterator iterator1 = tasks.iterator();
			int index = 0;
			while (iterator1.hasNext()) {
				Task task = (Task) iterator1.next();
				// The first task from getAllTasks is treated as the project summary: it supplies
				// the project's name, dates and duration and gets no TaskDto.
				if (index == 0) {
					// 项目基本信息
					destnationProject.setName(task.getName());
					destnationProject.setStartDate(task.getStart());
					destnationProject.setFinishDate(task.getFinish());
					// The duration amount, in the Duration's own units, is rounded up, so 2.3
					// becomes 3; a null duration gives 0.
					destnationProject.setOriginalDuration(BigDecimal.valueOf(task.getDuration() != null ? Math.ceil(task
							.getDuration().getDuration()) : 0));
				} else {
					TaskDto taskDto = new TaskDto();
					// The MPXJ unique ID as text is the key listHierarchy and sortHierarchy use to
					// find the DTO for a Task.
					taskDto.setuID(task.getUniqueID() + "");
					taskDto.setNewTaskId(UUUid.getUUID());
					// Notes holds the task's old id; it is saved as oldTaskId and then replaced on
					// the in-memory task by the new UUID, so later reads of Notes (parent ids,
					// predecessor links) yield new ids.
					taskDto.setOldTaskId(task.getNotes());
					task.setNotes(taskDto.getNewTaskId());
					taskDto.setName(task.getName());
					taskDto.setExpectStart(task.getStart());
					taskDto.setExpectFinish(task.getFinish());
					taskDto.setOriginalDuration(BigDecimal.valueOf(task.getDuration() != null ? Math.ceil(task
							.getDuration().getDuration()) : 0));
					// A milestone wins over having children; a task with children is a summary
					// "0", any other is a plain task "4", the same codes importXML uses.
					if (task.getMilestone()) {
						taskDto.setGanttType("2");
					} else if (task.getChildTasks() != null && task.getChildTasks().size() != 0) {
						taskDto.setGanttType("0");
					} else {
						taskDto.setGanttType("4");
					}
					// Placeholder only; the real sequence is set after sorting below.
					taskDto.setSequence(0);
					taskDto.setPercentComplete(task.getPercentageComplete() != null ? task.getPercentageComplete()
							.intValue() : 0);
					taskDtoList.add(taskDto);
				}
				index++;
			}

			// Dropping the first entry makes the loops below skip the summary task, matching index
			// 0 above.
			tasks.remove(0);

			// Calling listHierarchy for every task, not only the roots, sets a child's parent
			// again from each ancestor's recursion; every pass writes the same value, so the
			// result does not change.
			Iterator task1 = tasks.iterator();
			while (task1.hasNext()) {
				Task task = (Task) task1.next();
				listHierarchy(task, taskDtoList);
			}
			List<TaskDto> sortDtoList = new ArrayList<TaskDto>();
			// sortHierarchy yields depth-first pre-order: root A with children B and C, where B
			// has child D, gives A, B, D, C and sequences 1 to 4.
			sortHierarchy(project, sortDtoList, taskDtoList);
			int taskIndex = 1;
			for (Iterator iterator = sortDtoList.iterator(); iterator.hasNext();) {
				TaskDto taskDto = (TaskDto) iterator.next();
				taskDto.setSequence(taskIndex);
				taskIndex++;
			}
			destnationProject.setTasks(sortDtoList);

			Iterator task2 = tasks.iterator();
			while (task2.hasNext()) {
				Task task = (Task) task2.next();
				// Each Relation becomes one LinkDto: the target task is the predecessor and the
				// source is the current task, both named by their Notes, which now hold new UUIDs.
				List<Relation> predecessors = task.getPredecessors();
				if (predecessors != null && predecessors.size() != 0) {
					Iterator p1 = predecessors.iterator();
					while (p1.hasNext()) {
						Relation relation = (Relation) p1.next();
						LinkDto predecessorLinkDto = new LinkDto();
						predecessorLinkDto.setPreTaskType(relation.getType().getValue());
						// The cast drops any fraction of the lag, so 1.5 becomes 1.
						predecessorLinkDto.setLinkLag((int) relation.getLag().getDuration());
						predecessorLinkDto.setExpectStart(task.getStart());
						predecessorLinkDto.setExpectFinish(task.getFinish());
						predecessorLinkDto.setPreTaksId(relation.getTargetTask().getNotes());
						predecessorLinkDto.setCurrentTaskId(relation.getSourceTask().getNotes());
						predecessorLinkList.add(predecessorLinkDto);
					}
				}
			}
			destnationProject.setPredecessorLinks(predecessorLinkList);

			// The same file is read again with dom4j to get the TaskCodes, TaskCodeAssignments,
			// DocStructs and DocAssignments sections.
			SAXReader reader = new SAXReader();
			// 禁止DOCTYPE声明，防止外部实体注入
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			doc = reader.read(new File(path));
			Element rootElt = doc.getRootElement(); // 获取根节点

			// One code group per import, named after the project; every task code below points to
			// it through define_id.
			PmTaskCodeGroupDto pmTaskCodeGroupDto = new PmTaskCodeGroupDto();
			String taskCodeDefineId = UUUid.getUUID();
			pmTaskCodeGroupDto.setId(taskCodeDefineId);
			pmTaskCodeGroupDto.setMax_length("10");
			pmTaskCodeGroupDto.setName(destnationProject.getName() + "_TempleteCreation");
			pmTaskCodeGroupDto.setDefine_type("project");
			destnationProject.setPmTaskCodeGroupDto(pmTaskCodeGroupDto);

			// Each section is optional; when it is absent its list stays empty.
			Element taskCodes = rootElt.element("TaskCodes");
			if (taskCodes != null) {
				Iterator taskCode = taskCodes.elementIterator("TaskCode");
				while (taskCode.hasNext()) {
					PmTaskCodeDto taskCodeDto = new PmTaskCodeDto();
					Element taskCodeInfo = (Element) taskCode.next();
					taskCodeDto.setId(taskCodeInfo.elementTextTrim("TaskCodeId"));
					taskCodeDto.setNewCodeId(UUUid.getUUID());
					taskCodeDto.setCode(taskCodeInfo.elementTextTrim("Name"));
					taskCodeDto.setDescription(taskCodeInfo.elementTextTrim("Descripetion"));
					taskCodeDto.setDefine_id(taskCodeDefineId);
					taskCodeList.add(taskCodeDto);
				}
			}
			destnationProject.setTaskCodeList(taskCodeList);

			Element taskCodeAssignments = rootElt.element("TaskCodeAssignments");
			if (taskCodeAssignments != null) {
				Iterator taskCodeAssignment = taskCodeAssignments.elementIterator("TaskCodeAssignment");
				while (taskCodeAssignment.hasNext()) {
					TaskCodeDto taskCodeassignment = new TaskCodeDto();
					Element taskCodeAssignmentInfo = (Element) taskCodeAssignment.next();
					taskCodeassignment.setTaskId(taskCodeAssignmentInfo.elementTextTrim("TaskUID"));
					taskCodeassignment.setTaskCodeId(taskCodeAssignmentInfo.elementTextTrim("TaskCodeUID"));
					taskCodeAssignmentList.add(taskCodeassignment);
				}
				// Each assignment's TaskUID is matched against the tasks' old Notes ids and its
				// TaskCodeUID against the codes' file ids, and both are replaced by new UUIDs; ids
				// with no match are kept unchanged, and a null id throws and aborts the import.
				for (TaskCodeDto codeAssign : taskCodeAssignmentList) {
					for (TaskDto tempTaskDto : taskDtoList) {
						if (codeAssign.getTaskId().equals(tempTaskDto.getOldTaskId())) {
							codeAssign.setTaskId(tempTaskDto.getNewTaskId());
							break;
						}
					}
					for (PmTaskCodeDto tempCode : taskCodeList) {
						if (codeAssign.getTaskCodeId().equals(tempCode.getId())) {
							codeAssign.setTaskCodeId(tempCode.getNewCodeId());
							break;
						}
					}
				}
			}
			destnationProject.setTaskCodeAssignments(taskCodeAssignmentList);

			Element docStructs = rootElt.element("DocStructs");
			if (docStructs != null) {
				Iterator docStructIter = docStructs.elementIterator("DocStruct");
				while (docStructIter.hasNext()) {
					Element docStruct = (Element) docStructIter.next();
					ProjectDocumentDto docstr = new ProjectDocumentDto();
					docstr.setId(docStruct.elementTextTrim("ID"));
					docstr.setNewId(UUUid.getUUID());
					docstr.setNodeName(docStruct.elementTextTrim("NodeName"));
					docstr.setParentId(docStruct.elementTextTrim("ParentId"));
					docStructList.add(docstr);
				}
				// Only parentId is rewritten and ids stay as read, so later comparisons still
				// match file ids; a node whose ParentId matches no ID, such as a root, keeps its
				// original value.
				for (ProjectDocumentDto docDto1 : docStructList) {
					for (ProjectDocumentDto docDto2 : docStructList) {
						if (docDto1.getParentId().equals(docDto2.getId())) {
							docDto1.setParentId(docDto2.getNewId());
							break;
						}
					}
				}
			}
			destnationProject.setProjectDocumentList(docStructList);

			Element docAssignments = rootElt.element("DocAssignments");
			if (docAssignments != null) {
				Iterator docAssignmentIter = docAssignments.elementIterator("DocAssignment");
				while (docAssignmentIter.hasNext()) {
					Element docAssignmentElement = (Element) docAssignmentIter.next();
					AssignDocDto taskDocAssignmentDto = new AssignDocDto();
					taskDocAssignmentDto.setStructure_id(docAssignmentElement.elementTextTrim("DocID"));
					taskDocAssignmentDto.setTask_id(docAssignmentElement.elementTextTrim("TaskId"));
					taskDocAssignmentList.add(taskDocAssignmentDto);
				}
				// Remaps task and structure ids the same way as the task code assignments above.
				for (AssignDocDto docAssign : taskDocAssignmentList) {
					for (TaskDto tempTaskDto : taskDtoList) {
						if (docAssign.getTask_id().equals(tempTaskDto.getOldTaskId())) {
							docAssign.setTask_id(tempTaskDto.getNewTaskId());
							break;
						}
					}
					for (ProjectDocumentDto proDoc : docStructList) {
						if (docAssign.getStructure_id().equals(proDoc.getId())) {
							docAssign.setStructure_id(proDoc.getNewId());
							break;
						}
					}
				}
			}
			destnationProject.setTaskDocAssignment(taskDocAssignmentList);

			return destnationProject;
		} catch (DocumentException e) {
			log.error(e.getMessage());
			destnationProject = null;
			e.printStackTrace();
		} catch (Exception e) {
			log.error(e.getMessage());
			destnationProject = null;
			e.printStackTrace();
		}
		return destnationProject;
	}

	/**
	 * Recursively sets each child DTO's parentId to the parent's Notes, which by now is the
	 * parent's new UUID, or null when blank; top-level tasks are never passed as a child here, so
	 * they get no parent.
	 */
	private void listHierarchy(Task task, List<TaskDto> taskDtoList) {
		List<Task> childTaskList = task.getChildTasks();
		for (Task child : childTaskList) {
			for (Iterator<TaskDto> taskDtoIter = taskDtoList.iterator(); taskDtoIter.hasNext();) {
				TaskDto taskDto = taskDtoIter.next();
				if (taskDto.getuID().equals(child.getUniqueID() + "")) {
					taskDto.setParentId(task.getNotes() != null && !task.getNotes().trim().equals("") ? task.getNotes()
							: null);
				}
			}
			listHierarchy(child, taskDtoList);
		}
	}

	/**
	 * Entry point that starts the depth-first walk from the project's top-level tasks.
	 */
	public void sortHierarchy(ProjectFile file, List<TaskDto> sortDtoList, List<TaskDto> taskDtoList) {
		List<Task> childTaskList = file.getChildTasks();
		for (Task task : childTaskList) {
			sortHierarchy(task, sortDtoList, taskDtoList);
		}
	}

	/**
	 * Appends the DTO whose uID matches, then recurses; a task without a DTO, such as the summary
	 * task, adds nothing, but its children are still visited.
	 */
	private void sortHierarchy(Task task, List<TaskDto> sortDtoList, List<TaskDto> taskDtoList) {
		for (Iterator<TaskDto> taskDtoIter = taskDtoList.iterator(); taskDtoIter.hasNext();) {
			TaskDto taskDto = taskDtoIter.next();
			if (taskDto.getuID().equals(task.getUniqueID() + "")) {
				sortDtoList.add(taskDto);
			}
		}
		List<Task> childTaskList = task.getChildTasks();
		for (Task child : childTaskList) {
			sortHierarchy(child, sortDtoList, taskDtoList);
		}
	}
}
