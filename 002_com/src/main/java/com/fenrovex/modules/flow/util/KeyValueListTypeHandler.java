/*
 * Maps a List of KeyValue to a text column holding a JSON array. Writes serialise the list with
 * fastjson, and all three read paths pass the column text to one parse helper, so they treat null
 * and empty text alike.
 */
package com.fenrovex.modules.flow.util;

import com.alibaba.fastjson.JSON;
import com.fenrovex.modules.flow.entity.ext.KeyValue;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;

/**
 * MyBatis：表单字段的下拉选项（List&lt;KeyValue&gt;）与 flow_form.options 的 JSON 文本互转
 */
public class KeyValueListTypeHandler extends BaseTypeHandler<List<KeyValue>> {

	@Override
	public void setNonNullParameter(PreparedStatement ps, int i, List<KeyValue> parameter, JdbcType jdbcType) throws SQLException {
		// MyBatis's BaseTypeHandler handles null parameters itself and calls this only with a
		// non-null list.
		ps.setString(i, JSON.toJSONString(parameter));
	}

	@Override
	public List<KeyValue> getNullableResult(ResultSet rs, String columnName) throws SQLException {
		return parse(rs.getString(columnName));
	}

	@Override
	public List<KeyValue> getNullableResult(ResultSet rs, int columnIndex) throws SQLException {
		return parse(rs.getString(columnIndex));
	}

	@Override
	public List<KeyValue> getNullableResult(CallableStatement cs, int columnIndex) throws SQLException {
		return parse(cs.getString(columnIndex));
	}

	private static List<KeyValue> parse(String json) {
		// Null or empty column text gives null rather than an empty list; otherwise text such as
		// [{"text":"A","value":"1"}] gives a list of one KeyValue.
		return json == null || json.isEmpty() ? null : JSON.parseArray(json, KeyValue.class);
	}
}
