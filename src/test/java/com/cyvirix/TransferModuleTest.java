package com.cyvirix;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvirix.whiteBoard.beans.TaskInfoDataBean;
import com.cyvirix.whiteBoard.connect.BleConnectActivity;
import com.cyvirix.whiteBoard.connect.BleConnectCopyActivity;
import com.cyvirix.whiteBoard.show.PromptActivity;
import com.cyvirix.whiteBoard.show.WhiteBoardActivity;
import com.cyvirix.whiteBoard.show.WhiteBoardWithMethodActivity;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.tencent.open.utils.Global;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.robotpen.views.widget.WhiteBoardView;

import static com.cyvirix.HomeworkStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TransferModuleTest {
    @Rule
    public RnHost rn = new RnHost();
    @Rule
    public HomeworkStandIn homework = new HomeworkStandIn();


    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void penConnectionScreenScansListsAndConnectsThePen() {
        // The service is installed before the screen is launched, so that the screen's bind gets
        // the stub pen's binder.
        rn.installPenService();
        rn.transfer.openBoard(JavaOnlyMap.of("openType", 1), rn.promise());
        BleConnectActivity screen = rn.launchStarted(rn.host, BleConnectActivity.class).get();
        assertEquals("未连接", text(screen, R.id.tv_connected));

        screen.findViewById(R.id.btn_scan).performClick();
        ListView devices = screen.findViewById(R.id.lv_devices);
        // The adapter's item is the device name and its address joined by two spaces.
        assertEquals("RobotPen P1  00:11:22:33:44:55", devices.getAdapter().getItem(0));
        shadowOf(devices).performItemClick(0);
        // The status text changes only after the connection completes, so the test polls instead
        // of asserting straight away.
        waitFor(() -> text(screen, R.id.tv_connected).equals("已连接：RobotPen P1"));
    }

    @Test
    public void openTypeTwoBoardSubmitsItsPageWithTheValuesOfTheParams() {
        JavaOnlyArray images = JavaOnlyArray.of(homework.url("/images/page1.png"), homework.url("/images/page2.png"));
        rn.transfer.openBoard(JavaOnlyMap.of("openType", 2, "homework_image", images, "titleName", "第一课",
                "urlPath", homework.url("/homework/submit"), "access_token", "token", "homework_id", "27",
                "student_homework_id", "501", "exam_type", "1", "page", "1"), rn.promise());
        WhiteBoardActivity board = rn.launchStarted(rn.host, WhiteBoardActivity.class).get();
        assertEquals("第一课", text(board, R.id.title_Name));

        board.findViewById(R.id.button).performClick();
        // Submitting happens asynchronously, so the test waits for exactly one recorded submission
        // before reading it.
        waitFor(() -> homework.server.getSubmissions().size() == 1);
        Map<String, String> page = homework.server.getSubmissions().get(0);
        assertEquals("27", page.get("homework_id"));
        assertEquals("501", page.get("student_homework_id"));
        assertEquals("1", page.get("exam_type"));
        assertEquals("1", page.get("page"));
        assertEquals("token", page.get("access_token"));
    }

    @Test
    public void openTypeThreeOpensThePromptWithItsAddresses() {
        rn.transfer.openBoard(JavaOnlyMap.of("openType", 3, "access_token", "token", "urlPath",
                homework.url("/homework/page"), "fastUrl", homework.url("/homework/submit")), rn.promise());
        PromptActivity prompt = rn.launchStarted(rn.host, PromptActivity.class).get();
        // openType 3 packs the token and both addresses into one TaskInfoDataBean under the
        // "TESK_INFO" extra.
        TaskInfoDataBean bean = (TaskInfoDataBean) prompt.getIntent().getSerializableExtra("TESK_INFO");
        assertEquals("token", bean.getAccess_token());
        assertEquals(homework.url("/homework/page"), bean.getUrlPath());
        assertEquals(homework.url("/homework/submit"), bean.getFastUrl());
    }

    @Test
    public void openTypeFourOpensTheMethodBoardAndSavesTheSession() {
        rn.transfer.openBoard(homework.methodBoard(), rn.promise());
        rn.launchStarted(rn.host, WhiteBoardWithMethodActivity.class);
        // Reads the "lock" preferences with an empty default, so a missing key fails the assertion
        // instead of throwing.
        assertEquals("501", Global.getSharedPreferences("lock", 0).getString("student_homework_id", ""));
        assertEquals(homework.url("/homework/question"), Global.getSharedPreferences("lock", 0).getString("urlPath", ""));
        assertEquals("token", Global.getSharedPreferences("lock", 0).getString("access_token", ""));
    }

    @Test
    public void openBoardWithoutOpenTypeRejectsItsPromise() {
        // A map with no openType makes openBoard reject. RnHost's promise records a rejection as
        // "rejected " followed by its message, so exactly one entry is expected.
        rn.transfer.openBoard(JavaOnlyMap.of("titleName", "x"), rn.promise());
        assertEquals(1, rn.resolved.size());
        assertTrue(rn.resolved.get(0).toString().startsWith("rejected 无法打开activity页面: "));
    }

    @Test
    public void uploadSuccessShowsTheText() {
        rn.transfer.uploadSuccess("上传成功");
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openWhiteBoardShowsTitleAndImageSubmitsThePageAndAnswersThroughItsCallback() {
        List<Object> answered = new ArrayList<>();
        // OpenWhiteBoard answers through a callback instead of a promise. The callback's first
        // argument is collected in answered.
        rn.transfer.OpenWhiteBoard(JavaOnlyMap.of("titleName", "口算", "homework_image", homework.url("/images/page1.png"),
                "urlPath", homework.url("/homework/submit"), "access_token", "tk-ow1", "homework_id", "27",
                "student_homework_id", "501", "exam_type", "1", "page", "1"), args -> answered.add(args[0]));
        ActivityController<WhiteBoardActivity> controller = rn.launchStarted(rn.host, WhiteBoardActivity.class);
        WhiteBoardActivity board = controller.get();
        assertEquals("口算", text(board, R.id.title_Name));
        WhiteBoardView view = board.findViewById(R.id.whiteBoardView);
        // The background image must have loaded before the submit, or the page would be submitted
        // without it.
        waitFor(() -> view.getBgPhoto() != null);

        board.findViewById(R.id.button).performClick();
        // The board finishes itself once the submit has gone through, so finishing serves as the
        // signal to read the submission.
        waitFor(board::isFinishing);
        assertEquals("1", homework.server.getSubmissions().get(0).get("page"));
        assertEquals("tk-ow1", homework.server.getSubmissions().get(0).get("access_token"));
        controller.pause().stop().destroy();
        // The callback is checked only after the board is destroyed. rn.resolved staying empty
        // shows that this path never touched a promise.
        assertEquals(List.of("2"), answered);
        assertTrue(rn.resolved.isEmpty());
    }

    @Test
    public void dataToJsHandsOverTheDataExtraOfTheCurrentActivity() {
        List<Object> success = new ArrayList<>();
        List<Object> error = new ArrayList<>();
        // First the current activity carries a "data" extra, so success gets that value. Then
        // rn.host, which has no extra, becomes current, and success gets the fallback text
        // instead.
        rn.context.onHostResume(Robolectric.buildActivity(Activity.class, new Intent().putExtra("data", "作业数据")).setup().get());
        rn.transfer.dataToJS(args -> success.add(args[0]), args -> error.add(args[0]));
        rn.context.onHostResume(rn.host);
        rn.transfer.dataToJS(args -> success.add(args[0]), args -> error.add(args[0]));
        assertEquals(List.of("作业数据", "没有数据"), success);

        // After onHostDestroy there is no current activity, so the error callback fires once and
        // success gets nothing more.
        rn.context.onHostDestroy();
        rn.transfer.dataToJS(args -> success.add(args[0]), args -> error.add(args[0]));
        assertEquals(1, error.size());
    }

    @Test
    public void aScreensResultResolvesThePromiseOfTheLastOpenBoard() {
        rn.transfer.openBoard(JavaOnlyMap.of("openType", 3, "access_token", "token", "urlPath",
                homework.url("/homework/page"), "fastUrl", homework.url("/homework/submit")), rn.promise());
        PromptActivity prompt = rn.launchStarted(rn.host, PromptActivity.class).get();
        // The prompt's textFh click resolves the promise from the openBoard call with "3" and
        // finishes the prompt.
        prompt.findViewById(R.id.textFh).performClick();
        assertEquals(List.of("3"), rn.resolved);
        assertTrue(prompt.isFinishing());
    }

    @Test
    public void aPenConnectedOnTheCopyScreenLeadsBackToTheMethodBoardWithItsSession() {
        rn.installPenService();
        rn.transfer.openBoard(homework.methodBoard(), rn.promise());
        WhiteBoardWithMethodActivity board = rn.launchStarted(rn.host, WhiteBoardWithMethodActivity.class).get();
        board.findViewById(R.id.tv_whiteBoard_photo).performClick();
        // Item index 2 of the board's photo dialog closes the board and starts the copy pen
        // screen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertTrue(board.isFinishing());

        // The copy screen was started by the board, not by the host, so its intent is taken from
        // the board.
        BleConnectCopyActivity copy = rn.launchStarted(board, BleConnectCopyActivity.class).get();
        copy.findViewById(R.id.btn_scan).performClick();
        shadowOf((ListView) copy.findViewById(R.id.lv_devices)).performItemClick(0);
        waitFor(copy::isFinishing);
        Intent back = shadowOf(copy).getNextStartedActivity();
        assertEquals(WhiteBoardWithMethodActivity.class.getName(), back.getComponent().getClassName());
        TaskInfoDataBean session = (TaskInfoDataBean) back.getSerializableExtra("TESK_INFO");
        assertEquals("501", session.getStudent_homework_id());
        assertEquals("27", session.getHomework_id());
        assertEquals(homework.url("/homework/question"), session.getUrlPath());
        // The session handed back carries the homework and student ids and the address from
        // openBoard. It carries no question id.
        assertNull(session.getQuestions_id());
    }
}
