/*
 * Models one node of a test tree (a case, a set or a component, told apart by the int type code)
 * and keeps its run data: an ordered map of data items, performance values, workline results keyed
 * by execution endpoint, and lists of workline cases and dependencies. Nodes link upward only,
 * through acParent. fullName is built from the parent's fullName, and state changes are reported
 * to the parent. Execute IP, port and device are pushed up the chain, and exchange and
 * input/output values are stored in the root's maps. clone builds a fresh TestSet or
 * ComponentTreeNode and copies the descriptive fields across through setters.
 */
package com.ralrivo.tc.testcase;

import com.ixvavex.agent.vo.WorkLineVo;
import com.lormeria.component.ComponentTreeNode;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.event.EventListenerList;

/**
 * test case base,test suite and component are element in a tree,test case is
 * leaf.
 * 
 */
public abstract class AbstractCase {

	/**
	 * Read and written through getWLType and setWLType; stays -1 until one of those is called.
	 */
	protected int runnerId = -1;// 所属工作线
	// Field test set, test case and compoment
	private TestSet acParent = null;
	private String name = "";
	private String fullName = "";
	private String clazz = "";
	private int type = 0;
	private String dataName = "";
	private String role = "";// 角色
	private String user = "";// 测试人员
	private int wlAction = 0;// 工作线结束的条件
	private String setName = null;
	private Integer projectId = null;
	private String proName;
	private List<String> wlCases = new ArrayList<String>();
	private List<AbstractCase> depends = new ArrayList<AbstractCase>();
	/**
	 * Used as an index into stateNames, 0 to 5; setState prints stateNames[state], so a value
	 * outside that range throws ArrayIndexOutOfBoundsException there.
	 */
	private int state = 0;// 运行状态,2:成功,3:失败
	private int logState = 0;// 日志状态
	private java.sql.Date startRun = null;// 开始运行日期
	private java.sql.Date endRun = null;// 结束运行日期
	private String tester = null;// 测试人
	private String runEnv = null;// 测试环境
	private String description = null;// 描述
	private String version;
	private String scriptName = null;// 脚本名（路径）
	private String uploadScriptName = null;// 日志压缩包名
	private int fk_scene_id = 0;// 场景ID
	private int fk_req_id = 0; // 需求ID
	private String reqName = null;// 需求名称
	private int fk_com_id = 0;// 组件ID

	/**
	 * Insertion-ordered, so getDataItemNames returns keys in the order they were first added.
	 */
	protected Map<String, Object> data = new LinkedHashMap<String, Object>();

	// 用例或数据集的日志性能数据
	protected Map<String, Object> performance = new LinkedHashMap<String, Object>();

	public static final int WLACTION_ALWAYS_RELEASE = 0;
	public static final int WLACTION_ALWAYS_KEEP = 1;
	public static final int WLACTION_SUCCESS_RELEASE = 2;
	public static final int WLACTION_SUCCESS_KEEP = 3;
	public static final int WLACTION_FAILED_RELEASE = 4;
	public static final int WLACTION_FAILED_KEEP = 5;

	private String tableName = "";// 类型对应的表名

	private int autoType;// 自动用例类型
	
	
	private Map<String,WorkLineVo> worklineResult=new HashMap<String,WorkLineVo>();//保存用例运行的工作线返回信息:key:"执行IP"_"agent端口"_"设备id",value:最终执行结果
	
	public Map<String,WorkLineVo> getWorklineResult()
	{
		return this.worklineResult;
	}
	
	/**
	 * 保存执行结果，同一key的旧结果会被覆盖
	 * @param wl
	 */
	public void setWorklineResult(WorkLineVo wl)
	{
		// The key joins IP, port and device id with underscores, e.g. "h", "p" and "d" give
		// "h_p_d". All three must be non-null, since getExecIp() is dereferenced and String.concat
		// throws on a null argument.
		String key=wl.getExecIp().concat("_").concat(wl.getExecPort()).concat("_").concat(wl.getDeviceId());
		
		this.worklineResult.put(key, wl);
	}

	/**
	 * Labels indexed by state code: 0 ready, 1 running, 2 success, 3 failed, 4 check failed, 5
	 * queued.
	 */
	public static final String[] stateNames = { "准备", "运行", "成功", "失败", "校验失败",
			"队列" };

	/**
	 * Looked up by getRefleshStateValue(int); valid indexes are 0 to 3.
	 */
	public static final String[] refleshStates = { "初始状态", "被依赖对象修改", "被依赖对象已删除",
			"数据栏位发生改变" };

	public boolean allowError = true;

	private Map<String, String> exchangeMap;// 导入导出变量

	private Map<String, String> inputOutMap;// 用户输入和用户输出定义

	private Vector<String> returnData;// 接口返回数据

	private Vector<String> waitForValue;// 接口等待返回数据

	private String refleshStateValue = "";
	
	private int is_Invalidation = 0;//用例是否无效

	/**
	 * True once setWaitForValue has been called at least once, because the vector is only created
	 * there.
	 */
	public boolean isWaitForValueExist() {
		if (this.waitForValue == null) {
			return false;
		}
		return true;
	}

	public Vector<String> getWaitForValue() {
		return waitForValue;
	}

	/**
	 * Creates the vector on first use, then appends; duplicates are kept.
	 */
	public void setWaitForValue(String value) {
		if (waitForValue == null) {
			waitForValue = new Vector<String>();
		}
		this.waitForValue.add(value);
	}

	public boolean isReturnDataExist(String value) {
		if (returnData == null) {
			return true;
		} else if (returnData.contains(value)) {
			return false;
		}
		return true;
	}

	public AbstractCase() {
	}

	/**
	 * fullName starts equal to name because acParent is still null at this point; setACParent
	 * recomputes it later.
	 */
	public AbstractCase(AbstractCase parent, String name, String clazz,
			final int type, final String role, String data) {
		this.name = name;
		this.clazz = clazz;
		this.type = type;
		this.role = role;
		this.dataName = data;
		setFullName(this.name);
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getOldName() {
		return oldName;
	}

	public void setOldName(String oldName) {
		this.oldName = oldName;
	}

	public String getName() {
		return name;
	}

	/**
	 * setFullName takes the new name as its argument, so calling it before the field is assigned
	 * still yields the new full name.
	 */
	public void setName(String name) {
		setFullName(name);
		this.name = name;
	}

	public String getClazz() {
		return clazz;
	}

	public int getAutoType() {
		return autoType;
	}

	public void setAutoType(int auto) {
		this.autoType = auto;
	}

	public Map getExchangeMap() {
		return this.exchangeMap;
	}

	/**
	 * Writes to this node's own map, created on first use; setExchangeData writes to the root's
	 * map instead.
	 */
	public void setExchangeMap(String key, String value) {
		if (exchangeMap == null) {
			exchangeMap = new HashMap<String, String>();
		}
		exchangeMap.put(key, value);
	}

	public Vector<String> getReturnData() {
		return this.returnData;
	}

	public void setReturnData(String value) {
		if (returnData == null) {
			returnData = new Vector<String>();
		}
		this.returnData.add(value);
	}

	public void setClazz(String type) {
		this.clazz = type;
	}

	public String getDataName() {
		return this.dataName;
	}

	public void setDataName(String data) {
		this.dataName = data;
	}

	public int getState() {
		return state;
	}

	public String getStateName() {
		// Codes outside 0 to 5 fall through to default and keep the stateNames[0] label.
		String stateName = stateNames[0];
		switch (this.getState()) {
		case 0:
			stateName = stateNames[0];
			break;
		case 1:
			stateName = stateNames[1];
			break;
		case 2:
			stateName = stateNames[2];
			break;
		case 3:
			stateName = stateNames[3];
			break;
		case 4:
			stateName = stateNames[4];
			break;
		case 5:
			stateName = stateNames[5];
			break;
		default:
			break;
		}
		return stateName;
	}

	/**
	 * The parent's caseStateChanged runs only when the value actually changes, but the console
	 * line is printed on every call. Type 1 prints as Set, 3 as Role and 0 as Case, while type 2
	 * prints nothing.
	 */
	public synchronized void setState(int state) {
		if (this.state != state) {
			this.state = state;
			if (acParent != null) {
				acParent.caseStateChanged(this);
			}
		}
		if (this.getType() == 1) {
			System.out.println("Set " + this.name + " state: "
					+ stateNames[state]);
		} else if (this.getType() == 3) {
			System.out.println("Role " + this.name + " state: "
					+ stateNames[state]);
		} else if (this.getType() == 0) {
			System.out.println("Case " + (this.name) + " state: "
					+ stateNames[state]);
		}
	}

	/**
	 * two cases are equal when name and class are equal
	 */
	public boolean equals(Object ac) {
		// Equality uses name and clazz only, so nodes with the same name and class compare equal
		// even under different parents or with different types.
		if (ac == null) {
			return false;
		}
		if (ac instanceof AbstractCase) {
			AbstractCase ac1 = (AbstractCase) ac;
			if (this.name.equals(ac1.getName())
					&& this.clazz.equals(ac1.getClazz())) {
				return true;
			}
			return false;
		}
		return false;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		// null is stored as "", which keeps getRole non-null after this setter.
		if (role == null) {
			this.role = "";
		} else {
			this.role = role;
		}
	}

	public TestSet getACParent() {
		return acParent;
	}

	/**
	 * Recomputes only this node's fullName against the new parent; fullName values of nodes below
	 * it are not refreshed here.
	 */
	public void setACParent(TestSet acParent) {
		this.acParent = acParent;
		this.setFullName(this.name);
	}

	public int getType() {
		return type;
	}

	public void setType(final int type) {
		this.type = type;
	}

	public String getTypeName() {
		return typeNames[this.type];
	}

	public void setTypeName(String name) {
		// The matching index becomes the code, e.g. the third label gives 2; a name not in
		// typeNames leaves type unchanged.
		for (int i = 0; i < typeNames.length; i++) {
			if (typeNames[i].equals(name)) {
				this.type = i;
				break;
			}
		}
	}

	public int getWlAction() {
		return wlAction;
	}

	public String getWlActionName() {
		return wlActionNames[wlAction];
	}

	public void setWlAction(int wlAction) {
		this.wlAction = wlAction;
	}

	public void setWlActionName(String actionName) {
		// An action name not in wlActionNames leaves wlAction unchanged.
		for (int i = 0; i < wlActionNames.length; i++) {
			if (wlActionNames[i].equals(actionName)) {
				this.wlAction = i;
				break;
			}
		}
	}

	public List<String> getWlCases() {
		return wlCases;
	}

	public String getWlCasesString() {
		// Joins with commas, but a blank leading element is replaced by the next one: ["a","b"]
		// gives "a,b" and [" ","b"] gives "b".
		Iterator<String> wlcs = this.wlCases.iterator();
		String text = "";
		while (wlcs.hasNext()) {
			if (text.trim().equals("")) {
				text = wlcs.next();
			} else {
				text += "," + wlcs.next();
			}
		}
		return text;
	}

	public void setWlCases(List<String> cases) {
		this.wlCases = cases;
	}

	/**
	 * A null or blank input adds nothing. Otherwise the pieces are appended as split, without
	 * trimming, so "a, b" adds "a" and " b", and "a,,b" adds an empty string between them.
	 */
	public void addWlCases(String cases) {
		String[] wlcs = null;
		if (cases != null && !(cases.trim().equals(""))) {
			wlcs = cases.split(",");
		} else {
			return;
		}
		for (int i = 0; wlcs != null && i < wlcs.length; i++) {
			this.wlCases.add(wlcs[i]);
		}
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public java.sql.Date getStartRun() {
		return startRun;
	}

	public void setStartRun(java.sql.Date startRun) {
		this.startRun = startRun;
	}

	public java.sql.Date getEndRun() {
		return endRun;
	}

	public void setEndRun(java.sql.Date endRun) {
		this.endRun = endRun;
	}

	public String getTester() {
		return tester;
	}

	public void setTester(String tester) {
		this.tester = tester;
	}

	public String getRunEnv() {
		return runEnv;
	}

	public void setRunEnv(String runEnv) {
		this.runEnv = runEnv;
	}

	public String toString() {
		return this.name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<AbstractCase> getDepends() {
		return this.depends;
	}

	public void setDepends(List<AbstractCase> depends) {
		this.depends = depends;
	}

	public String getVersion() {
		return this.version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Copies the entries into this node's own map; the value objects themselves are shared.
	 */
	public void addAllDataItems(Map<String, Object> data) {
		this.data.putAll(data);
	}

	public void removeAllDataItems() {
		this.data.clear();
	}

	public void removeDataItem(String key) {
		this.data.remove(key);
	}

	public Map<String, Object> getAllDataItems() {
		return this.data;
	}

	public String getDataItem(String itemName) {
		// A value stored as a non-String object makes this cast throw ClassCastException.
		return (String) this.data.get(itemName);
	}

	public String getPerformance(String itemName) {
		// Same cast as getDataItem: non-String performance values throw ClassCastException.
		return (String) this.performance.get(itemName);
	}

	public void setDataItem(String itemName, Object value) {
		this.data.put(itemName, value);
	}

	public void setDataItem(String itemName, String value) {
		this.data.put(itemName, value);
	}

	/**
	 * Clears before copying, so passing the map returned by getAllDataItems leaves the data empty.
	 */
	public void setDataItem(Map _dataItem) {
		if (this.data != null) {
			this.data.clear();
		}

		this.data.putAll(_dataItem);
	}

	public void setPerformance(String itemName, Object value) {
		this.performance.put(itemName, value);
	}

	public void setPerformance(String itemName, String value) {
		this.performance.put(itemName, value);
	}

	public void setPerformance(Map _dataItem) {
		if (this.performance != null) {
			this.performance.clear();
		}

		this.performance.putAll(_dataItem);
	}

	/**
	 * A null array clears all items. Otherwise each row's [0] is the key and [1] the value, merged
	 * over existing items without clearing, so every row needs at least two elements.
	 */
	public void setData(String[][] data) {
		if (data != null) {
			for (int i = 0; i < data.length; i++) {
				this.data.put(data[i][0], data[i][1]);
			}
		} else {
			this.data.clear();
		}
	}

	public String[] getDataItemNames() {
		Set<String> dks = data.keySet();
		return dks.toArray(new String[dks.size()]);
	}

	public String getScriptName() {
		return scriptName;
	}

	public void setScriptName(String scriptName) {
		this.scriptName = scriptName;
	}

	/**
	 * Creates a ComponentTreeNode for type 2 and a TestSet for any other type. The depends and
	 * wlCases lists become the same objects as this node's, so a change through one shows in the
	 * other, while data items are copied into the clone's own map. State, performance, exchange
	 * maps and workline results are not carried over. setName runs before setACParent, so fullName
	 * ends up with the parent's prefix.
	 */
	public Object clone() throws CloneNotSupportedException {
		AbstractCase ac = null;
		switch (this.type) {
		case 2:
			ac = new ComponentTreeNode();
			break;
		default:
			ac = new TestSet();
			break;
		}
		ac.setName(this.getName());
		ac.setACParent(this.getACParent());
		ac.setClazz(this.getClazz());
		ac.setDataName(this.getDataName());
		ac.setVersion(this.getVersion());
		ac.setDepends(this.getDepends());
		ac.setWlAction(this.getWlAction());
		ac.setWlCases(this.getWlCases());
		ac.setDescription(this.getDescription());
		ac.setRole(this.getRole());
		ac.addAllDataItems(this.getAllDataItems());
		ac.setType(this.getType());
		ac.setWLType(this.getWLType());

		return ac;
	}

	/**
	 * The WL type and runnerId are the same field.
	 */
	public int getWLType() {
		return this.runnerId;
	}

	public void setWLType(int type) {
		this.runnerId = type;
	}

	public void logResult(String[] logmsg, String[] errmsg, String[] imgnames,
			byte[][] imgs) {
	}

	final public static String[] typeNames = { "测试用例", "测试集", "测试组件" };

	public final static String[] wlActionNames = { "释放", "保持" };

	private String oldName;// 用例设计表中原名称

	private String dataField;// 数据表字段栏位

	private String executeIp;// 执行Ip地址
	private String executePort;// 执行Port
	private String executeDeviceId;// 执行设备ID

	private String atf_show_extend_info;

	/**
	 * Appends the part of name after its last ';' to the parent's fullName, joined by a comma;
	 * with no ';', lastIndexOf gives -1 and the whole name is used. For example, parent "Root" and
	 * name "x;Login" give "Root,Login". Without a parent the name is kept whole, ';' included.
	 */
	private void setFullName(String name) {
		if (acParent != null) {
			this.fullName = this.acParent.getFullName()
					+ ","
					+ name.substring(name.lastIndexOf(";") + 1);
		} else {
			this.fullName = name;
		}
	}

	public String getFullName() {
		return fullName;
	}

	public String getSetName() {
		return setName;
	}

	public void setSetName(String setName) {
		this.setName = setName;
	}

	/**
	 * 获取日志状态
	 * 
	 * @return the logState
	 */
	public int getLogState() {
		return logState;
	}

	/**
	 * 设置日志状态
	 * 
	 * @param logState
	 *            the logState to set
	 */
	public void setLogState(int logState) {
		this.logState = logState;
	}

	/**
	 * 获取日志压缩包包名
	 * 
	 * @return the uploadScriptName
	 */
	public String getUploadScriptName() {
		return uploadScriptName;
	}

	/**
	 * 设置日志压缩包名
	 * 
	 * @param uploadScriptName
	 *            the uploadScriptName to set
	 */
	public void setUploadScriptName(String uploadScriptName) {
		this.uploadScriptName = uploadScriptName;
	}

	/**
	 * 获取项目ID
	 * 
	 * @return the projectId
	 */
	public Integer getProjectId() {
		return projectId;
	}

	/**
	 * 设置项目ID
	 * 
	 * @param projectId
	 *            the projectId to set
	 */
	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}

	public String getProName() {
		return proName;
	}

	public void setProName(String proName) {
		this.proName = proName;
	}

	/**
	 * Walks acParent up to the node that has no parent and stores the pair in that root's
	 * exchangeMap, created on first use. For a case under S1 under S0, the pair lands in S0.
	 * Called on a node without a parent, it does nothing.
	 */
	public void setExchangeData(String key, String value) {
		AbstractCase as = this.getACParent();
		if (null != as) {
			for (; as != null && as.getACParent() != null; as = as
					.getACParent()) {
			}
			if (as.exchangeMap == null) {
				as.exchangeMap = new HashMap<String, String>();
			}
			as.exchangeMap.put(key, value);
		}
	}

	/**
	 * Finds the root the same way as setExchangeData. Returns null when this node has no parent or
	 * the root's map was never created.
	 */
	public Map<String, String> getExchangeData() {
		AbstractCase as = this.getACParent();
		if (null != as) {
			for (; as != null && as.getACParent() != null; as = as
					.getACParent()) {
			}
			return as.exchangeMap;
		} else {
			return null;
		}
	}

	/**
	 * Same root walk as setExchangeData, storing into the root's inputOutMap instead.
	 */
	public void setInputOutMap(String key, String value) {
		AbstractCase as = this.getACParent();
		if (null != as) {
			for (; as != null && as.getACParent() != null; as = as
					.getACParent()) {
			}
			if (as.inputOutMap == null) {
				as.inputOutMap = new HashMap<String, String>();
			}
			as.inputOutMap.put(key, value);
		}
	}

	/**
	 * Returns null when this node has no parent or the root never received an input/output entry.
	 */
	public Map<String, String> getInputOutMap() {
		AbstractCase as = this.getACParent();
		if (null != as) {
			for (; as != null && as.getACParent() != null; as = as
					.getACParent()) {
			}
			return as.inputOutMap;
		} else {
			return null;
		}
	}

	/**
	 * index must be 0 to 3; this is separate from the refleshStateValue string field.
	 */
	public String getRefleshStateValue(int index) {
		return refleshStates[index];
	}

	public String getRefleshStateValue() {
		return refleshStateValue;
	}

	public void setRefleshStateValue(String refleshStateValue) {
		this.refleshStateValue = refleshStateValue;
	}

	public int getFk_scene_id() {
		return fk_scene_id;
	}

	public void setFk_scene_id(int fk_scene_id) {
		this.fk_scene_id = fk_scene_id;
	}

	public int getFk_com_id() {
		return fk_com_id;
	}

	public void setFk_com_id(int fk_com_id) {
		this.fk_com_id = fk_com_id;
	}

	/**
	 * @return the is_Invalidation
	 */
	public int getIs_Invalidation() {
		return is_Invalidation;
	}

	/**
	 * @param is_Invalidation
	 *            the is_Invalidation to set
	 */
	public void setIs_Invalidation(int is_Invalidation) {
		this.is_Invalidation = is_Invalidation;
	}


	private String case_RBT="0";//用例的逻辑动作

	public String getCase_RBT() {
			return case_RBT;
		}

	public void setCase_RBT(String case_rbt) {
			case_RBT = case_rbt;
		}

	// 参数错误时是否允许继续执行
	public boolean isAllowError() {
		return allowError;
	}

	public void setAllowError(boolean allowError) {
		this.allowError = allowError;
	}

	public String getDataField() {
		return dataField;
	}

	public void setDataField(String dataField) {
		this.dataField = dataField;
	}

	/**
	 * @return the executeIp
	 */
	public String getExecuteIp() {
		return executeIp;
	}

	/**
	 * @param executeIp
	 *            the executeIp to set
	 */
	public void setExecuteIp(String executeIp) {
		// Also calls the parent's setExecuteIp, which in this class forwards again, so the value
		// is written into each ancestor up to the root.
		this.executeIp = executeIp;
		if (acParent != null) {
			acParent.setExecuteIp(executeIp);
		}
	}

	/**
	 * @return the executePort
	 */
	public String getExecutePort() {
		return executePort;
	}

	/**
	 * @param executePort
	 *            the executePort to set
	 */
	public void setExecutePort(String executePort) {
		// Forwards up the parent chain the same way as setExecuteIp.
		this.executePort = executePort;
		if (acParent != null) {
			acParent.setExecutePort(executePort);
		}
	}

	/**
	 * @return the executeDeviceId
	 */
	public String getExecuteDeviceId() {
		return executeDeviceId;
	}

	/**
	 * @param executeDeviceId the executeDeviceId to set
	 */
	public void setExecuteDeviceId(String executeDeviceId) {
		// Forwards up the parent chain the same way as setExecuteIp.
		this.executeDeviceId = executeDeviceId;
		if(acParent!=null){
			acParent.setExecuteDeviceId(executeDeviceId);
		}
	}

	public int getFk_req_id() {
		return fk_req_id;
	}

	public void setFk_req_id(int fk_req_id) {
		this.fk_req_id = fk_req_id;
	}

	public String getReqName() {
		return reqName;
	}

	public void setReqName(String reqName) {
		this.reqName = reqName;
	}

	/**
	 * @return the atf_show_extend_info
	 */
	public String getAtf_show_extend_info() {
		return atf_show_extend_info;
	}

	/**
	 * @param atf_show_extend_info the atf_show_extend_info to set
	 */
	public void setAtf_show_extend_info(String atf_show_extend_info) {
		this.atf_show_extend_info = atf_show_extend_info;
	}

	private final EventListenerList eventListeners = new EventListenerList();
}
