/*
 * Hands out one lazily built DAO each for run lists, auto-run lists, run-log base info, all-run
 * case logs and data-port extensions. It picks the MySQL or DB2 implementation by comparing
 * DBconfig.db_name with "mysql" and "db2". getInstance keeps one factory in a static field, and
 * each getter caches its DAO in an instance field, so later calls return the same object and
 * db_name matters only until the first successful build. If db_name matches neither string, the
 * field stays null, the getter returns null, and the next call tries again.
 */
package com.lormeria.cbod.flex.Factory;

import com.lormeria.cbod.flex.dao.inter.ITcDataportExtendDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.TcDataportExtendDAO;
import com.lormeria.cbod.flex.mc.dao.inter.IAllrunCaselogDAO;
import com.lormeria.cbod.flex.mc.dao.inter.IAutoRunListDAO;
import com.lormeria.cbod.flex.mc.dao.inter.IMcmRunLogBaseinfoDAO;
import com.lormeria.cbod.flex.mc.dao.inter.IRunListDAO;
import com.lormeria.cbod.flex.mc.dao.mysql.impl.AllrunCaselogDAO;
import com.lormeria.cbod.flex.mc.dao.mysql.impl.AutoRunListDAO;
import com.lormeria.cbod.flex.mc.dao.mysql.impl.McmRunLogBaseinfoDAO;
import com.lormeria.cbod.flex.mc.dao.mysql.impl.RunListDAO;
import com.lormeria.cbod.init.impl.DBconfig;

public class McDAOFactory {
	/**
	 * Created by the first getInstance call through a plain null check; every later call returns
	 * this same object.
	 */
	private static McDAOFactory instance = null;
	private IRunListDAO runListDAO = null;
	private IAutoRunListDAO autoRunListDAO = null;
	private ITcDataportExtendDAO dataPortExtendDAO =null;
	private IMcmRunLogBaseinfoDAO mcmRunLogBaseinfoDAO = null;
	private IAllrunCaselogDAO allrunCaselogDAO = null;
	public static McDAOFactory getInstance(){
		if (instance==null) {
			instance = new McDAOFactory();
		}
		return instance;
		
	}
	/**
	 * Every getter here follows this pattern: null check, choose by db_name, store, return. For
	 * example, with db_name "db2" the first call stores the DB2 RunListDAO, and every later call
	 * returns that object even if db_name changes afterwards.
	 */
	public IRunListDAO getRunListDAO() {
		try {
				if(runListDAO==null){
					if(DBconfig.db_name.equals("mysql")){
						runListDAO =new RunListDAO();
					}else if(DBconfig.db_name.equals("db2")){
						runListDAO=new com.lormeria.cbod.flex.mc.dao.db2.impl.RunListDAO();
					}
				}
				return runListDAO;
		
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		// Reached only when the try block threw, such as a NullPointerException from a null
		// db_name or a failing constructor; the trace is printed and the field keeps its previous
		// value.
		return null;
	}

	
	public IMcmRunLogBaseinfoDAO getMcmRunLogBaseinfoDAO(){
		try {
				if(mcmRunLogBaseinfoDAO==null){
					if(DBconfig.db_name.equals("mysql")){
						mcmRunLogBaseinfoDAO = new McmRunLogBaseinfoDAO();
					}else if(DBconfig.db_name.equals("db2")){
						mcmRunLogBaseinfoDAO = new com.lormeria.cbod.flex.mc.dao.db2.impl.McmRunLogBaseinfoDAO();
					}
				}
				return mcmRunLogBaseinfoDAO;
		
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		return null;
	}
	
	public IAutoRunListDAO getAutoRunListDAO() {
		try {
				if(autoRunListDAO==null){
					if(DBconfig.db_name.equals("mysql")){
						autoRunListDAO =new AutoRunListDAO();
					}else if(DBconfig.db_name.equals("db2")){
						autoRunListDAO=new com.lormeria.cbod.flex.mc.dao.db2.impl.AutoRunListDAO();
					}
				}
				return autoRunListDAO;
		
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		return null;
	}

	public ITcDataportExtendDAO getTcDataportExtendDAO() {
		try {
				if(dataPortExtendDAO==null){
					if(DBconfig.db_name.equals("mysql")){
						dataPortExtendDAO=new TcDataportExtendDAO();
					}else if(DBconfig.db_name.equals("db2")){
						dataPortExtendDAO=new com.lormeria.cbod.flex.dao.db2.impl.TcDataportExtendDAO();
					}
				}
				return dataPortExtendDAO;
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	public IAllrunCaselogDAO getAllrunCaselogDAO(){
		try {
				if(allrunCaselogDAO==null){
					if(DBconfig.db_name.equals("mysql")){
						allrunCaselogDAO = new AllrunCaselogDAO();
					}else if(DBconfig.db_name.equals("db2")){
						allrunCaselogDAO = new com.lormeria.cbod.flex.mc.dao.db2.impl.AllrunCaselogDAO();
					}
				}
				return allrunCaselogDAO;
		
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		return null;
		
	}
}
