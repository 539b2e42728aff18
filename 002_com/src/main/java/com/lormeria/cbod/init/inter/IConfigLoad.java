/*
 * Startup contract that ConfigLoad implements; false means initialization failed.
 */
package com.lormeria.cbod.init.inter;

public interface IConfigLoad {
	//路径为项目根路径
	public boolean load(String path);
}
