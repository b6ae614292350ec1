// Stand-in for React Native's ReactModuleInfo: a module's name and flags.
package com.facebook.react.module.model;

public class ReactModuleInfo {
  private final String mName;
  private final String mClassName;

  public ReactModuleInfo(String name, String className, boolean canOverrideExistingModule,
      boolean needsEagerInit, boolean hasConstants, boolean isCxxModule, boolean isTurboModule) {
    mName = name;
    mClassName = className;
  }

  public String name() {
    return mName;
  }

  public String className() {
    return mClassName;
  }
}
