package com.ralrivo.tc.dao;

import com.ralrivo.tc.tester.ICase;
import com.ralrivo.tc.tester.ICasePOA;

import org.omg.PortableServer.POAPackage.ServantNotActive;
import org.omg.PortableServer.POAPackage.WrongPolicy;

/**
 * 用例集执行接口
 */
public interface IRunnerDAO {

    /**
     * 转换用例POA对象
     * @param caseRef 用例POA
     * @return 执行用例接口
     * @throws ServantNotActive
     * @throws WrongPolicy
     */
    public ICase translateCase(ICasePOA caseRef) throws ServantNotActive, WrongPolicy;

    /**
     * 开始运行
     */
    public void startSourcing1();

    /**
     * 结束运行
     */
    public void stopSourcing();
}
