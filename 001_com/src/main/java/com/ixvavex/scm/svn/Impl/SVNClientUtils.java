package com.ixvavex.scm.svn.Impl;

/**
 * The start-up name of the document store's Subversion helper: settings file and loading are
 * those of com.ixvavex.testcenter.util.SVNClientUtils.
 */
public class SVNClientUtils extends com.ixvavex.testcenter.util.SVNClientUtils {
}
