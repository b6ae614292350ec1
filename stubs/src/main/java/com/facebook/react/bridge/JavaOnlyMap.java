// Stand-in for React Native's JavaOnlyMap: a bridge map on a plain LinkedHashMap. Nested maps and
// arrays are kept as JavaOnlyMap / JavaOnlyArray; numbers as the Number put.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class JavaOnlyMap implements WritableMap {
  private final Map<String, Object> mBackingMap = new LinkedHashMap<>();

  @Override public boolean hasKey(String name) { return mBackingMap.containsKey(name); }
  @Override public boolean isNull(String name) { return mBackingMap.get(name) == null; }
  @Override public boolean getBoolean(String name) { return (Boolean) mBackingMap.get(name); }
  @Override public double getDouble(String name) { return ((Number) mBackingMap.get(name)).doubleValue(); }
  @Override public int getInt(String name) { return ((Number) mBackingMap.get(name)).intValue(); }
  @Override public String getString(String name) { return (String) mBackingMap.get(name); }
  @Override public ReadableArray getArray(String name) { return (ReadableArray) mBackingMap.get(name); }
  @Override public ReadableMap getMap(String name) { return (ReadableMap) mBackingMap.get(name); }
  @Override public ReadableType getType(String name) { return JavaOnlyArray.typeOf(mBackingMap.get(name)); }

  @Override
  public ReadableMapKeySetIterator keySetIterator() {
    Iterator<String> keys = mBackingMap.keySet().iterator();
    return new ReadableMapKeySetIterator() {
      @Override public boolean hasNextKey() { return keys.hasNext(); }
      @Override public String nextKey() { return keys.next(); }
    };
  }

  @Override public void putNull(String key) { mBackingMap.put(key, null); }
  @Override public void putBoolean(String key, boolean value) { mBackingMap.put(key, value); }
  @Override public void putDouble(String key, double value) { mBackingMap.put(key, value); }
  @Override public void putInt(String key, int value) { mBackingMap.put(key, value); }
  @Override public void putString(String key, String value) { mBackingMap.put(key, value); }
  @Override public void putArray(String key, ReadableArray value) { mBackingMap.put(key, value); }
  @Override public void putMap(String key, ReadableMap value) { mBackingMap.put(key, value); }

  /** Copies every entry of source in, replacing same-named keys. */
  @Override
  public void merge(ReadableMap source) {
    mBackingMap.putAll(((JavaOnlyMap) source).mBackingMap);
  }

  /** The map as plain Java values: nested maps become HashMaps, arrays ArrayLists. */
  @Override
  public HashMap<String, Object> toHashMap() {
    // React Native's JavaOnlyMap returns a shallow HashMap copy, but this stub converts nested
    // values too, and its LinkedHashMap keeps the keys in insertion order.
    HashMap<String, Object> map = new LinkedHashMap<>();
    for (Map.Entry<String, Object> entry : mBackingMap.entrySet()) {
      map.put(entry.getKey(), JavaOnlyArray.toJava(entry.getValue()));
    }
    return map;
  }

  @Override
  public String toString() {
    return toHashMap().toString();
  }
}
