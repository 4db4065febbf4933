package com.cyvirix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvirix.whiteBoard.beans.TaskInfoDataBean;
import com.cyvirix.whiteBoard.show.PromptActivity;
import com.cyvirix.whiteBoard.show.WhiteBoardActivity;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import cn.robotpen.model.symbol.DeviceType;
import cn.robotpen.pen.RobotPenService;
import cn.robotpen.views.widget.WhiteBoardView;

import static com.cyvirix.HomeworkStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Homework written on the pen board: PromptActivity and WhiteBoardActivity. */
@RunWith(RobolectricTestRunner.class)
public class PenBoardTest {
    @Rule
    public RnHost rn = new RnHost();
    @Rule
    public HomeworkStandIn homework = new HomeworkStandIn();

    private PromptActivity openPrompt() {
        rn.transfer.openBoard(JavaOnlyMap.of("openType", 3, "access_token", "token", "urlPath",
                homework.url("/homework/page"), "fastUrl", homework.url("/homework/submit")), rn.promise());
        return rn.launchStarted(rn.host, PromptActivity.class).get();
    }


    /** The list board that openBoard type 2 starts, not yet created. */
    private ActivityController<WhiteBoardActivity> listBoard(String homeworkId) {
        return listBoard(homeworkId, homework.url("/homework/submit"));
    }

    /**
     * The intent passed to buildActivity is the one the bridge started, so the board sees exactly
     * the extras JS gave. submitTo lets a test point submission at another server.
     */
    private ActivityController<WhiteBoardActivity> listBoard(String homeworkId, String submitTo) {
        JavaOnlyArray images = JavaOnlyArray.of(homework.url("/images/page1.png"), homework.url("/images/page2.png"),
                homework.url("/images/question.png"));
        rn.transfer.openBoard(JavaOnlyMap.of("openType", 2, "homework_image", images, "titleName", "第一课",
                "urlPath", submitTo, "access_token", "token", "homework_id", homeworkId,
                "student_homework_id", "501", "exam_type", "1", "page", "1"), rn.promise());
        return Robolectric.buildActivity(WhiteBoardActivity.class, shadowOf(rn.host).getNextStartedActivity());
    }

    private WhiteBoardActivity openListBoard(String homeworkId) {
        return rn.launch(listBoard(homeworkId)).get();
    }

    private static WhiteBoardView boardView(Activity board) {
        return board.findViewById(R.id.whiteBoardView);
    }

    private static void touch(View view, int action, float x, float y) {
        // Down and event time are both now, and metaState is 0, which is enough for views to treat
        // it as a plain touch.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** The word shown over a button: the view beside it in the button's frame. */
    private static TextView word(View button) {
        // Assumes the button's parent holds the word as child 1; any other layout of that frame
        // makes this cast fail or pick the wrong view.
        return (TextView) ((ViewGroup) button.getParent()).getChildAt(1);
    }

    /** A tap in the middle of the button's word, where a user taps. */
    private static void tapWord(Activity board, int buttonId) {
        TextView word = word(board.findViewById(buttonId));
        int[] at = new int[2];
        // getLocationInWindow gives window coordinates, so the touch is sent to the decor view;
        // the hit then lands on whatever view lies on top at that point, not just on the word.
        word.getLocationInWindow(at);
        View window = board.getWindow().getDecorView();
        touch(window, MotionEvent.ACTION_DOWN, at[0] + word.getWidth() / 2f, at[1] + word.getHeight() / 2f);
        touch(window, MotionEvent.ACTION_UP, at[0] + word.getWidth() / 2f, at[1] + word.getHeight() / 2f);
        // Idling lets a click posted by the touch run before the caller checks its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theImageButtonsShowTheirWordsAndATapOnTheWordPressesTheButton() {
        WhiteBoardActivity board = openListBoard("27");
        waitFor(() -> boardView(board).getBgPhoto() != null);
        assertEquals("提交", word(board.findViewById(R.id.button)).getText().toString());
        tapWord(board, R.id.button);
        waitFor(() -> homework.server.getSubmissions().size() == 1);
        tapWord(board, R.id.textFh);
        assertTrue(board.isFinishing());

        // Each screen with a back button is inflated and laid out at 1080 by 1920. Its back word
        // must read "返回", have width and not reach past the button's right edge.
        for (int layout : new int[]{R.layout.activity_answercard, R.layout.activity_answercard_one, R.layout.activity_ble_connect,
                R.layout.activity_prompt, R.layout.activity_white_board, R.layout.activity_white_board_one,
                R.layout.activity_white_board_with_method}) {
            View screen = LayoutInflater.from(board).inflate(layout, null);
            screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 1080, 1920);
            View back = screen.findViewById(R.id.textFh);
            assertEquals("返回", word(back).getText().toString());
            assertTrue(word(back).getRight() <= back.getRight() && word(back).getWidth() > 0);
        }
    }

    @Test
    public void promptWithoutNetworkSaysSo() {
        ConnectivityManager connectivity = (ConnectivityManager) rn.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline before the prompt starts.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        openPrompt();
        waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aPageInsertedInThePenOpensItsBoardInSinglePageMode() {
        rn.connectPen();
        PromptActivity prompt = openPrompt();
        // Page 2 of homework 27 is inserted. The prompt closes and starts the board with that
        // page's TaskInfoDataBean; the test expects exam_type "3" and page2.png, which do not come
        // from the open params.
        RobotPenService.penInsertPage(2, 27);
        waitFor(prompt::isFinishing);

        TaskInfoDataBean page = (TaskInfoDataBean) shadowOf(prompt).getNextStartedActivity().getSerializableExtra("TESK_INFO");
        assertEquals(1, page.getModel_type());
        assertEquals(homework.url("/images/page2.png"), page.getImageUrl());
        assertEquals("2", page.getPage());
        assertEquals("27", page.getHomework_id());
        assertEquals("501", page.getStudent_homework_id());
        assertEquals("3", page.getExam_type());
        assertEquals(homework.url("/homework/submit"), page.getFastUrl());
    }

    @Test
    public void aPageThatIsNotThereIsToldApart() {
        rn.connectPen();
        PromptActivity prompt = openPrompt();
        // Page 0, a page past the end (9) and an unknown homework (138) each need their own toast.
        // None of them may close the prompt.
        RobotPenService.penInsertPage(0, 27);
        waitFor(() -> "请插入作业".equals(ShadowToast.getTextOfLatestToast()));
        RobotPenService.penInsertPage(9, 27);
        waitFor(() -> "作业没有第9页".equals(ShadowToast.getTextOfLatestToast()));
        RobotPenService.penInsertPage(1, 138);
        waitFor(() -> "没有找到该作业".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(prompt.isFinishing());
    }

    @Test
    public void thePenDisconnectingClosesThePromptWithFour() {
        rn.connectPen();
        PromptActivity prompt = openPrompt();
        // Losing the pen closes the prompt with a toast and resolves JS with "4".
        RobotPenService.penDisconnect();
        waitFor(prompt::isFinishing);
        assertEquals("画板连接异常", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("4"), rn.resolved);
    }

    @Test
    public void backFromThePromptTellsJsFourWhileThePenServiceHasNoPen() {
        rn.installPenService();
        PromptActivity prompt = openPrompt();
        // Waiting for the binder makes back run while the service is bound but has no pen.
        waitFor(() -> prompt.getPenServiceBinder() != null);
        prompt.onBackPressed();
        assertEquals(List.of("4"), rn.resolved);
    }

    @Test
    public void aWrittenLetterIsRecognisedAndSentWithTheSinglePage() throws Exception {
        rn.connectPen();
        PromptActivity prompt = openPrompt();
        RobotPenService.penInsertPage(1, 27);
        waitFor(prompt::isFinishing);
        WhiteBoardActivity board = rn.launchStarted(prompt, WhiteBoardActivity.class).get();
        WhiteBoardView view = boardView(board);
        waitFor(() -> view.getBgPhoto() != null);
        assertFalse(view.isTouchWrite());

        // One stroke writes A. The submitted correct_answer must hold it as "A " inside its JSON;
        // the assertion message shows the whole value on failure.
        RnHost.writeStrokes(view, 1);

        board.findViewById(R.id.button).performClick();
        waitFor(board::isFinishing);
        assertEquals("作业提交完成", ShadowToast.getTextOfLatestToast());
        Map<String, String> page = homework.server.getSubmissions().get(0);
        assertEquals("1", page.get("page"));
        assertTrue(page.get("correct_answer"), page.get("correct_answer").contains("\"answer\":\"A \""));
    }

    @Test
    public void aListBoardSubmitsEachPageThenTellsJsOne() {
        WhiteBoardActivity board = openListBoard("27");
        WhiteBoardView view = boardView(board);
        // Pages 1 and 2: each press shows the loading dialog, and the test waits until pixel (0,0)
        // of the background changes, taking that as the next page loaded. The third press submits
        // the last page, closes the board and resolves "1", for three submissions in all.
        for (int page = 1; page < 3; page++) {
            waitFor(() -> view.getBgPhoto() != null);
            int shownColour = view.getBgPhoto().getPixel(0, 0);
            board.findViewById(R.id.button).performClick();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            waitFor(() -> view.getBgPhoto().getPixel(0, 0) != shownColour);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        board.findViewById(R.id.button).performClick();
        waitFor(board::isFinishing);
        assertEquals(List.of("1"), rn.resolved);
        assertEquals(3, homework.server.getSubmissions().size());
    }

    @Test
    public void aRefusedLetterIsToldAndClearingDropsTheRecognisedAnswers() throws Exception {
        rn.connectPen();
        WhiteBoardActivity board = openListBoard("27");
        WhiteBoardView view = boardView(board);
        waitFor(() -> board.getPenServiceBinder() != null && view.getBgPhoto() != null);
        // The test expects 27 strokes to be refused with a toast about no letter, then writes a
        // real letter. The clear must drop the recognised answers too, so the submission sends
        // "[]".
        RnHost.writeStrokes(view, 27);
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("no letter"));
        RnHost.writeStrokes(view, 1);

        board.findViewById(R.id.clearnScreen).performClick();
        waitFor(() -> view.getTrailCount() == 0);
        board.findViewById(R.id.button).performClick();
        waitFor(() -> homework.server.getSubmissions().size() == 1);
        assertEquals("[]", homework.server.getSubmissions().get(0).get("correct_answer"));
    }

    @Test
    public void theServersRefusalIsShown() {
        WhiteBoardActivity board = openListBoard("99");
        board.findViewById(R.id.button).performClick();
        waitFor(() -> "没有找到该作业".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(board.isFinishing());
    }

    @Test
    public void aSubmissionWhoseReplyBreaksOffSaysSoAndClosesItsDialog() throws Exception {
        WhiteBoardActivity board = rn.launch(listBoard("27", HomeworkStandIn.cutOff())).get();
        waitFor(() -> boardView(board).getBgPhoto() != null);
        board.findViewById(R.id.button).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        assertFalse(board.isFinishing());
    }

    @Test
    public void aFailedPageImageCanBeLoadedAgain() throws Exception {
        // With the server down the page image fails and the retry view shows. restart keeps the
        // same port, so the addresses already given to the board reach the new server.
        homework.server.stop();
        WhiteBoardActivity board = openListBoard("27");
        View again = board.findViewById(R.id.imageagon);
        waitFor(() -> again.getVisibility() == View.VISIBLE);

        homework.restart();
        again.performClick();
        waitFor(() -> boardView(board).getBgPhoto() != null);
    }

    @Test
    public void aFirstLaunchWithoutPermissionsBuildsTheBoardOnce() throws Exception {
        // Counts the threads before launch. Exactly one more after the image loads, and after a
        // pause for any late second build, shows that the board was built once.
        long threads = RnHost.threadsOf(WhiteBoardActivity.class);
        WhiteBoardActivity board = rn.launchWithoutPermissions(listBoard("27"));
        waitFor(() -> boardView(board).getBgPhoto() != null);
        Thread.sleep(300);
        assertEquals(threads + 1, RnHost.threadsOf(WhiteBoardActivity.class));
    }

    @Test
    public void leavingBeforeThePageImageArrivesClosesTheBoardCleanly() throws Exception {
        // The board is left straight after launch, before its page image can arrive.
        ActivityController<WhiteBoardActivity> controller = rn.launch(listBoard("27"));
        RnHost.leave(controller);
        assertTrue(controller.get().isDestroyed());
    }

    @Test
    public void withoutPenServiceTheBoardTakesTouchWritingAndClearsIt() {
        WhiteBoardActivity board = openListBoard("27");
        WhiteBoardView view = boardView(board);
        waitFor(view::isTouchWrite);
        // Down, move and up form a single touch stroke, so exactly one trail is recorded.
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_MOVE, 50, 60);
        touch(view, MotionEvent.ACTION_UP, 50, 60);
        assertEquals(1, view.getTrailCount());

        board.findViewById(R.id.clearnScreen).performClick();
        waitFor(() -> view.getTrailCount() == 0);
        // Back from the list board resolves JS with "2".
        board.onBackPressed();
        assertEquals(List.of("2"), rn.resolved);
    }

    @Test
    public void aConnectedPenWritesInPenModeAndItsLossFallsBackToTouch() {
        rn.connectPen();
        WhiteBoardActivity board = openListBoard("27");
        WhiteBoardView view = boardView(board);
        waitFor(() -> board.getPenServiceBinder() != null);
        assertFalse(view.isTouchWrite());
        // With a connected pen the board writes in pen mode and reports device type P1. Losing the
        // pen switches it back to touch writing with a toast.
        assertEquals(DeviceType.P1, board.getDeviceType());

        RobotPenService.penDisconnect();
        waitFor(view::isTouchWrite);
        assertEquals("画板连接异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPenServiceWithoutPenClosesTheBoard() {
        // The pen service is bound but has no pen, so the board closes with a toast asking to
        // check the connection.
        rn.installPenService();
        WhiteBoardActivity board = openListBoard("27");
        waitFor(board::isFinishing);
        assertEquals("请检查画板连接状态是否异常", ShadowToast.getTextOfLatestToast());
        assertNotNull(board);
    }
}
