package com.ixvavex.scm.svn;

/** Subversion client settings: the path of scm_config.properties, set at start by ConfigLoad. */
public class SVNClientImpl {

	public static String DEFAULT_CFG_DIR = null;
}
