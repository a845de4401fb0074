// Stand-in for Firebase Realtime Database's DataSnapshot: one node of the JSON read at a path, with
// its key, its value (String, Number or Boolean for a leaf, a Map for an object, a List for an
// array) and its children in the JSON's key order.
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object json;

    DataSnapshot(String key, Object json) {
        this.key = key;
        this.json = json;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return toValue(json);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<DataSnapshot>();
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            // Unlike Firebase, which orders children by key, this keeps the parsed JSON's order.
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String childKey = keys.next();
                children.add(new DataSnapshot(childKey, object.opt(childKey)));
            }
        } else if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            for (int i = 0; i < array.length(); i++) {
                children.add(new DataSnapshot(String.valueOf(i), array.opt(i)));
            }
        }
        return children;
    }

    public long getChildrenCount() {
        if (json instanceof JSONObject) {
            return ((JSONObject) json).length();
        }
        return json instanceof JSONArray ? ((JSONArray) json).length() : 0;
    }

    private static Object toValue(Object json) {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String childKey = keys.next();
                map.put(childKey, toValue(object.opt(childKey)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.opt(i)));
            }
            return list;
        }
        // A number leaf comes back as org.json parsed it (Integer, Long or Double), unlike
        // Firebase, which gives Long or Double.
        return json == JSONObject.NULL ? null : json;
    }
}
