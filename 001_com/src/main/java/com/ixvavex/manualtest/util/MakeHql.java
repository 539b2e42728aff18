package com.ixvavex.manualtest.util;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MakeHql {
	private static StringBuffer isWhere(Map map, StringBuffer hql)
	{		
		int k = 0;
		Iterator iterMap = map.entrySet().iterator();

		while (iterMap.hasNext()) {

			Map.Entry entry = (Map.Entry) iterMap.next();

			String key = entry.getKey().toString();
			Object value=Ixvavex.getUTFString(entry.getValue().toString());

			if (value != null && !value.equals("") && !key.equals("orderby")
					&& !key.equals("order")) {
				k = 1;
			}
		}
		if (k == 1) {
			hql.append(" where ");
		}	
		return hql;
	}
		
	public static String makeStringHql(Map map, StringBuffer hql)
	{		
		Iterator iterMap = map.entrySet().iterator();				
		int i = 0;
		hql= isWhere(map,hql);			
		while (iterMap.hasNext()) {
			i++;
			Map.Entry entry = (Map.Entry) iterMap.next();
			String key = entry.getKey().toString();

			Object value="";
			if(hql.toString().startsWith("McmRunBaseinfo", 5))
			{
				try {
					value = new String(entry.getValue().toString().getBytes("ISO-8859-1"),"UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
					value="乱码";
				}			
			}
			else
			{
				try {
					value= entry.getValue().toString();
				} catch (Exception e) {
					e.printStackTrace();
					value="乱码";
				}	
			}

			value = value.toString().replace("'", "''");

            //判断字符串长度是否等于2
			String[] arg = key.split("-");			
			if(arg.length==2)
			{
				if(arg[0].equals("String"))
				{
					if(value!=null && !value.equals(""))
					{
						hql.append(" "+arg[1]+"='" +value.toString()+"' ");//字符串
					}
				}
				else {
					if (arg[1].equals("caseState")&&value.equals("4"))
					{
						hql.append(" case_user_name is null ");//caseState为4时，执行人为空
					}
					else{
						if (value!=null && !value.equals(""))
						{
							hql.append(" " + arg[1] + "=" + value.toString() + " ");//数字类型值为int

						}
					}
				}
				
				if (i == map.size()) {
					hql.append("");
				}else {				
					if(value!=null && !value.equals(""))
					{
						hql.append("and");
					}
				}
			}	
            //判断字符串长度是否等于3
			else if(arg.length==3)
			{
				//判断传进来的是不是String型
				if(arg[0].equals("String"))
				{
					if(arg[1].equals("%"))//模糊查询
					{
						if(value!=null && !value.equals(""))
						{
							hql.append(" "+arg[2]+" like '%"+value.toString()+"' ");
						}
					}
					//在Hql后面拼组like语句
					else if(arg[2].equals("%")){//模糊查询
						if(value!=null && !value.equals(""))
						{
							hql.append(" "+arg[1]+" like '"+value.toString()+"%' ");
						}
					}
					else if(arg[1].equals(">"))
					{
						if(value!=null && !value.equals(""))
						{
							hql.append(" "+arg[2]+" > '"+value.toString()+"' ");
						}
					}
					else if(arg[1].equals("<"))
					{
						if(value!=null && !value.equals(""))
						{
							hql.append(" "+arg[2]+" < '"+value.toString()+"' ");
						}
					}
					else if(arg[1].equals(">="))
					{
						if(value!=null && !value.equals(""))
						{
						hql.append(" "+arg[2]+" >= '"+value.toString()+"' ");
						}
					}
					else if(arg[1].equals("<="))
					{
						if(value!=null && !value.equals(""))
						{
						hql.append(" "+arg[2]+" <= '"+value.toString()+"' ");
						}
					}
				}
				//判断传进来的类型不是String型
				else 
				{
					if(arg[1].equals(">"))
					{
						if(value!=null && !value.equals(""))
						{
							hql.append(" "+arg[2]+" > "+value.toString()+" ");
						}
					}
					else if(arg[1].equals("<"))
					{
						if(value!=null && !value.equals(""))
						{
							hql.append(" "+arg[2]+" < "+value.toString()+" ");
						}
					}
					else if(arg[1].equals(">="))
					{
						if(value!=null && !value.equals(""))
						{
						hql.append(" "+arg[2]+" >= "+value.toString()+" ");
						}
					}
					else if(arg[1].equals("<="))
					{
						if(value!=null && !value.equals(""))
						{
						hql.append(" "+arg[2]+" <= "+value.toString()+" ");
						}
					}
				}
				//拼装hql语句
				if (i == map.size()) {
					hql.append("");
				}else {
					if(value!=null && !value.equals(""))
					{
						hql.append("and");
					}
				}
			}	
            //判断字符串长度是否等于4
			else if(arg.length==4)
			{
				if(arg[0].equals("String"))
				{
					if(arg[1].equals("not"))
					{
						List li=(List)entry.getValue();
						if(li!=null && li.size()>0)
						{
							String sql="";
							for(int j=0;j<li.size();j++)
							{
								if(j==0)
								{
									sql="'"+li.get(j).toString()+"'";
								}
								else 
								{
									sql=sql+",'"+li.get(j)+"'";
								}
							}
							hql.append(" "+arg[2]+" not in ("+sql+") ");
						}
						
					}
					else if(arg[1].equals("in"))
					{
						List li=(List)entry.getValue();
						if(li!=null && li.size()>0)
						{
							String sql="";
							for(int j=0;j<li.size();j++)
							{
								if(j==0)
								{
									sql="'"+li.get(j).toString()+"'";
								}
								else 
								{
									sql=sql+",'"+li.get(j)+"'";
								}
							}
							hql.append(" "+arg[2]+" in ("+sql+") ");
						}
					}
					else if(arg[1].equals("not in"))
					{
						List li=(List)entry.getValue();
						if(li!=null && li.size()>0)
						{
							String sql="";
							for(int j=0;j<li.size();j++)
							{
								if(j==0)
								{
									sql="'"+li.get(j).toString()+"'";
								}
								else 
								{
									sql=sql+",'"+li.get(j)+"'";
								}
							}
						hql.append(" "+arg[2]+" not in ("+sql+") ");
						}
					}
					else if(arg[1].equals("%"))//模糊查询
					{
						if(value!=null && !value.equals(""))
						{
							hql.append(" "+arg[2]+" like '%"+value.toString()+"%' ");
						}
					}
					
				}else {					
					if(arg[1].equals("not"))
					{
						List li=(List)entry.getValue();
						if(li!=null && li.size()>0)
						{
							String sql="";
							for(int j=0;j<li.size();j++)
							{
								if(j==0)
								{
									sql=li.get(j).toString();
								}
								else 
								{
									sql=sql+","+li.get(j);
								}
							}
							hql.append(" "+arg[2]+" not in ("+sql+") ");
						}
												
					}
					else if(arg[1].equals("in"))
					{
						List li=(List)entry.getValue();
						if(li!=null && li.size()>0)
						{
							String sql="";
							for(int j=0;j<li.size();j++)
							{
								if(j==0)
								{
									sql=li.get(j).toString();
								}
								else 
								{
									sql=sql+","+li.get(j);
								}
							}
							hql.append(" "+arg[2]+" in ("+sql+") ");
						}
					}
					else if(arg[1].equals("not in"))
					{
						List li=(List)entry.getValue();
						if(li!=null && li.size()>0)
						{
							String sql="";
							for(int j=0;j<li.size();j++)
							{
								if(j==0)
								{
									sql=li.get(j).toString();
								}
								else 
								{
									sql=sql+","+li.get(j);
								}
							}
							hql.append(" "+arg[2]+" not in ("+sql+") ");
						}	
					}		
				}
				if (i == map.size()) {
					hql.append("");
				}else {
					if(value!=null && !value.equals(""))
					{
						hql.append("and");
					}
				}
			}	
		}
		String sql=hql.toString();
		String endStr= sql.substring(sql.length()-3,sql.length());
		String hqlstr="";
		if(endStr.equals("and"))
		{
			hqlstr=hql.substring(0,sql.length()-3);
			if(map.get("orderby")!=null)
			{
				if(map.get("orderby").toString().equals("desc"))
				{
					hqlstr=hqlstr+" order by "+map.get("order")+" desc";
				}
				else 
				{
					hqlstr=hqlstr+" order by "+map.get("order");
				}
			}
		}
		else
		{
			hqlstr=hql.toString();
			if(map.get("orderby")!=null)
			{
				if(map.get("orderby").toString().equals("desc"))
				{
					hqlstr=hqlstr+" order by "+map.get("order")+" desc";
				}
				else 
				{
					hqlstr=hqlstr+" order by "+map.get("order");
				}
			}
		}
		return hqlstr;			
	}
}
