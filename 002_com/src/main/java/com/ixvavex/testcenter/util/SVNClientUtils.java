package com.ixvavex.testcenter.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.io.dav.DAVRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.svn.SVNRepositoryFactoryImpl;
import org.tmatesoft.svn.core.io.ISVNEditor;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.io.diff.SVNDeltaGenerator;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

/**
 * The document store in Subversion (svnkit). Settings come from scm_config.properties
 * (DEFAULT_CFG_DIR, read by loadSVNProperty at start): svn.url (repository root, http(s)://,
 * svn:// or file://), svn.username, svn.password, pc_doc_path (folder of the project documents).
 * Paths are relative to the repository root.
 */
public class SVNClientUtils {

	private static Log log = LogFactory.getLog(SVNClientUtils.class);

	public static String DEFAULT_CFG_DIR = null;

	private static String url;
	private static String username;
	private static String password;
	private static String pc_doc_path;

	public static void loadSVNProperty() {
		Properties props = new Properties();
		try {
			InputStream in = new FileInputStream(DEFAULT_CFG_DIR);
			try {
				props.load(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			log.error("SVN settings not read from " + DEFAULT_CFG_DIR + ": " + e.getMessage());
		}
		url = props.getProperty("svn.url");
		username = props.getProperty("svn.username");
		password = props.getProperty("svn.password");
		pc_doc_path = props.getProperty("pc_doc_path");
		DAVRepositoryFactory.setup();
		SVNRepositoryFactoryImpl.setup();
		FSRepositoryFactory.setup();
	}

	public static String getPc_doc_path() {
		return pc_doc_path;
	}

	/** A client manager (working-copy operations) with the configured account. */
	public static SVNClientManager getSVNClientManager() {
		return SVNClientManager.newInstance(SVNWCUtil.createDefaultOptions(true),
				SVNWCUtil.createDefaultAuthenticationManager(username, password == null ? null : password.toCharArray()));
	}

	/** A session on the configured repository, or null when it cannot be opened. */
	public static SVNRepository createSVNRepository() {
		try {
			SVNRepository repository = SVNRepositoryFactory.create(SVNURL.parseURIEncoded(url));
			repository.setAuthenticationManager(SVNWCUtil.createDefaultAuthenticationManager(username, password == null ? null : password.toCharArray()));
			return repository;
		} catch (SVNException e) {
			log.error(e.getMessage());
			return null;
		}
	}

	public static void close(SVNRepository repository) {
		if (repository != null) {
			repository.closeSession();
		}
	}

	public static boolean isURLExist(SVNRepository repository, String path) throws SVNException {
		return repository.checkPath(path, -1) != SVNNodeKind.NONE;
	}

	public static boolean addDir(String logMessage, String path) {
		SVNRepository repository = createSVNRepository();
		if (repository == null) {
			return false;
		}
		try {
			return addDir(repository, logMessage, path);
		} finally {
			close(repository);
		}
	}

	/** Adds the folder path; its parent must exist. */
	public static boolean addDir(SVNRepository repository, String logMessage, String path) {
		ISVNEditor editor = null;
		try {
			String[] parts = split(path);
			editor = repository.getCommitEditor(logMessage, null);
			openParents(editor, parts);
			editor.addDir(path(parts, parts.length), null, -1);
			editor.closeDir();
			closeParents(editor, parts);
			editor.closeEdit();
			return true;
		} catch (SVNException e) {
			abort(editor, e);
			return false;
		}
	}

	/** Adds the local file localPath as svnPath; a null repository opens (and closes) one. */
	public static boolean addFile(SVNRepository repository, String logMessage, String svnPath, String localPath) {
		boolean own = repository == null;
		if (own) {
			repository = createSVNRepository();
		}
		ISVNEditor editor = null;
		InputStream in = null;
		try {
			String[] parts = split(svnPath);
			String path = path(parts, parts.length);
			in = new FileInputStream(localPath);
			editor = repository.getCommitEditor(logMessage, null);
			openParents(editor, parts);
			editor.addFile(path, null, -1);
			editor.applyTextDelta(path, null);
			String checksum = new SVNDeltaGenerator().sendDelta(path, in, editor, true);
			editor.closeFile(path, checksum);
			closeParents(editor, parts);
			editor.closeEdit();
			return true;
		} catch (Exception e) {
			abort(editor, e);
			return false;
		} finally {
			closeQuietly(in);
			if (own) {
				close(repository);
			}
		}
	}

	public static boolean modifyFile(SVNRepository repository, String logMessage, String path,
			InputStream oldData, InputStream newData) {
		try {
			commitFile(repository, logMessage, path, oldData, newData);
			return true;
		} catch (SVNException e) {
			log.error(e.getMessage());
			return false;
		}
	}

	/** Commits newData as the new text of path; returns the new revision. */
	public static long modifyFile(String logMessage, String path, InputStream oldData, InputStream newData)
			throws SVNException {
		SVNRepository repository = createSVNRepository();
		try {
			return commitFile(repository, logMessage, path, oldData, newData).getNewRevision();
		} finally {
			close(repository);
		}
	}

	/**
	 * The new text is sent whole (a delta against no base), so it does not depend on oldData
	 * matching the stored text.
	 */
	private static SVNCommitInfo commitFile(SVNRepository repository, String logMessage, String svnPath,
			InputStream oldData, InputStream newData) throws SVNException {
		ISVNEditor editor = null;
		try {
			String[] parts = split(svnPath);
			String path = path(parts, parts.length);
			editor = repository.getCommitEditor(logMessage, null);
			openParents(editor, parts);
			editor.openFile(path, -1);
			editor.applyTextDelta(path, null);
			String checksum = new SVNDeltaGenerator().sendDelta(path, newData, editor, true);
			editor.closeFile(path, checksum);
			closeParents(editor, parts);
			return editor.closeEdit();
		} catch (SVNException e) {
			abort(editor, e);
			throw e;
		} finally {
			closeQuietly(oldData);
			closeQuietly(newData);
		}
	}

	public static boolean deleteDirOrFile(String svnPath) {
		SVNRepository repository = createSVNRepository();
		if (repository == null) {
			return false;
		}
		ISVNEditor editor = null;
		try {
			String[] parts = split(svnPath);
			editor = repository.getCommitEditor("delete " + svnPath, null);
			openParents(editor, parts);
			editor.deleteEntry(path(parts, parts.length), -1);
			closeParents(editor, parts);
			editor.closeEdit();
			return true;
		} catch (SVNException e) {
			abort(editor, e);
			return false;
		} finally {
			close(repository);
		}
	}

	/** Writes the text of path at revision (-1: the newest) to out. */
	public static void getFile(String path, OutputStream out, long revision) throws SVNException {
		SVNRepository repository = createSVNRepository();
		try {
			repository.getFile(path, revision, null, out);
		} finally {
			close(repository);
		}
	}

	private static String[] split(String path) {
		String p = path.replace('\\', '/');
		while (p.startsWith("/")) {
			p = p.substring(1);
		}
		while (p.endsWith("/")) {
			p = p.substring(0, p.length() - 1);
		}
		return p.split("/+");
	}

	private static String path(String[] parts, int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append('/');
			}
			sb.append(parts[i]);
		}
		return sb.toString();
	}

	private static void openParents(ISVNEditor editor, String[] parts) throws SVNException {
		editor.openRoot(-1);
		for (int i = 1; i < parts.length; i++) {
			editor.openDir(path(parts, i), -1);
		}
	}

	private static void closeParents(ISVNEditor editor, String[] parts) throws SVNException {
		for (int i = 1; i < parts.length; i++) {
			editor.closeDir();
		}
		editor.closeDir();
	}

	private static void abort(ISVNEditor editor, Exception e) {
		log.error(e.getMessage());
		if (editor != null) {
			try {
				editor.abortEdit();
			} catch (SVNException ignore) {
			}
		}
	}

	private static void closeQuietly(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (Exception ignore) {
			}
		}
	}
}
