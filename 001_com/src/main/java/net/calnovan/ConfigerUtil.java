/*
 * Holds the server's fixed settings on one enum constant: listen port, connection backlog and
 * thread-pool size.
 */
package net.calnovan;

/**
 * 服务端配置类
 */
public enum ConfigerUtil {
	
	instance;
	
	/**
	 * 监听端口号
	 */
	public final int port = 11111;
	/**
	 * 最大连接请求限定数
	 */
	public final int backlog = 100;
	
	/**
	 * 线程池中线程最大值
	 */
	public final int poolSize = 100;
	
	
}
