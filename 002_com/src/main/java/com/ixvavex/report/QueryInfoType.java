/*
 * Enumerates the two query information types with their integer codes from ReportConstants, and
 * looks a type up by code or by constant name.
 */
package com.ixvavex.report;

/**  
 * 查询信息类型
 */
public enum QueryInfoType
{
     SIMPLE(ReportConstants.TYPE_SIMPLE),       //简单定义
     DATALIST(ReportConstants.TYPE_DATALIST);    //数据列表
    
     private int value = 0;
      
     private QueryInfoType(int value){
    	 this.value = value;
     }
     
    public int getValue(){
    	return value;
    }

    public static void main(String args[]) {
    	System.out.println(QueryInfoType.SIMPLE.getValue());
    }
    
    public static QueryInfoType getQueryInfoType(int pValue){
    	  QueryInfoType  qfType = null;
    	  for (QueryInfoType qft : QueryInfoType.values()) {
    		  // The first constant whose code matches wins; an unknown code returns null.
    		  if (qft.value == pValue) {
    			 qfType = qft;
    			  break;
    		   }
    	   }
    	  return qfType;
    	   
    	}
    
    
     public static QueryInfoType getQueryInfoType(String str){
   	   QueryInfoType  qfType = null;
   	   for (QueryInfoType qft : QueryInfoType.values()) {
   		   // toString() is not overridden, so this matches the exact constant name: "SIMPLE" finds
   		   // SIMPLE, while "simple" returns null. A null str throws NullPointerException.
   		   if (str.equals(qft.toString())) {
   			qfType = qft;
   			   break;
   		   }
   	   }
   	   return qfType;
   		  
   	}
       
        
}
