/*
 * Stand-in for React Native (the host app's JS runtime and bridge), written for this project:
 * only the members the project and the example call, in plain Java.
 */
package com.facebook.react.bridge;

/**
 * A module written in C++. Its native library can't be loaded here, so the module only carries
 * the library's name.
 */
public class CxxModuleWrapper implements NativeModule {

    private final String mName;

    private CxxModuleWrapper(String name) {
        mName = name;
    }

    public static CxxModuleWrapper makeDso(String library, String factory) {
        // Loads nothing and ignores factory, so the name is the library's; React Native loads the
        // library and takes the name from the C++ module.
        return new CxxModuleWrapper(library);
    }

    @Override
    public String getName() {
        return mName;
    }
}
