/*
 * Builds HQL query text from caller data in two ways. bindCondition checks a client's filter
 * against a list of allowed fields and turns each term into a placeholder, collecting the literal
 * values in order for binding. makeStringHql walks a map whose keys encode a type, an operator and
 * a field, and appends " where " and a comparison clause for each entry with a value to the
 * caller's buffer. The clauses are joined by "and", and the query ends with an optional "order by"
 * taken from the "orderby" and "order" entries.
 */
package com.ixvavex.manualtest.util;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MakeHql {
	/** A column or property to sort by: letters, digits and underscores, dotted for a path ("run_name", "u.id"). */
	private static final Pattern ORDER_FIELD = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)*");

	/** A value in a client's filter: a quoted string ('' for a quote) or a number. */
	private static final Pattern VALUE = Pattern.compile("'((?:[^']|'')*)'|-?\\d+(?:\\.\\d+)?");

	/** One term of a client's filter: [and] field op value, or [and] field in (value, value, ...). */
	private static final Pattern TERM = Pattern.compile(
			"\\s*(and\\s+)?([A-Za-z_][A-Za-z0-9_.]*)(?:\\s*(=|<>|!=|>=|<=|>|<|like\\b|not\\s+like\\b)\\s*(" + VALUE + ")"
					+ "|\\s+in\\s*\\(((?:\\s*(?:" + VALUE + ")\\s*,)*\\s*(?:" + VALUE + "))\\s*\\))\\s*",
			Pattern.CASE_INSENSITIVE);

	/**
	 * A filter as the client writes it, terms "field op value" or "field in (value, ...)" joined by and
	 * (" and pe.id=3 and pe.name like '%a%'", " and r.rqid in (1,2)"): each term on one of the given fields comes
	 * back as "field op ?" or "field in (?, ?)" and its values go to values, in order; the first term keeps or lacks
	 * its leading and as given. A field is matched in any case, as the database matches column names. Any other text
	 * (another field, or, a subquery) is refused.
	 */
	public static String bindCondition(String condition, List<String> fields, List<String> values) {
		StringBuilder bound = new StringBuilder();
		// Trimming lets the first term start exactly at index 0, where a leading "and" is
		// optional; every later term must carry one.
		String text = condition.trim();
		Matcher m = TERM.matcher(text);
		// region plus lookingAt anchors each term where the previous match ended, so no text
		// between terms can be skipped unchecked; an empty condition never enters the loop and
		// yields "".
		for (int at = 0; at < text.length(); at = m.end()) {
			m.region(at, text.length());
			// A term is refused when it does not parse, names a field outside the list (compared
			// ignoring case), or follows another term without "and".
			if (!m.lookingAt() || fields.stream().noneMatch(m.group(2)::equalsIgnoreCase) || (m.group(1) == null && at > 0)) {
				throw new IllegalArgumentException("not a filter of " + fields + ": " + condition);
			}
			// Group 3 (the operator) is null only when the "in (...)" branch matched.
			boolean list = m.group(3) == null;
			// The operator is lowercased and its inner spaces collapsed, so "NOT   LIKE" is
			// written as "not like".
			bound.append(m.group(1) == null ? " " : " and ").append(m.group(2)).append(' ')
					.append(list ? "in (" : m.group(3).toLowerCase().replaceAll("\\s+", " ") + " ");
			// Group 4 holds the single value and group 6 the in-list; group 5 is the quoted
			// content nested inside VALUE, so it is not read here.
			Matcher v = VALUE.matcher(list ? m.group(6) : m.group(4));
			for (int i = 0; v.find(); i++) {
				bound.append(i == 0 ? "?" : ", ?");
				// A quoted value loses its quotes and '' becomes ', so 'O''Brien' adds O'Brien; a
				// number is added as its text.
				values.add(v.group(1) != null ? v.group(1).replace("''", "'") : v.group());
			}
			if (list) bound.append(')');
		}
		// For example, " and pe.id=3 and pe.name like '%a%'" with both fields allowed returns "
		// and pe.id = ? and pe.name like ?" and adds "3" and "%a%".
		return bound.toString();
	}

	/**
	 * Appends " where " once if at least one entry other than "orderby" or "order" has a non-empty
	 * value; otherwise the buffer is left unchanged.
	 */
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
		
	/**
	 * Keys are split on "-". "Type-field" gives an equality test, "Type-op-field" or
	 * "Type-field-%" gives a comparison or prefix/suffix like, and four-part "Type-op-field-x"
	 * gives an in/not-in list or a "%v%" like. A first part of "String" quotes values; any other
	 * first part writes them bare.
	 */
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
			// This checks whether the text at index 5 starts with McmRunBaseinfo, as in a query
			// beginning "from McmRunBaseinfo". Only then is the value re-decoded from ISO-8859-1
			// bytes as UTF-8.
			if(hql.toString().startsWith("McmRunBaseinfo", 5))
			{
				try {
					value = new String(entry.getValue().toString().getBytes("ISO-8859-1"),"UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
					// On failure, the value becomes this fixed placeholder string instead of
					// aborting the query.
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

			// Doubling single quotes keeps a quoted value from closing its literal early: it's
			// becomes it''s.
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
					// For a non-String key on caseState, the value 4 writes an "is null" test on
					// case_user_name instead of an equality.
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
				
				// "and" follows each non-empty clause except the map's last entry in iteration
				// order. A trailing "and" left by an empty last entry is cut at the end of the
				// method.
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
					// "String-%-name" with value ab gives " name like '%ab' ", while
					// "String-name-%" gives " name like 'ab%' ".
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
						// The in/not/not in forms need a List as the entry's value; its items are
						// joined with commas and quoted only under "String".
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
		// The last three characters are compared with "and" to strip a dangling joiner.
		String endStr= sql.substring(sql.length()-3,sql.length());
		String hqlstr="";
		// The sort field is checked against ORDER_FIELD only when "orderby" is present, and the
		// check runs before any "order by" is appended.
		if(map.get("orderby")!=null && !ORDER_FIELD.matcher(String.valueOf(map.get("order"))).matches())
		{
			throw new IllegalArgumentException("not a field to sort by: "+map.get("order"));
		}
		if(endStr.equals("and"))
		{
			hqlstr=hql.substring(0,sql.length()-3);
			if(map.get("orderby")!=null)
			{
				// Only the exact value "desc" sorts descending; any other non-null "orderby" sorts
				// ascending.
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
