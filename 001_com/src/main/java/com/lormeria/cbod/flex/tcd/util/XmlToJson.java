package com.lormeria.cbod.flex.tcd.util;

import java.io.ByteArrayInputStream;
import java.util.Iterator;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * An XML document as JSON: {rootName: element}. An element is its text when it has neither
 * attributes nor child elements; otherwise an object of its attributes and its children by
 * name (an array where a name repeats), with any text under "text".
 */
public class XmlToJson {

	public static JSONObject xml2JSON(byte[] xml) throws DocumentException {
		Document doc = new SAXReader().read(new ByteArrayInputStream(xml));
		Element root = doc.getRootElement();
		JSONObject json = new JSONObject();
		json.put(root.getName(), toJson(root));
		return json;
	}

	private static Object toJson(Element element) {
		if (element.attributeCount() == 0 && element.elements().isEmpty()) {
			return element.getTextTrim();
		}
		JSONObject obj = new JSONObject();
		for (Iterator<?> it = element.attributeIterator(); it.hasNext();) {
			Attribute attribute = (Attribute) it.next();
			obj.put(attribute.getName(), attribute.getValue());
		}
		for (Iterator<?> it = element.elementIterator(); it.hasNext();) {
			Element child = (Element) it.next();
			Object value = toJson(child);
			if (obj.containsKey(child.getName())) {
				Object existing = obj.get(child.getName());
				JSONArray array;
				if (existing instanceof JSONArray) {
					array = (JSONArray) existing;
				} else {
					array = new JSONArray();
					array.add(existing);
				}
				array.add(value);
				obj.put(child.getName(), array);
			} else {
				obj.put(child.getName(), value);
			}
		}
		if (element.getTextTrim().length() > 0) {
			obj.put("text", element.getTextTrim());
		}
		return obj;
	}
}
