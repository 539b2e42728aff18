/*
 * Describes a runner by type number, name, optional resource script and description. The shorter
 * constructors chain into the four-argument one, which turns a blank script into null. Instances
 * sort by type number and print as their name.
 */
package com.ralrivo.tc.sysconf;

public class Runner implements Comparable
{
    //运行机类型号
    private int type;
    //运行机名称
    private String name;
    //资源脚本
    private String resScript;
    //描述信息
    private String desc;

    //构造函数
    public Runner(final int type, final String name)
    {
        this(type, name, null);
    }

    //构造函数
    public Runner(final int type, final String name, final String resScript)
    {
        this(type, name, resScript, "");
    }

    //构造函数
    public Runner(final int type, final String name, String resScript, String desc)
    {
        this.type = type;
        this.name = name;
        
        // A script of only whitespace, such as "  ", is stored as null, so later code only has to
        // test for null. setResScript stores its argument as given without this step.
        if (resScript != null && resScript.trim().equals(""))
		{
        	resScript = null;
		}
        this.resScript = resScript;
        
        this.desc = desc;
    }

    //取得描述信息
    public String getDesc()
    {
        return desc;
    }

    //设置描述信息
    public void setDesc(final String desc)
    {
        this.desc = desc;
    }

    //取得运行机名称
    public String getName()
    {
        return name;
    }

    //设置运行机名称
    public void setName(final String name)
    {
        this.name = name;
    }

    //取得资源脚本
    public String getResScript()
    {
        return resScript;
    }

    //设置资源脚本
    public void setResScript(final String resScript)
    {
        this.resScript = resScript;
    }

    //取得类型号
    public int getType()
    {
        return type;
    }

    //设置类型号
    public void setType(final int type)
    {
        this.type = type;
    }

    /**
     * Orders runners by ascending type, for example type 3 against type 5 gives -2. Any object
     * that is not a Runner compares as 10000, which places this runner after it.
     */
    public int compareTo(Object arg0) {
		if (!(arg0 instanceof Runner)) 
		{
			return 10000;
		}
		Runner r = (Runner) arg0;
		return this.getType() - r.getType();
	}
    
    
    //返回运行机名称
    public String toString() 
	{ 
		return this.name; 
	}
}
