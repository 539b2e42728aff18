package com.ralrivo.tc.tester;

/**
 * 查找测试线时通知runner的监听接口
 */
public interface RunnerResourceEventListener {

	/*
	 * 找到一个可用测试线时通知runner
	 */
	public void workLineAvalible(IWorkLine wl);

	/*
	 * 寻找测试线失败时通知runner
	 */
	public void sourcingFailed(String deviceName);
}
