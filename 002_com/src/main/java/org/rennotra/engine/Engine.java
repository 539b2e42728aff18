/*
 * Loads workflow templates from XML documents into an in-memory template map, then creates and
 * reloads stored workflow instances by combining those templates with database rows. A single
 * shared Engine comes from getInstance. A configureHibernate overload must run before configure,
 * and configure must succeed before createWorkflow or getWorkflow; otherwise those two throw
 * NotConfiguredException. configure builds Workflow models holding statuses, activities, routes
 * and condition trees, then links each activity to the activities and routes that lead into it.
 * createWorkflow writes a workflow row and its activity rows on one connection and commits or
 * rolls back; getSimpleWorkflow reads them back and lays the stored activity state over a copy of
 * the template.
 */
package org.rennotra.engine;

import com.lormeria.cbod.flex.dao.mysql.impl.DbConnection;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.rennotra.hibernate.dao.WorkflowDAOFactory;
import org.rennotra.hibernate.dao.inter.IActivityDAO;
import org.rennotra.hibernate.dao.inter.IWorkflowDAO;
import org.rennotra.hibernate.mapping.Group;
import org.rennotra.hibernate.mapping.Role;
import org.rennotra.hibernate.mapping.User;
import org.rennotra.hibernate.mapping.Usergroupref;
import org.rennotra.model.Activity;
import org.rennotra.model.Route;
import org.rennotra.model.Status;
import org.rennotra.model.Transition;
import org.rennotra.model.Workflow;
import org.rennotra.model.Workflows;
import org.rennotra.model.condition.And;
import org.rennotra.model.condition.Condition;
import org.rennotra.model.condition.Conditions;
import org.rennotra.model.condition.Or;

public class Engine extends DbConnection {

	/**
	 * One static logger shared by every path in the class; most failures are logged here and
	 * turned into a false or null result.
	 */
	private static Log log = LogFactory.getLog(Engine.class);
	/**
	 * Workflow-row DAO taken from the factory once per Engine and used by both createWorkflow and
	 * getSimpleWorkflow.
	 */
	private IWorkflowDAO workflowDao = WorkflowDAOFactory.getInstance().getWorkflowDAO();

	/**
	 * Activity-row DAO used by createWorkflow for the bulk insert; getSimpleWorkflow fetches its
	 * own from the factory instead.
	 */
	private IActivityDAO activityDao =WorkflowDAOFactory.getInstance().getActivityDAO();

	/**
	 * Holds the template map keyed by template workflow id; configure replaces it with a merged
	 * copy, and instance creation and loading look templates up here by template id.
	 */
	private Workflows workflowTempletes = new Workflows();
	/**
	 * Static lock that serialises the lazy creation in getInstance.
	 */
	private static final ReentrantLock lock = new ReentrantLock();
	/**
	 * The shared instance; stays null until the first getInstance call.
	 */
	private static Engine engine = null;

	
	/**
	 * Results of getWorkflow keyed by instance workflow id; a later load of the same id replaces
	 * the entry, and a null result is stored as well.
	 */
	private HashMap<Integer, SimpleWorkflow> workflows = null;

	/**
	 * Becomes true only when configure(Document) reaches its end without an exception;
	 * createWorkflow and getWorkflow check it first.
	 */
	private boolean configured = false;
	/**
	 * Set by the configureHibernate overloads; without it configure(Document) returns false and
	 * getSimpleWorkflow returns null.
	 */
	private boolean hibernateConfigured = false;

	/**
	 * Private, so instances are only made through getInstance.
	 */
	private Engine() {
		this.workflows = new HashMap<Integer, SimpleWorkflow>();
	}


	/**
	 * Each configureHibernate overload in the shown code ends by setting hibernateConfigured,
	 * which configure(Document) requires before it reads any template.
	 */
	public void configureHibernate() {
		try {
			hibernateConfigured = true;
		} catch (HibernateException he) {
			log.error(he.getMessage());
			he.printStackTrace();
		}
	}

	public void configureHibernate(String cfgFileURLString) {
		hibernateConfigured = true;
	}

	public void configureHibernate(URL cfgFileURL) {
		try {
			hibernateConfigured = true;
		} catch (HibernateException he) {
			log.error(he.getMessage());
			he.printStackTrace();
		} 
	}
	public void configureHibernate(File file) {
		try {
			hibernateConfigured = true;
		} catch (HibernateException he) {
			log.error(he.getMessage());
			he.printStackTrace();
		} 
	}
	

	/**
	 * @return the only one instance of the engine.
	 */
	public static Engine getInstance() {
		// The lock makes the null check and the construction one step, so two threads calling at
		// the same time on first use still share one Engine.
		lock.lock();
		if (engine == null) {
			engine = new Engine();
		}
		lock.unlock();
		return engine;
	}

	/**
	 * @param templetePath
	 *            path of the templete
	 */
	public synchronized boolean configure(String templetePath) {
		// The string is handed to SAXBuilder.build as a system id. Parse, I/O and SQL failures are
		// logged and reported as false, never thrown.
		SAXBuilder saxBuilder = new SAXBuilder();
		Document document = null;
		try {
			document = saxBuilder.build(templetePath);
			// A false from configure(Document) is passed straight through to the caller.
			if (!configure(document)) {
				return false;
			}
		} catch (JDOMException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return false;
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public synchronized boolean configure(File templeteFile) {
		SAXBuilder saxBuilder = new SAXBuilder();
		Document document = null;
		try {
			// Parses the file and then prints a success or failure message to standard output,
			// prefixed with the file name.
			document = saxBuilder.build(templeteFile);
			if (configure(document)) {
				System.out.println(templeteFile.getName() + "初始化成功!");
				return true;
			} else {
				System.out.println(templeteFile.getName() + "初始化失败!");
				return false;
			}
		} catch (IOException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} catch (JDOMException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		// Reached only after one of the caught exceptions has been logged.
		return false;
	}

	@SuppressWarnings("unchecked")
	public synchronized boolean configure(Document templeteDocument)
			throws SQLException {
		// Returns false before reading the document, leaving the templates and the configured flag
		// as they were.
		if (!hibernateConfigured) {
			return false;
		}

		Element root = templeteDocument.getRootElement();
		// Missing elements cause NullPointerException from chained getChild calls, and missing or
		// non-numeric ids cause NumberFormatException from parseInt. Both land in the catch at the
		// end and give false. The template map is only replaced after every step succeeds, so a
		// failed document leaves the previously held map in place.
		try {

			// configure roles
			Element role_set = root.getChild("role-set");
			// role-set is a required direct child of the root. Each of its children becomes a Role
			// built from its id and name attributes.
			List<Element> role_define_list = role_set.getChildren();
			Role[] role_defines = new Role[role_define_list.size()];
			int i = 0;
			for (Iterator<Element> iter = role_define_list.iterator(); iter.hasNext(); ) {
				Element role_define = iter.next();
				Role role = new Role();
				// Integer.parseInt throws NumberFormatException when the attribute is absent,
				// because a null string is rejected like any other non-number.
				role.setRoleid(Integer.parseInt(role_define.getAttributeValue("id")));
				role.setName(role_define.getAttributeValue("name"));
				role_defines[i] = role;
				i++;
			}

			// configure users
			List<Element> user_define_list = root.getChildren("user-define");
			// user-define elements are direct children of the root. Each User gets a Role that
			// carries only the id taken from role-id.
			User[] user_defines = new User[user_define_list.size()];
			i = 0;
			for (Iterator<Element> iter = user_define_list.iterator(); iter.hasNext(); ) {
				Element user_define = iter.next();
				User user = new User();
				user.setUserid(Integer.parseInt(user_define.getAttributeValue("id")));
				user.setName(user_define.getAttributeValue("name"));
				Role role_define = new Role();
				role_define.setRoleid(Integer.parseInt(user_define.getAttributeValue("role-id")));
				user.setRole(role_define);
				user_defines[i] = user;
				i++;
			}

			// configure groups
			List<Element> group_define_list = root.getChildren("group-define");
			Group[] group_defines = new Group[group_define_list.size()];
			// Every group-user child inside a group-define adds one Usergroupref that pairs its
			// user-id with the enclosing group's id.
			List<Usergroupref> usergroupref_list = new ArrayList<Usergroupref>();

			i = 0;
			for (Iterator<Element> iter = group_define_list.iterator(); iter.hasNext(); ) {
				Element group_define = iter.next();
				Group group = new Group();
				group.setGroupid(Integer.parseInt(group_define.getAttributeValue("id")));
				group.setName(group_define.getAttributeValue("name"));
				group_defines[i] = group;
				List<Element> group_user_list = group_define
						.getChildren("group-user");
				for (Iterator<Element> iterator = group_user_list.iterator(); iterator
						.hasNext();) {
					Element group_user = iterator.next();
					Usergroupref usergroupref = new Usergroupref();
					User userItem = new User();
					Group groupItem = new Group();
					userItem.setUserid(Integer.parseInt(group_user.getAttributeValue("user-id")));
					groupItem.setGroupid(Integer.parseInt(group_define.getAttributeValue("id")));
					usergroupref.setUser(userItem);
					usergroupref.setGroup(groupItem);
					usergroupref_list.add(usergroupref);
				}
				i++;
			}

			/* Workflow main struct configure */
			List<Element> workflow_elements = root.getChildren("workflow");
			// New templates are added to a copy of the map already held, so repeated calls
			// accumulate workflows.
			Map<Integer, Workflow> workflowModels = this.workflowTempletes.getWorkflows();
			// A new HashMap built from the held templates means templates from earlier configure
			// calls are kept. A workflow id repeated here replaces the older template only in this
			// copy until the final setWorkflows.
			workflowModels = (workflowModels == null) ? new HashMap<Integer, Workflow>() : new HashMap<Integer, Workflow>(workflowModels);
			for (Iterator<Element> iter = workflow_elements.iterator(); iter
					.hasNext();) {
				Element workflow_element = iter.next();

				// The first pass only registers each workflow by id with its name and roleGroupId,
				// so the second pass can find and fill the model. If two workflow elements share
				// an id, the last one's name stays, and the second pass fills the same model twice
				// with the last element winning.
				Workflow workflowModel = new Workflow();
				workflowModel.setId(Integer.parseInt(workflow_element
						.getAttributeValue("id")));
				workflowModel.setName(workflow_element
						.getChildText("workflow-name"));

				// workflow roleGroupId is defined by the roleGroupId
				// element
				workflowModel.setRoleGroupId(Integer
						.parseInt(workflow_element
								.getChildText("roleGroupId")));

				// if same workflow id occurred,the newer one will overwrite the
				// elder one.
				if (workflowModels.containsKey(workflowModel.getId())) {
					// remove followed by put gives the same map as put alone; the newer model ends
					// up under the id.
					workflowModels.remove(workflowModel.getId());
				}
				workflowModels.put(workflowModel.getId(), workflowModel);
			}

			for (Iterator<Element> iter = workflow_elements.iterator(); iter
					.hasNext();) {
				Element workflow_element = iter.next();
				int workflowId = Integer.parseInt(workflow_element
						.getAttributeValue("id"));

				/* status configure */
				Element status_define_set = workflow_element
						.getChild("status-define-set");
				// Always the model registered for this id in the first pass of this same call.
				Workflow workflowModel = workflowModels.get(workflowId);
				List<Element> status_define_elements = status_define_set
						.getChildren("status-define");
				// Statuses are keyed by their id attribute; a repeated id keeps the last
				// status-define.
				Map<Integer, Status> statusModels = new HashMap<Integer, Status>();
				for (Iterator<Element> iter_sub = status_define_elements
						.iterator(); iter_sub.hasNext();) {
					Element status_define_element = iter_sub.next();
					Status statusModel = new Status();
					statusModel.setId(Integer.parseInt(status_define_element
							.getAttributeValue("id")));
					statusModel.setName(status_define_element
							.getAttributeValue("name"));
					statusModels.put(statusModel.getId(), statusModel);

				}
				workflowModel.setStatuses(statusModels);

				/* activity configure */
				Element activity_set = workflow_element.getChild("activity-set");
				List<Element> activity_elements = activity_set.getChildren("activity");
				Map<Integer, Activity> activityModels = new HashMap<Integer, Activity>();
				Activity activityModel;
				for (Iterator<Element> iter_sub = activity_elements.iterator(); iter_sub
						.hasNext();) {
					Element activity_element = iter_sub.next();
					activityModel = new Activity();

					activityModel.setId(Integer.parseInt(activity_element
							.getAttributeValue("id")));
					activityModel.setName(activity_element
							.getChildText("activity-name"));

					// if-head must be present, because getChild would otherwise return null here.
					// Any trimmed text other than true or false leaves head at the Activity
					// default.
					if (activity_element.getChild("if-head").getTextTrim().
							equals("true")) {
						activityModel.setHead(true);
					} else if (activity_element.getChild("if-head").getTextTrim().
							equals("false")) {
						activityModel.setHead(false);
					}

					// Every template activity starts as not passed; stored state only replaces
					// this in getSimpleWorkflow.
					activityModel.setIsPassed(false);

					// The activity's status carries only the id from status-id; its name is not
					// looked up in the statuses map.
					Status statusModel = new Status();
					Element status_element = activity_element.getChild("status");
					statusModel.setId(Integer.parseInt(status_element
							.getAttributeValue("status-id")));
					activityModel.setStatus(statusModel);

					List<Element> next_status_elements = activity_element
							.getChildren("next-status");
					// next-status ids are the keys that the linking pass later compares against
					// target activity ids.
					Map<Integer, Status> nextStatusModels = new HashMap<Integer, Status>();
					for (Iterator<Element> iter_sub_sub = next_status_elements.iterator(); iter_sub_sub
							.hasNext();) {
						Element next_status_element = iter_sub_sub.next();
						Status nextStatusModel = new Status();

						nextStatusModel.setId(Integer.parseInt(next_status_element
								.getAttributeValue("status-id")));
						nextStatusModels.put(nextStatusModel.getId(),
								nextStatusModel);
					}
					activityModel.setNextStatus(nextStatusModels);

					Element actor = activity_element.getChild("actor");
					// actor is optional; when it is absent, setRoles and setGroups are never
					// called for this activity.
					if (actor != null) {
						List<Element> role_elements = actor.getChildren("role");
						Map<Integer, Role> roleModels = new HashMap<Integer, Role>();
						for (Iterator<Element> iter_sub_sub = role_elements.iterator(); iter_sub_sub
								.hasNext();) {
							Element role_element = iter_sub_sub.next();
							Role roleModel = new Role();
							roleModel.setRoleid(Integer.parseInt(role_element
									.getAttributeValue("role-id")));
							roleModels.put(roleModel.getRoleid(), roleModel);
						}
						activityModel.setRoles(roleModels);

						List<Element> group_elements = actor.getChildren("group");
						Map<Integer, org.rennotra.model.Group> groupModels = new HashMap<Integer, org.rennotra.model.Group>();
						for (Iterator<Element> iter_sub_sub = group_elements.iterator(); iter_sub_sub
								.hasNext();) {
							Element group_element = iter_sub_sub.next();
							org.rennotra.model.Group groupModel = new org.rennotra.model.Group();
							groupModel.setId(Integer.parseInt(group_element
									.getAttributeValue("group-id")));
							groupModels.put(groupModel.getId(), groupModel);
						}

						activityModel.setGroups(groupModels);
					}

					List<Element> acttransitionto_elements = activity_element
							.getChildren("transition-to");
					Set<Transition> transitionModels = new HashSet<Transition>();
					for (Iterator<Element> iter_sub_sub = acttransitionto_elements
							.iterator(); iter_sub_sub.hasNext();) {
						Element acttransitionto_element = iter_sub_sub.next();
						Transition transitionModel = new Transition();

						transitionModel
								.setTargetId(Integer.parseInt(acttransitionto_element
										.getAttributeValue("target-id")));

						// A target of route in any letter case marks a route transition as 'r';
						// any other value means 'a', an activity. A missing target attribute
						// throws NullPointerException and fails the configure.
						if (acttransitionto_element.getAttributeValue("target")
								.compareToIgnoreCase("route") == 0) {
							transitionModel.setTarget('r');
						} else {
							transitionModel.setTarget('a');
						}
						transitionModels.add(transitionModel);
					}
					activityModel.setTransitions(transitionModels);
					// Starts empty and is filled by the linking pass after all workflows are
					// built.
					activityModel
							.setPriviousActivities(new HashMap<Integer, Activity>());
					activityModels.put(activityModel.getId(), activityModel);
				}
				workflowModel.setActivities(activityModels);

				/* route define configure */
				Element route_set = workflow_element.getChild("route-set");
				List<Element> route_elements = route_set.getChildren("route");
				Map<Integer, Route> routeModels = new HashMap<Integer, Route>();
				for (Iterator<Element> iter_sub = route_elements.iterator(); iter_sub
						.hasNext();) {
					Element route_element = iter_sub.next();

					Route routeModel = new Route();

					routeModel.setId(Integer.parseInt(route_element
							.getAttributeValue("id")));
					// Routes are configured after all activities of the workflow, so their
					// previous-activity lookups can find the activities.
					routeModel.setName(route_element.getChildText("route-name"));

					// configure route to activities
					List<Element> rttransitionto_elements = route_element
							.getChildren("transition-to");
					Set<Transition> transitiontoModels = new HashSet<Transition>();
					for (Iterator<Element> iter_sub_sub = rttransitionto_elements
							.iterator(); iter_sub_sub.hasNext();) {
						Element rttransitionto_element = iter_sub_sub.next();
						Transition transitiontoModel = new Transition();

						transitiontoModel
								.setTargetId(Integer.parseInt(rttransitionto_element
										.getAttributeValue("target-id")));
						if (rttransitionto_element.getAttributeValue("target")
								.compareToIgnoreCase("route") == 0) {
							transitiontoModel.setTarget('r');
						} else {
							transitiontoModel.setTarget('a');
						}
						transitiontoModels.add(transitiontoModel);

					}
					// Uses the same route/activity marking rule as activity transitions.
					routeModel.setTransitions(transitiontoModels);

					List<Element> privious_activity_elements = route_element
							.getChildren("privious-activity");
					Map<Integer, Activity> priviousActivityModels = new HashMap<Integer, Activity>();
					for (Iterator<Element> iter_sub_sub = privious_activity_elements
							.iterator(); iter_sub_sub.hasNext();) {
						Element privious_activity_element = iter_sub_sub.next();
						Map<Integer, Activity> all_activity_map = workflowModel
								.getActivities();
						int activityId = Integer
								.parseInt(privious_activity_element
										.getAttributeValue("activity-id"));
						// Looks up the activity by activity-id in this workflow's finished
						// activities. The route stores a new Activity built from that activity,
						// not the map entry itself.
						Activity specific_activity = all_activity_map
								.get(activityId);
						Activity priviousactivityModel = new Activity(
								specific_activity);
						priviousActivityModels.put(priviousactivityModel
										.getId(), priviousactivityModel);
					}
					routeModel
							.setPriviousActivities(priviousActivityModels);

					// conditions is passed on unchecked. A route without it makes
					// configureConditions call getChild on null, and that fails the whole
					// configure.
					Element conditions_element = route_element
							.getChild("conditions");
					Conditions conditionsModel = configureConditions(
							conditions_element, workflowModel);
					routeModel.setConditions(conditionsModel);
					routeModels.put(routeModel.getId(), routeModel);
				}
				workflowModel.setRoutes(routeModels);
			}

			// set activities previous activities
			List<Workflow> workflowModel_list = new ArrayList<Workflow>(
					workflowModels.values());
			// The linking pass runs over every template in the merged map, including templates
			// from earlier calls, whose previous maps simply get the same keys put again.
			for (i = 0; i < workflowModel_list.size(); i++) {
				Workflow workflow = workflowModel_list.get(i);
				Collection<Activity> activities = workflow.getActivities()
						.values();
				for (Activity activity : activities) {
					Set<Transition> transitions = activity.getTransitions();
					if (transitions == null) {
						continue;
					} else {
						for (Transition transition : transitions) {
							// Route targets are skipped here; routes are linked into their targets
							// by the loop below instead.
							if (transition.getTarget() == 'r') {
								continue;
							}
							// The target must exist in the same workflow, or the containsKey call
							// below throws on null.
							Activity targetActivity = workflow.getActivities().get(transition.getTargetId());
							// The target activity's id is looked up among the source's next-status
							// ids. For example, activity 3 with transition-to 4 and next-status 4
							// becomes a previous activity of 4; with next-status 7 only, it is not
							// linked.
							if (activity.getNextStatus().containsKey(
									targetActivity.getId())) {
								targetActivity.getPriviousActivities().put(
										activity.getId(), activity);
							} else {
								continue;
							}

						}
					}
				}

				// Each route is stored, as an Activity, among the previous activities of every
				// activity it leads to. It is keyed by the route id, so a route and an activity
				// with equal ids replace each other in that map.
				Collection<Route> routes = workflow.getRoutes().values();
				for (Route route : routes) {
					Set<Transition> transitions = route.getTransitions();
					if (transitions == null) {
						continue;
					}
					for (Transition transition : transitions) {
						if (transition.getTarget() == 'r') {
							continue;
						}
						Activity targetActivity = workflow.getActivities().get(
								transition.getTargetId());

						targetActivity.getPriviousActivities().put(
								route.getId(), route);// put the route to the
						// activity who use this
						// route to transit
					}
				}
			}

			// configure the engine's workflows;
			this.workflowTempletes.setWorkflows(workflowModels);

			// Set only after the merged templates are installed, so isConfigured is true once at
			// least one document has loaded fully.
			configured = true;
			return true;
		} catch (Exception ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
			return false;
		}

	}

	@SuppressWarnings("unchecked")
	private Conditions configureConditions(Element conditions,
			Workflow workflow) {
		// Builds the condition tree by recursion. An and child takes precedence over xor, and each
		// uses the first two nested conditions elements, so fewer than two throw
		// IndexOutOfBoundsException. For example, an and holding a leaf on activity 2 and an xor
		// of two leaves becomes And(Condition(2), Or(left, right)).
		if (conditions.getChild("and") != null) {
			Element and = conditions.getChild("and");
			List<Element> subconditions = and.getChildren("conditions");
			Conditions left = configureConditions(subconditions.get(0),
					workflow);
			Conditions right = configureConditions(subconditions.get(1),
					workflow);

			And a = new And(left, right);

			return a;
		} else if (conditions.getChild("xor") != null) {
			// xor is built as an Or of its first two nested conditions.
			Element xor = conditions.getChild("xor");
			List<Element> subconditions = xor.getChildren("conditions");
			Conditions left = configureConditions(subconditions.get(0),
					workflow);
			Conditions right = configureConditions(subconditions.get(1),
					workflow);

			Or o = new Or(left, right);

			return o;
		} else {
			// A leaf names an activity by activity-id plus an attribute name and value. The
			// activity is looked up in this workflow's activities, and an unknown id gives the
			// Condition a null activity.
			Integer activityId = Integer.parseInt(conditions
					.getChildText("activity-id"));
			String attributeName = conditions.getChildText("attribute-name");
			String attributeValue = conditions.getChildText("attribute-value");
			Activity activityModel = workflow.getActivities().get(activityId);
			return new Condition(activityModel, attributeName, attributeValue);
		}
	}

	public synchronized boolean createWorkflow(Integer workflowId,
			Integer workflowTempId, Integer projectId)
			throws NotConfiguredException {

		// Checked before any database access, so nothing is opened when the engine has no
		// templates.
		if (!isConfigured()) {
			throw new NotConfiguredException();
		}

		Connection conn = null;
		Session session = null;
		try {
			// Both DAO inserts use this one connection, so the rollback and commit calls below
			// cover the workflow row and the activity rows together.
			session = this.openSession();
			conn = session.connection();

			org.rennotra.hibernate.mapping.Workflow workflow = workflowDao.getWorkflowById(workflowId, projectId, conn);
			// An existing workflow with this id in the project makes the call return false without
			// writing anything.
			if(workflow != null){
				closeSession(conn, session);
				return false;
			}

			// The instance model is built from the template chosen by workflowTempId and then
			// takes the instance id; the row records the template id so getSimpleWorkflow can find
			// the template again.
			Workflow workflowModel = new Workflow(workflowTempletes.getWorkflows().get(workflowTempId));
			workflowModel.setId(workflowId);
			// configure database table workflow
			workflow = new org.rennotra.hibernate.mapping.Workflow();
			workflow.setWorkflowid(workflowId);
			workflow.setName(workflowModel.getName());
			workflow.setTempleteid(workflowTempId);

			// If the workflow insert fails, it is rolled back and no activity rows are attempted.
			if (!workflowDao.addWorkflow(workflow, projectId, conn)) {
				conn.rollback();
				this.closeSession(conn, session);
				return false;
			}

			// configure database table workflowactivity
			org.rennotra.hibernate.mapping.Activity activities[] = new org.rennotra.hibernate.mapping.Activity[workflowModel
					.getActivities().size()];
			int j = 0;
			org.rennotra.hibernate.mapping.Activity act = null;
			for (Activity activityModel : workflowModel.getActivities()
					.values()) {
				// Each activity row starts with status 0, no user reference and both byte flags 0,
				// whatever the template says.
				act = new org.rennotra.hibernate.mapping.Activity();
				act.setId(activityModel.getId());
				act.setName(activityModel.getName());
				act.setStatus(0);
				act.setUserref(null);
				act.setUserreftype(Byte.valueOf("0"));
				act.setIspassed(Byte.valueOf("0"));
				org.rennotra.hibernate.mapping.Workflow wk = new org.rennotra.hibernate.mapping.Workflow();
				wk.setWorkflowid(workflowId);
				act.setWorkflow(wk);
				activities[j] = act;
				j++;
			}
			
			// All activity rows go to the DAO in one call; a false result rolls back the workflow
			// row too.
			if (!activityDao.addActivitySet(activities,
					20, projectId, conn)) {
				conn.rollback();
				this.closeSession(conn, session);
				return false;
			}
			// Commit happens only after both inserts report success.
			conn.commit();
		} catch (Exception ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
			org.jfree.util.Log.error(".....createWorkflow:" + ex.getMessage());
			return false;
		} finally {
			closeSession(conn, session);
		}

		return true;
	}

	public synchronized SimpleWorkflow getWorkflow(Integer workflowId,
			Integer projectId) throws NotConfiguredException, SQLException {
		if (!isConfigured()) {
			throw new NotConfiguredException();
		}
		// The result is cached even when getSimpleWorkflow returns null, for example for an
		// unknown id.
		SimpleWorkflow sw = getSimpleWorkflow(workflowId, projectId);
		workflows.put(workflowId, sw);
		return sw;
	}

	private SimpleWorkflow getSimpleWorkflow(Integer workflowId,
			Integer projectId) throws NotConfiguredException, SQLException {
		if (!isConfigured()) {
			throw new NotConfiguredException();
		}

		// Checked after the configured flag, so an engine without Hibernate configured returns
		// null rather than throwing.
		if (!hibernateConfigured) {
			return null;
		}
		Connection conn = null;
		Session session = null;
		// This method has no catch. SQL and runtime exceptions reach the caller after the finally
		// block closes the session.
		try {
			session = this.openSession();
			conn = session.connection();

			org.rennotra.hibernate.mapping.Workflow workflow = workflowDao.getWorkflowById(workflowId, projectId, conn);
			// No stored workflow row for this id and project gives null.
			if(workflow == null){
				closeSession(conn, session);
				return null;
			}
			Workflow workflowModel = this.workflowTempletes.getWorkflows()
			.get(workflow.getTempleteid());
			
			// A stored template id that the current templates do not hold also gives null.
			if(workflowModel == null){
				closeSession(conn, session);
				return null;
			}else{
				workflowModel = new Workflow(workflowModel);
				workflowModel.setId(workflowId);
			}

			IActivityDAO activityDao = WorkflowDAOFactory.getInstance().getActivityDAO();
			// Returns a raw list whose elements are cast to the mapping Activity one by one below.
			List activity_list = activityDao.getActivityByWorkflowId(workflowId,projectId, conn);

			Map<Integer, Activity> activityModels = new HashMap<Integer, Activity>();
			for(Object o_activity:activity_list){
				org.rennotra.hibernate.mapping.Activity activity = (org.rennotra.hibernate.mapping.Activity)o_activity;
				// Each stored row must match a template activity id, or the setters below throw
				// NullPointerException.
				Activity activityModel = workflowModel.getActivities().get(activity.getId());
				activityModel.setId(activity.getId());
				activityModel.setName(activity.getName());
				// Stored byte flags map to booleans: any non-zero value is true.
				activityModel.setIsPassed(activity.getIspassed() != 0 ? true
						: false);
				activityModel.setUserRef(activity.getUserref());
				activityModel.setUserRefType(activity.getUserreftype() != 0 ? true
						: false);
				activityModel.setNextStatus(workflowModel.getActivities().get(activity.getId())
						.getNextStatus());
				activityModels.put(activityModel.getId(), activityModel);
			}
				// Template activities with no stored row are dropped from this instance's copy.
				workflowModel.setActivities(activityModels);

				//configure activityModels previous
				for (Activity activityModel : activityModels.values()) {
					// Previous activities that are not routes take their passed flag and user
					// reference from the stored activity with the same id. Every such previous
					// activity must have a stored row, or the lookup yields null and the copy
					// throws.
					Map<Integer, Activity> previousActivitys = activityModel
							.getPriviousActivities();
					for (Activity previousActivity : previousActivitys.values()) {
						if (previousActivity instanceof Route) {
							continue;
						}
						Activity specific_activity = activityModels
								.get(previousActivity.getId());
						previousActivity.setIsPassed(specific_activity
								.getIsPassed());
						previousActivity.setUserRef(specific_activity
								.getUserRef());
					}
				}

				Map<Integer, Route> routeModels = workflowModel.getRoutes();
				// Routes get the same refresh, so their conditions and previous activities see the
				// stored state of this instance.
				for (Route routeModel : routeModels.values()) {
					Map<Integer, Activity> previousActivitys = routeModel
							.getPriviousActivities();
					for (Activity previousActivity : previousActivitys.values()) {
						if (previousActivity instanceof Route) {
							continue;
						}
						Activity specific_activity = activityModels
								.get(previousActivity.getId());
						previousActivity.setIsPassed(specific_activity
								.getIsPassed());
						previousActivity.setUserRef(specific_activity
								.getUserRef());
					}
				}

			// Wrapped only after all stored state has been applied.
			SimpleWorkflow sw = new SimpleWorkflow(workflowModel);

			return sw;
		} finally {
			this.closeSession(conn, session);
		}
	}

	public Map<Integer, Workflow> getWorkFlow(){
		// Returns the map held by the template holder, keyed by template id, as it stands.
		Map<Integer, Workflow> workflows = workflowTempletes.getWorkflows();
		return workflows;
	}

	public boolean isConfigured() {
		return configured;
	}

	public boolean isHibernateConfigured() {
		return hibernateConfigured;
	}

	/**
	 * Plain public holder for a role id and name, with defaults of 0 and an empty string.
	 */
	public static class RoleEntry {
		public Integer roleid = 0;
		public String name = "";
	}

	/**
	 * Plain public holder for a user id, name and role id, with the same kind of defaults.
	 */
	public static class UserEntry {

		public Integer userid = 0;

		public String name = "";

		public Integer roleid = 0;
	}

}
