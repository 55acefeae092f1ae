/*
 * Thin pass-throughs to fastjson's JSON.parseObject. The Type overloads let a generic target such
 * as IListEntity<CareCommBean> keep its row type.
 */
package com.syvotix.cfph.library.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

import java.lang.reflect.Type;

public class JsonUtil {

	public static <T> T parseObject(String json, Class<T> clazz) {
		return JSON.parseObject(json, clazz);
	}

	public static <T> T parseObject(String json, Type type) {
		return JSON.parseObject(json, type);
	}

	public static <T> T parseObject(String json, Type type, Feature[] features) {
		return JSON.parseObject(json, type, features);
	}
}
