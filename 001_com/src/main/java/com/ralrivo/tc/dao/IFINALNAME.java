/*
 * Holds shared integer and string constants: dependency refresh states, test object type codes,
 * set type names, data pool rule codes and labels, task change codes, and two configuration key
 * names. The arrays are built once, when the interface is initialised, and dataPoolRuleIndex is
 * filled by initDataPoolRuleIndex.
 */
package com.ralrivo.tc.dao;

public interface IFINALNAME{
   
    /**
     * The DEPEND_ codes run from 0 to 3, the same range as the four refleshStates entries, so a
     * code can be used directly as an index into that array.
     */
    public static final int DEPEND_READY = 0;
    public static final int DEPEND_UPDATENAME = 1;
    public static final int DEPEND_DELETED = 2;
    public static final int DEPEND_UPDATE = 3;
    //用例类型＝==plan ： 测试方案类型 ｜ allcase：测试用例类型 ｜ allset：测试用例组（集）类型
    public static final int TC_PLAN = 1;
    public static final int TC_REQUIREMENT = 2;
    public static final int TC_COMPONENT = 3;
    public static final int TC_ALLCASE = 4;
    public static final int TC_DICT = 5;
    public static final int TC_DATAPOOL = 6;
    public static final int TC_USER_ROLE = 7;
    public static final int TC_SCENE = 8;
    public static final int TC_ALLSET = 9;
    
    //用例组类型 allset：表示测试用例集中用例类型 ｜ allset_set:表示测试用例集中集合类型 ｜ plan_set:表示测试方案中用例集合类型  
    public static final String  ALLSET_SET = "allset_set";
    public static final String  ALLCASE_SET = "allcase_set";
    public static final String  PLAN_SET = "plan_set";
    public static final String  ALLCASE = "allcase";
    public static final String  ALLSET = "allset";
    
    /**
     * These rule codes start at 1, while dataPoolRuleIndex holds 0 and 1, so convert between them
     * with care.
     */
    public static final int dataPool_Once  = 1;
    public static final int dataPool_Cycle  = 2;
    
    /**
     * Holds two entries, 0 and 1, one for each label in dataPoolRuleValue at the same position.
     */
    public static final int[] dataPoolRuleIndex = initDataPoolRuleIndex();
    public static final String[] dataPoolRuleValue  = {"只使用一次","循环使用"};
    public static   final String[] refleshStates = {"初始状态","被依赖对象修改","被依赖对象已删除","数据栏位发生改变"};
    /**
     * The task change codes run from 0 to 14 with no gaps, and TaskDeletedMes ends with a trailing
     * space.
     */
    public static   final int TaskDeleted  = 0;
    public static   final String TaskDeletedMes = "已删除 ";
    public static   final int  TaskNameUpdate  = 1;
    public static   final int  taskTimeLimitUpdate  = 2;
    public static   final int  percentUpdate  = 3;
    public static   final int  priorityUpdate  = 4;
    public static   final int  startDateUpdate  = 5;
    public static   final int  endDateUpdate  = 6;
    public static   final int  taskLastDateLimitUpdate  = 7;
    public static   final int  taskDateTypeUpdate  = 8;
    public static   final int  taskDateLimitUpdate  = 9;
    public static   final int  taskTypeUpdate  = 10;
    public static   final int  taskStateUpdate  = 11;
    public static   final int  remarkUpdate  = 12;
    public static   final int  principalUpdate  = 13;
    public static   final int  precedingIdUPdate  = 14;
    static final public String CLOUD_VERSION_ENABLE = "cloud_version_enable";
    static final public String VALIDATE_FLAG = "validate_flag";
    /**
     * 取得数据池的规则及其初始值,内部方法,只供类初始化使用
     */
    static int[] initDataPoolRuleIndex(){
        // Runs during interface initialisation because the dataPoolRuleIndex initialiser calls it,
        // so the array exists before any other code reads it.
        int[] tempInt = new int[2];
        tempInt[0]=0;
        tempInt[1]=1;
        return tempInt;

    }

}
