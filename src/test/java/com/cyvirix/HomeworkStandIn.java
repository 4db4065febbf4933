package com.cyvirix;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.util.function.BooleanSupplier;

import homework.server.HomeworkServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The homework server's stand-in on a free local port, with the app's address settings pointed
 * at it.
 */
public class HomeworkStandIn extends ExternalResource {
    public static final String[] SETTINGS = {"FragmentQuestionPage.url", "FastWhiteBoardActivity.uri",
            "FastWhiteBoardActivity.urianswer", "WhiteBoardWithMethodActivity.uri", "WhiteBoardWithMethodActivity.urianswer"};
    public static final String[] PATHS = {"/homework/question", "/homework/choice_question_answer",
            "/homework/answer", "/homework/choice_question_answer", "/homework/answer"};
    public HomeworkServer server;

    @Override
    public void before() throws Exception {
        server = new HomeworkServer(0);
        server.start();
        for (int i = 0; i < SETTINGS.length; i++) {
            System.setProperty(SETTINGS[i], url(PATHS[i]));
        }
    }

    @Override
    public void after() {
        server.stop();
        for (String setting : SETTINGS) {
            System.clearProperty(setting);
        }
    }

    public String url(String path) {
        return server.getBaseUrl() + path;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
