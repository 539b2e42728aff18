package com.allarel.bean;

import java.io.Serializable;

/**
 * The logged-in user kept in the session as "userBean" (CheckControl counts online users only when
 * it is present; CheckSessionFilter removes it at log out).
 */
public class UsrBean implements Serializable {

	private static final long serialVersionUID = 1L;
}
