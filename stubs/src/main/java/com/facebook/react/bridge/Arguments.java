// Stand-in for React Native's Arguments: bridge maps and arrays on plain Java collections.
package com.facebook.react.bridge;

import java.util.List;
import java.util.Map;

public class Arguments {
  public static WritableMap createMap() {
    return new JavaOnlyMap();
  }

  public static WritableArray createArray() {
    return new JavaOnlyArray();
  }

  /** A bridge array of plain Java values: nested Maps and Lists become bridge maps and arrays. */
  public static WritableArray makeNativeArray(List objects) {
    WritableArray array = createArray();
    for (Object value : objects) {
      if (value == null) array.pushNull();
      else if (value instanceof Boolean) array.pushBoolean((Boolean) value);
      else if (value instanceof Number) array.pushDouble(((Number) value).doubleValue());
      else if (value instanceof Map) array.pushMap(makeNativeMap((Map<String, Object>) value));
      else if (value instanceof List) array.pushArray(makeNativeArray((List) value));
      else array.pushString(value.toString());
    }
    return array;
  }

  /** A bridge map of plain Java values, as makeNativeArray. */
  public static WritableMap makeNativeMap(Map<String, Object> objects) {
    WritableMap map = createMap();
    for (Map.Entry<String, Object> entry : objects.entrySet()) {
      Object value = entry.getValue();
      String key = entry.getKey();
      if (value == null) map.putNull(key);
      else if (value instanceof Boolean) map.putBoolean(key, (Boolean) value);
      else if (value instanceof Number) map.putDouble(key, ((Number) value).doubleValue());
      else if (value instanceof Map) map.putMap(key, makeNativeMap((Map<String, Object>) value));
      else if (value instanceof List) map.putArray(key, makeNativeArray((List) value));
      else map.putString(key, value.toString());
    }
    return map;
  }
}
