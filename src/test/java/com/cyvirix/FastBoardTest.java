package com.cyvirix;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyvirix.whiteBoard.beans.HomeworAnswerBean;
import com.cyvirix.whiteBoard.beans.TaskInfoDataBean;
import com.cyvirix.whiteBoard.connect.BleConnectActivity;
import com.cyvirix.whiteBoard.connect.GridViewAdapter;
import com.cyvirix.whiteBoard.show.AnswercardActivityOne;
import com.cyvirix.whiteBoard.show.FastWhiteBoardActivity;
import com.cyvirix.whiteBoard.show.FragmentQuestionPage;
import com.facebook.react.bridge.JavaOnlyMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import static com.cyvirix.HomeworkStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** FastWhiteBoardActivity, its answer card AnswercardActivityOne, and FragmentQuestionPage. */
@RunWith(RobolectricTestRunner.class)
public class FastBoardTest {
    @Rule
    public RnHost rn = new RnHost();
    @Rule
    public HomeworkStandIn homework = new HomeworkStandIn();

    /**
     * Kept so tests can deliver a new intent to the current board, leave it or destroy it;
     * openBoard replaces it on each call.
     */
    private ActivityController<FastWhiteBoardActivity> controller;
    private FastWhiteBoardActivity board;

    /** The grid's intent for a task, from the session that openBoard type 4 saved. */
    private Intent gridIntent(Activity host, int taskId) {
        // TaskInfo is an inner class of HomeworAnswerBean, so creating one needs an enclosing
        // instance.
        HomeworAnswerBean.TaskInfo task = new HomeworAnswerBean().new TaskInfo();
        task.setTaskIndex(1);
        task.setTaskId(taskId);
        // A grid with a single task, so only item 0 exists.
        GridViewAdapter grid = new GridViewAdapter(host, Collections.singletonList(task), 0);
        // The tap makes the host start an activity, and getNextStartedActivity takes that intent
        // off the host's queue so the test can launch it itself.
        grid.getView(0, null, new LinearLayout(host)).findViewById(R.id.gridview_item_button).performClick();
        return shadowOf(host).getNextStartedActivity();
    }

    private void openBoard() {
        // Task 11 is shown as question number 1.
        openBoard(11, "1");
    }

    /** Opens the board as the answer card's grid does on the given task. */
    private void openBoard(int taskId, String number) {
        rn.transfer.openBoard(homework.methodBoard(), rn.promise());
        // Discards the activity openBoard started on the host, so later checks of rn.host's
        // started activities begin fresh.
        shadowOf(rn.host).getNextStartedActivity();
        // A separate host, so the grid's started intent is not mixed with rn.host's.
        Activity cardHost = Robolectric.buildActivity(Activity.class).setup().get();
        controller = rn.launch(Robolectric.buildActivity(FastWhiteBoardActivity.class, gridIntent(cardHost, taskId)));
        board = controller.get();
        // The question loads after launch, so the test waits for its number instead of reading it
        // at once.
        waitFor(() -> text(R.id.tv_number).equals(number));
    }

    private String text(int id) {
        return ((TextView) board.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        board.findViewById(id).performClick();
        // Runs whatever the click posted to the main looper before the test reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View option(int index) {
        // Option views are the children of ll_textView in order; index 0 is the first option.
        return ((LinearLayout) board.findViewById(R.id.ll_textView)).getChildAt(index);
    }

    private void writeStrokes(int strokes) throws InterruptedException {
        RnHost.writeStrokes(board.findViewById(R.id.whiteBoardView), strokes);
    }

    @Test
    public void questionsAreAnsweredOneByOneAndHandingInTellsJsOne() {
        openBoard();
        // Question 1 of 3 is a single choice with four options.
        assertEquals("/3", text(R.id.tv_numbertwo));
        assertEquals("单选题", text(R.id.tv_type));
        assertEquals("1 + 1 = ?", text(R.id.tv_html).trim());
        assertEquals(4, ((LinearLayout) board.findViewById(R.id.ll_textView)).getChildCount());

        // Picking an option of a single choice moves on by itself, without pressing next.
        option(1).performClick();
        waitFor(() -> text(R.id.tv_number).equals("2"));
        assertEquals("多选题", text(R.id.tv_type));
        option(1).performClick();
        option(3).performClick();
        // button3 is next; pressing it submits the two picked options.
        click(R.id.button3);
        waitFor(() -> text(R.id.tv_number).equals("3"));
        // The single choice was recorded first, so the multiple choice's answer is at index 1:
        // options 1 and 3 give "B D".
        assertEquals("B D", homework.server.getSubmissions().get(1).get("student_answer"));
        // button2 goes back; going back and then forward again must reach question 3 once more.
        click(R.id.button2);
        waitFor(() -> text(R.id.tv_number).equals("2"));
        click(R.id.button3);
        waitFor(() -> text(R.id.tv_number).equals("3"));

        assertEquals("解答题", text(R.id.tv_type));
        // The last question's image must load into iv_image.
        waitFor(() -> ((ImageView) board.findViewById(R.id.iv_image)).getDrawable() != null);
        // On the last question the next button reads "提交作业", hand in homework, and pressing it
        // closes the board.
        assertEquals("提交作业", text(R.id.button3));
        click(R.id.button3);
        waitFor(board::isFinishing);
        // Handing in resolves the JS promise once, with "1".
        assertEquals(List.of("1"), rn.resolved);
    }

    @Test
    public void theUploadDialogOffersGalleryCameraAndPaper() {
        openBoard(13, "3");
        // Dialog items 0 and 1 must start the gallery pick and the camera, in that order.
        String[] expected = {Intent.ACTION_PICK, MediaStore.ACTION_IMAGE_CAPTURE};
        for (int item = 0; item < 2; item++) {
            // The dialog is opened afresh for each item.
            click(R.id.tv_whiteBoard_photo);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
            assertEquals(expected[item], shadowOf(board).getNextStartedActivity().getAction());
        }
        click(R.id.tv_whiteBoard_photo);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // Item 2, answering on paper, opens the pen connection screen.
        assertEquals(BleConnectActivity.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMultipleChoiceSendsNothingWhenAllIsUnpickedAndEveryLetterWritten() throws Exception {
        rn.connectPen();
        openBoard(12, "2");
        // Picking option 0 twice leaves nothing chosen, and moving on then sends nothing to the
        // server.
        option(0).performClick();
        option(0).performClick();
        click(R.id.button3);
        waitFor(() -> text(R.id.tv_number).equals("3"));
        assertTrue(homework.server.getSubmissions().isEmpty());

        click(R.id.button2);
        waitFor(() -> text(R.id.tv_number).equals("2"));
        // Two written answers, of 2 and 5 strokes, must be submitted as "B  E ", spacing included;
        // this is the first submission, so it is index 0.
        writeStrokes(2);
        writeStrokes(5);
        click(R.id.button3);
        waitFor(() -> text(R.id.tv_number).equals("3"));
        assertEquals("B  E ", homework.server.getSubmissions().get(0).get("student_answer"));
    }

    @Test
    public void aCancelledPhotoStillLeavesTheQuestionAndAPaperAnswerSubmitsTheSnapshotOnce() throws Exception {
        rn.connectPen();
        openBoard(13, "3");
        // The board's pen label must read "已连接", connected, before the photo dialog is used.
        waitFor(() -> text(R.id.tv_isopen).equals("已连接"));
        click(R.id.tv_whiteBoard_photo);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The gallery returns cancelled with no data; moving back to 2 and forward again shows the
        // board still works.
        shadowOf(board).receiveResult(shadowOf(board).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        click(R.id.button2);
        waitFor(() -> text(R.id.tv_number).equals("2"));
        click(R.id.button3);
        waitFor(() -> text(R.id.tv_number).equals("3"));

        click(R.id.tv_whiteBoard_photo);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // Choosing paper shows the white board for writing.
        waitFor(() -> board.findViewById(R.id.whiteBoardView).getVisibility() == View.VISIBLE);
        writeStrokes(1);
        click(R.id.button3);
        waitFor(board::isFinishing);
        // Leaves time for a second upload to arrive, so exactly one can be asserted.
        Thread.sleep(500);
        assertEquals(1, homework.server.getSubmissions().size());
        // The paper answer is sent as a JPEG snapshot.
        assertTrue(homework.server.getSubmissions().get(0).get("image").endsWith(".jpg"));
    }

    @Test
    public void aPaperAnswerWhoseSnapshotFailsSaysSoAndLeavesTheBoardUsable() throws Exception {
        rn.connectPen();
        openBoard(13, "3");
        click(R.id.tv_whiteBoard_photo);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        waitFor(() -> board.findViewById(R.id.whiteBoardView).getVisibility() == View.VISIBLE);
        // From here on, every board snapshot fails.
        RnHost.failSnapshots();
        click(R.id.button3);
        // The board must toast "截图失败", snapshot failed, and close its loading dialog again.
        assertEquals("截图失败", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aRefusedQuestionLeavesTheBoardAsItIs() throws Exception {
        JavaOnlyMap session = homework.methodBoard();
        // student_homework_id is changed to 999, for which the question is expected to be refused.
        session.putString("student_homework_id", "999");
        rn.transfer.openBoard(session, rn.promise());
        shadowOf(rn.host).getNextStartedActivity();
        board = rn.launch(Robolectric.buildActivity(FastWhiteBoardActivity.class, gridIntent(rn.host, 11))).get();
        // A second of waiting plus an idle looper lets any reply be handled; the number must stay
        // empty and the board must stay open.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(R.id.tv_number));
        assertFalse(board.isFinishing());
    }

    @Test
    public void aFirstLaunchWithoutPermissionsBuildsTheBoardOnce() throws Exception {
        rn.transfer.openBoard(homework.methodBoard(), rn.promise());
        shadowOf(rn.host).getNextStartedActivity();
        // Counts the threads tied to the board class before launch.
        long threads = RnHost.threadsOf(FastWhiteBoardActivity.class);
        board = rn.launchWithoutPermissions(Robolectric.buildActivity(FastWhiteBoardActivity.class, gridIntent(rn.host, 11)));
        waitFor(() -> text(R.id.tv_number).equals("1"));
        Thread.sleep(300);
        // Exactly one new thread means the board was built once, even though permissions were
        // missing at first.
        assertEquals(threads + 1, RnHost.threadsOf(FastWhiteBoardActivity.class));
    }

    @Test
    public void leavingWhileTheNextQuestionIsUnderWayClosesTheBoardCleanly() throws Exception {
        openBoard();
        // Next is pressed without waiting, so the board is left while the next question is still
        // loading.
        board.findViewById(R.id.button3).performClick();
        RnHost.leave(controller);
        assertTrue(board.isDestroyed());
    }

    @Test
    public void leavingTellsJsFiveByBackAndNothingByTheBackButton() {
        openBoard();
        // The system back resolves "5"; the on-screen back button textFh then adds an empty
        // string.
        board.onBackPressed();
        assertEquals(List.of("5"), rn.resolved);
        // The first board is destroyed before openBoard starts a second one.
        controller.pause().stop().destroy();
        openBoard();
        click(R.id.textFh);
        assertEquals(List.of("5", ""), rn.resolved);
    }

    @Test
    public void theAnswerCardsGridLeadsBackToTheTappedQuestion() throws Exception {
        ActivityInfo info = rn.app.getPackageManager().getActivityInfo(new ComponentName(rn.app, FastWhiteBoardActivity.class), 0);
        // With singleTask, starting the board again reaches the running instance through
        // onNewIntent, which the test reproduces with controller.newIntent.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        openBoard();
        click(R.id.tv_answer);
        AnswercardActivityOne card = rn.launchStarted(board, AnswercardActivityOne.class).get();
        RecyclerView rows = card.findViewById(R.id.recycler_view);
        waitFor(() -> rows.getAdapter() != null && rows.getChildCount() > 0);
        // Row 2 holds question 3; it is scrolled to so that its holder gets bound.
        rows.scrollToPosition(2);
        waitFor(() -> rows.findViewHolderForAdapterPosition(2) != null);

        // The grid is child 1 of the row, after the title.
        GridView grid = (GridView) ((ViewGroup) rows.findViewHolderForAdapterPosition(2).itemView).getChildAt(1);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.gridview_item_button).performClick();
        // Tapping a task closes the card and starts the board again with that task's questions_id,
        // here 13.
        assertTrue(card.isFinishing());
        Intent back = shadowOf(card).getNextStartedActivity();
        assertEquals("13", ((TaskInfoDataBean) back.getSerializableExtra("TESK_INFO")).getQuestions_id());
        controller.newIntent(back);
        // After newIntent the same board must show question 3.
        waitFor(() -> text(R.id.tv_number).equals("3"));
    }

    @Test
    public void theAnswerCardMarksWrongAnswersRefreshesAndShowsTheLoadMoreFooter() throws Exception {
        openBoard();
        // Option 0 answers question 1 before the card is opened.
        option(0).performClick();
        waitFor(() -> text(R.id.tv_number).equals("2"));
        click(R.id.tv_answer);
        AnswercardActivityOne card = rn.launchStarted(board, AnswercardActivityOne.class).get();
        RecyclerView rows = card.findViewById(R.id.recycler_view);
        waitFor(() -> rows.getAdapter() != null && rows.getChildCount() > 0);
        // The first row is titled "单选题", single choice.
        assertEquals("单选题", ((TextView) ((ViewGroup) rows.getChildAt(0)).getChildAt(0)).getText().toString());
        // The answered task's cell is red, and the second row's first cell is white.
        assertEquals(card.getResources().getColor(R.color.red), cell(rows, 0).getCurrentTextColor());
        assertEquals(card.getResources().getColor(R.color.white), cell(rows, 1).getCurrentTextColor());

        RecyclerView.Adapter first = rows.getAdapter();
        // SwipeRefreshLayout keeps its listener in the private field mListener, so the test reads
        // it by reflection to refresh without a gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener refresh = (SwipeRefreshLayout.OnRefreshListener) listener.get(card.findViewById(R.id.swipe_refresh_layout));
        refresh.onRefresh();
        Dialog pulled = ShadowDialog.getLatestDialog();
        // A second refresh while the first is still running must close the first refresh's loading
        // dialog.
        refresh.onRefresh();
        assertFalse(pulled.isShowing());
        // A refresh ends by installing a new adapter.
        waitFor(() -> rows.getAdapter() != first);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView.Adapter refreshed = rows.getAdapter();
        int dialogs = ShadowDialog.getShownDialogs().size();
        // A long scroll down reaches the footer, which must read "正在加载...", loading.
        rows.smoothScrollBy(0, 5000);
        waitFor(() -> {
            View last = rows.getLayoutManager().findViewByPosition(rows.getAdapter().getItemCount() - 1);
            return last instanceof TextView && ((TextView) last).getText().toString().equals("正在加载...");
        });
        // Loading more also ends with a new adapter, after exactly one more dialog.
        waitFor(() -> rows.getAdapter() != refreshed);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        // Afterwards the list must still be at its last item.
        assertEquals(rows.getAdapter().getItemCount() - 1, ((LinearLayoutManager) rows.getLayoutManager()).findLastVisibleItemPosition());
    }

    @Test
    public void repliesThatBreakOffCloseTheLoadingDialogOfTheAnswerCardAndTheQuestionPage() throws Exception {
        // The answer card's URL is pointed at a reply that breaks off; the card's dialog must
        // close and a "网络异常", network error, toast must show.
        System.setProperty("FastWhiteBoardActivity.urianswer", HomeworkStandIn.cutOff());
        openBoard();
        click(R.id.tv_answer);
        rn.launchStarted(board, AnswercardActivityOne.class);
        Dialog card = ShadowDialog.getLatestDialog();
        waitFor(() -> !card.isShowing());
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());

        // The same check for the question page's URL.
        System.setProperty("FragmentQuestionPage.url", HomeworkStandIn.cutOff());
        questionPage("0");
        Dialog page = ShadowDialog.getLatestDialog();
        waitFor(() -> !page.isShowing());
    }

    /** The first task of a row, scrolled into view. */
    private static TextView cell(RecyclerView rows, int row) {
        // Scrolls first, because only rows near the viewport have view holders.
        rows.scrollToPosition(row);
        waitFor(() -> rows.findViewHolderForAdapterPosition(row) != null);
        GridView grid = (GridView) ((ViewGroup) rows.findViewHolderForAdapterPosition(row).itemView).getChildAt(1);
        // Builds a fresh view from the grid's adapter for task 0, not the view on screen.
        return grid.getAdapter().getView(0, null, grid).findViewById(R.id.gridview_item_button);
    }

    /** The question page on a task, in a screen of its own. */
    private static View questionPage(String taskId) {
        TaskInfoDataBean session = new TaskInfoDataBean();
        session.setAccess_token("token");
        session.setHomework_id("27");
        session.setStudent_homework_id("501");
        Bundle arguments = new Bundle();
        arguments.putSerializable("TESK_INFO", session);
        // Keys spelled as the fragment reads them; the values give it a session and the task to
        // show.
        arguments.putString("UP_DOWN", "0");
        arguments.putString("TASK_ID", taskId);
        FragmentQuestionPage page = new FragmentQuestionPage();
        page.setArguments(arguments);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow makes the fragment's view exist before getView is called.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page.getView();
    }

    @Test
    public void theQuestionPageShowsTheStemAndOptionsOfItsTypeAndReloadsThemOnceWhenOneIsChecked() {
        View page = questionPage("0");
        TextView stem = page.findViewById(R.id.tv_html);
        RadioGroup options = page.findViewById(R.id.radio_group);
        // Task 0's four options arrive later, so the test waits for them.
        waitFor(() -> options.getChildCount() == 4);
        assertEquals("1 + 1 = ?", stem.getText().toString().trim());
        assertEquals("2", ((RadioButton) options.getChildAt(1)).getText().toString());

        ((RadioButton) options.getChildAt(0)).setChecked(true);
        // Checking one option shows a loading dialog, and checking a second must close it.
        Dialog checked = ShadowDialog.getLatestDialog();
        ((RadioButton) options.getChildAt(1)).setChecked(true);
        assertFalse(checked.isShowing());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // After the reload there must still be four options, not eight.
        assertEquals(4, options.getChildCount());

        // Task 12 is a multiple choice, so check boxes must replace the radio group.
        View choices = questionPage("12");
        LinearLayout boxes = choices.findViewById(R.id.checkBoxs);
        waitFor(() -> boxes.getChildCount() == 4);
        assertEquals(View.VISIBLE, boxes.getVisibility());
        assertEquals(View.GONE, choices.findViewById(R.id.radio_group).getVisibility());
    }

    @Test
    public void aQuestionPageLeftBeforeItsReplyArrivesDropsTheReply() throws Exception {
        FragmentActivity host = (FragmentActivity) questionPage("0").getContext();
        // The fragment is removed before its reply can arrive.
        host.getSupportFragmentManager().beginTransaction().remove(host.getSupportFragmentManager().getFragments().get(0)).commitNow();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // A reply that arrives for a fragment already gone must show no toast.
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
