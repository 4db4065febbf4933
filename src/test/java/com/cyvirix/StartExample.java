package com.cyvirix;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvirix.whiteBoard.show.WhiteBoardWithMethodActivity;
import com.facebook.react.bridge.JavaOnlyMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (./build.sh start): Robolectric creates MainApplication from the manifest, the
 * homework server's stand-in starts on a free local port, then this does React Native's part and
 * calls TransferModule.openBoard as JS does.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Rule
    public RnHost rn = new RnHost();
    @Rule
    public HomeworkStandIn homework = new HomeworkStandIn();

    @Test
    public void start() {
        MainApplication app = MainApplication.getInstance();
        System.out.println("MainApplication started, note database open: " + (app.getDaoSession() != null));
        System.out.println("homework server stand-in at " + homework.server.getBaseUrl());
        rn.transfer.openBoard(JavaOnlyMap.of("openType", 1), rn.promise());
        System.out.println("openBoard({openType: 1}) opened " + opened(rn.host));
        // The openType 1 intent is consumed here so that launchStarted below reads the method
        // board's intent rather than this one.
        shadowOf(rn.host).getNextStartedActivity();

        rn.transfer.openBoard(homework.methodBoard(), rn.promise());
        System.out.println("openBoard({openType: 4, ...}) opened " + opened(rn.host));
        Activity board = rn.launchStarted(rn.host, WhiteBoardWithMethodActivity.class).get();
        TextView stem = board.findViewById(R.id.tv_html);
        // The stem is filled in after setup has returned, so the test polls until it has text.
        HomeworkStandIn.waitFor(() -> stem.getText().length() > 0);
        System.out.println("the board shows question " + text(board, R.id.tv_number) + text(board, R.id.tv_numbertwo)
                + " (" + text(board, R.id.tv_type) + "): " + stem.getText().toString().trim());
        LinearLayout options = board.findViewById(R.id.ll_textView);
        // Each child of ll_textView is a row of two TextViews, printed as "  first. second".
        for (int i = 0; i < options.getChildCount(); i++) {
            LinearLayout option = (LinearLayout) options.getChildAt(i);
            System.out.println("  " + ((TextView) option.getChildAt(0)).getText() + ". " + ((TextView) option.getChildAt(1)).getText());
        }
    }

    /**
     * This peeks without consuming, so the intent stays queued for getNextStartedActivity or
     * launchStarted.
     */
    private static String opened(Activity from) {
        return shadowOf(from).peekNextStartedActivity().getComponent().getShortClassName();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
