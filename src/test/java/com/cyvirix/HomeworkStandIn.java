package com.cyvirix;

import android.os.Looper;

import com.facebook.react.bridge.JavaOnlyMap;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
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

    /** Stops the stand-in and starts a new one on the same port. */
    public void restart() throws Exception {
        int port = server.getListeningPort();
        server.stop();
        server = new HomeworkServer(port);
        server.start();
    }

    /** openBoard's params for the method board on the stand-in's homework, as JS gives them. */
    public JavaOnlyMap methodBoard() {
        return JavaOnlyMap.of("openType", 4, "titleName", "作业", "urlPath", url("/homework/question"),
                "access_token", "token", "homework_id", "27", "student_homework_id", "501");
    }

    public String url(String path) {
        return server.getBaseUrl() + path;
    }

    /** The address of a server whose one reply breaks off after the first byte of its body. */
    public static String cutOff() throws IOException {
        ServerSocket listening = new ServerSocket(0);
        new Thread(() -> {
            try (ServerSocket server = listening; Socket client = server.accept()) {
                client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{".getBytes(StandardCharsets.UTF_8));
                client.shutdownOutput();
                Thread.sleep(2000);
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
            }
        }).start();
        return "http://127.0.0.1:" + listening.getLocalPort() + "/cut";
    }

    /** Runs the main looper, its clock kept with real time, until the condition holds (ten seconds at most). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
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
