/*
 * Walks a JSON value depth first, decoding each child before putting it into the map or list being
 * built.
 */
package com.parse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Turns JSON read from the server or from disk into plain Java values: objects become maps,
 * arrays become lists, JSONObject.NULL becomes null and other values stay as they are.
 */
class Decoder
{
    public Object decode(Object json) throws JSONException
    {
        // Both a Java null and JSONObject.NULL give null, so a decoded map or list can hold null
        // values.
        if (json == null || json == JSONObject.NULL)
        {
            return null;
        }
        if (json instanceof JSONObject)
        {
            JSONObject object = (JSONObject) json;
            // A HashMap does not keep the key order of the JSON.
            Map<String, Object> map = new HashMap<String, Object>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext())
            {
                String key = keys.next();
                // For example, {"a":[1,{"b":null}]} decodes to a map {a=[1, {b=null}]}.
                map.put(key, decode(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray)
        {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<Object>(array.length());
            for (int i = 0; i < array.length(); i++)
            {
                list.add(decode(array.get(i)));
            }
            return list;
        }
        // Strings, numbers and booleans come back unchanged.
        return json;
    }
}
