/*
 * Starts the application under Robolectric and checks that openBoard with openType 1, called on
 * rn.transfer, makes the host start BleConnectActivity.
 */
package com.cyvirix;

import com.cyvirix.whiteBoard.connect.BleConnectActivity;
import com.facebook.react.bridge.JavaOnlyMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Rule
    public RnHost rn = new RnHost();

    @Test
    public void appStartsAndOpenBoardTypeOneOpensThePenConnectionScreen() {
        MainApplication app = MainApplication.getInstance();
        assertNotNull("onCreate ran", app);
        // getDaoSession must give back the same object on each call.
        assertSame(app.getDaoSession(), app.getDaoSession());

        rn.transfer.openBoard(JavaOnlyMap.of("openType", 1), rn.promise());
        // Fails unless the activity the host started can be launched as BleConnectActivity.
        assertNotNull(rn.launchStarted(rn.host, BleConnectActivity.class).get());
    }
}
