/*
 * Converts data between React Native bridge containers and org.json objects, recursively and in
 * both directions. The reactToJSON overloads walk a ReadableMap or ReadableArray and build a
 * JSONObject or JSONArray. The jsonToReact overloads do the reverse, filling fresh WritableMap and
 * WritableArray instances from Arguments. Nested maps and arrays are handled by the overloads
 * calling each other, so one call converts a structure of any depth. No state is kept between
 * calls.
 */
package com.cymeto.bustrip_tianjin;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declared abstract with only static members, so it cannot be instantiated directly and is used
 * only through its static methods.
 */
public abstract class BundleJSONConverter {

    /**
     * Reads each key's bridge type and copies the value under the same key. The switch covers all
     * six ReadableType values, so no key is dropped. A JSONException from put reaches the caller,
     * and the partly built object is lost.
     */
    public static JSONObject reactToJSON(ReadableMap readableMap) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
        while(iterator.hasNextKey()) {
            String key = iterator.nextKey();
            ReadableType readableType = readableMap.getType(key);
            switch(readableType) {
                case Null:
                    jsonObject.put(key, JSONObject.NULL);
                    break;
                case Boolean:
                    jsonObject.put(key, readableMap.getBoolean(key));
                    break;
                case Number:
                    // Whole numbers in int range come out as JSON integers, others as doubles
                    // (getInt would truncate a fraction).
                    double number = readableMap.getDouble(key);
                    // Example: 3.0 casts to 3 and is stored as the integer 3. 2.5 casts to 2 and
                    // stays a double. 3e9 casts to 2147483647 because the cast clamps to int
                    // range, so it stays a double too.
                    jsonObject.put(key, number == (int) number ? (Object) (int) number : (Object) number);
                    break;
                case String:
                    jsonObject.put(key, readableMap.getString(key));
                    break;
                case Map:
                    // Nested containers recurse through the matching overload, so the JSON tree
                    // mirrors the bridge tree level by level.
                    jsonObject.put(key, reactToJSON(readableMap.getMap(key)));
                    break;
                case Array:
                    jsonObject.put(key, reactToJSON(readableMap.getArray(key)));
                    break;
            }
        }
        return jsonObject;
    }

    /**
     * Same conversion as the map overload, done by index. Elements keep their order, and nulls
     * take a slot as JSONObject.NULL rather than being skipped.
     */
    public static JSONArray reactToJSON(ReadableArray readableArray) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for(int i = 0; i < readableArray.size(); i++) {
            ReadableType readableType = readableArray.getType(i);
            switch(readableType) {
                case Null:
                    jsonArray.put(JSONObject.NULL);
                    break;
                case Boolean:
                    jsonArray.put(readableArray.getBoolean(i));
                    break;
                case Number:
                    double number = readableArray.getDouble(i);
                    jsonArray.put(number == (int) number ? (Object) (int) number : (Object) number);
                    break;
                case String:
                    jsonArray.put(readableArray.getString(i));
                    break;
                case Map:
                    jsonArray.put(reactToJSON(readableArray.getMap(i)));
                    break;
                case Array:
                    jsonArray.put(reactToJSON(readableArray.getArray(i)));
                    break;
            }
        }
        return jsonArray;
    }

    /**
     * Builds a new bridge map from a JSON object, with each value's runtime class choosing the put
     * method. The tests run from most specific to least, and a value that matches no branch is
     * left out of the result.
     */
    public static WritableMap jsonToReact(JSONObject jsonObject) throws JSONException {
        WritableMap writableMap = Arguments.createMap();
        Iterator iterator = jsonObject.keys();
        while(iterator.hasNext()) {
            String key = (String)iterator.next();
            Object value = jsonObject.get(key);
            // Float, Double and Long (past int range, a millisecond time, say) are checked before
            // the general Number case so they never go through getInt.
            if(value instanceof Float || value instanceof Double || value instanceof Long) {
                writableMap.putDouble(key, jsonObject.getDouble(key));
            } else  if(value instanceof Number) {
                writableMap.putInt(key, jsonObject.getInt(key));
            } else if(value instanceof Boolean) {
                writableMap.putBoolean(key, jsonObject.getBoolean(key));
            } else if(value instanceof String) {
                writableMap.putString(key, jsonObject.getString(key));
            } else if (value instanceof JSONObject) {
                writableMap.putMap(key, jsonToReact(jsonObject.getJSONObject(key)));
            } else if (value instanceof JSONArray) {
                writableMap.putArray(key, jsonToReact(jsonObject.getJSONArray(key)));
            } else if (value == JSONObject.NULL) {
                writableMap.putNull(key);
            }
        }
        return writableMap;
    }

    /**
     * Builds a new bridge array with one push per element, in index order. An element of an
     * unmatched type is skipped, so the result can be shorter than the input.
     */
    public static WritableArray jsonToReact(JSONArray jsonArray) throws JSONException {
        WritableArray writableArray = Arguments.createArray();
        for(int i = 0; i < jsonArray.length(); i++) {
            // Type order matches the map version.
            Object value = jsonArray.get(i);
            if(value instanceof Float || value instanceof Double || value instanceof Long) {
                writableArray.pushDouble(jsonArray.getDouble(i));
            } else  if(value instanceof Number) {
                writableArray.pushInt(jsonArray.getInt(i));
            } else if(value instanceof Boolean) {
                writableArray.pushBoolean(jsonArray.getBoolean(i));
            } else if(value instanceof String) {
                writableArray.pushString(jsonArray.getString(i));
            } else if (value instanceof JSONObject) {
                writableArray.pushMap(jsonToReact(jsonArray.getJSONObject(i)));
            } else if (value instanceof JSONArray) {
                writableArray.pushArray(jsonToReact(jsonArray.getJSONArray(i)));
            } else if (value == JSONObject.NULL) {
                writableArray.pushNull();
            }
        }
        return writableArray;
    }

}
