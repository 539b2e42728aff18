/*
 * Converts between a component script file (.bsh) and a tree of AbsViewNode steps, and back again.
 * initKeyWord loads shared static state: the object tree with a name index and the two function
 * lists. getNodeRoot needs that state to recognise object calls, so initKeyWord has to run first
 * or every call line stays plain code. getNodeRoot parses line by line with a stack of open blocks
 * and rebuilds the user-function list returned by getUserCode, while viewToCode and saveObject
 * write view JSON back as script text and object XML.
 */
package com.ixvavex.test;

import com.autorunner.keywordview.bean.ComponentFunction;
import com.autorunner.keywordview.tree.node.AbsViewNode;
import com.autorunner.keywordview.tree.node.ObjectProperty;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 组件脚本（BeanShell）与关键字视图之间的转换。
 * 脚本文件为 scrPath + ".bsh"；对象库为 XML（objects/object/property）；
 * 可用函数取自 cfgPath 下的 keyword.xml（keywords/inner/function 与 keywords/component/function，
 * 属性 name、identifier、parameter、default，参数以逗号分隔）。
 */
public class Parse {

	/**
	 * Block patterns match a trimmed line ending in the opening brace; the greedy group keeps
	 * nested parentheses inside the condition, so if (f(a)) { gives f(a).
	 */
	private static final Pattern IF = Pattern.compile("^if\\s*\\((.*)\\)\\s*\\{$");
	/**
	 * Matches both else { and } else {; group 1 is set only in the second form, which tells
	 * getNodeRoot to close the if block first.
	 */
	private static final Pattern ELSE = Pattern.compile("^(\\}\\s*)?else\\s*\\{$");
	/**
	 * for (i = 0; i < 3; i++) { gives init i = 0, condition i < 3 and increment i++; the init and
	 * condition groups cannot contain a semicolon.
	 */
	private static final Pattern FOR = Pattern.compile("^for\\s*\\(([^;]*);([^;]*);(.*)\\)\\s*\\{$");
	private static final Pattern WHILE = Pattern.compile("^while\\s*\\((.*)\\)\\s*\\{$");
	/**
	 * One object call per line: login.click("ok"); gives object login, method click and argument
	 * text "ok"; getNodeRoot treats it as a step only if the object name is in the index.
	 */
	private static final Pattern STEP = Pattern.compile("^(\\w+)\\.(\\w+)\\((.*)\\)\\s*;$");
	/**
	 * A function header: a type of word characters and angle or square brackets, then a name and a
	 * parameter list ending in {, as in void open(String url) {; the look-ahead keeps lines
	 * starting with if, for, while or else out.
	 */
	private static final Pattern USER = Pattern.compile("^(?!if\\b|for\\b|while\\b|else\\b)[\\w<>\\[\\]]+\\s+(\\w+)\\s*\\((.*)\\)\\s*\\{$");

	/**
	 * Shared by all callers and replaced as a whole by initKeyWord; getObjNode hands out this same
	 * instance.
	 */
	private static AbsViewNode objRoot = new AbsViewNode(AbsViewNode.TYPE_OBJECT, "");
	/**
	 * Indexes loaded objects by bare name; when two objects share a name, the one read last in
	 * document order wins.
	 */
	private static Map<String, AbsViewNode> objects = new HashMap<String, AbsViewNode>();
	private static Vector<ComponentFunction> innerFunctions = new Vector<ComponentFunction>();
	private static Vector<ComponentFunction> componentFunctions = new Vector<ComponentFunction>();
	/**
	 * Rebuilt by each getNodeRoot call, so getUserCode reflects only the most recently parsed
	 * script.
	 */
	private static AbsViewNode userCode = new AbsViewNode(AbsViewNode.TYPE_USERCODE, "");

	/**
	 * 读入对象库（objPath）和关键字配置（cfgPath/keyword.xml）
	 */
	public static synchronized void initKeyWord(String objPath, String cfgPath) throws Exception {
		// State is reset before reading, so objects from an earlier call never mix in; a missing
		// file leaves its part empty, and a parse exception leaves the fields as far as reading
		// got.
		objRoot = new AbsViewNode(AbsViewNode.TYPE_OBJECT, "");
		objects = new HashMap<String, AbsViewNode>();
		File objFile = new File(objPath);
		if (objFile.isFile()) {
			readObjects(new SAXReader().read(objFile).getRootElement(), objRoot);
		}
		innerFunctions = new Vector<ComponentFunction>();
		componentFunctions = new Vector<ComponentFunction>();
		File cfgFile = new File(cfgPath, "keyword.xml");
		if (cfgFile.isFile()) {
			Element root = new SAXReader().read(cfgFile).getRootElement();
			readFunctions(root.element("inner"), innerFunctions);
			readFunctions(root.element("component"), componentFunctions);
		}
	}

	private static void readObjects(Element parent, AbsViewNode parentNode) {
		for (Iterator<?> it = parent.elementIterator("object"); it.hasNext();) {
			Element e = (Element) it.next();
			AbsViewNode node = new AbsViewNode(AbsViewNode.TYPE_OBJECT, e.attributeValue("name"));
			node.setNodeName(e.attributeValue("name"));
			// An object btn under a parent whose full name is login gets login.btn; a parent with
			// a null full name gives just btn.
			node.setFullName(parentNode.getFullName() == null ? node.getNodeName() : parentNode.getFullName() + "." + node.getNodeName());
			// A TreeSet keeps properties in ObjectProperty's own order, and of two that compare
			// equal only the first is kept.
			TreeSet<ObjectProperty> props = new TreeSet<ObjectProperty>();
			for (Iterator<?> p = e.elementIterator("property"); p.hasNext();) {
				Element pe = (Element) p.next();
				props.add(new ObjectProperty(pe.attributeValue("key"), pe.attributeValue("value"), pe.attributeValue("weight")));
			}
			node.setProperties(props);
			parentNode.add(node);
			// Registered before its nested objects are read, so the walk goes depth-first in
			// document order.
			objects.put(node.getNodeName(), node);
			readObjects(e, node);
		}
	}

	private static void readFunctions(Element group, Vector<ComponentFunction> into) {
		if (group == null)
			return;
		for (Iterator<?> it = group.elementIterator("function"); it.hasNext();) {
			Element e = (Element) it.next();
			into.add(new ComponentFunction(e.attributeValue("name"), e.attributeValue("identifier"),
					split(e.attributeValue("parameter")), split(e.attributeValue("default"))));
		}
	}

	private static String[] split(String s) {
		// Null or blank gives an empty array; otherwise "a, b ,c" gives [a, b, c], "a,,b" keeps an
		// empty middle item, and String.split drops trailing empty items.
		if (s == null || s.trim().equals(""))
			return new String[0];
		String[] arr = s.split(",");
		for (int i = 0; i < arr.length; i++)
			arr[i] = arr[i].trim();
		return arr;
	}

	/**
	 * 按顶层逗号切分调用参数（引号和括号内的逗号不切）
	 */
	private static String[] splitArgs(String s) {
		List<String> args = new ArrayList<String>();
		if (s.trim().equals(""))
			return new String[0];
		// depth counts open ( and [ outside quotes, and a comma splits only at depth 0 outside
		// quotes: "a,b", f(1, 2), x[0] gives three items.
		int depth = 0;
		boolean quoted = false;
		int start = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// A double quote right after a backslash does not toggle the quoted state, so escaped
			// quotes stay inside the string.
			if (c == '"' && (i == 0 || s.charAt(i - 1) != '\\'))
				quoted = !quoted;
			else if (!quoted && (c == '(' || c == '['))
				depth++;
			else if (!quoted && (c == ')' || c == ']'))
				depth--;
			else if (!quoted && depth == 0 && c == ',') {
				args.add(s.substring(start, i).trim());
				start = i + 1;
			}
		}
		// The text after the last top-level comma is added after the loop, so a trailing comma
		// yields a final empty item.
		args.add(s.substring(start).trim());
		return args.toArray(new String[args.size()]);
	}

	/**
	 * 读脚本 scrPath.bsh，生成步骤树；脚本中定义的函数另记为用户代码
	 */
	public static synchronized AbsViewNode getNodeRoot(String scrPath, String cfgPath) throws IOException {
		AbsViewNode root = new AbsViewNode(AbsViewNode.TYPE_CODE, "");
		// Reset before the file check, so a missing script also leaves getUserCode empty.
		userCode = new AbsViewNode(AbsViewNode.TYPE_USERCODE, "");
		File script = new File(scrPath + ".bsh");
		if (!script.isFile())
			return root;
		// The stack holds the open blocks; its top receives each new node, and the root is never
		// popped.
		Stack<AbsViewNode> stack = new Stack<AbsViewNode>();
		stack.push(root);
		for (String raw : Files.readAllLines(script.toPath(), StandardCharsets.UTF_8)) {
			// Lines are trimmed first, so indentation does not matter to any pattern.
			String line = raw.trim();
			if (line.equals(""))
				continue;
			AbsViewNode parent = stack.peek();
			Matcher m;
			AbsViewNode node;
			// Only a line starting with // is a note; the marker and the spaces after it are
			// dropped, so // open page gives open page.
			if (line.startsWith("//")) {
				node = new AbsViewNode(AbsViewNode.TYPE_NOTE, line);
				node.setNotation(line.substring(2).trim());
				parent.add(node);
			} else if ((m = ELSE.matcher(line)).matches()) {
				// For } else { the if block is closed first, so the else becomes a sibling of its
				// if, the same result as a separate } line followed by else {.
				if (m.group(1) != null && stack.size() > 1)
					stack.pop();
				node = new AbsViewNode(AbsViewNode.TYPE_ELSE, "else");
				stack.peek().add(node);
				stack.push(node);
			} else if (line.equals("}")) {
				// Closes one open block; a surplus closing brace at the top level is ignored so
				// the root stays on the stack.
				if (stack.size() > 1)
					stack.pop();
			} else if ((m = IF.matcher(line)).matches()) {
				node = new AbsViewNode(AbsViewNode.TYPE_IF, "if");
				node.setCondition(m.group(1).trim());
				parent.add(node);
				stack.push(node);
			} else if ((m = FOR.matcher(line)).matches()) {
				node = new AbsViewNode(AbsViewNode.TYPE_LOOP, "for");
				node.setLoopType("for");
				node.setInit(m.group(1).trim());
				node.setCondition(m.group(2).trim());
				node.setIncreMent(m.group(3).trim());
				parent.add(node);
				stack.push(node);
			} else if ((m = WHILE.matcher(line)).matches()) {
				node = new AbsViewNode(AbsViewNode.TYPE_LOOP, "while");
				node.setLoopType("while");
				node.setCondition(m.group(1).trim());
				parent.add(node);
				stack.push(node);
			} else if ((m = USER.matcher(line)).matches()) {
				// The header minus its brace becomes the item text, such as void open(String url),
				// and viewToCode adds the brace back; the node is pushed so its body lines become
				// its children.
				node = new AbsViewNode(AbsViewNode.TYPE_USERCODE, line.substring(0, line.length() - 1).trim());
				node.setFunctionName(m.group(1));
				node.setParameter(splitArgs(m.group(2)));
				parent.add(node);
				stack.push(node);
				// A childless copy of the header goes into userCode, which thus lists the
				// functions this script defines.
				AbsViewNode ref = new AbsViewNode(AbsViewNode.TYPE_USERCODE, node.getItemName());
				ref.setFunctionName(m.group(1));
				ref.setParameter(node.getParameter());
				userCode.add(ref);
			} else if ((m = STEP.matcher(line)).matches() && objects.containsKey(m.group(1))) {
				node = new AbsViewNode(AbsViewNode.TYPE_STEP, line);
				node.setNodeName(m.group(1));
				node.setControlName(m.group(1));
				node.setFunctionName(m.group(2));
				node.setFullName(objects.get(m.group(1)).getFullName());
				node.setValues(splitArgs(m.group(3)));
				// The first component function whose identifier equals the method name supplies
				// the parameter names; with no match, identifier and parameter stay unset while
				// the argument values are kept.
				for (ComponentFunction f : componentFunctions) {
					if (m.group(2).equals(f.getIdentifier())) {
						node.setIdentifier(f.getIdentifier());
						node.setParameter(f.getParameter());
						break;
					}
				}
				parent.add(node);
			} else {
				// Any other line is kept as plain code text and opens no block.
				parent.add(new AbsViewNode(AbsViewNode.TYPE_CODE, line));
			}
		}
		return root;
	}

	public static AbsViewNode getArFunctionNode() {
		AbsViewNode root = new AbsViewNode(AbsViewNode.TYPE_FUNCTION, "");
		// Builds a fresh tree per call, one node per inner function with its defaults as values;
		// it is empty until initKeyWord has read keyword.xml.
		for (ComponentFunction f : innerFunctions) {
			AbsViewNode node = new AbsViewNode(AbsViewNode.TYPE_FUNCTION, f.toString());
			node.setIdentifier(f.getIdentifier());
			node.setFunctionName(f.getIdentifier());
			node.setParameter(f.getParameter());
			node.setValues(f.getDefaultValue());
			root.add(node);
		}
		return root;
	}

	public static AbsViewNode getObjNode() {
		// Returns the shared tree itself, so changes made through it last until the next
		// initKeyWord.
		return objRoot;
	}

	/**
	 * 可插入的语句种类：条件、否则、for 循环、while 循环、注释、代码
	 */
	public static AbsViewNode getCodeNode() {
		// A fresh template per call with six entries in this order: if, else, for, while, note and
		// empty code.
		AbsViewNode root = new AbsViewNode(AbsViewNode.TYPE_CODE, "");
		root.add(new AbsViewNode(AbsViewNode.TYPE_IF, "if"));
		root.add(new AbsViewNode(AbsViewNode.TYPE_ELSE, "else"));
		AbsViewNode forNode = new AbsViewNode(AbsViewNode.TYPE_LOOP, "for");
		forNode.setLoopType("for");
		root.add(forNode);
		AbsViewNode whileNode = new AbsViewNode(AbsViewNode.TYPE_LOOP, "while");
		whileNode.setLoopType("while");
		root.add(whileNode);
		root.add(new AbsViewNode(AbsViewNode.TYPE_NOTE, "//"));
		root.add(new AbsViewNode(AbsViewNode.TYPE_CODE, ""));
		return root;
	}

	public static AbsViewNode getUserCode() {
		return userCode;
	}

	public static Vector<ComponentFunction> getComponentFunction() {
		return componentFunctions;
	}

	/**
	 * 由关键字视图的节点（getComAbsViewNodes 给出的形式）生成脚本
	 */
	public static String viewToCode(JSONArray data, int level) {
		StringBuffer sb = new StringBuffer();
		StringBuffer indent = new StringBuffer();
		for (int i = 0; i < level; i++)
			indent.append('\t');
		for (int i = 0; i < data.size(); i++) {
			JSONObject o = data.getJSONObject(i);
			// Missing keys read as empty: optString gives an empty string and an absent children
			// array counts as empty, so a bare block gets nothing between its braces.
			JSONArray children = o.has("children") ? o.getJSONArray("children") : new JSONArray();
			String item = o.optString("itemNodeName");
			switch (o.optInt("type")) {
			case AbsViewNode.TYPE_NOTE:
				// Writes // before the notation, which getNodeRoot strips again, so notes survive
				// a round trip.
				sb.append(indent).append("// ").append(o.optString("notation")).append('\n');
				break;
			case AbsViewNode.TYPE_IF:
				sb.append(indent).append("if (").append(o.optString("condition")).append(") {\n")
						.append(viewToCode(children, level + 1)).append(indent).append("}\n");
				break;
			// Written as its own else { line after the if's closing brace, the form getNodeRoot
			// reads back as an else sibling.
			case AbsViewNode.TYPE_ELSE:
				sb.append(indent).append("else {\n").append(viewToCode(children, level + 1)).append(indent).append("}\n");
				break;
			case AbsViewNode.TYPE_LOOP:
				if ("for".equals(o.optString("loopType")))
					sb.append(indent).append("for (").append(o.optString("init")).append("; ").append(o.optString("condition"))
							.append("; ").append(o.optString("increMent")).append(") {\n");
				else
					sb.append(indent).append("while (").append(o.optString("condition")).append(") {\n");
				sb.append(viewToCode(children, level + 1)).append(indent).append("}\n");
				break;
			case AbsViewNode.TYPE_STEP:
				JSONArray values = o.has("values") ? o.getJSONArray("values") : new JSONArray();
				// controlName login, functionName type and values "u" (with its quotes) and 2 give
				// login.type("u", 2); values are written verbatim, so string quotes must be part
				// of them.
				sb.append(indent).append(o.optString("controlName")).append('.').append(o.optString("functionName")).append('(');
				for (int v = 0; v < values.size(); v++)
					sb.append(v > 0 ? ", " : "").append(values.getString(v));
				sb.append(");\n");
				break;
			case AbsViewNode.TYPE_USERCODE:
				sb.append(indent).append(item).append(" {\n").append(viewToCode(children, level + 1)).append(indent).append("}\n");
				break;
			default:
				// TYPE_CODE and any type not listed are written as their item text alone.
				sb.append(indent).append(item).append('\n');
			}
		}
		return sb.toString();
	}

	public static void saveText(String script, String path) throws IOException {
		File f = new File(path);
		// Missing parent directories are created first; Files.write then replaces any existing
		// file with the UTF-8 bytes.
		if (f.getParentFile() != null)
			f.getParentFile().mkdirs();
		Files.write(f.toPath(), script.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * 保存对象库：每个对象的 nodeName、properties（[{属性名:[值, 是否用于识别]}]，className 即 class）和子对象
	 */
	public static void saveObject(JSONArray data, String path) throws IOException {
		Document doc = DocumentHelper.createDocument();
		// The objects/object/property layout matches what readObjects parses, so initKeyWord can
		// load a saved file again.
		writeObjects(data, doc.addElement("objects"));
		saveText(doc.asXML(), path);
	}

	private static void writeObjects(JSONArray data, Element parent) {
		for (int i = 0; i < data.size(); i++) {
			JSONObject o = data.getJSONObject(i);
			Element e = parent.addElement("object").addAttribute("name", o.optString("nodeName"));
			JSONArray props = o.has("properties") ? o.getJSONArray("properties") : new JSONArray();
			for (int p = 0; p < props.size(); p++) {
				JSONObject prop = props.getJSONObject(p);
				for (Iterator<?> it = prop.keys(); it.hasNext();) {
					String k = (String) it.next();
					JSONArray v = prop.getJSONArray(k);
					// Each key becomes one property: className is written as class, the first
					// array item is the value and the boolean second item gives weight 1 or 0;
					// {"className":["Button",true]} yields class, Button, 1.
					e.addElement("property").addAttribute("key", "className".equals(k) ? "class" : k)
							.addAttribute("value", v.getString(0)).addAttribute("weight", v.getBoolean(1) ? "1" : "0");
				}
			}
			if (o.has("children"))
				writeObjects(o.getJSONArray("children"), e);
		}
	}
}
