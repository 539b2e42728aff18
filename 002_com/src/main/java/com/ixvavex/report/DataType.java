/*
 * Lists the four report parameter data types with codes 0 to 3, the same codes as the DATA_TYPE_*
 * constants in ReportConstants, and looks a type up by code or by constant name.
 */
package com.ixvavex.report;

/**
 *  报表参数数据类型
 */
public enum DataType
{

     STRING(0),    //字符串
     INT(1),       //整数
     FLOAT(2),     //浮点
     DATE(3);      //时间日期
     
     private int value = 0;
      
     private DataType(int value){
    	 this.value = value;
     }
     
    public int getValue(){
    	return value;
    }

   
    
    /**
     * An unknown code, such as 4, returns null.
     */
    public static DataType getDataType(int pValue){
  	  DataType  dType = null;
  	  for (DataType qft : DataType.values()) {
  		  if (qft.value == pValue) {
  			  dType = qft;
  			  break;
  		   }
  	   }
  	  return dType;
  	   
  	}
    
   /**
    * This compares against the exact, case-sensitive constant name, so "int" returns null. A null
    * argument throws NullPointerException.
    */
   public static DataType getDataType(String str){
 	  DataType  dType = null;
 	  for (DataType qft : DataType.values()) {
 		  if (str.equals(qft.toString())) {
 			 dType = qft;
 			  break;
 		   }
 	   }
 	  return dType;
 		  
 	}
    
    
     

       
        
}
