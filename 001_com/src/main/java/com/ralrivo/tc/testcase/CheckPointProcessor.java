/*
 * Runs check-point expressions as BeanShell scripts against a test set and reads back a Boolean
 * variable named result that the script must assign. One interpreter per instance holds the
 * arguments, the test set (bound as tcase) and any variables the scripts define, so all of these
 * persist between calls. varifyCheckPoint only confirms that an expression yields a Boolean, while
 * evalCheckPoint returns that Boolean's value.
 */
package com.ralrivo.tc.testcase;

import bsh.Interpreter;

import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 校验点处理器
 * 
 * 
 */
public class CheckPointProcessor extends java.lang.ClassLoader {

	Logger log = Logger.getLogger(CheckPointProcessor.class);
	// 表达式解析器
	private final Interpreter interpreter = new Interpreter();

	/**
	 * 校验点验证
	 * 
	 * @param tcase
	 *            与校验点关联的用例或测试集
	 * @param expression
	 *            校验点表达式
	 * @param args
	 *            校验点参数
	 * @return
	 * @throws Exception
	 */
	public boolean varifyCheckPoint(TestSet tcase, String expression,
			Map<String, String> args) throws Exception {
		// result变量为布尔型
		Iterator<Map.Entry<String, String>> it_args = args.entrySet()
				.iterator();
		try
		{
			// The interpreter is shared by all calls on this instance, so variables from earlier
			// evaluations stay defined; result is cleared before each evaluation.
			while (it_args.hasNext()) {
				Map.Entry<String, String> entry = it_args.next();
				// Each argument is bound to the string "0" instead of its real value, so the check
				// proves only that the expression runs with every name defined.
				interpreter.set(entry.getKey(), "0");
			}
			interpreter.set("tcase", tcase);
			// 使用BeanShell执行表达式
			interpreter.unset("result");
			interpreter.eval(expression);
			Object result = interpreter.get("result");
			if (result != null && result instanceof Boolean) {
				// A false result passes as well. A missing or non-Boolean result returns false,
				// and script errors are logged and also give false.
				return true; //语法命令是正确的
			}
		}
		catch (Exception ex)
		{
			log.error("校验点表达式错误!"+expression);
			log.error(ex.getMessage());
			return false;
		}
		return false;
	}

	/**
	 * 校验点验证
	 * 
	 * @param tcase
	 *            与校验点关联的用例或测试集
	 * @param expression
	 *            校验点表达式
	 * @param args
	 *            校验点参数
	 * @return
	 * @throws Exception
	 */
	public boolean evalCheckPoint(TestSet tcase, String expression,
			Map<String, String> args) throws Exception {
		// result变量为布尔型
		Iterator<Map.Entry<String, String>> it_args = args.entrySet()
				.iterator();
		while (it_args.hasNext()) {
			Map.Entry<String, String> entry = it_args.next();
			// Values are bound as trimmed strings, so " 5 " becomes "5" and scripts compare text.
			interpreter.set(entry.getKey(), entry.getValue().trim());
		}
		interpreter.set("tcase", tcase);
		// 使用BeanShell执行表达式

		interpreter.unset("result");
		interpreter.eval(expression);

		Object result = interpreter.get("result");

		// Unlike varifyCheckPoint, a missing or non-Boolean result throws here.
		if (result != null && result instanceof Boolean) {
			return Boolean.parseBoolean(result.toString());
		}

		throw new Exception("返回值result必须是布尔类型！");
	}

	/**
	 * 手工定义用的校验点方法
	 * 
	 * @param tcase
	 * @param expression
	 * @return
	 * @throws Exception
	 */
	public boolean evalCheckPoint(TestSet tcase, String expression)
			throws Exception {

		// No arguments are bound here, so the script sees only tcase and variables left by earlier
		// calls.
		interpreter.set("tcase", tcase);
		// 使用BeanShell执行表达式

		interpreter.unset("result");
		interpreter.eval(expression);

		Object result = interpreter.get("result");

		if (result != null && result instanceof Boolean) {
			return Boolean.parseBoolean(result.toString());
		}

		throw new Exception("返回值result必须是布尔类型！");
	}

	public static void main(String[] args) {

		try {

			Interpreter interpreter = new Interpreter();
			String express = "bar = 中国.equals(\"5\")";

			char[] add = express.toCharArray();
			StringBuffer sb = new StringBuffer();
			// For each ')', the character before it is dropped and a quote is inserted. In the
			// sample the dropped character is already a quote, so the text is unchanged and bar
			// becomes true.
			for (int i = 0; i < add.length; i++) {
				if (add[i] == '(') {
					sb.append(add[i]);
				} else if (add[i] == ')') {
					sb.deleteCharAt(sb.length() - 1);
					sb.append("\"").append(add[i]);
				} else {
					sb.append(add[i]);
				}
			}
			interpreter.set("中国", "5");
			interpreter.eval(sb.toString());
			Object result = interpreter.get("bar");
			if (result != null && result instanceof Boolean) {
				System.out.println(result);
			} else {
				throw new Exception("返回值result必须是布尔类型！");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
