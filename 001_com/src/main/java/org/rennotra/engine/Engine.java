/*
 * Loads workflow templates from XML into in-memory models, then persists workflow instances built
 * from those templates and reads them back. configure parses a document in three passes. The first
 * registers each workflow id, the second fills statuses, activities, routes, conditions and
 * diagram JSON, and the third links activities to the nodes that lead into them; the new template
 * map is installed only after all three succeed. createWorkflow copies a template and writes its
 * rows over one JDBC connection, committing at the end, while getWorkflow rebuilds a template copy
 * from those rows and caches it. DAO-backed methods other than createWorkflow and clearRoleAndUser
 * first check the flag that configureHibernate sets.
 */
package org.rennotra.engine;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.rennotra.hibernate.dao.WorkflowDAOFactory;
import org.rennotra.hibernate.dao.inter.IActivityDAO;
import org.rennotra.hibernate.dao.inter.IActtransitiontoDAO;
import org.rennotra.hibernate.dao.inter.INextStatusDAO;
import org.rennotra.hibernate.dao.inter.IPersistensedDAO;
import org.rennotra.hibernate.dao.inter.IRoleDAO;
import org.rennotra.hibernate.dao.inter.IRouteDAO;
import org.rennotra.hibernate.dao.inter.IRtpriviousactivityDAO;
import org.rennotra.hibernate.dao.inter.IRttransitiontoDAO;
import org.rennotra.hibernate.dao.inter.IStatusDAO;
import org.rennotra.hibernate.dao.inter.IUserDAO;
import org.rennotra.hibernate.dao.inter.IWorkflowDAO;
import org.rennotra.hibernate.mapping.Acttransitionto;
import org.rennotra.hibernate.mapping.Nextstatus;
import org.rennotra.hibernate.mapping.Rtpriviousactivity;
import org.rennotra.hibernate.mapping.Rttransitionto;
import org.rennotra.hibernate.mapping.User;
import org.rennotra.hibernate.session.HibernateUtil;
import org.rennotra.model.Activity;
import org.rennotra.model.Group;
import org.rennotra.model.Role;
import org.rennotra.model.Route;
import org.rennotra.model.Status;
import org.rennotra.model.Transition;
import org.rennotra.model.Workflow;
import org.rennotra.model.Workflows;
import org.rennotra.model.condition.And;
import org.rennotra.model.condition.Condition;
import org.rennotra.model.condition.Conditions;
import org.rennotra.model.condition.Or;

public class Engine {
	private Logger log = Logger.getLogger(Engine.class);
	/**
	 * Static because it guards only the lazy creation of the single instance in getInstance; the
	 * template and cache methods synchronize on the instance itself.
	 */
	private static final ReentrantLock lock = new ReentrantLock();
	private static Engine engine = null;
	/**
	 * Template holder keyed by the workflow id from the XML "id" attribute; configure replaces its
	 * map as a whole, and createWorkflow and getSimpleWorkflow only read from it.
	 */
	private Workflows workflowTempletes = new Workflows();
	/**
	 * Instance cache keyed by workflow instance id. getWorkflow writes to it and removeWorkflow
	 * deletes from it, both while holding this object's monitor.
	 */
	private HashMap<Integer, SimpleWorkflow> workflows = null;
	/**
	 * Becomes true after the first successful configure(Document) and is not reset anywhere in
	 * this class; createWorkflow and getWorkflow throw NotConfiguredException while it is false.
	 */
	private boolean configured = false;
	/**
	 * Gate checked by configure(Document) and most DAO-backed methods, which return false or null
	 * while it is false.
	 */
	private boolean hibernateConfigured = false;

	/**
	 * Private so that callers obtain the shared instance through getInstance.
	 */
	private Engine() { 
		workflows = new HashMap<Integer, SimpleWorkflow>(); 
	}
	/**
	 * Only sets hibernateConfigured to true, which unlocks configure and the persistence methods.
	 */
	public void configureHibernate(){
		try {
			hibernateConfigured = true;
		
		} catch (HibernateException he) {
			he.printStackTrace();
		}
	}

	/**
	 * Has the same effect as the no-argument form: the flag is set and nothing else changes.
	 */
	public void configureHibernate(String cfgFileURLString){
		try {
			hibernateConfigured = true;

		} catch (HibernateException he) {
			he.printStackTrace();
		}
	}
	
	/**
	 * Has the same effect as the no-argument form: the flag is set and nothing else changes.
	 */
	public void configureHibernate(URL cfgFileURL){
		try {
			hibernateConfigured = true;
		
		} catch (HibernateException he) {
			he.printStackTrace();
		}
	}

	/**
	 * Has the same effect as the no-argument form: the flag is set and nothing else changes.
	 */
	public void configureHibernate(File file){
		try {
			hibernateConfigured = true;
		  
		} catch (HibernateException he) {
			he.printStackTrace();
		}
	}

	/**
	 * Creates the instance on first call under the static lock, so two threads that both see null
	 * cannot each construct one. Later calls return the same object.
	 */
	public static Engine getInstance() {
		lock.lock();
		if (engine == null) {
			engine = new Engine();
		}
		lock.unlock();
		return engine;
	}

	/**
	 * Parses the template file and hands it to configure(Document). A parse error, an I/O error or
	 * an SQLException prints a stack trace and returns false, leaving the loaded templates
	 * unchanged.
	 */
	public synchronized boolean configure(String templetePath) {
		SAXBuilder saxBuilder = new SAXBuilder();
		// do not resolve external entities in template files
		saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document document = null;
		try {
			// SAXBuilder.build(String) treats the argument as a system id, so it accepts a URI as
			// well as a plain path.
			document = saxBuilder.build(templetePath);
			if(!configure(document)){
				return false ;
			} else {
				return true;
			}

		} catch (JDOMException e) {
			e.printStackTrace();
			return false ;	
		} catch (IOException e) {
			e.printStackTrace();
			return false ;
		} catch (SQLException e) {
			e.printStackTrace();
			return false ;
		}
	}

	/**
	 * Same flow as the String variant, but the document is read from a File.
	 */
	public synchronized boolean configure(File templeteFile) {
		SAXBuilder saxBuilder = new SAXBuilder();
		// do not resolve external entities in template files
		saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document document = null;
		try {
			document = saxBuilder.build(templeteFile);
			if(!configure(document)){
				return false;
			} else {
				return true ;
			}

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (JDOMException e) {
			e.printStackTrace();
			return false;
		}catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns false at once when hibernateConfigured is false, before it touches the document. Any
	 * exception thrown while parsing or linking is caught at the end and turned into false.
	 * Because workflowTempletes is replaced only as the last step, a failing document leaves the
	 * earlier templates in place.
	 */
	public synchronized boolean configure(Document templeteDocument) throws SQLException {
		if(!hibernateConfigured){
			return false ;
		}
		try {
			Element root = templeteDocument.getRootElement();
			// 样板定义
			List workflow_elements = root.getChildren("workflow");
			// 流程样板标识一览
			Map<Integer, Workflow> workflowModels = workflowTempletes.getWorkflows() ;
			// Templates loaded by earlier calls are copied into this map. Ids found in this
			// document replace them and new ids are added.
			workflowModels = (workflowModels == null) ? new HashMap<Integer, Workflow>() : new HashMap<Integer, Workflow>(workflowModels);
			// First pass: creates one Workflow per "workflow" element with its id, name and
			// optional roleGroupId. The second pass looks each workflow up in this map by id, so
			// every workflow must be registered first.
			for (Object o_workflow_element : workflow_elements) {
				Element workflow_element = (Element) o_workflow_element;

				Workflow workflowModel = new Workflow();
				// 设置流程模板Model的属性值（Id,name）
				workflowModel.setId(Integer.parseInt(workflow_element.getAttributeValue("id")));
				workflowModel.setName(workflow_element.getChildText("workflow-name"));
				// roleGroupId is written by the workflow designer; files without it keep null.
				if (workflow_element.getChild("roleGroupId") != null) {
					// The child text is trimmed before parsing, so padding around the number is
					// accepted. Text that is empty or non-numeric throws, and configure returns
					// false.
					workflowModel.setRoleGroupId(Integer.parseInt(workflow_element.getChildTextTrim("roleGroupId")));
				}

				// Keys come from the document. When two workflow elements share an id, the later
				// one replaces the earlier one, just as it replaces a template loaded by an
				// earlier call.
				if (workflowModels.containsKey(workflowModel.getId())) {
					workflowModels.remove(workflowModel.getId());
				}
				workflowModels.put(workflowModel.getId(), workflowModel);
				
			}
			
			// Second pass: fills the Workflow registered for each element. status-define-set,
			// activity-set and route-set are required; getChild returns null for a missing one,
			// the following call throws, and configure returns false.
			for (Object o_workflow_element : workflow_elements) {
				Element workflow_element = (Element) o_workflow_element ;
				int workflowId = Integer.parseInt(workflow_element.getAttributeValue("id"));
				// 状态定义集合
				Element status_define_set = workflow_element.getChild("status-define-set");
				// 子定义集合
				Workflow workflowModel = workflowModels.get(workflowId) ;
				List status_define_elements = status_define_set.getChildren("status-define");
				// 定义集合状态Maps
				Map<Integer, Status> statusModels = new HashMap<Integer, Status>();
				// 各状态信息（id，name）
				for (Object o_status_define_element : status_define_elements) {
					Element status_define_element = (Element) o_status_define_element;

					Status statusModel = new Status();
					// Statuses are keyed by their id attribute, so a repeated id keeps only the
					// last name.
					statusModel.setId(Integer.parseInt(status_define_element.getAttributeValue("id")));
					statusModel.setName(status_define_element.getAttributeValue("name"));
					
					statusModels.put(statusModel.getId(), statusModel) ;
				}
				// 设置状态lists
				workflowModel.setStatuses(statusModels);
				// 活动集合
				Element activity_set = workflow_element.getChild("activity-set");
				// 活动定义
				List activity_elements = activity_set.getChildren("activity");
				// 活动定义集合
				Map<Integer, Activity> activityModels = new HashMap<Integer, Activity>();
				// 活动信息赋值
				for (Object o_activity_element : activity_elements) {
					Element activity_element = (Element) o_activity_element;

					Activity activityModel = new Activity();
					activityModel.setId(Integer.parseInt(activity_element.getAttributeValue("id")));
					activityModel.setName(activity_element.getChildText("activity-name"));
					// "if-head" is required and compared after trimming: "true" sets head, "false"
					// clears it, and any other text leaves setHead uncalled.
					if (activity_element.getChild("if-head").getTextTrim().equals("true")) {
						activityModel.setHead(true);
					} else if (activity_element.getChild("if-head").getTextTrim().equals("false")) {
						activityModel.setHead(false);
					}
					activityModel.setIsPassed(false);
					// The activity's own status is a new Status object built from the status-id
					// and status-name attributes. It is not taken from the status-define map built
					// above.
					Status statusModel = new Status();
					Element status_element = activity_element.getChild("status");
					statusModel.setId(Integer.parseInt(status_element.getAttributeValue("status-id")));
					statusModel.setName(status_element.getAttributeValue("status-name"));
					
					activityModel.setStatus(statusModel);
					List next_status_elements = activity_element.getChildren("next-status");
					Map<Integer, Status> nextStatusModels = new HashMap<Integer, Status>() ;
					
					// Next statuses are keyed by status-id. status-name is optional, so a next
					// status may carry only an id.
					for (Object o_next_status_element : next_status_elements) {
						Element next_status_element = (Element) o_next_status_element;

						Status nextStatusModel = new Status();
						nextStatusModel.setId(Integer.parseInt(next_status_element.getAttributeValue("status-id")));
						if (next_status_element.getAttributeValue("status-name") != null) {
							nextStatusModel.setName(next_status_element.getAttributeValue("status-name").toString());
						}
						nextStatusModels.put(nextStatusModel.getId(), nextStatusModel);
					}
					activityModel.setNextStatus(nextStatusModels);
					
					Element actor = activity_element.getChild("actor");
					// The actor element is optional. Without it, setRoles and setGroups are never
					// called for this activity.
					if (actor != null) {

						List role_elements = actor.getChildren("role");
						Map<Integer, Role> roleModels = new HashMap<Integer, Role>();
						for (Object o_role_element : role_elements) {
							Element role_element = (Element) o_role_element;

							Role roleModel = new Role();
							roleModel.setId(Integer.parseInt(role_element.getAttributeValue("role-id")));
							// path is optional and is stored as the raw attribute string.
							if (role_element.getAttribute("path") != null) {
								roleModel.setPathId(role_element.getAttributeValue("path"));
							}
							roleModels.put(roleModel.getId(), roleModel);
						}

						activityModel.setRoles(roleModels);

						List group_elements = actor.getChildren("group");
						Map<Integer, Group> groupModels = new HashMap<Integer, Group>();
						for (Object o_group_element : group_elements) {
							Element group_element = (Element) o_group_element;

							Group groupModel = new Group();
							groupModel.setId(Integer.parseInt(group_element.getAttributeValue("group-id")));
							
							groupModels.put(groupModel.getId(), groupModel);
						}

						activityModel.setGroups(groupModels);

					} 

					List acttransitionto_elements = activity_element.getChildren("transition-to");
					Set<Transition> transitionModels = new HashSet<Transition>();
					for (Object o_acttransitionto_element : acttransitionto_elements) {
						Element acttransitionto_element = (Element) o_acttransitionto_element;

						Transition transitionModel = new Transition();
						transitionModel.setTargetId(Integer.parseInt(acttransitionto_element.getAttributeValue("target-id")));
						// The target attribute is compared without case, so "route" or "Route"
						// gives 'r' and every other value, for example "activity", gives 'a'. A
						// missing target attribute throws, and configure returns false.
						if (acttransitionto_element.getAttributeValue("target").compareToIgnoreCase("route") == 0) {
							transitionModel.setTarget('r');
						} else {
							transitionModel.setTarget('a');
						}

						transitionModels.add(transitionModel);
					}
					activityModel.setTransitions(transitionModels);
					// Starts empty. The third pass adds the activities and routes that lead into
					// this activity.
					activityModel.setPriviousActivities(new HashMap<Integer,Activity>());

					// Activities are keyed by id, so a repeated activity id keeps only the last
					// definition.
					activityModels.put(activityModel.getId(), activityModel);
				}

				// 设置活动Map
				workflowModel.setActivities(activityModels);
				
				Element route_set = workflow_element.getChild("route-set");

				List route_elements = route_set.getChildren("route");
				Map<Integer, Route> routeModels = new HashMap<Integer, Route>();
				// Routes are parsed after all activities of the same workflow, because their
				// previous-activity lists and conditions look activities up by id in
				// workflowModel.
				for (Object o_route_elements : route_elements) {
					Element route_element = (Element) o_route_elements;

					Route routeModel = new Route();
					routeModel.setId(Integer.parseInt(route_element.getAttributeValue("id")));
					routeModel.setName(route_element.getChildText("route-name"));

					List rttransitionto_elements = route_element.getChildren("transition-to");
					Set<Transition> transitiontoModels = new HashSet<Transition>();
					// Route transitions use the same 'r'/'a' rule as activity transitions.
					for (Object o_rttransitionto_element : rttransitionto_elements) {
						Element rttransitionto_element = (Element) o_rttransitionto_element;

						Transition transitiontoModel = new Transition();
						transitiontoModel.setTargetId(Integer.parseInt(rttransitionto_element.getAttributeValue("target-id")));
						if (rttransitionto_element.getAttributeValue("target").compareToIgnoreCase("route") == 0) {
							transitiontoModel.setTarget('r');
						} else {
							transitiontoModel.setTarget('a');
						}
						transitiontoModels.add(transitiontoModel);
					}
					routeModel.setTransitions(transitiontoModels);

					List privious_activity_elements = route_element.getChildren("privious-activity");

					Map<Integer, Activity> priviousActivityModels = new HashMap<Integer, Activity>();
					for (Object o_privious_activity_element : privious_activity_elements) {
						Element privious_activity_element = (Element) o_privious_activity_element;
						Map<Integer, Activity> all_activity_map = workflowModel.getActivities();

						int activityId = Integer.parseInt(privious_activity_element.getAttributeValue("activity-id"));
						// An activity-id that is not in activity-set gives null here.
						Activity specific_activity = all_activity_map.get(activityId);

						// The route keeps a new Activity object built from the parsed one, so its
						// entries are distinct objects from those in the workflow's activity map.
						Activity priviousactivityModel = new Activity(specific_activity);
						priviousActivityModels.put(priviousactivityModel.getId(), priviousactivityModel);
					}
					routeModel.setPriviousActivities(priviousActivityModels);
  
					// The "conditions" child is required. configureConditions calls getChild on
					// it, so a route without one throws and configure returns false.
					Element conditions_element = route_element.getChild("conditions");

					Conditions conditionsModel = configureConditions(conditions_element, workflowModel);
					routeModel.setConditions(conditionsModel);

					routeModels.put(routeModel.getId(), routeModel);					
				}
				workflowModel.setRoutes(routeModels);		
			
				// 图形化处理
				JSONObject jsonFlow = new JSONObject();
				// The flow-set is read from the document root, not from the workflow element.
				// Every workflow handled in this loop therefore gets JSON built from the same
				// flow-set section.
				Element flowEle = root.getChild("flow-set");
				if (flowEle != null) {

					// state
					JSONObject jsonStates = new JSONObject();
					JSONObject jsonPaths = new JSONObject();

					Element states = flowEle.getChild("states");
					List<Element> rectList = states.getChildren("rect");
					// Each state element becomes jsonStates[id] = {"type", "text": {"text"},
					// "attr": {"x", "y", "width", "height"}, "props": {"text": {"value"}}}. Every
					// nested child is required, and a missing one throws.
					for(Integer i = 0; i < rectList.size(); i++) {
						Element flowRect = rectList.get(i).getChild("rect");
						Element flowRectType = rectList.get(i).getChild("type");
						Element flowRectText = rectList.get(i).getChild("text");
						Element flowRectText2 = flowRectText.getChild("text");
						Element flowRectAttr = rectList.get(i).getChild("attr");
						Element flowRectAttrX = flowRectAttr.getChild("x");
						Element flowRectAttrY = flowRectAttr.getChild("y");
						Element flowRectAttrWidth = flowRectAttr.getChild("width");
						Element flowRectAttrHeight = flowRectAttr.getChild("height");
						Element flowRectProps = rectList.get(i).getChild("props");
						Element flowRectPropsText = flowRectProps.getChild("text");
						Element flowRectPropsTextValue = flowRectPropsText.getChild("value");
						
						JSONObject jsonRect = new JSONObject();
						JSONObject jsonRectText = new JSONObject();
						JSONObject jsonRectAttrX = new JSONObject();
						JSONObject jsonRectText2 = new JSONObject();
						JSONObject jsonRectAttr = new JSONObject();
						JSONObject jsonRectProps = new JSONObject();
						JSONObject jsonRectPropsText = new JSONObject();
						JSONObject jsonRectPropsTextValue = new JSONObject();
						
						jsonRect.put("type", flowRectType.getText());
						jsonRectText2.put("text", flowRectText2.getText());
						jsonRect.put("text", jsonRectText2);
						// Coordinates and sizes must be integer text; for example "12.5" makes
						// Integer.valueOf throw, and configure returns false.
						jsonRectAttr.put("x", Integer.valueOf(flowRectAttrX.getText()));
						jsonRectAttr.put("y", Integer.valueOf(flowRectAttrY.getText()));
						jsonRectAttr.put("width", Integer.valueOf(flowRectAttrWidth.getText()));
						jsonRectAttr.put("height", Integer.valueOf(flowRectAttrHeight.getText()));
						jsonRect.put("attr", jsonRectAttr);
						jsonRectPropsTextValue.put("value", flowRectPropsTextValue.getText());
						jsonRectPropsText.put("text", jsonRectPropsTextValue);
						jsonRect.put("props", jsonRectPropsText);
						jsonStates.put(rectList.get(i).getAttribute("id").getValue(), jsonRect);
						
					}
					
					// flowLine
					Element flowPaths = flowEle.getChild("paths");
					// Each path becomes jsonPaths[id] = {"from", "to", "dots", "textPos": {"x",
					// "y"}, "props": {"text": {"value"}}}.
					List<Element> flowPath = flowPaths.getChildren("path");
					for(Integer i = 0; i < flowPath.size(); i++) {
						Element flowPathEle = flowPath.get(i);
						Element flowPathFrom = flowPathEle.getChild("from");
						Element flowPathTo = flowPathEle.getChild("to");
						
						// Bend points are the path's child elements named "paths", each with x and
						// y, and they keep document order in the "dots" array. A path with none
						// gives an empty array.
						List<Element> flowPathDots = flowPathEle.getChildren("paths");
						JSONArray jsonPathDots = new JSONArray();
						for(Integer j = 0; j < flowPathDots.size(); j++) {
							Element flowPathDotsX = flowPathDots.get(j).getChild("x");
							Element flowPathDotsY = flowPathDots.get(j).getChild("y");
							JSONObject jsonDots = new JSONObject();
							jsonDots.put("x", Integer.valueOf(flowPathDotsX.getText()));
							jsonDots.put("y", Integer.valueOf(flowPathDotsY.getText()));
							jsonPathDots.add(jsonDots);
						}
						
						Element flowPathText = flowPathEle.getChild("text");
						Element flowPathTextValue = flowPathText.getChild("text");
						Element flowPathTextPost = flowPathEle.getChild("textPos");
						Element flowPathTextPostX = flowPathTextPost.getChild("x");
						Element flowPathTextPostY = flowPathTextPost.getChild("y");
						Element flowPathProps = flowPathEle.getChild("props");
						Element flowPathPropsText = flowPathProps.getChild("text");
						Element flowPathPropsTextValue = flowPathPropsText.getChild("value");
						
						JSONObject jsonPathTextValue = new JSONObject();
						JSONObject jsonPathPropsTextValue = new JSONObject();
						JSONObject jsonPathPropsText = new JSONObject();
						JSONObject jsonPathProps = new JSONObject();
						jsonPathPropsTextValue.put("value", flowPathPropsTextValue.getText());
						jsonPathPropsText.put("text", jsonPathPropsTextValue);
						
						JSONObject jsonPathTextPost = new JSONObject();
						jsonPathTextPost.put("x", Integer.valueOf(flowPathTextPostX.getText()));
						jsonPathTextPost.put("y", Integer.valueOf(flowPathTextPostY.getText()));
						
						JSONObject  jsonPath = new JSONObject();
						jsonPath.put("from", flowPathFrom.getText());
						jsonPath.put("to", flowPathTo.getText());
						jsonPath.put("dots", jsonPathDots);
						jsonPath.put("textPos", jsonPathTextPost);
						jsonPath.put("props", jsonPathPropsText);
						jsonPaths.put(flowPathEle.getAttribute("id").getValue(), jsonPath);
						
					}
					
					
					// pathRole
					Element flowPathsRole = flowEle.getChild("pathsRole");
						// pathsRole is required whenever flow-set exists. Each of its path
						// elements maps its id to an array of {"id", "name", "pathId"} objects
						// built from the role children, with all values kept as strings.
						List<Element> flowPathsRoles = flowPathsRole.getChildren("path");
					
					JSONObject jsonPathsRole = new JSONObject();
					for (Integer i = 0; i < flowPathsRoles.size(); i++) {
						List<Element> flowPaths2 = flowPathsRoles.get(i).getChildren("role");
						JSONArray jsonflowPaths = new JSONArray();
						for (Integer j = 0; j < flowPaths2.size(); j++) {
							Element flowPathsRoleId = flowPaths2.get(j).getChild("id");
							Element flowPathsRoleName = flowPaths2.get(j).getChild("name");
							Element flowPathsRolePathId = flowPaths2.get(j).getChild("pathId");
							JSONObject jsonRole = new JSONObject();
							jsonRole.put("id", flowPathsRoleId.getText().toString());
							jsonRole.put("name", flowPathsRoleName.getText().toString());
							jsonRole.put("pathId", flowPathsRolePathId.getText().toString());
							jsonflowPaths.add(jsonRole);
						}
						jsonPathsRole.put(flowPathsRoles.get(i).getAttributeValue("id"), jsonflowPaths);
					}
					JSONObject jsonProps = new JSONObject();
					JSONObject jsonProps1 = new JSONObject();
					jsonProps1.put("props", jsonProps);
					
					// The flow JSON holds only states and paths. The role mapping is stored on the
					// workflow separately through setPathsRole.
					jsonFlow.put("states", jsonStates);
					jsonFlow.put("paths", jsonPaths);
					
					workflowModel.setFlow(jsonFlow);
					workflowModel.setPathsRole(jsonPathsRole);
					//将JSONObject对象jsonFlow转化为string并放入workflowModel中
				
					String strFlow = jsonFlow.toString();
					workflowModel.setStrFlow(strFlow);
				}
			}
			
			// Activity private activities
			List<Workflow> workflowModel_list = new ArrayList(workflowModels.values());
		
			// Third pass, over every template in the new map, including those carried over from
			// earlier calls. Repeated puts keyed by the same id replace entries, so links added by
			// an earlier call do not pile up.
			for (int i = 0; i < workflowModel_list.size(); i ++) {
				Workflow workflow = workflowModel_list.get(i);
				Collection<Activity> activities = workflow.getActivities().values();

				for (Activity activity : activities) {

					// Activities without a transition set are skipped.
					Set<Transition> transitions = activity.getTransitions();
					if (transitions != null) {
						for (Transition transition : transitions) {
							// Targets that are routes are skipped here; a route reached from an
							// activity is not recorded in any previous-activity map.
							if (transition.getTarget() == 'r') {
								continue;
							}

							Activity targetActivity = workflow.getActivities().get(transition.getTargetId());
							// The source becomes a previous activity of the target only when the
							// source's next-status map has a key equal to the target activity's
							// id. Example: activity 2 has a transition to activity 5, so activity
							// 2 is added to activity 5's previous activities only if next status
							// key 5 exists on activity 2. A target id missing from the activity
							// map throws here, and configure returns false.
							if (activity.getNextStatus().containsKey(targetActivity.getId())) {
								targetActivity.getPriviousActivities().put(activity.getId(), activity);
							}
						}
					}
				}

				// Route private activities
				Collection<Route> routes = workflow.getRoutes().values();
				// A route is stored in its target activity's previous-activity map, which is typed
				// Map<Integer, Activity>, so Route is an Activity subtype. Routes and activities
				// share that map's keys, so route 3 and activity 3 leading into the same activity
				// keep only whichever is put last.
				for (Route route : routes) {
				
					Set<Transition> transitions = route.getTransitions();
					if (transitions != null) {
						for (Transition transition : transitions) {
							if (transition.getTarget() == 'r') {
								continue;
							}

							Activity targetActivity = workflow.getActivities().get(transition.getTargetId());

							targetActivity.getPriviousActivities().put(route.getId(), route);
						}
					}
				}

			}
			// The only point where the shared template map changes, reached after all three passes
			// finish without an exception.
			workflowTempletes.setWorkflows(workflowModels) ;
			configured = true ;
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false ;
		}
	}

	/**
	 * Builds a condition tree recursively. An "and" child becomes And, a "xor" child becomes Or,
	 * and otherwise the element is read as a leaf that tests one activity attribute. "and" is
	 * checked first, so an element with both children is read as And.
	 */
	private Conditions configureConditions(Element conditions, Workflow workflow) {
		if (conditions.getChild("and") != null) {
			Element and = conditions.getChild("and");
			List subconditions = and.getChildren("conditions");

			// Only the first two nested "conditions" elements are used and any further ones are
			// ignored. Fewer than two makes get throw, and configure returns false.
			Conditions left = configureConditions((Element) subconditions.get(0), workflow);
			Conditions right = configureConditions((Element) subconditions.get(1), workflow);

			return new And(left, right);
		} else if (conditions.getChild("xor") != null) {
			Element xor = conditions.getChild("xor");
			List subconditions = xor.getChildren("conditions");

			Conditions left = configureConditions((Element) subconditions.get(0), workflow);
			Conditions right = configureConditions((Element) subconditions.get(1), workflow);

			return new Or(left, right);
		} else {
			// A missing or non-numeric activity-id throws. A numeric id that is not in the
			// workflow's activities passes a null activity to Condition.
			Integer activityId = Integer.parseInt(conditions.getChildText("activity-id"));
			String attributeName = conditions.getChildText("attribute-name");
			String attributeValue = conditions.getChildText("attribute-value");

			Activity activityModel = workflow.getActivities().get(activityId);

			return new Condition(activityModel, attributeName, attributeValue);
		}
	}


	/**
	 * Creates and persists a workflow instance from a configured template.
	 * 
	 * @return false if the workflow already exists or persisting fails
	 */
	public synchronized boolean createWorkflow(Integer workflowId, Integer workflowTempId, Integer projectId) 
					throws NotConfiguredException {
		// Needs a successful configure first; there is no separate hibernateConfigured check here.
		if (!isConfigured()) {
			throw new NotConfiguredException();
		}

		Connection conn = null ;
		//------------------- 事务整体实现 ----------------------------------
		IWorkflowDAO workflowDao = WorkflowDAOFactory.getInstance().getWorkflowDAO();
		try {
			// begin transaction
			conn = workflowDao.getConnection() ;
			// check: the workflow must not exist yet
			org.rennotra.hibernate.mapping.Workflow  workflow = workflowDao.getWorkflowById(workflowId, projectId, conn) ;
			// An existing instance id leaves the database untouched and returns false.
			if (workflow != null) {
				conn.rollback() ;
				workflowDao.closeConnection(conn);						
				return false ;
			}

			// An unknown template id gives null here, so the copy throws and the method returns
			// false.
			Workflow workflowModel = new Workflow(workflowTempletes.getWorkflows().get(workflowTempId));
			// The instance id is set on the copy; the template held in workflowTempletes keeps its id.
			workflowModel.setId(workflowId);
			// workflow
			org.rennotra.hibernate.mapping.Workflow wf = new org.rennotra.hibernate.mapping.Workflow();
			// The stored row holds the instance id, the template's name and the template id.
			// getSimpleWorkflow later uses that template id to find the template again.
			wf.setWorkflowid(workflowModel.getId());
			wf.setName(workflowModel.getName());
			wf.setTempleteid(workflowTempId);
			if (!workflowDao.addWorkflow(wf, projectId, conn)) {
				conn.rollback() ;
				workflowDao.closeConnection(conn);
				return false ;
			}
			
			// Status
			IStatusDAO statusDao = WorkflowDAOFactory.getInstance().getStatusDAO();
			// Each array is sized from its model map and filled in that map's iteration order; the
			// rows are then inserted with one DAO call.
			org.rennotra.hibernate.mapping.Status[] status_defines = new org.rennotra.hibernate.mapping.Status[workflowModel.getStatuses().size()];
			int j = 0 ;
			for (Status statusModel : workflowModel.getStatuses().values()) {
				org.rennotra.hibernate.mapping.Status sd = new org.rennotra.hibernate.mapping.Status();
				sd.setId(statusModel.getId());
				sd.setName(statusModel.getName());
				org.rennotra.hibernate.mapping.Workflow wk = new org.rennotra.hibernate.mapping.Workflow() ;
				wk.setWorkflowid(workflowModel.getId()) ;
				sd.setWorkflow(wk);
				status_defines[j] = sd;
				j++;
			}
			// Each write step that returns false rolls back and returns false. Nothing is
			// committed before the end of the method, so a failure here leaves no partial
			// instance.
			if (!statusDao.addStatusSet(status_defines, 20, projectId, conn)) {
				conn.rollback() ;
				workflowDao.closeConnection(conn);						
				return false ;
			}
			// Activity
			IActivityDAO activityDao = WorkflowDAOFactory.getInstance().getActivityDAO();
			org.rennotra.hibernate.mapping.Activity[] activities = new org.rennotra.hibernate.mapping.Activity[workflowModel.getActivities().size()];
			// Read after the statuses are inserted on the same connection. The lookup maps a
			// template status id to the stored row's statusid. An activity whose status id is not
			// a status-define id gets null here, the call on it throws, and the method returns
			// false.
			Map<Integer, org.rennotra.hibernate.mapping.Status> statusMap = statusDao.getStatusMapByWorkflowId(workflowId, projectId, conn);
			j = 0;
			for (Activity activityModel : workflowModel.getActivities().values()) {
				org.rennotra.hibernate.mapping.Activity act = new org.rennotra.hibernate.mapping.Activity();
				act.setId(activityModel.getId());
				act.setName(activityModel.getName());
				act.setStatus(statusMap.get(activityModel.getStatus().getId()).getStatusid());
				act.setUserref(null);
				// A new instance starts with no user reference, user reference type 0, and every
				// activity marked not passed.
				act.setUserreftype(Byte.valueOf("0"));
				act.setIspassed(Byte.valueOf("0"));
				org.rennotra.hibernate.mapping.Workflow wk = new org.rennotra.hibernate.mapping.Workflow() ;
				wk.setWorkflowid(workflowModel.getId()) ;
				act.setWorkflow(wk);
				activities[j] = act;
				j++;
			}
			if (!activityDao.addActivitySet(activities, 20, projectId, conn)) {
				conn.rollback() ;
				workflowDao.closeConnection(conn);						
				return false ;
			}
			// Route
			IRouteDAO routeDao = WorkflowDAOFactory.getInstance().getRouteDAO();
			org.rennotra.hibernate.mapping.Route[] routes = new org.rennotra.hibernate.mapping.Route[workflowModel
					.getRoutes().size()];
			j = 0;
			for (Route routeModel : workflowModel.getRoutes().values()) {
				org.rennotra.hibernate.mapping.Route rt = new org.rennotra.hibernate.mapping.Route();
				rt.setId(routeModel.getId());
				rt.setName(routeModel.getName());
				org.rennotra.hibernate.mapping.Workflow wk = new org.rennotra.hibernate.mapping.Workflow() ;
				wk.setWorkflowid(workflowModel.getId()) ;
				rt.setWorkflow(wk);
				routes[j] = rt;
				j++;
			}
			if (!routeDao.addRouteSet(routes, 20, projectId, conn)) {
				conn.rollback() ;
				workflowDao.closeConnection(conn);						
				return false ;
			}
			// Read after the activity and route inserts, so the link rows below can turn template
			// ids into stored activityid and routeid values.
			Map<Integer, org.rennotra.hibernate.mapping.Activity> activityMap = activityDao.getActivityMapByWorkflowId(workflowModel.getId(),projectId, conn);
			Map<Integer, org.rennotra.hibernate.mapping.Route> routeMap = routeDao.getRouteMapByWorkflowId(workflowModel.getId(),projectId, conn);
			// Nextstatus & Acttransitionto
			for (Activity activityModel : workflowModel.getActivities().values()) {
				INextStatusDAO nextstatusDao = WorkflowDAOFactory.getInstance().getNextStatusDAO();
				Nextstatus[] nextstatuses = new Nextstatus[activityModel.getNextStatus().size()];
				int k = 0;
				for (Status nextStatusModel : activityModel.getNextStatus().values()) {
					Nextstatus ns = new Nextstatus();
					org.rennotra.hibernate.mapping.Activity act = new org.rennotra.hibernate.mapping.Activity();
					org.rennotra.hibernate.mapping.Status sd = new org.rennotra.hibernate.mapping.Status();
					act.setActivityid(activityMap.get(activityModel.getId()).getActivityid());
					ns.setActivity(act);
					// The next status refers to the stored status row found through its template
					// status id, using the same statusMap as the activity rows.
					sd.setStatusid(statusMap.get(nextStatusModel.getId()).getStatusid());
					ns.setStatus(sd);
					nextstatuses[k] = ns;
					k++;
				}
				if (!nextstatusDao.addNextstatusSet(nextstatuses, 20, projectId, conn)) {
					conn.rollback() ;
					workflowDao.closeConnection(conn);						
					return false;
				}
				IActtransitiontoDAO acttransitiontoDao = WorkflowDAOFactory.getInstance().getActtransitiontoDAO();
				Acttransitionto[] acttransitiontos = new Acttransitionto[activityModel.getTransitions().size()];
				k = 0;
				for (Transition transitionModel : activityModel.getTransitions()) {
					Acttransitionto att = new Acttransitionto();
					org.rennotra.hibernate.mapping.Activity act = new org.rennotra.hibernate.mapping.Activity();
					act.setActivityid(activityMap.get(activityModel.getId()).getActivityid());
					att.setActivity(act);
					// Targets are stored as 0 for an activity and 1 for a route. Example: a
					// transition to route 4 is stored as target 1 with targetid
					// routeMap.get(4).getRouteid().
					if (transitionModel.getTarget() == 'a') {
						att.setTarget(Byte.valueOf("0"));
						att.setTargetid(activityMap.get(transitionModel.getTargetId()).getActivityid());
					} else if (transitionModel.getTarget() == 'r'){
						att.setTarget(Byte.valueOf("1"));
						att.setTargetid(routeMap.get(transitionModel.getTargetId()).getRouteid());
					}
					acttransitiontos[k] = att;
					k++;
				}
				if (!acttransitiontoDao.addActtransitiontoSet(acttransitiontos, 20, projectId, conn)) {
					conn.rollback() ;
					workflowDao.closeConnection(conn);						
					return false;
				}
			}
			// Rttransitionto & Rtpriviousactivity
			for (Route routeModel : workflowModel.getRoutes().values()) {
				IRttransitiontoDAO rttransitiontoDao = WorkflowDAOFactory.getInstance().getRttransitiontoDAO();
				Rttransitionto[] rttransitiontos = new Rttransitionto[routeModel.getTransitions().size()];
				int k = 0;
				for (Transition transitionModel : routeModel.getTransitions()) {
					Rttransitionto rtt = new Rttransitionto();
					org.rennotra.hibernate.mapping.Route rt = new org.rennotra.hibernate.mapping.Route();
					rt.setRouteid(routeMap.get(routeModel.getId()).getRouteid());
					rtt.setRoute(rt);
					if (transitionModel.getTarget() == 'a') {
						rtt.setTarget(Byte.valueOf("0"));
						rtt.setTargetid(activityMap.get(transitionModel.getTargetId()).getActivityid());
					} else if (transitionModel.getTarget() == 'r') {
						rtt.setTarget(Byte.valueOf("1"));
						rtt.setTargetid(routeMap.get(transitionModel.getTargetId()).getRouteid());
					}
					rttransitiontos[k] = rtt;
					k++;
				}
				if (!rttransitiontoDao.addRttransitiontoSet(rttransitiontos, 20, projectId, conn)) {
					conn.rollback() ;
					workflowDao.closeConnection(conn);						
					return false;
				}
				IRtpriviousactivityDAO rtpriviousActivityDao = WorkflowDAOFactory.getInstance().getRtpriviousactivityDAO();
				Rtpriviousactivity[] rtpriviousactivities = new Rtpriviousactivity[routeModel.getPriviousActivities().size()];
				k = 0;
				for (Activity priviousActivityModel : routeModel.getPriviousActivities().values()) {
					Rtpriviousactivity pra = new Rtpriviousactivity();
					org.rennotra.hibernate.mapping.Route rt = new org.rennotra.hibernate.mapping.Route();
					rt.setRouteid(routeMap.get(routeModel.getId()).getRouteid());
					pra.setRoute(rt);
					// The full stored activity entity from activityMap is attached here, unlike
					// the id-only entities built for the other link rows.
					pra.setActivity(activityMap.get(priviousActivityModel.getId()));
					rtpriviousactivities[k] = pra;
					k++;
				}
				if (!rtpriviousActivityDao.addRtpriviousactivitySet(rtpriviousactivities, 20, projectId, conn)) {
					conn.rollback() ;
					workflowDao.closeConnection(conn);						
					return false;
				}
			}
			// commit transaction
			conn.commit() ;
			
			// Reached only after the commit, which follows every insert succeeding.
			return true ;
		 } catch (Exception ex) {
			 // Any exception, including a null lookup while mapping ids, ends in false after
			 // logging the message.
			 ex.printStackTrace();
			log.error(".....createWorkflow:" + ex.getMessage());
			return false ;
		 } finally{
			 // Runs on every path, so the connection is always handed back to the DAO.
			 workflowDao.closeConnection(conn);
		 }
		

	}
	/**
	 * Deletes the instance rows on one connection and then commits. An SQLException from
	 * getConnection reaches the caller, because it is thrown before the try block.
	 */
	public boolean removeWorkflow(Integer workflowId) throws SQLException {
		if(!hibernateConfigured){
			return false ;
		}
		IWorkflowDAO workflowDao = WorkflowDAOFactory.getInstance().getWorkflowDAO();
		Connection conn = workflowDao.getConnection() ;
		try {
			// A false result from the delete rolls back and returns false, and the cached instance
			// is kept.
			if(!workflowDao.deleteWorkflowItems(workflowId, conn)) {
				// rollback transaction!!!(error)
				conn.rollback() ;
				workflowDao.closeConnection(conn);						
				return false ;
			}
			// The whole method is not synchronized, so only the cache update takes the instance
			// monitor that getWorkflow also holds. The entry is dropped before the commit, so a
			// commit failure returns false with the cache entry already gone.
			synchronized (this) {
				if (workflows.containsKey(workflowId)) {
					workflows.remove(workflowId);
				}
			}
			conn.commit() ;
		} catch (Exception ex) {
	 		ex.printStackTrace() ;
	 		return false ;
		} finally {
			workflowDao.closeConnection(conn);			
		}
		return true;
	}
	
	/**
	 * Rebuilds the instance from the database on every call and caches the result under
	 * workflowId, replacing any earlier entry; a null result is cached too.
	 */
	public synchronized SimpleWorkflow getWorkflow(Integer workflowId, Integer projectId) throws NotConfiguredException, SQLException {
		if (!isConfigured()) {
			throw new NotConfiguredException();
		}
		SimpleWorkflow sw = getSimpleWorkflow(workflowId, projectId);
		workflows.put(workflowId, sw) ;
		return sw;
	}  
	// Builds a SimpleWorkflow from the template, filled with the persisted activity state
	private SimpleWorkflow getSimpleWorkflow(Integer workflowId, Integer projectId) throws NotConfiguredException, SQLException {
		if (!isConfigured()) {
			throw new NotConfiguredException();
		}
		// The configured check comes first, so an unconfigured engine throws rather than returning
		// null.
		if(!hibernateConfigured){
			return null ;
		}
	
		IWorkflowDAO workflowDao = WorkflowDAOFactory.getInstance().getWorkflowDAO();
		Connection conn = workflowDao.getConnection() ;
		try {
		
			// check
			org.rennotra.hibernate.mapping.Workflow  workflow = workflowDao.getWorkflowById(workflowId, projectId, conn) ;
			// Returns null when no stored workflow has this id in the project.
			if (workflow == null) {
				return null ;
			}
			// get Workflow
			Workflow workflowModel = workflowTempletes.getWorkflows().get(workflow.getTempleteid());
			// Returns null when the stored template id is not among the loaded templates, for
			// example after a restart before configure.
			if (workflowModel == null) {
				return null ;
			}
			// Activity
			workflowModel = new Workflow(workflowModel);
			workflowModel.setId(workflowId);
			IActivityDAO activityDao = WorkflowDAOFactory.getInstance().getActivityDAO();
			List activity_list = activityDao.getActivityByWorkflowId(workflowId, projectId, conn);
			
			
			// Keyed by stored activity id. An activity with no entry gets an empty next-status map
			// below.
			Map<Integer, Set<org.rennotra.hibernate.mapping.Status>> nextStatusMap = workflowDao.getALLNextstatusMap(workflowId, projectId, conn);
			Map<Integer, Activity> activityModels = new HashMap<Integer, Activity>();
			for (Object o_activity : activity_list) {
				org.rennotra.hibernate.mapping.Activity activity = (org.rennotra.hibernate.mapping.Activity) o_activity;
				
				// Looked up by the template activity id that createWorkflow wrote with setId. A
				// stored id the template lacks gives null, the next call throws, and because there
				// is no catch here the exception reaches the caller.
				Activity activityModel = workflowModel.getActivities().get(activity.getId());
				activityModel.setId(activity.getId());
				activityModel.setName(activity.getName());
				// Stored bytes become booleans: 0 gives false, and any other value gives true.
				activityModel.setIsPassed(activity.getIspassed() != 0);
				activityModel.setUserRef(activity.getUserref());
				activityModel.setUserRefType(activity.getUserreftype() != 0);

				Set<org.rennotra.hibernate.mapping.Status> nextStatusSet = nextStatusMap.get(activity.getId());
				Map<Integer, Status> nextStatusModelMap = new HashMap<Integer, Status>();
				if (nextStatusSet != null) {
					for (org.rennotra.hibernate.mapping.Status status : nextStatusSet) {
						Status statusModel = new Status();
						statusModel.setId(status.getId());
						statusModel.setName(status.getName());
						nextStatusModelMap.put(statusModel.getId(), statusModel);
					}
					// Next statuses come from the stored rows, replacing those parsed from the
					// template.
					activityModel.setNextStatus(nextStatusModelMap);
				} else {
					activityModel.setNextStatus(new HashMap<Integer, Status>());
				}
				activityModels.put(activityModel.getId(), activityModel);
			}
			// The rebuilt map holds only activities that have stored rows.
			workflowModel.setActivities(activityModels);
			// 先行 activity 状态反映
			for(Activity activityModel : activityModels.values()){
				Map<Integer, Activity> previousActivitys = activityModel.getPriviousActivities();

				for (Activity previousActivity : previousActivitys.values()) {
					if (previousActivity instanceof Route){
						continue;
					}

					// A previous activity with no stored row gives null, and the next line throws.
					Activity specific_activity = activityModels.get(previousActivity.getId());

					previousActivity.setIsPassed(specific_activity.getIsPassed());
					previousActivity.setUserRef(specific_activity.getUserRef());
				}
			}
			// Rtpriviousactivity
			Map<Integer, Route> routeModels = workflowModel.getRoutes();
			// Route previous activities hold the objects built during configure, so they are
			// refreshed in the same way.
			for(Route routeModel : routeModels.values()){
				Map<Integer, Activity> previousActivitys = routeModel.getPriviousActivities();

				for (Activity previousActivity : previousActivitys.values()) {
					if (previousActivity instanceof Route){
						continue;
					}

					Activity specific_activity = activityModels.get(previousActivity.getId());

					previousActivity.setIsPassed(specific_activity.getIsPassed());
					previousActivity.setUserRef(specific_activity.getUserRef());
				}
			}

			return new SimpleWorkflow(workflowModel);
		} finally {
			// Closes the connection on every path, including the early null returns.
			workflowDao.closeConnection(conn);			
		}
	
	}

	
	/**
	 * Returns the template map keyed by template id, as held by the template holder.
	 */
	public Map<Integer,Workflow> getWorkFlow(){
		return this.workflowTempletes.getWorkflows();
	}

	/**
	 * 
	 * userテーブルの定義。
	 *
	 */
	public static class UserEntry {
		/**
		 * Entry for ImportUserDefinitions. The class does not override equals or hashCode, so a
		 * HashSet keeps two entries whose fields are equal.
		 */
		public Integer userid = 0 ;
		public String name =  "" ;
		public Integer roleid = 0 ;
	}
	/**
	 * Inserts all entries with one DAO call on one connection and commits. An exception from the
	 * DAO reaches the caller, and the finally block still closes the connection.
	 */
	public boolean ImportUserDefinitions(Set<UserEntry> userset) throws SQLException {
		if(!hibernateConfigured){
			return false ;
		}
		IUserDAO userDao = WorkflowDAOFactory.getInstance().getUserDAO() ;
		Connection conn = userDao.getConnection() ;
		try {
			// An empty set gives a zero-length array, and the result then depends on addUserSet.
			User[] users = new User[userset.size()];
			int i = 0 ;
			for (UserEntry userentry : userset) {
				User user = new User();
				user.setUserid(userentry.userid);
				user.setName(userentry.name);
				org.rennotra.hibernate.mapping.Role role = new org.rennotra.hibernate.mapping.Role();
				role.setRoleid(userentry.roleid);
				// The role is attached as an entity carrying only its id.
				user.setRole(role);
				users[i] = user;
				i++;
			}
			// A false result rolls back so that no entry from the set is committed.
			if (!userDao.addUserSet(users, 20, conn)) {
				conn.rollback() ;
				userDao.closeConnection(conn);						
				return false;
			}
			conn.commit();
			return true;
		} finally {
			userDao.closeConnection(conn);						
		}
	}
	
	/**
	 * Unlike the import methods, no connection is opened here; the result is whatever
	 * deleteAllUser reports.
	 */
	public boolean clearUserDefinitions() {
		if(!hibernateConfigured){
			return false ;
		}
		IUserDAO userDao = WorkflowDAOFactory.getInstance().getUserDAO() ;
		if (!userDao.deleteAllUser()) {
			return false;
		}
		return true;
				
	}
	/**
	 * 
	 * roleテーブルの定義。
	 *
	 */
	public static class RoleEntry {
		/**
		 * Entry for ImportRoleDefinitions; only roleid and name are copied into the role row.
		 */
		public Integer roleid = 0 ;
		public String name =  "" ;
	}
	/**
	 * Same flow as ImportUserDefinitions: one array, one DAO call on one connection, rollback on
	 * false, and commit on success.
	 */
	public boolean ImportRoleDefinitions(Set<RoleEntry> roleset) throws SQLException {
		if(!hibernateConfigured){
			return false ;
		}
		IRoleDAO roleDao = WorkflowDAOFactory.getInstance().getRoleDAO() ;
		Connection conn = roleDao.getConnection() ;
		try {
			org.rennotra.hibernate.mapping.Role[] roles = new org.rennotra.hibernate.mapping.Role[roleset.size()];
			int i = 0 ;
			for (RoleEntry roleentry : roleset) {
				org.rennotra.hibernate.mapping.Role role = new org.rennotra.hibernate.mapping.Role();
				role.setRoleid(roleentry.roleid);
				role.setName(roleentry.name);
				roles[i] = role;
				i++;
			}
			if (!roleDao.addRoleSet(roles, 20, conn)) {
				conn.rollback() ;
				roleDao.closeConnection(conn);						
				return false;
			}
			conn.commit();
			return true;
			
		} finally {
			roleDao.closeConnection(conn);						
		}
	}
	
	/**
	 * The result is whatever deleteAllRole reports, without a connection opened here.
	 */
	public boolean clearRoleDefinitions() {
		if(!hibernateConfigured){
			return false ;
		}
		IRoleDAO roleDao = WorkflowDAOFactory.getInstance().getRoleDAO() ;
		if(!roleDao.deleteAllRole()){
			return false ;
		}
		return true;
	}
	/**
	 * Users are deleted first, and the || short-circuit means roles are tried only when that
	 * succeeds. No hibernateConfigured check is made here.
	 */
	public boolean clearRoleAndUser() {
		IRoleDAO roleDao = WorkflowDAOFactory.getInstance().getRoleDAO() ;
		IUserDAO userDao = WorkflowDAOFactory.getInstance().getUserDAO();
		if (!userDao.deleteAllUser() || !roleDao.deleteAllRole()) {
			return false;
		}
		return true;
	}
	
	/**
	 * 
	 * 增加用戶定義
	 * 
	 * */
	
	public boolean addUserDefinition(Integer userId , String userName , Integer roleId){
		// Adds one user through the DAO's own addUser, with its role given as an entity carrying
		// only its id.
		if(!hibernateConfigured){
			return false ;
		}
		IUserDAO userDao = WorkflowDAOFactory.getInstance().getUserDAO() ;
		User user = new User();
		user.setUserid(userId);
		user.setName(userName);
		org.rennotra.hibernate.mapping.Role role = new org.rennotra.hibernate.mapping.Role();
		role.setRoleid(roleId);
		user.setRole(role);
		if(!userDao.addUser(user)){
			return false;
		}
		return true;
		}
	
	/**
	 * 更新用户定义
	 * */

	public boolean updateUserDefinition(Integer userId , String userName , Integer roleId){
		// Loads the stored user and the role by their ids, sets the new name and role, and saves
		// through updateUser.
		if(!hibernateConfigured){
			return false ;
		}
		IUserDAO userDao = WorkflowDAOFactory.getInstance().getUserDAO() ;
		User user = userDao.queryUserById(userId);
		user.setUserid(userId);
		user.setName(userName);
		IRoleDAO roleDao = WorkflowDAOFactory.getInstance().getRoleDAO() ;
		org.rennotra.hibernate.mapping.Role role = roleDao.getRoleById(roleId);
		user.setRole(role);
		if(!userDao.updateUser(user)){
			return false;
		}
		return true ;
	}
	
	/**
	 *删除用户定义
	 *
	 */
	public boolean removeUserDefinition(Integer userId) {
		// Deletes by id through an entity that carries only the user id.
		if(!hibernateConfigured){
			return false ;
		}
		try {
		  IUserDAO userDao = WorkflowDAOFactory.getInstance().getUserDAO();
		  User user = new User();
		  user.setUserid(userId);
		  if (userDao.deleteUser(user)) {
			  return true;
		  }
	  } finally {
			// HibernateUtil.close runs after every attempt, whether the delete succeeded, failed
			// or threw.
			HibernateUtil.close();
	  }
		
		return false;
	}
	
	/**
	 * True only after a configure(Document) call has finished successfully.
	 */
	public boolean isConfigured() {
		return configured;
	}
	/**
	 * Returns false when the flag is off or the DAO throws; otherwise returns the DAO's answer.
	 */
	public boolean isPersistensed() {
		if (!hibernateConfigured) {
			return false ;
		}
		try {
			IPersistensedDAO psersistensedDao = WorkflowDAOFactory.getInstance().getPersistensedDAO();
			return psersistensedDao.IfPersistensed();
		} catch(Exception ex){
			ex.printStackTrace();
		}
		return false;
		
	}
	
	public boolean isHibernateConfigured() {
		return hibernateConfigured;
	}
}
