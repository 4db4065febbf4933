package com.cyvirix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvirix.whiteBoard.common.ResUtils;
import com.cyvirix.whiteBoard.common.URLImageParser;
import com.cyvirix.whiteBoard.show.AnswercardActivity;
import com.cyvirix.whiteBoard.show.WhiteBoardWithMethodActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import cn.robotpen.pen.RobotPenService;
import cn.robotpen.views.widget.WhiteBoardView;

import static com.cyvirix.HomeworkStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Question by question on WhiteBoardWithMethodActivity, and its answer card. */
@RunWith(RobolectricTestRunner.class)
public class MethodBoardTest {
    @Rule
    public RnHost rn = new RnHost();
    @Rule
    public HomeworkStandIn homework = new HomeworkStandIn();

    /**
     * Kept beside board so tests can drive the lifecycle, for example pausing around a chooser or
     * leaving while a request is still under way.
     */
    private ActivityController<WhiteBoardWithMethodActivity> controller;
    private WhiteBoardWithMethodActivity board;

    private void openBoard() {
        rn.transfer.openBoard(homework.methodBoard(), rn.promise());
        controller = rn.launchStarted(rn.host, WhiteBoardWithMethodActivity.class);
        board = controller.get();
        // Blocks until the first question's number is shown, so every test begins with question 1
        // loaded and its options laid out.
        waitFor(() -> text(R.id.tv_number).equals("1"));
    }


    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the board
     * has no such view.
     */
    private String text(int id) {
        return ((TextView) board.findViewById(id)).getText().toString();
    }

    /**
     * Each child of ll_textView is one option row: child 0 is its letter and child 1 its text, as
     * the first test checks.
     */
    private LinearLayout option(int index) {
        return (LinearLayout) ((LinearLayout) board.findViewById(R.id.ll_textView)).getChildAt(index);
    }

    /** A tap; the main looper then runs, as ButterKnife takes the next tap only after it has. */
    private void click(int id) {
        board.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Map<String, String> lastSubmission() {
        List<Map<String, String>> submissions = homework.server.getSubmissions();
        // Returns the newest submission. With none yet, this is get(-1) and throws, so callers
        // first wait for a submission to arrive.
        return submissions.get(submissions.size() - 1);
    }

    /** Goes to a question as the answer card returns it. */
    private void toQuestion(String questionsId, String number) {
        // The tap on tv_answer starts the answer card; getNextStartedActivity takes that intent
        // off the queue and answers it directly, without running the card.
        click(R.id.tv_answer);
        shadowOf(board).receiveResult(shadowOf(board).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("Questions_id", questionsId));
        // The board then loads the question whose id was returned; number is the position it
        // should show, for example id "12" shows "2".
        waitFor(() -> text(R.id.tv_number).equals(number));
    }

    private void writeStrokes(int strokes) throws InterruptedException {
        // As the assertions below expect, the number of strokes picks the letter: 1 gives A, 2
        // gives B, 3 gives C, 5 gives E.
        RnHost.writeStrokes(board.findViewById(R.id.whiteBoardView_m), strokes);
    }

    /**
     * Writes an 8 by 8 PNG filled with one colour to external storage and returns it. The file
     * name is the caller's own, even when it ends in .jpg.
     */
    private static File image(String name, int colour) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void theFirstQuestionShowsItsNumberTypeStemAndOptions() {
        openBoard();
        assertEquals("/3", text(R.id.tv_numbertwo));
        assertEquals("单选题", text(R.id.tv_type));
        assertEquals("1 + 1 = ?", text(R.id.tv_html).trim());
        assertEquals(4, ((LinearLayout) board.findViewById(R.id.ll_textView)).getChildCount());
        assertEquals("B", ((TextView) option(1).getChildAt(0)).getText().toString());
        assertEquals("2", ((TextView) option(1).getChildAt(1)).getText().toString().trim());
        assertEquals(View.GONE, board.findViewById(R.id.button2).getVisibility());
        assertEquals("下一题", text(R.id.button3));
    }

    @Test
    public void choicesAreSubmittedQuestionByQuestionUntilTheHomeworkIsHandedIn() {
        openBoard();
        // On a single-choice question a tap alone submits the pick and moves on; no button3 press
        // is needed.
        option(1).performClick();
        waitFor(() -> text(R.id.tv_number).equals("2"));
        assertEquals("B", lastSubmission().get("student_answer"));
        assertEquals("多选题", text(R.id.tv_type));
        assertEquals(View.VISIBLE, board.findViewById(R.id.button2).getVisibility());

        // Options 0 and 2 are picked, so the multiple choice is sent as the letters joined by a
        // space, "A C".
        option(0).performClick();
        option(2).performClick();
        click(R.id.button3);
        waitFor(() -> text(R.id.tv_number).equals("3"));
        assertEquals("A C", lastSubmission().get("student_answer"));
        assertEquals("提交作业", text(R.id.button3));

        // button2 goes back to question 2. The tags checked below show that the earlier picks came
        // back: A is tagged 1 (picked) and B is tagged 0.
        click(R.id.button2);
        waitFor(() -> text(R.id.tv_number).equals("2"));
        assertEquals(1, ((TextView) option(0).getChildAt(0)).getTag());
        assertEquals(0, ((TextView) option(1).getChildAt(0)).getTag());
        click(R.id.button3);
        waitFor(() -> text(R.id.tv_number).equals("3"));

        // On the last question button3 hands the homework in. The final submission carries
        // submission "1", and JS receives "1".
        click(R.id.button3);
        waitFor(board::isFinishing);
        assertEquals("1", lastSubmission().get("submission"));
        assertEquals(List.of("1"), rn.resolved);
    }

    @Test
    public void aMultipleChoiceSendsNothingWhenAllIsUnpickedAndEveryLetterWritten() throws Exception {
        rn.connectPen();
        openBoard();
        toQuestion("12", "2");
        // A second tap unpicks option 0, so nothing is picked when button3 is pressed and no
        // request is sent at all.
        option(0).performClick();
        option(0).performClick();
        click(R.id.button3);
        waitFor(() -> text(R.id.tv_number).equals("3"));
        assertTrue(homework.server.getSubmissions().isEmpty());

        click(R.id.button2);
        waitFor(() -> text(R.id.tv_number).equals("2"));
        // Strokes of 2 and then 5 write B and E, and the test expects the exact string "B  E " for
        // them.
        writeStrokes(2);
        writeStrokes(5);
        click(R.id.button3);
        waitFor(() -> text(R.id.tv_number).equals("3"));
        assertEquals("B  E ", lastSubmission().get("student_answer"));
    }

    @Test
    public void aSolutionQuestionShowsItsImageAndTheImageOfItsStem() {
        openBoard();
        toQuestion("13", "3");
        assertEquals("解答题", text(R.id.tv_type));
        assertEquals(View.VISIBLE, board.findViewById(R.id.tv_whiteBoard_photo).getVisibility());
        waitFor(() -> ((ImageView) board.findViewById(R.id.iv_image)).getDrawable() != null);
        TextView stem = board.findViewById(R.id.tv_html);
        waitFor(() -> {
            // The stem's HTML holds a single image. Its URLDrawable only has an image once the
            // download ends, so the wait covers that download.
            ImageSpan[] images = ((Spanned) stem.getText()).getSpans(0, stem.getText().length(), ImageSpan.class);
            return images.length == 1 && ((URLImageParser.URLDrawable) images[0].getDrawable()).getImage() != null;
        });
    }

    @Test
    public void aGalleryPhotoIsCroppedShownAndSubmittedAsTheAnswer() throws Exception {
        openBoard();
        toQuestion("13", "3");
        click(R.id.tv_whiteBoard_photo);
        assertEquals("上传方式", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Item 0 of the upload dialog is the gallery, item 1 the camera and item 2 the paper
        // answer, as these tests use them.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(board).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // The picked file is handed back as the result's data Uri, and the board answers by
        // starting a crop on it.
        shadowOf(board).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image("picked.png", Color.BLUE))));
        Intent crop = shadowOf(board).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop result below comes with a null intent. crop_photo.jpg is written first, so the
        // file exists before the result arrives.
        image("crop_photo.jpg", Color.GREEN);
        shadowOf(board).receiveResult(crop, Activity.RESULT_OK, null);
        assertNotNull(((ImageView) board.findViewById(R.id.iv_image)).getDrawable());

        click(R.id.button3);
        waitFor(() -> !homework.server.getSubmissions().isEmpty());
        // The test reads the submission's image value as a file path and expects that file not to
        // be empty.
        assertTrue(new File(lastSubmission().get("image")).length() > 0);
        assertEquals("13", lastSubmission().get("questions_id"));
    }

    @Test
    public void aCameraPhotoGoesToTheCrop() {
        openBoard();
        toQuestion("13", "3");
        click(R.id.tv_whiteBoard_photo);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent camera = shadowOf(board).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // The camera result carries no intent. The crop must therefore be started on the Uri the
        // camera was told to write to, which is EXTRA_OUTPUT.
        shadowOf(board).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(board).getNextStartedActivity();
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
    }

    @Test
    public void aPaperAnswerWhoseSnapshotFailsSaysSoAndLeavesTheBoardUsable() throws Exception {
        rn.connectPen();
        openBoard();
        waitFor(() -> text(R.id.tv_isopen).equals("已连接"));
        toQuestion("13", "3");
        click(R.id.tv_whiteBoard_photo);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // Item 2 shows viewWindow for writing a paper answer with the connected pen.
        waitFor(() -> board.findViewById(R.id.viewWindow).getVisibility() == View.VISIBLE);
        // With snapshots failing, button2 must show the toast and close its dialog instead of
        // leaving it open over the board.
        RnHost.failSnapshots();
        click(R.id.button2);
        assertEquals("截图失败", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void leavingWhileAnAnswerOrTheNextQuestionIsUnderWayClosesTheBoardCleanly() throws Exception {
        openBoard();
        // The pick starts a submission, and the board is left before its reply comes. The second
        // round does the same with button3, and without idling the looper.
        option(1).performClick();
        RnHost.leave(controller);

        openBoard();
        board.findViewById(R.id.button3).performClick();
        RnHost.leave(controller);
        assertTrue(board.isDestroyed());
    }

    @Test
    public void aCancelledPhotoStillLeavesTheQuestionAndAPaperAnswerSubmitsTheSnapshotOnce() throws Exception {
        rn.connectPen();
        openBoard();
        waitFor(() -> text(R.id.tv_isopen).equals("已连接"));
        toQuestion("13", "3");
        click(R.id.tv_whiteBoard_photo);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // A cancelled gallery pick must leave the question working: the next lines still move back
        // to question 2 and forward again.
        shadowOf(board).receiveResult(shadowOf(board).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        click(R.id.button2);
        waitFor(() -> text(R.id.tv_number).equals("2"));
        click(R.id.button3);
        waitFor(() -> text(R.id.tv_number).equals("3"));

        click(R.id.tv_whiteBoard_photo);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        waitFor(() -> board.findViewById(R.id.viewWindow).getVisibility() == View.VISIBLE);
        // One stroke is written on the paper answer, so the submitted snapshot has something on
        // it.
        writeStrokes(1);

        click(R.id.button3);
        waitFor(board::isFinishing);
        assertTrue(lastSubmission().get("image").endsWith(".jpg"));
        assertEquals("13", lastSubmission().get("questions_id"));
        Thread.sleep(500);
        assertEquals(1, homework.server.getSubmissions().size());
    }

    @Test
    public void aLetterWrittenWithThePenAnswersASingleChoiceQuestion() throws Exception {
        rn.connectPen();
        openBoard();
        // Three strokes write C. On a single-choice question that answers question 11 and moves on
        // to question 2 with no tap.
        writeStrokes(3);
        waitFor(() -> text(R.id.tv_number).equals("2"));
        assertEquals("11", lastSubmission().get("questions_id"));
        assertEquals("C ", lastSubmission().get("student_answer"));
    }

    @Test
    public void theAnswerCardListsTheHomeworkAndATappedTaskShowsItsQuestion() {
        openBoard();
        option(1).performClick();
        waitFor(() -> text(R.id.tv_number).equals("2"));
        click(R.id.tv_answer);
        // peek rather than get leaves the intent queued for launchStarted, and keeps it as the
        // request whose result is fed back below.
        Intent request = shadowOf(board).peekNextStartedActivity();
        AnswercardActivity card = rn.launchStarted(board, AnswercardActivity.class).get();
        ListView list = card.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null);
        // The test expects six rows for the three questions, row 0 being the type heading; row 5
        // leads to question 3.
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("单选题", list.getAdapter().getItem(0));

        list.getAdapter().getView(5, null, list).performClick();
        assertTrue(card.isFinishing());
        // The two activities do not pass results to each other here, so the card's result code and
        // intent are given to the board by hand.
        shadowOf(board).receiveResult(request, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        waitFor(() -> text(R.id.tv_number).equals("3"));
    }

    @Test
    public void anAnswerCardWhoseReplyBreaksOffSaysSoAndClosesItsDialog() throws Exception {
        // This overrides the address the rule set, before the board reads it. The cut-off server
        // declares 100 bytes but sends one, so the card's read fails partway.
        System.setProperty("WhiteBoardWithMethodActivity.urianswer", HomeworkStandIn.cutOff());
        openBoard();
        click(R.id.tv_answer);
        rn.launchStarted(board, AnswercardActivity.class);
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theToolsActOnTheBoard() throws Exception {
        rn.connectPen();
        openBoard();
        WhiteBoardView view = board.findViewById(R.id.whiteBoardView_m);
        click(R.id.changePenBut);
        // Item 2 of the pen-size dialog gives weight 10, and item 0 of the colour dialog gives
        // red, as asserted below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        click(R.id.changePenColorBut);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(10f, board.getPenWeight(), 0f);
        assertEquals(Color.RED, board.getPenColor());

        for (int id : new int[]{R.id.innerPhotoBut, R.id.innerbgBut}) {
            click(id);
            Intent chooser = shadowOf(board).getNextStartedActivity();
            // The board is paused and stopped while the chooser covers it, then given the result
            // and resumed. Each file is named after its button id, so the two images do not clash.
            controller.pause().stop();
            shadowOf(board).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image("photo" + id + ".png", Color.RED))));
            controller.restart().resume();
        }
        assertEquals(1, view.getPhotoCount());
        assertNotNull(view.getBgPhoto());
        click(R.id.photoScaleTypeBut);
        click(R.id.bgScaleTypeBut);
        click(R.id.removePhotoBut);
        assertEquals(0, view.getPhotoCount());
        click(R.id.removeBgBut);
        assertNull(view.getBgPhoto());

        // A trail is written first so that cleanLineBut has something to remove.
        writeStrokes(1);
        click(R.id.cleanLineBut);
        assertEquals(0, view.getTrailCount());
        click(R.id.saveScreenBut);
        // Expects exactly one file in the photo save folder, so it relies on that folder being
        // empty when the test starts.
        assertEquals(1, new File(ResUtils.getSavePath("photo")).list().length);
    }

    @Test
    public void pagesMoveByTheButtonsAndThePensKeys() {
        rn.connectPen();
        openBoard();
        WhiteBoardView view = board.findViewById(R.id.whiteBoardView_m);
        // Key 5 adds a page and moves to it (block 1 of 2). Key 3 goes back a page and key 4
        // forward, as the waits below expect.
        RobotPenService.penKey(5);
        waitFor(() -> view.getBlockCount() == 2);
        assertEquals(1, view.getCurrBlock());
        click(R.id.gotoProBut);
        assertEquals(0, view.getCurrBlock());
        click(R.id.gotoNextBut);
        assertEquals(1, view.getCurrBlock());
        RobotPenService.penKey(3);
        waitFor(() -> view.getCurrBlock() == 0);
        RobotPenService.penKey(4);
        waitFor(() -> view.getCurrBlock() == 1);
        click(R.id.delPageBut);
        assertEquals(1, view.getBlockCount());
    }

    @Test
    public void backTellsJsNothingAndCloses() {
        openBoard();
        click(R.id.textFh);
        assertTrue(board.isFinishing());
        // Back resolves the promise with an empty string, not "1" as a hand-in does.
        assertEquals(List.of(""), rn.resolved);
    }
}
