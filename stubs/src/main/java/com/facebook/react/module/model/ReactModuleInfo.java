// Stand-in for React Native's ReactModuleInfo: a module's name and flags (TurboReactPackage lists modules by the keys they stand under).
package com.facebook.react.module.model;

public class ReactModuleInfo {
  public ReactModuleInfo(String name, String className, boolean canOverrideExistingModule,
      boolean needsEagerInit, boolean hasConstants, boolean isCxxModule, boolean isTurboModule) {
  }
}
