/*
 * Names the three parameter kinds with codes 0 to 2; this enum has no lookup by code or by name.
 */
package com.ixvavex.report;

/**  
 * 参数类型
 */
public enum VariableType
{
     INNER(0),       //存储在数据库表中的参数
     USERDEFINE(1),  //用户自定义参数
     OUTTER(2);      //外部参数
     
     private int value = 0;
      
     private VariableType(int value){
    	 this.value = value;
     }
     
    public int getValue(){
    	return value;
    }
       
        
}
