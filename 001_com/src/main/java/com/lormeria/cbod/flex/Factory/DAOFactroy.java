/*
 * Keeps one lazily built instance each of the case-scene, set-extension and data-port DAOs, plus
 * the customize-fields DAO and its service, behind a synchronized singleton. Callers reach each
 * object through getInstance and then the matching getter. After the first build, every getter
 * returns its stored object.
 */
package com.lormeria.cbod.flex.Factory;

import com.ixvavex.testcenter.dao.impl.CaseSceneExtDAO;
import com.ixvavex.testcenter.dao.impl.DataPortExtDao;
import com.ixvavex.testcenter.dao.impl.SetExtDAO;
import com.ixvavex.testcenter.dao.inter.ICaseSceneDAO;
import com.ixvavex.testcenter.dao.inter.IDataPortExtDao;
import com.ixvavex.testcenter.dao.inter.ISetExtDAO;
import com.lormeria.cbod.flex.dao.inter.ICustomizeFieldsDao;
import com.lormeria.cbod.flex.dao.mysql.impl.CustomizeFieldsDaoImpl;
import com.lormeria.cbod.init.impl.DBconfig;
import com.lormeria.cbod.flex.service.impl.CustomizeFieldsServiceImpl;
import com.lormeria.cbod.flex.service.inter.ICustomizeFieldsService;

/**
 * These getters, except getFieldsDao, ignore DBconfig.db_name and always build the same implementation. The factory
 * hands out a service as well as DAOs.
 */
public class DAOFactroy {

	private static DAOFactroy instance;

	private ICaseSceneDAO icaseSceneDAO = null;

	private ISetExtDAO isetExtDAO = null;

	private IDataPortExtDao iDpExtDao = null;

	private ICustomizeFieldsDao fieldsDao = null;

	private ICustomizeFieldsService fieldsService = null;

	/**
	 * @Description: 获取 DAO 工厂类的唯一实例
	 */
	public static synchronized DAOFactroy getInstance() {
		// Because the method is synchronized, concurrent first calls still produce a single
		// factory; the member getters below have no such lock.
		if (instance == null) {
			instance = new DAOFactroy();
		}
		return instance;
	}

	public ISetExtDAO getSetExtDAO() {
		if (this.isetExtDAO == null) {
			this.isetExtDAO = new SetExtDAO();
		}
		return this.isetExtDAO;
	}

	public ICaseSceneDAO getCaseSceneExtDAO() {
		if (this.icaseSceneDAO == null) {
			this.icaseSceneDAO = new CaseSceneExtDAO();
		}
		return this.icaseSceneDAO;
	}

	public IDataPortExtDao getDataPortExtDao() {
		if (this.iDpExtDao == null) {
			this.iDpExtDao = new DataPortExtDao();
		}
		return this.iDpExtDao;
	}

	public ICustomizeFieldsDao getFieldsDao() {
		if (this.fieldsDao == null) {
			// This getter has no try/catch, so a null db_name throws NullPointerException to the
			// caller. A value other than "mysql" or "db2" leaves fieldsDao null, and null is
			// returned on every call.
			if (DBconfig.db_name.equals("mysql")) {
				this.fieldsDao = new CustomizeFieldsDaoImpl();
			} else if (DBconfig.db_name.equals("db2")) {
				this.fieldsDao = new com.lormeria.cbod.flex.dao.db2.impl.CustomizeFieldsDaoImpl();
			}
		}
		return this.fieldsDao;
	}

	public ICustomizeFieldsService getFieldsService() {
		if (this.fieldsService == null) {
			// The service is built without consulting db_name and is kept in the factory alongside
			// the DAOs.
			this.fieldsService = new CustomizeFieldsServiceImpl();
		}
		return this.fieldsService;
	}

}
