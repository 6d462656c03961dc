/*
 * Wraps Gson and org.json lookups so that failures come back as null instead of exceptions.
 */
package com.daldeto.paiyuanxian.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.LinkedList;

import org.json.JSONObject;

public class JsonUtil {
	public static <T> T parseJson2Object(String jsonData,Class<T> aClass)
	{
		T object = null;
		try
		{
			Gson gson = new Gson(); 
			object = gson.fromJson(jsonData, aClass);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return object;
	}

	@SuppressWarnings("unchecked")
	public static LinkedList<Object> parseJson2ObjectList(String jsonData, Object obj)
	{
		LinkedList<Object> linkedList = null;
		try
		{
			Gson gson = new Gson(); 
			LinkedList<Object> list = new LinkedList<Object>();
			// obj must be a Class because of the cast below; input that is not a JSON array, such
			// as an object, throws here and the method returns null.
			for (JsonElement element : new JsonParser().parse(jsonData).getAsJsonArray()) {
				list.add(gson.fromJson(element, (Class<?>) obj));
			}
			// Assigned only after every element converts, so one bad element gives null, never a
			// partial list.
			linkedList = list;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return linkedList;
	}
	
	public static String getJsonString(JSONObject json ,String key){
		try {
			if(json.has(key))
			    return json.getString(key);
		} catch (Exception e) {
		}
		// Null covers both a missing key and any exception, including a null json.
		return null;
	}
	

}
