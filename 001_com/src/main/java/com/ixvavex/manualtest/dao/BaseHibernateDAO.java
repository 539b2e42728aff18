package com.ixvavex.manualtest.dao;

import java.io.Serializable;

public class BaseHibernateDAO implements Serializable {

	private static final long serialVersionUID = 1L;

	public BaseHibernateDAO() {
	}

}
