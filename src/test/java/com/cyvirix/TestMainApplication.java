package com.cyvirix;

/**
 * MainApplication as a device installs it: Robolectric's ApplicationInfo has no native library
 * folder, which SoLoader.init reads.
 */
public class TestMainApplication extends MainApplication {
    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = getDir("lib", 0).getPath();
        super.onCreate();
    }
}
