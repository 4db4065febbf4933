package com.cyvirix;

import android.app.Activity;

import com.facebook.react.bridge.JavaOnlyMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (./build.sh start): Robolectric creates MainApplication from the manifest, then this
 * does React Native's part and calls TransferModule.openBoard as JS does.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        MainApplication app = MainApplication.getInstance();
        System.out.println("MainApplication started, note database open: " + (app.getDaoSession() != null));
        RnHost rn = new RnHost();
        rn.transfer.openBoard(JavaOnlyMap.of("openType", 1), rn.promise);
        System.out.println("openBoard({openType: 1}) opened " + opened(rn.host));
    }

    private static String opened(Activity from) {
        return shadowOf(from).peekNextStartedActivity().getComponent().getShortClassName();
    }
}
