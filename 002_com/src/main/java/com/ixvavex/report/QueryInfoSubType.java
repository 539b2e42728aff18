/*
 * Names the sub-types of query information. The codes overlap: SOURCETYPE and SIMPLETEXT are both
 * 0, and DATATYPE and EXPRESSION are both 1.
 */
package com.ixvavex.report;

/**
 * 查询信息子类型模型
 */
public enum QueryInfoSubType
{
     SOURCETYPE(0),       //源类型
     DATATYPE(1),         //数据类型
     SIMPLETEXT(0),       //纯文本
     EXPRESSION(1),       //表达式
     DATALIST(2);         //数据列表
     
     private int value = 0;
      
     private QueryInfoSubType(int value){
    	 this.value = value;
     }
     
    public int getValue(){
    	return value;
    }

    /**
     * SOURCETYPE and DATATYPE fall to the default branch and return null.
     */
    public QueryInfoType getQueryInfoType(){
    	 QueryInfoType result = null;
    	 switch (this) {
		  case SIMPLETEXT:case  EXPRESSION:
			 result = QueryInfoType.SIMPLE;
			   break;
		  case DATALIST:
			   result = QueryInfoType.DATALIST;
			   break;
		  default:
			   break;
    	 }
    	 return result;
    }   
    
   /**
    * The scan stops at the first match in declaration order, so 0 returns SOURCETYPE and 1 returns
    * DATATYPE. SIMPLETEXT and EXPRESSION are never returned by code.
    */
   public static QueryInfoSubType getQueryInfoSubType(int pValue){
	  QueryInfoSubType  qfSubType = null;
	  for (QueryInfoSubType  qfst : QueryInfoSubType.values()) {
		  if (qfst.value == pValue) {
			  qfSubType = qfst;
			  break;
		   }
	   }
	  return qfSubType;
	  
	}
   
   public static QueryInfoSubType getQueryInfoSubType(String str){
	   QueryInfoSubType  qfSubType = null;
	   for (QueryInfoSubType qfst : QueryInfoSubType.values()) {
		   if (str.equals(qfst.toString())) {
			   qfSubType = qfst;
			   break;
		   }
	   }
	   return qfSubType;	  
	}
   

       
        
}
