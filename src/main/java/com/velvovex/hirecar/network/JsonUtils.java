/*
 * Gson helpers. The two parse methods build a Gson that skips fields marked GsonExcludeField and
 * return null on any parse or cast failure. The two serialize methods use a plain Gson, so marked
 * fields are still written out.
 */
package com.velvovex.hirecar.network;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velvovex.hirecar.annotation.GsonExcludeField;

import java.lang.reflect.Type;
import java.util.List;

public class JsonUtils {

	public static BaseEntity parseMainBeanFromJson(String joStr, Class<?> class1) {
		Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {

			@Override
			public boolean shouldSkipField(FieldAttributes f) {
				final GsonExcludeField exclude = f.getAnnotation(GsonExcludeField.class);
				return exclude != null;
			}
			@Override
			public boolean shouldSkipClass(Class<?> clazz) {
				return false;
			}
		}).create();

		BaseEntity b = null;
		// class1 must be a BaseEntity subtype; otherwise the cast throws and is caught here,
		// giving null.
		try {
			b = (BaseEntity) gson.fromJson(joStr, class1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}
	
	public static List<?> parseBeanFromJson(String joStr, Type class1) {
		Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {

			@Override
			public boolean shouldSkipField(FieldAttributes f) {
				final GsonExcludeField exclude = f.getAnnotation(GsonExcludeField.class);
				return exclude != null;
			}
			@Override
			public boolean shouldSkipClass(Class<?> clazz) {
				return false;
			}
		}).create();

		List<?> b = null;
		// class1 should describe a List type, for example one built with a Gson TypeToken, since
		// any other result fails the cast and yields null.
		try {
			b = (List<?>) gson.fromJson(joStr, class1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}

	public static String jsonStringFromBean(BaseEntity bean) {
		Gson gson = new Gson();
		return gson.toJson(bean);
	}

	public static String jsonStringFromObj(Object bean) {
		Gson gson = new Gson();
		return gson.toJson(bean);
	}

}
