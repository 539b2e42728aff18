/*
 * Handles socket commands on the server side. Each method takes a CommandBean, reads a Map from
 * its user object, works on files under SessionConfigListener.realPath or a caller-given project
 * path, and answers with a new CommandBean whose cmd names the operation. Uploads are written as a
 * zip, unpacked in the working directory and moved into the project; downloads copy the test-case
 * XML next to the data, zip that folder, return its bytes and delete the temporaries. checkInside
 * canonicalizes paths built from request values before files are touched, and executor assignments
 * live in NetServer's canRunAr map keyed by client IP.
 */
package net.jalriro.ixvavex.biz.impl;

import com.lormeria.cbod.servlet.SessionConfigListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.landerix.CommandBean;
import net.jalriro.ixvavex.NetServer;
import net.jalriro.ixvavex.biz.INetServerBiz;
import net.calnovan.FileUtil;
import net.calnovan.ZipUtil;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.log4j.Logger;

public class NetServerBizImpl implements INetServerBiz {

	Logger log = Logger.getLogger(NetServerBizImpl.class);

	/**
	 * Eagerly created singleton with a private constructor, so every caller shares one instance
	 * and the synchronized methods serialize on it.
	 */
	private static final NetServerBizImpl instance = new NetServerBizImpl();

	private FileUtil fileUtil = FileUtil.instance;
	private ZipUtil zipUtil = ZipUtil.instance;

	public static NetServerBizImpl getInstance() {
		return instance;
	}

	private NetServerBizImpl() {
		super();
	}

	/**
	 * 发送测试用例
	 */
	@Override
	public CommandBean doSendFile(CommandBean commandBean, Socket client) throws Exception {
		Object obj = commandBean.getUserObject();
		System.out.println("接收ar脚本文件...");
		Map<String, Object> map = null;
		Map<String, String> infoMap = null;
		byte[] buff = null;
		// The nanoTime string names both the temporary upload zip (<n>.zip) and the folder later
		// moved out of the working directory; File("") resolves to the working directory, which is
		// where the archive is unpacked.
		String zipPath = new StringBuilder(String.valueOf(System.nanoTime())).toString();
		File zipFile = new File(zipPath.concat(".zip"));
		File outFile = new File("");
		File tempFile = null;
		File renameFile = null;
		CommandBean cmd = null;

		cmd = new CommandBean();

		try {
			map = (Map<String, Object>) obj;
			infoMap = (Map<String, String>) map.get("infoMap");
			buff = (byte[]) map.get("data");

			fileUtil.writeData(buff, zipFile.getAbsolutePath());

			zipUtil.unZip(outFile.getAbsolutePath(), zipFile.getAbsolutePath());

			String path = infoMap.get("path");
			String dataName = infoMap.get("dataName");
			String scriptName = infoMap.get("scriptName");
			String tempPath = null;
			String dataDir = path.concat(File.separator).concat(dataName);
			String xmlDir = path.concat(File.separator).concat("xml");
			// These checks run before any deletion: path must lie under realPath, the data folder
			// and its xml and bsh names must stay inside their parents, and dataName must resolve
			// inside the working directory, where deleteFile(dataName) later runs. Any violation
			// jumps to the catch and the reply is false.
			checkInside(SessionConfigListener.realPath, path);
			checkInside(path, dataDir);
			checkInside(xmlDir, xmlDir.concat(File.separator).concat(dataName).concat(".xml"));
			checkInside(dataDir, dataDir.concat(File.separator).concat(scriptName).concat(".bsh"));
			checkInside("", dataName);
			// 删除 xml目录下面已存在的同名xml文件
			tempPath = path.concat(File.separator).concat("xml");
			tempPath = tempPath.concat(File.separator).concat(dataName);
			tempPath = tempPath.concat(".xml");
			// Clearing the existing xml and data folder first keeps the moved folder from merging
			// with stale files.
			fileUtil.deleteFile(tempPath);
			// 删除 data目录下面已存在的同名data文件夹
			tempPath = path.concat(File.separator).concat(dataName);
			fileUtil.deleteFile(tempPath);
			// 将data文件夹移动到对应项目
			fileUtil.moveFileTo(zipPath, tempPath);
			// 将data目录下面文件中的同名bsh重命名为指定的bshName
			tempPath = tempPath.concat(File.separator);
			// moveFileTo above also re-encodes each .bsh to GBK. The uploaded dataName.bsh and
			// dataName.xls are then renamed after scriptName, e.g. case1.bsh to login.bsh; a
			// missing file only makes renameTo return false.
			tempFile = new File(tempPath.concat(dataName).concat(".bsh"));
			renameFile = new File(tempPath.concat(scriptName).concat(".bsh"));
			tempFile.renameTo(renameFile);
			// 将data目录下面文件中的同名xls重命名为指定的xlsName
			tempPath = tempPath.concat(File.separator);
			tempFile = new File(tempPath.concat(dataName).concat(".xls"));
			renameFile = new File(tempPath.concat(scriptName).concat(".xls"));
			tempFile.renameTo(renameFile);
			tempPath = tempPath.concat(File.separator);
			// dataName.xml is moved out of the data folder into path/xml, where doGetFile and
			// doCopyAutoRunnerFile read it.
			tempFile = new File(tempPath.concat(dataName).concat(".xml"));
			// 将data目录下面文件中的同名data移动到data/xml文件夹
			tempPath = path.concat(File.separator);
			tempPath = tempPath.concat(File.separator).concat("xml");
			tempPath = tempPath.concat(File.separator);
			tempPath = tempPath.concat(dataName).concat(".xml");
			renameFile = new File(tempPath);
			tempFile.renameTo(renameFile);
			// 删除缓存文件
			fileUtil.deleteFile(dataName);
			fileUtil.deleteFile(zipPath);
			cmd.setUserObject(true);
		} catch (Exception e) {
			e.printStackTrace();
			cmd.setUserObject(false);
		}
		// The upload zip is deleted whether or not the steps succeeded; the reply carries true or
		// false as its user object.
		fileUtil.deleteFile(zipFile.getAbsolutePath());
		cmd.setCmd("doSendFile");
		return cmd;
	}

	/**
	 * 获取测试用例
	 */
	@Override
	public CommandBean doGetFile(CommandBean commandBean, Socket client) throws Exception {
		Object obj = commandBean.getUserObject();
		Map map = null;
		String xmlPath = null;
		String path = null;
		String dataName = null;
		File tempFile = null;
		CommandBean cmd = null;
		byte[] buff = null;
		String zipPath = null;
		String tempPath = null;

		map = (Map) obj;
		path = new StringBuilder().append(map.get("path")).toString();
		dataName = new StringBuilder().append(map.get("dataName")).toString();
		// These checks run before cmd exists, so a rejected path propagates as an IOException
		// instead of producing an empty reply.
		checkInside(SessionConfigListener.realPath, path);
		checkInside(path, path.concat(File.separator).concat(dataName));
		checkInside(path.concat(File.separator).concat("xml"),
				path.concat(File.separator).concat("xml").concat(File.separator).concat(dataName).concat(".xml"));

		cmd = new CommandBean();

		xmlPath = path.concat(File.separator).concat("xml");
		xmlPath = xmlPath.concat(File.separator);
		xmlPath = xmlPath.concat(dataName).concat(".xml");
		tempPath = path.concat(File.separator).concat(dataName);
		tempPath = tempPath.concat(File.separator);
		tempPath = tempPath.concat(dataName).concat(".xml");
		// The master copy in path/xml is copied into the data folder so the archive contains it;
		// the copy is deleted again after zipping.
		fileUtil.copyFileUtil(new File(xmlPath), new File(tempPath));
		xmlPath = tempPath;

		tempPath = path.concat(File.separator).concat(dataName);
		tempPath = tempPath.concat(File.separator);
		// The zip is written inside the folder being zipped, named by nanoTime.
		zipPath = new StringBuilder(String.valueOf(tempPath)).append(System.nanoTime()).append(".zip").toString();

		try {
			zipUtil.doZip(tempPath, zipPath);
		} catch (IOException e) {
			e.printStackTrace();
			fileUtil.deleteFile(xmlPath);
			cmd.setCmd("doGetFile");
			return cmd;
		}
		tempFile = new File(zipPath);

		buff = fileUtil.readFile(tempFile);

		// The request map is reused for the reply: cleared, then holding only data.
		map.clear();
		map.put("data", buff);

		cmd.setUserObject(map);

		fileUtil.deleteFile(zipPath);
		fileUtil.deleteFile(xmlPath);

		cmd.setCmd("doGetFile");
		return cmd;
	}

	/**
	 * 复制服务器文件给充当执行机的客户端
	 */
	@Override
	public synchronized CommandBean doCopyAutoRunnerFile(CommandBean commandBean, Socket client) throws Exception {
		Object obj = commandBean.getUserObject();
		Map oldMd5Map = (Map) commandBean.getMd5Map();
		System.out.println(".............copyFile");
		String prefix = null;
		String zipPath = null;
		String temp = null;
		File f = null;
		byte[] buff = null;
		CommandBean cmd = null;

		Map param = (Map) obj;
		String serverPath = new StringBuilder().append(param.get("serverPath")).toString();
		log.debug(new StringBuilder("serverPath:").append(serverPath).toString());
		// serverPath is projectId_dataName_scriptName, split at the first two underscores:
		// 7_case1_login gives 7, case1 and login, and any later underscores stay in scriptName. A
		// value with fewer than two underscores makes substring throw before the try.
		int index = serverPath.indexOf("_");
		String projectId = serverPath.substring(0, index);
		serverPath = serverPath.substring(index + 1);
		index = serverPath.indexOf("_");
		String dataName = serverPath.substring(0, index);
		String scriptName = serverPath.substring(index + 1);

		log.info(projectId + "  " + "   " + dataName + "   " + scriptName);

		prefix = File.separator.concat("file").concat(File.separator);
		prefix = prefix.concat(new StringBuilder(String.valueOf(projectId)).toString());
		prefix = prefix.concat(File.separator);
		prefix = prefix.concat("components").concat(File.separator);
		// prefix becomes realPath/file/<projectId>/components/ and ends in a separator, so later
		// concatenations append names directly.
		prefix = SessionConfigListener.realPath.concat(prefix);
		System.out.println(new StringBuilder(".....................componentsPath:").append(prefix).toString());
		checkInside(SessionConfigListener.realPath, prefix);
		checkInside(prefix.concat("xml"), prefix.concat("xml").concat(File.separator).concat(dataName).concat(".xml"));
		checkInside(prefix, prefix.concat(dataName));
		checkInside(prefix.concat(dataName),
				prefix.concat(dataName).concat(File.separator).concat(scriptName).concat(".xml"));
		try {
			temp = prefix.concat("xml").concat(File.separator);
			log.info(new StringBuilder(".......................dataName:").append(dataName).toString());
			temp = temp.concat(dataName).concat(".xml");
			log.info(new StringBuilder(".......................xmlpath:").append(temp).toString());
			f = new File(temp);

			temp = prefix.concat(dataName).concat(File.separator);
			temp = temp.concat(scriptName).concat(".xml");
			log.info(new StringBuilder("******************xmlcopypath:").append(temp).toString());
			// Copies xml/<dataName>.xml into the data folder as <scriptName>.xml so the package
			// carries it under the script name; this copy is deleted after the zip is read.
			fileUtil.copyFileUtil(f, new File(temp));

			zipPath = new StringBuilder(String.valueOf(prefix)).append(System.nanoTime()).append(".zip").toString();
			List repeatFile = new ArrayList<>();

			// 客户端已有且md5相同的文件不再打包
			if (oldMd5Map != null) {
				System.out.println(new StringBuilder("agent old file md5 map size:").append(oldMd5Map.size()).toString());
				String path = prefix.concat(dataName);
				// Keys are paths relative to the data folder, such as /a.bsh. A file whose key and
				// hash both match the client's map is turned back into an absolute path and
				// excluded from the zip. With a null client map, everything is zipped.
				Map newMd5Map = getMd5Map(new File(path), new HashMap<String, String>(), path);
				newMd5Map.forEach((key, value) -> {
					if (oldMd5Map.containsKey(key) && oldMd5Map.get(key).equals(value)) {
						String filePath = path.concat((String) key);
						repeatFile.add(filePath);
					}
				});
			}

			// An empty exclusion list uses the plain doZip overload.
			if (repeatFile.size() == 0) {
				zipUtil.doZip(prefix.concat(dataName), zipPath);
			} else {
				zipUtil.doZip(prefix.concat(dataName), zipPath, repeatFile);
			}

			buff = fileUtil.readFile(new File(zipPath));
		} catch (Exception e) {
			// Any failure leaves buff null, so the client gets a reply with no data.
			e.printStackTrace();
		}
		System.gc();
		// Cleanup runs on both outcomes; temp is the copied script-named xml once the copy step
		// has been reached.
		fileUtil.deleteFile(temp);
		fileUtil.deleteFile(zipPath);
		cmd = new CommandBean();
		cmd.setUserObject(buff);
		cmd.setCmd("doCopyAutoRunnerFile");
		System.out.println(new StringBuilder("服务器复制文件的路径：").append(f.getAbsolutePath()).toString());
		return cmd;
	}

	/**
	 * 复制服务器apk文件给充当执行机的客户端
	 */
	public synchronized CommandBean doCopyApk(CommandBean commandBean, Socket client) {
		Object obj = commandBean.getUserObject();
		String prefix = null;
		byte[] buff = null;
		CommandBean cmd = null;

		Map param = (Map) obj;
		String apkName = param.get("apkName").toString();
		String projectId = param.get("projectId").toString();

		prefix = File.separator.concat("file").concat(File.separator);
		prefix = prefix.concat(new StringBuilder(String.valueOf(projectId)).toString());
		prefix = prefix.concat(File.separator);
		prefix = prefix.concat("apk").concat(File.separator);
		prefix = SessionConfigListener.realPath.concat(prefix);
		// The file is realPath/file/<projectId>/apk/<apkName>; a path outside that folder or a
		// read failure leaves buff null in the reply.
		String apkPath = prefix.concat(apkName);
		System.out.println(new StringBuilder(".....................apkPath:").append(apkPath).toString());
		try {
			checkInside(SessionConfigListener.realPath, prefix);
			checkInside(prefix, apkPath);
			buff = fileUtil.readFile(new File(apkPath));
		} catch (Exception e) {
			e.printStackTrace();
		}
		cmd = new CommandBean();
		cmd.setUserObject(buff);
		cmd.setCmd("doCopyApk");
		return cmd;
	}

	/**
	 * 将安排的执行机信息发送给执行机客户端
	 */
	public CommandBean doStartAutoRunner(CommandBean obj, Socket client) {
		Map<String, Object> map = null;
		Object data = null;
		CommandBean cmd = null;

		// Assignments are keyed by the client's IP, so each executor host sees only its own entry;
		// with no entry the reply's user object is null.
		String ip = client.getInetAddress().getHostAddress();
		map = NetServer.getInstance().getCanRunArMap();
		data = map.get(ip);

		cmd = new CommandBean();
		cmd.setUserObject(data);

		if (data != null) {
			map.remove(ip);// 如果移除了，则一次只有一个执行机可以得到测试用例，其余的执行机未得到ar，就根本将不到自已的
		}
		return cmd;
	}

	/**
	 * 执行机执行任务失败
	 */
	public synchronized CommandBean doStartArFail(CommandBean obj, Socket client) throws Exception {
		Map<String, Object> map = null;

		String ip = client.getInetAddress().getHostAddress();
		map = NetServer.getInstance().getCanRunArMap();
		// Drops this IP's pending assignment; the empty reply only acknowledges it.
		map.remove(ip);

		return new CommandBean();
	}

	/**
	 * Both paths are canonicalized and the base gets a trailing separator, so base /srv/app
	 * accepts /srv/app/x but rejects /srv/app2/x and /srv/app itself. A rejection throws an
	 * IOException naming both paths.
	 */
	private static void checkInside(String base, String target) throws IOException {
		String basePath = new File(base).getCanonicalPath();
		String targetPath = new File(target).getCanonicalPath();
		String baseDir = basePath.endsWith(File.separator) ? basePath : basePath.concat(File.separator);
		if (!targetPath.startsWith(baseDir)) {
			throw new IOException("Path is outside of " + basePath + ": " + target);
		}
	}

	/**
	 * Recursively hashes each regular file under file into md5Map, keyed by its absolute path with
	 * root removed; root /c/case1 and file /c/case1/sub/a.bsh give /sub/a.bsh. Directories add no
	 * entries, and the same map is returned.
	 */
	public Map<String, String> getMd5Map(File file, Map<String, String> md5Map, String root) throws IOException {
		File[] files = file.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				getMd5Map(files[i], md5Map, root);
			} else {
				String md5;
				try (FileInputStream in = new FileInputStream(files[i])) {
					md5 = DigestUtils.md5Hex(in);
				}
				String key = files[i].getAbsolutePath().replace(root, "");
				md5Map.put(key, md5);
			}
		}

		return md5Map;
	}

	public static void main(String[] args) throws IOException {
		// Manual run of the exclusion overload of doZip on a fixed directory, with a fixed output
		// zip and one excluded file.
		ZipUtil zipUtil = ZipUtil.instance;
		String zipPath = "D://22.zip";
		List<String> repeatFile = new ArrayList<>();
		repeatFile.add("D:\\ATF-svn\\out\\artifacts\\TestLab\\file\\7\\components\\1572340124035\\aaa.bsh");
		zipUtil.doZip("D:\\ATF-svn\\out\\artifacts\\TestLab\\file\\7\\components\\1572340124035\\", zipPath, repeatFile);
	}
}
