// Stand-in for React Native's JavaOnlyArray: a bridge array on a plain ArrayList.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class JavaOnlyArray implements WritableArray {
  private final List<Object> mBackingList = new ArrayList<>();

  @Override public int size() { return mBackingList.size(); }
  @Override public boolean isNull(int index) { return mBackingList.get(index) == null; }
  @Override public boolean getBoolean(int index) { return (Boolean) mBackingList.get(index); }
  @Override public double getDouble(int index) { return ((Number) mBackingList.get(index)).doubleValue(); }
  @Override public int getInt(int index) { return ((Number) mBackingList.get(index)).intValue(); }
  @Override public String getString(int index) { return (String) mBackingList.get(index); }
  @Override public ReadableArray getArray(int index) { return (ReadableArray) mBackingList.get(index); }
  @Override public ReadableMap getMap(int index) { return (ReadableMap) mBackingList.get(index); }
  @Override public ReadableType getType(int index) { return typeOf(mBackingList.get(index)); }

  @Override public void pushNull() { mBackingList.add(null); }
  @Override public void pushBoolean(boolean value) { mBackingList.add(value); }
  @Override public void pushDouble(double value) { mBackingList.add(value); }
  @Override public void pushInt(int value) { mBackingList.add(value); }
  @Override public void pushString(String value) { mBackingList.add(value); }
  @Override public void pushArray(ReadableArray array) { mBackingList.add(array); }
  @Override public void pushMap(ReadableMap map) { mBackingList.add(map); }

  /** The array as plain Java values: nested maps become HashMaps, arrays ArrayLists. */
  public ArrayList<Object> toArrayList() {
    // Unlike React Native's JavaOnlyArray, which returns a shallow copy, this also turns nested
    // JavaOnlyMap and JavaOnlyArray values into plain Java collections.
    ArrayList<Object> list = new ArrayList<>();
    for (Object value : mBackingList) list.add(toJava(value));
    return list;
  }

  @Override
  public String toString() {
    return toArrayList().toString();
  }

  static Object toJava(Object value) {
    if (value instanceof JavaOnlyMap) return ((JavaOnlyMap) value).toHashMap();
    if (value instanceof JavaOnlyArray) return ((JavaOnlyArray) value).toArrayList();
    return value;
  }

  static ReadableType typeOf(Object value) {
    if (value == null) return ReadableType.Null;
    if (value instanceof Boolean) return ReadableType.Boolean;
    if (value instanceof Number) return ReadableType.Number;
    if (value instanceof String) return ReadableType.String;
    if (value instanceof ReadableMap) return ReadableType.Map;
    return ReadableType.Array;
  }
}
