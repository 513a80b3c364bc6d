/*
 * Builds a one-line text dump of an object for logging by reflection. For each field declared
 * directly on the object's class, it calls the public getter named get plus the capitalised field
 * name and appends Name=value| to a buffer. Inherited fields are not read, since only
 * getDeclaredFields is used. A null object gives an empty string.
 */
package com.norrinex.core.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class LogUtil {
	
	private LogUtil() {
		
	}
	
	/**
	 * 把对象转换成字符窜的格式
	 */
	public static String objectToString(Object inclass) {
		// Example: an object with fields userName="bob" and age=3 gives "UserName=bob|Age=3|". A
		// null value appends the text null, and the trailing | is kept.
		StringBuffer values = new StringBuffer();
		if (inclass == null)
			return "";
		Method m;
		try {
			Field[] field = inclass.getClass().getDeclaredFields();
			for (int i = 0; i < field.length; i++) {
				String name = field[i].getName(); // 获取属性的名字
				// The getter name comes from the field name: field userName needs a public
				// no-argument getUserName. A field with no such method, such as a boolean read
				// only through isActive, throws here and ends the loop through the catch.
				name = name.substring(0, 1).toUpperCase() + name.substring(1);// 将属性的首字符大写，方便购进get,set
																				// 方法
				Object value = null;
				String type = field[i].getGenericType().toString(); // 获取属性的类型
				// The type string only selects a branch; every branch reads and appends the value
				// the same way.
				if (type.equals("class java.lang.String")) { // 如果type是类类型，则前面包含"class "，后面跟类名
					m = inclass.getClass().getMethod("get" + name);
					value = m.invoke(inclass); // 调用getter方法获取属性值
					values.append(name).append("=").append(value).append("|");
				} else if (type.equals("class java.lang.Integer")) {
					m = inclass.getClass().getMethod("get" + name);
					value = m.invoke(inclass);
					values.append(name).append("=").append(value).append("|");
				} else if (type.equals("class java.lang.Number")) {
					m = inclass.getClass().getMethod("get" + name);
					value = m.invoke(inclass);
					values.append(name).append("=").append(value).append("|");
				} else if (type.equals("int")) {
					m = inclass.getClass().getMethod("get" + name);
					value = m.invoke(inclass);
					values.append(name).append("=").append(value).append("|");
				} else if (type.equals("class java.util.Date")) {
					m = inclass.getClass().getMethod("get" + name);
					value = m.invoke(inclass);
					values.append(name).append("=").append(value).append("|");
				} else if (type.equals("float")) {
					m = inclass.getClass().getMethod("get" + name);
					value = m.invoke(inclass);
					values.append(name).append("=").append(value).append("|");
				} else if (type.equals("class java.lang.Float")) {
					m = inclass.getClass().getMethod("get" + name);
					value = m.invoke(inclass);
					values.append(name).append("=").append(value).append("|");
				} else if (type.equals("class java.lang.Double")) {
					m = inclass.getClass().getMethod("get" + name);
					value = m.invoke(inclass);
					values.append(name).append("=").append(value).append("|");
				} else if (type.equals("class java.sql.Date")) {
					m = inclass.getClass().getMethod("get" + name);
					value = m.invoke(inclass);
					values.append(name).append("=").append(value).append("|");
				} else if (type.equals("class java.math.BigDecimal")) {
					m = inclass.getClass().getMethod("get" + name);
					value = m.invoke(inclass);
					values.append(name).append("=").append(value).append("|");
				} else {
					m = inclass.getClass().getMethod("get" + name);
					value = m.invoke(inclass);
					values.append(name).append("=").append(value).append("|");
				}
			}
		} catch (Exception e) {
			// On any failure the pairs collected so far are returned, without the remaining fields.
			return values.toString();
		}
		return values.toString();
	}
	
}
