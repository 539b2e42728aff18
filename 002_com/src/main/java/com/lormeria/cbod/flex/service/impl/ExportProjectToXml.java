/*
 * Builds a Microsoft Project XML (MSPDI) document for one project from a Gantt task tree. It
 * flattens the project's tasks into a numbered outline, turns them into MPXJ tasks with
 * predecessor links, and writes them to a temporary file. It reads that file back as a dom4j
 * Document, edits it, and deletes the file. The "progress" variant also appends task codes,
 * document structures and their assignments. exportXML calls createDocByProjectId in "plan" mode
 * and pretty-prints the result as a UTF-8 string.
 */
package com.lormeria.cbod.flex.service.impl;

import com.ixvavex.testcenter.util.UUUid;
import com.lormeria.cbod.bean.AssignDocDto;
import com.lormeria.cbod.bean.LinkDto;
import com.lormeria.cbod.bean.PmTaskCodeDto;
import com.lormeria.cbod.bean.ProjectDocumentDto;
import com.lormeria.cbod.bean.TaskDto;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.dao.mysql.impl.CreateProjectForXml;
import com.lormeria.cbod.flex.dao.mysql.impl.DbConnection;
import com.lormeria.cbod.flex.service.inter.MainService;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import net.sf.mpxj.Duration;
import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.RelationType;
import net.sf.mpxj.Task;
import net.sf.mpxj.TimeUnit;
import net.sf.mpxj.mspdi.MSPDIWriter;
import net.sf.mpxj.writer.ProjectWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.hibernate.Session;

/**
 * 生成XML功能。
 * 
 */
public class ExportProjectToXml extends DbConnection {

	/**
	 * Taken from the service factory when the instance is built; every call uses it to load the
	 * project Gantt tree.
	 */
	private MainService mainService = ServiceFactory.getInstance()
			.getMainService();
	
	private static Log log = LogFactory.getLog(ExportProjectToXml.class);

	/**
	 * 
	 * @param projectId
	 *            项目ID
	 * @param xmlType
	 *            plan|progress 计划版|进展版
	 * @param path
	 *            webroot dir
	 */
	public Document createDocByProjectId(String projectId, String xmlType,
			String path) {
		// The file variable stays in scope for the finally block, which deletes it. The document
		// is therefore kept only in memory, and any failure returns whatever doc holds, possibly
		// null.
		Session s = null;
		Connection conn = null;
		TaskDto project = null;
		Document doc = null;
		File file = null;
		CreateProjectForXml createProjectForXml = new CreateProjectForXml();
		List<PmTaskCodeDto> taskCodeList = new ArrayList<PmTaskCodeDto>();
		List<ProjectDocumentDto> docStructList = new ArrayList<ProjectDocumentDto>();
		try {
			s = openSession();
			conn = s.connection();
			// Only "plan" and "progress" load a project. Task codes and document structures are
			// loaded only for "progress" and otherwise stay empty lists.
			if ("plan".equals(xmlType)) {
				project = mainService.getProjectPlanGantt(projectId, conn);
			} else if ("progress".equals(xmlType)) {
				project = mainService.getProjectProgressGantt(projectId, conn);
				taskCodeList = createProjectForXml
						.getTaskCodeList(projectId, conn);
				docStructList = createProjectForXml.getDocstruct(projectId,
						conn);
			}
			List<TaskDto> tasks = new ArrayList<TaskDto>();

			// 添加root Task
			TaskDto firstDto = new TaskDto();
			// The project itself becomes the first task, with outline "0", level 0 and Gantt type
			// "0". Later that type turns it into a summary (WBS "1") entry.
			firstDto.setuID(project.getuID());
			firstDto.setName(project.getName());
			firstDto.setOutlineLevel(0);
			firstDto.setOutlineNumber("0");
			firstDto.setExpectStart(project.getExpectStart());
			firstDto.setExpectFinish(project.getExpectFinish());
			firstDto.setPercentComplete(0);
			firstDto.setGanttType("0");
			firstDto.setOriginalDuration(project.getOriginalDuration());
			tasks.add(firstDto);
			int i = 1;
			// Direct children are numbered "1", "2", … at level 1 in list order. Each one's
			// subtree is then appended right after it, so tasks ends up in depth-first preorder.
			for (TaskDto m : project.getChildren()) {
				m.setOutlineLevel(1);
				m.setOutlineNumber(new StringBuilder(String.valueOf(i))
						.toString());
				tasks.add(m);
				i++;

				getTasksutil(m, m.getChildren(), tasks);
			}
			ProjectWriter writer = new MSPDIWriter();
			ProjectFile mpxjProject = new ProjectFile();
			List<Task> mpxjList = new ArrayList<Task>();
			// IDs and unique IDs are assigned from 1 in the flattened order, so the root always
			// gets 1.
			int taskUid = 1;
			int index = 0;
			for (TaskDto taskDto : tasks) {
				Task t = mpxjProject.addTask();
				t.setName(taskDto.getName());
				t.setUniqueID(taskUid);
				t.setID(taskUid);
				t.setOutlineLevel(taskDto.getOutlineLevel());
				t.setOutlineNumber(taskDto.getOutlineNumber());

				// Start is pinned to 08:00:00 and finish to 17:00:00 on the stored dates. For
				// example, expectStart 2 March gives a start of 2 March 08:00:00.
				Calendar startTime = Calendar.getInstance();
				startTime.setTime(taskDto.getExpectStart());
				startTime.set(Calendar.HOUR_OF_DAY, 8);
				startTime.set(Calendar.MINUTE, 0);
				startTime.set(Calendar.SECOND, 0);
				t.setStart(startTime.getTime());

				Calendar finistTime = Calendar.getInstance();
				finistTime.setTime(taskDto.getExpectFinish());
				finistTime.set(Calendar.HOUR_OF_DAY, 17);
				finistTime.set(Calendar.MINUTE, 0);
				finistTime.set(Calendar.SECOND, 0);
				t.setFinish(finistTime.getTime());
				// The original duration is read as a number of days; a null value throws and ends
				// in the catch block.
				t.setDuration(Duration.getInstance(taskDto
						.getOriginalDuration().doubleValue(), TimeUnit.DAYS));
				// Notes carry each DTO's uID so the link pass below can find tasks by it. The root
				// (index 0) gets empty notes instead of its uID.
				if (index == 0) {
					t.setNotes("");
				} else {
					t.setNotes(taskDto.getuID());
				}
				// Gantt type "0" marks a summary row (WBS "1"); any other type is WBS "0", and
				// type "2" is also flagged as a milestone.
				if ("0".equals(taskDto.getGanttType())) {
					t.setWBS("1");
				} else {
					t.setWBS("0");
				}
				if ("2".equals(taskDto.getGanttType())) {
					t.setMilestone(true);
				} else {
					t.setMilestone(false);
				}
				mpxjList.add(t);
				taskUid++;
				index++;
			}

			// Each MPXJ task is matched to its DTO by notes equal to uID. Every predecessor link
			// of that DTO is then resolved by comparing its predecessor id with the other tasks'
			// notes, and a predecessor is added for each match. The relation type comes from the
			// link's type code and the lag is in days.
			for (Task task : mpxjList) {
				for (TaskDto taskDto : tasks) {
					if (task.getNotes().equals(taskDto.getuID())) {
						if (taskDto.getPredecessorLinks() != null) {
							for (LinkDto link : taskDto.getPredecessorLinks()) {
								for (Task task2 : mpxjList) {
									if (link.getPreTaksId().equals(
											task2.getNotes())) {
										RelationType relationType = RelationType
												.getInstance(link.getPreTaskType());
										Duration duration = Duration
												.getInstance(link.getLinkLag(),
														TimeUnit.DAYS);
										task.addPredecessor(task2,
												relationType, duration);
									}
								}
							}
						}
					}
				}
			}

			// A UUID-based name keeps concurrent exports from writing the same file under
			// path/projectXML.
			String fileName = new StringBuilder(String.valueOf(UUUid.getUUID()))
					.append(".xml").toString();
			String dirs = new StringBuilder(String.valueOf(path)).append(
					"/projectXML").toString();
			file = new File(dirs);
			if (!file.exists()) {
				file.mkdirs();
			}
			String filePath = new StringBuilder(String.valueOf(path)).append(
					"/projectXML/project_").append(fileName).toString();
			file = new File(filePath);
			if (!file.exists()) {
				file.createNewFile();
			}
			// MPXJ can only write to a file here, so the XML is written to disk and then parsed
			// back with SAXReader for editing.
			writer.write(mpxjProject, file);

			SAXReader saxReader = new SAXReader();
			doc = saxReader.read(file);
			Element rootElt = doc.getRootElement(); // 获取根节点
			Element tasks2 = rootElt.element("Tasks");
			Iterator taskElements = tasks2.elementIterator("Task"); // 获取到Tasks下面的所有Task
			// Non-summary tasks (WBS "0") with no PredecessorLink element get their Manual element
			// set to "1".
			while (taskElements.hasNext()) {
				Element task = (Element) taskElements.next(); // task --Task
				if (task.element("PredecessorLink") == null
						&& (task.element("WBS") != null && task.elementTextTrim(
								"WBS").equals("0"))) {
					task.element("Manual").setText("1");
				}
			}
			// The progress-only sections are appended under the root after the MPXJ content.
			// Task-code and document assignments come only from tasks whose taskCode or taskDocs
			// are non-null.
			if ("progress".equals(xmlType)) {
				Element taskCodesElement = rootElt.addElement("TaskCodes");
				for (PmTaskCodeDto m : taskCodeList) {
					Element taskCodeElement = taskCodesElement
							.addElement("TaskCode");
					Element aLMResourceIdElement = taskCodeElement
							.addElement("TaskCodeId");
					aLMResourceIdElement.setText(m.getId());
					Element tNameElement = taskCodeElement.addElement("Name");
					tNameElement.setText(m.getCode());
					Element tDescripetionElement = taskCodeElement
							.addElement("Descripetion");
					tDescripetionElement.setText(m.getDescription());
				}
				Element taskAssignmentsElements = rootElt
						.addElement("TaskCodeAssignments");
				for (TaskDto m : tasks) {
					if (m.getTaskCode() != null) {
						Element taskAssignmentElement = taskAssignmentsElements
								.addElement("TaskCodeAssignment");
						Element taskUIDElement = taskAssignmentElement
								.addElement("TaskUID");
						taskUIDElement.setText(m.getTaskCode().getTaskId());
						Element taskCodeUIDElement = taskAssignmentElement
								.addElement("TaskCodeUID");
						taskCodeUIDElement.setText(m.getTaskCode()
								.getTaskCodeId());
					}
				}
				Element DocStructsElement = rootElt.addElement("DocStructs");
				for (ProjectDocumentDto m : docStructList) {
					Element DocStructElement = DocStructsElement
							.addElement("DocStruct");
					Element DocStructIdElement = DocStructElement
							.addElement("ID");
					// String.valueOf turns the id and parent id into text, so a null value becomes
					// the text "null".
					DocStructIdElement.setText(new StringBuilder(String
							.valueOf(m.getId())).toString());
					Element DocStructNodeNameElement = DocStructElement
							.addElement("NodeName");
					DocStructNodeNameElement.setText(m.getNodeName());
					Element DocStructParentIdElement = DocStructElement
							.addElement("ParentId");
					DocStructParentIdElement.setText(new StringBuilder(String
							.valueOf(m.getParentId())).toString());
				}
				Element docAssignmentsElements = rootElt
						.addElement("DocAssignments");
				for (TaskDto m : tasks) {
					if (m.getTaskDocs() != null) {
						for (AssignDocDto dto : m.getTaskDocs()) {
							Element docAssignmentElement = docAssignmentsElements
									.addElement("DocAssignment");
							Element docIdElement = docAssignmentElement
									.addElement("DocID");
							docIdElement.setText(dto.getStructure_id());
							Element taskIdElement = docAssignmentElement
									.addElement("TaskId");
							taskIdElement.setText(dto.getTask_id());
						}
					}
				}

			}
		} catch (Exception e) {
			// Errors are logged and swallowed rather than thrown. The caller receives null, or a
			// partly built document if the failure came after parsing.
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(null, null, conn, s);
			// The temporary file is removed whether or not the export succeeded, after the session
			// and connection are handed back.
			if (file != null && file.exists()) {
				file.delete();
			}
		}
		return doc;
	}

	public String exportXML(String projectId, String path) throws IOException {
		// Always exports the plan version. Passing a null document from a failed build to
		// writer.write is not checked here.
		Document doc = createDocByProjectId(projectId, "plan", path);
		// Pretty printing with a four-space indent and UTF-8 encoding; the StringWriter collects
		// the text, which is returned after the writer closes.
		OutputFormat outFmt = OutputFormat.createPrettyPrint();
		outFmt.setEncoding("UTF-8");
		outFmt.setIndent("    ");
		StringWriter stringWriter = new StringWriter();
		XMLWriter writer = new XMLWriter(stringWriter, outFmt);
		writer.write(doc);
		writer.close();
		return stringWriter.toString();
	}

	/**
	 * Recursively numbers a subtree from its parent's outline number. With parent "1", children
	 * become "1.1", "1.2", and the second child's children become "1.2.1", each one level deeper
	 * than its parent. Each task is appended to tasks before its own children.
	 */
	private void getTasksutil(TaskDto taskDto, List<TaskDto> subtasks,
			List<TaskDto> tasks) {
		// A null child list ends the recursion for that branch; an empty list adds nothing.
		if (subtasks != null) {
			int i = 1;
			for (TaskDto task : subtasks) {
				task.setOutlineNumber(new StringBuilder(String.valueOf(taskDto
						.getOutlineNumber())).append(".").append(i).toString());
				task.setOutlineLevel(taskDto.getOutlineLevel() + 1);
				i++;
				tasks.add(task);
				getTasksutil(task, task.getChildren(), tasks);
			}
		} else {
			return;
		}
	}
}
