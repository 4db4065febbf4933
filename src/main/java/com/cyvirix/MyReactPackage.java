/*
 * Builds the React Native package for the app's own native code: the bridge gets a single module
 * list and no view managers.
 */
package com.cyvirix;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * The app's own React Native package: it exposes TransferModule to JS.
 */
public class MyReactPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A fresh TransferModule per call, bound to the context the bridge passes in.
        return Collections.<NativeModule>singletonList(new TransferModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // No native views are provided, so the list is empty.
        return Collections.emptyList();
    }
}
