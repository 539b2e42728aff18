/*
 * Keeps one lazily created factory in a static field and hands out auto-run list services from it.
 */
package com.lormeria.cbod.flex.Factory;

import com.lormeria.cbod.flex.mc.service.impl.AutoRunListServiceimpl;
import com.lormeria.cbod.flex.mc.service.inter.AutoRunListService;

public class McServiceFactory {
	private static McServiceFactory instance=null;
	private AutoRunListService autoRunListService =null;

/**
 * 单例模式
 * @return
 */
	public static McServiceFactory getInstance(){
		if(instance==null){
			instance = new McServiceFactory();
		}
		return instance;
	}
	public AutoRunListService getAutoRunListServiceimpl(){
			// Builds a new service on every call and overwrites the stored field, so no two
			// callers get the same object.
			autoRunListService = new AutoRunListServiceimpl();
			return autoRunListService;
	}
}
