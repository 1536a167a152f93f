package com.elvator.common;

import java.lang.reflect.Method;

/**
 * Reflection helpers for platform methods that older or newer releases lack or hide.
 */
public class CompatUtils {

	/**
	 * @return the public method, or null when the class has none of that name and parameters
	 */
	public static Method getMethod(Class<?> cls, String name, Class<?>... params) {
		try {
			return cls.getMethod(name, params);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * @return the method's result, or defaultValue when the method is null or the call fails
	 */
	public static Object invoke(Object receiver, Object defaultValue, Method method, Object... args) {
		if (method == null) {
			return defaultValue;
		}
		try {
			return method.invoke(receiver, args);
		} catch (Exception e) {
			return defaultValue;
		}
	}
}
