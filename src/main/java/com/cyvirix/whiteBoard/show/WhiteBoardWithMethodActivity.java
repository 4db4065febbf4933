/*
 * Runs one homework session question by question. It posts the homework and question IDs with a
 * direction flag to the task's URL, and the JSON reply reaches the main-thread handler as message
 * 8, which fills in the stem, the question number and either lettered option rows (single or
 * multiple choice) or the image-answer controls. Answers go back through sendMultipart as form
 * text or a JPEG: a gallery pick, a cropped camera photo, or a snapshot of the board drawn with
 * the pen device. A success reply (message 4) loads the next question or ends the session. Pen
 * points drawn on the WhiteBoardView are also buffered under the activity's lock, and a background
 * loop sends them to handwriting recognition once the pen has been idle for over a second; the
 * recognized letter returns as message 9. The fields context, updown, number, type and isopen are
 * shared by click handlers, network callbacks and the handler, so each request depends on what
 * earlier steps left in them.
 */
package com.cyvirix.whiteBoard.show;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.robotpen.model.DevicePoint;
import cn.robotpen.model.symbol.DeviceType;
import cn.robotpen.pen.callback.OnUiCallback;
import cn.robotpen.pen.callback.RobotPenActivity;
import cn.robotpen.pen.model.RobotDevice;
import cn.robotpen.utils.log.CLog;
import cn.robotpen.views.widget.WhiteBoardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.hanvon.HWCloudManager;
import com.cyvirix.MainApplication;
import com.cyvirix.R;
import com.cyvirix.TransferModule;
import com.cyvirix.whiteBoard.beans.AnswerInfoBean;
import com.cyvirix.whiteBoard.beans.ResponseBean;
import com.cyvirix.whiteBoard.beans.TaskInfoDataBean;
import com.cyvirix.whiteBoard.beans.UpdateResponseBean;
import com.cyvirix.whiteBoard.common.DialogActivity;
import com.cyvirix.whiteBoard.common.ModuleInterface;
import com.cyvirix.whiteBoard.common.MyTagHandler;
import com.cyvirix.whiteBoard.common.PhotoUtils;
import com.cyvirix.whiteBoard.common.ResUtils;
import com.cyvirix.whiteBoard.common.URLImageParser;
import com.cyvirix.whiteBoard.connect.BleConnectCopyActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Implementing WhiteBoardInterface lets the board pull its pen settings from the getters below.
 * OnUiCallback receives connection, key and point events from the pen service.
 */
public class WhiteBoardWithMethodActivity extends RobotPenActivity implements WhiteBoardView.WhiteBoardInterface, OnUiCallback {

    @BindView(R.id.whiteBoardView_m)
    WhiteBoardView whiteBoardView;

    @BindView(R.id.iv_image)
    ImageView iv_image;

    @BindView(R.id.tv_isopen)
    TextView tv_isopen;

    @BindView(R.id.ll_textView)
    LinearLayout ll_textView;

    @BindView(R.id.tv_number)
    TextView tv_number;//当前题号

    @BindView(R.id.tv_numbertwo)
    TextView tv_numbertwo;//总题数

    @BindView(R.id.tv_whiteBoard_photo)
    TextView tv_whiteBoard_photo;//作答图片

    @BindView(R.id.tv_type)
    TextView tv_type;//题目类型

    @BindView(R.id.tv_html)
    TextView tv_html;


    @BindView(R.id.viewWindow)
    RelativeLayout is_whiteBoardView;

    @BindView(R.id.bgScaleTypeBut)
    Button bgScaleTypeBut;
    @BindView(R.id.button2)
    Button button2;
    @BindView(R.id.button3)
    Button button3;
    @BindView(R.id.innerbgBut)
    Button innerbgBut;
    @BindView(R.id.innerPhotoBut)
    Button innerPhotoBut;
    @BindView(R.id.photoScaleTypeBut)
    Button photoScaleTypeBut;
    @BindView(R.id.gotoProBut)
    Button gotoProBut;
    @BindView(R.id.gotoNextBut)
    Button gotoNextBut;
    @BindView(R.id.removePhotoBut)
    Button removePhotoBut;
    @BindView(R.id.cleanLineBut)
    Button cleanLineBut;
    @BindView(R.id.cleanScreenBut)
    Button cleanScreenBut;
    @BindView(R.id.removeBgBut)
    Button removeBgBut;
    @BindView(R.id.changePenBut)
    Button changePenBut;
    @BindView(R.id.changePenColorBut)
    Button changePenColorBut;
    @BindView(R.id.saveScreenBut)
    Button saveScreenBut;
    @BindView(R.id.delPageBut)
    Button delPageBut;
    @BindView(R.id.cleanPhotoBut)
    Button cleanPhotoBut;

    /**
     * Request codes for the board's own photo and background pickers. onActivityResult stores the
     * returned URI in mInsertPhotoUri or mBgUri, and checkIntentInsertPhoto applies it in the
     * following onResume.
     */
    static final int SELECT_PICTURE = 1001;
    static final int SELECT_BG = 1002;

    private String student_homework_id;//作业ID
    private String homework_id;//整个作业的ID
    private String urlPath;//题目接口地址
    private String access_token;//访问令牌
    private String isnumber;//当前题号
    private String counts;//总题数
    /**
     * Depending on the question type this holds answer text (one or more letters) or a local image
     * path to upload. Handler messages 3, 4 and 8 reset it to "".
     */
    private String context = "";//答案
    /**
     * Set to 1 or 0 by checkDeviceConn. showDialogCustom calls that method and then reads this
     * value straight away to choose between showing the board and opening the connection screen.
     */
    private int isConnect=0;//是否连接
    private String path;//图片的路径
    private String htmls;
    private String exam_type = "1";//选择题
    private List<ResponseBean.Option> option;
    private AnswerInfoBean answerInfoBean;
    private List<AnswerInfoBean> commitAnswer = new ArrayList<>();
    /**
     * Sent as the "submission" form field. ViewisVisible sets it to "1" only when the current
     * number equals the total count, and the previous-question button sets it back to "0".
     */
    private String number = "0";//是否为最后一题的提交 0否 1是
    /**
     * Read by handler message 4 after a successful submit: 2 loads another question, and any other
     * value finishes the activity unless the move was backwards.
     */
    private int type = 2;//1表示提交作业,2表示下一题
    /**
     * Sent with every question request in initData. Click handlers and onActivityResult set it
     * before they trigger a request, so the value always comes from the last action.
     */
    private String updown = "0";//翻题标志 0初始 -1上一题 1下一题或已作答
    /**
     * "0" for the first load. Handler message 8 replaces it with the ID the server returns, and
     * each later answer or page request uses that ID.
     */
    private String questions_id = "0";//题目ID
    private ArrayList<Object> arrayList;

    /**
     * Reported to the board through getDeviceType. checkDeviceConn replaces it when the connected
     * device's version maps to a type different from the board's current frame type.
     */
    DeviceType mDeviceType = DeviceType.P1;

    /**
     * Pen points are drawn and buffered for recognition only while this is 0.
     */
    float isRubber = 0f;
    float mPenWeight = 2f;
    int mPenColor = Color.BLACK;

    /**
     * Key under which the board keeps its note data. checkDeviceConn adds the device type name as
     * a suffix, so each device type gets its own key.
     */
    String mNoteKey = "android_tmp";

    /**
     * Pending picks from the board's photo and background pickers. onActivityResult sets them, and
     * checkIntentInsertPhoto applies and clears them.
     */
    Uri mInsertPhotoUri = null;
    Uri mBgUri = null;

    /**
     * Screen size in pixels, read in initPageView. loadPageImg asks Glide for a download of width
     * minus 40 by height.
     */
    int height;
    int width;

    private Activity activity;

    /**
     * 表示最后一道题目
     */
    private int end=0;
    Handler mHandler;

    /**
     * 图片作答
     */
    private static final int CODE_GALLERY_REQUEST = 0xa0;
    /**
     * The gallery, camera and crop request codes 0xa0, 0xa1 and 0xa2 are 160, 161 and 162,
     * distinct from SELECT_PICTURE, SELECT_BG, 1111 and 8888 in onActivityResult.
     */
    private static final int CODE_CAMERA_REQUEST = 0xa1;
    private static final int CODE_RESULT_REQUEST = 0xa2;
    private static final int CAMERA_PERMISSIONS_REQUEST_CODE = 0x03;//相机权限申请
    private static final int STORAGE_PERMISSIONS_REQUEST_CODE = 0x04;//储存权限申请

    /**
     * Target URI for the crop step. onActivityResult sets it from fileCropUri before starting the
     * crop and reads the bitmap back from it when the crop result arrives.
     */
    private Uri cropImageUri;
    /**
     * Fixed crop output file at the root of external storage. Every camera or gallery answer is
     * written to this same file, so each crop overwrites the one before.
     */
    private File fileCropUri = new File(Environment.getExternalStorageDirectory().getPath() + "/crop_photo.jpg");
    //拍照图片Uri
    private Uri imageUri;
    //原始路径
    private File fileUri = new File(Environment.getExternalStorageDirectory().getPath() + "/photo.jpg");
    /**
     * Size of the cropped image. The crop calls also pass an aspect ratio of 1 to 1, so the output
     * is a 480 by 480 square.
     */
    private int output_X = 480;
    private int output_Y = 480;
    //加载对话框
    private DialogActivity loading;
    /**
     * Content type of the optional "image" form part in sendMultipart.
     */
    private static final MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpeg");

    //获取数组下标
    private int arrayPosition = 0;
    /**
     * 声明编码操作对象
     */
    private GsonBuilder builder;
    private Gson gson;

    /**
     * Time of the last pen-down point, written by onPenPositionChanged and read by the recognition
     * thread. It is volatile so that thread sees each new value.
     */
    private volatile long now;
    /**
     * True after a pen-down point, so that the next state-16 point closes the stroke only once.
     */
    private boolean isBegin = false;
    //点数组最后一位
    private int newY;

    /**
     * Shared coordinate buffer. onPenPositionChanged appends to it and the recognition loop drains
     * it, both while holding the activity's monitor.
     */
    private StringBuilder sbuilder;//拼接字符串
    /**
     * isRunning keeps the recognition loop alive until onDestroy. isStart marks that the buffer
     * holds points not yet sent for recognition.
     */
    private volatile boolean isRunning = true;
    private volatile boolean isStart = false;

    private HWCloudManager hwCloudManagerHandRepeat;
    /**
     * Collects the letters recognized for a multiple-choice question, separated by spaces. Handler
     * message 8 replaces it with a new buffer for each loaded question.
     */
    private StringBuffer stringbuffer;

    //作答方式 0无 1图片 2纸质作答
    private int isopen = 0;

    /**
     * setContentView must run before ButterKnife.bind, and the bind before initPageView, because
     * the bound views are used there. initData then requests the first question with questions_id
     * "0".
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_white_board_with_method);
        activity = this;
        settingStatusBar();
        ButterKnife.bind(this);
        mHandler = new android.os.Handler();
        initPageView();
        initData(questions_id);
    }


    /**
     * Continues to initPageView only when all five permissions are already granted. Otherwise it
     * requests them with code 0, and onRequestPermissionsResult calls initPageView for that code
     * without reading grantResults.
     */
    public void checkPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            initPageView();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_SETTINGS,
                            Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS, Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}
                    , 0);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0:
                initPageView();
                break;
        }
    }

    /**
     * Screen size is read first because loadPageImg uses it. sendX_Y sets up a new coordinate
     * buffer and starts the recognition loop. Touch writing is turned off, so only device points
     * draw on the board. The data, snapshot and other working folders are then set up through
     * ResUtils.
     */
    private void initPageView() {
        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;
        hwCloudManagerHandRepeat = new HWCloudManager(this, "YOUR_HWCLOUD_APP_KEY");
        sendX_Y();
        whiteBoardView.setIsTouchWrite(false);
        whiteBoardView.setDaoSession(MainApplication.getInstance().getDaoSession());
        whiteBoardView.setLoadIgnorePhoto(false);
        whiteBoardView.setDataSaveDir(ResUtils.getSavePath("data"));
        whiteBoardView.setSaveSnapshotDir(ResUtils.getSavePath("photo"));
        whiteBoardView.setBgColor(Color.WHITE);
        ResUtils.isDirectory("buffer");
        ResUtils.isDirectory("data");
        ResUtils.isDirectory("photo");
        ResUtils.isDirectory("video");
    }

    /**
     * Colours the status bar on Lollipop and later. Any exception is printed and ignored, so the
     * screen still opens on devices that reject the call.
     */
    private void settingStatusBar() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.titlecolor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameter is sent as questions_id in the form, but the question actually shown comes
     * from the reply, which handler message 8 applies.
     */
    private void initData(String questions_id) {
        // Needs the "TESK_INFO" extra in the launching intent. When the bean is null, the token,
        // IDs and URL from any earlier call stay in place.
        TaskInfoDataBean taskInfoDataBean = (TaskInfoDataBean) getIntent().getExtras().getSerializable("TESK_INFO");
        if (taskInfoDataBean != null) {
            access_token = taskInfoDataBean.getAccess_token();
            student_homework_id = taskInfoDataBean.getStudent_homework_id();
            homework_id = taskInfoDataBean.getHomework_id();
            urlPath = taskInfoDataBean.getUrlPath();
        }

        File sdcache = getExternalCacheDir();
        // 10 * 1024 * 1024 = 10,485,760 bytes of HTTP response cache in the app's external cache
        // folder.
        int cacheSize = 10 * 1024 * 1024;
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));
        OkHttpClient mOkHttpClient = builder.build();
        MultipartBody.Builder mbody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        // The updown flag goes in the same form, so the server gets the current ID and the
        // direction of the move together.
        mbody.addFormDataPart("student_homework_id", student_homework_id);
        mbody.addFormDataPart("questions_id", questions_id);
        mbody.addFormDataPart("homework_id", homework_id);
        mbody.addFormDataPart("updown", updown);
        RequestBody requestBody = mbody.build();
        // The access token goes to the server as a query parameter on the task URL.
        Request request = new Request.Builder().header("Authorization", "Client-ID " + "...")
                .url(urlPath + "?access_token=" + access_token)
                .post(requestBody)
                .build();
        Log.e("+++++onResponse++++1+++", urlPath);
        // OkHttp runs these callbacks on a background thread, so results are posted to the handler
        // as messages 3 or 8 and views are only changed on the main thread.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                closeLoading();
                Log.e("homework_image", "********************:提交失败" + e.toString());
                Message message = new Message();
                message.what = 3;
                message.obj = "网络异常";
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                closeLoading();
                // The body is read before the status check so it can be logged in every case. An
                // HTTP error sends the generic failure text as message 3.
                String jsonString = response.body().string();
                Log.e("+++++onResponse+++++2++", jsonString);
                if (!response.isSuccessful()) {
                    Message message = new Message();
                    message.what = 3;
                    message.obj = "提交失败";
                    handler.sendMessage(message);
                } else {
                    try {
                        // A reply that does not parse into ResponseBean falls to the catch below
                        // and is reported like a failed request.
                        ResponseBean responseBean = new Gson().fromJson(jsonString, ResponseBean.class);
                        Message message = new Message();
                        message.what = 8;
                        message.obj = responseBean;
                        handler.sendMessage(message);
                    } catch (Exception e) {
                        Log.e("+++++onResponse+++++3++", e.toString());
                        e.printStackTrace();
                        Message message = new Message();
                        message.what = 3;
                        message.obj = "提交失败";
                        handler.sendMessage(message);
                    }
                }
            }
        });
    }

    /**
     * Does nothing when no loading dialog exists or it is already hidden, so callbacks and click
     * paths can call it without checking.
     */
    private void closeLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    /**
     * Type "3" is the image-answer question: the optional picture is loaded and the upload control
     * shown. Any other type builds one lettered row per option. After that, the previous button
     * and the text of the next button are set from the question number.
     */
    private void ViewisVisible(final ResponseBean.Data data) {
        if (exam_type.equals("3")) {
            // The picture is loaded only when the topic gives a non-empty image address. Otherwise
            // the image view keeps whatever it was last given.
            if (data.getTopic().getHomework_image() != null && !data.getTopic().getHomework_image().equals("")) {
                loadPageImg(data.getTopic().getHomework_image());
            }
            tv_whiteBoard_photo.setVisibility(View.VISIBLE);
            ll_textView.setVisibility(View.GONE);
            tv_type.setText("解答题");
        } else {
            //动态创建
            option = data.getTopic().getOption();
            tv_whiteBoard_photo.setVisibility(View.GONE);
            ll_textView.setVisibility(View.VISIBLE);
            // The board is hidden for choice questions. It is shown again only through handler
            // message 10.
            is_whiteBoardView.setVisibility(View.INVISIBLE);
            ll_textView.removeAllViews();
            // The badge list is cleared together with the rows, so a row's id (its index) matches
            // its badge's position in imageViewList when the click handler looks it up.
            imageViewList.clear();
            for (int i = 0; i < option.size(); i++) {
                //exam_type（1单选2多选）,i是序号，context是题目，Options存放答案是否被选中
                creatTextView(i, option.get(i).getContext(), exam_type, option.get(i).getOptions());
            }
            if (exam_type.equals("2")) {
                tv_type.setText("多选题");
            } else {
                tv_type.setText("单选题");
            }
        }
        // The previous-question button is hidden on question "1". For example, with counts "5" and
        // isnumber "5" the next button reads "提交作业", number becomes "1" and type becomes 1, so
        // message 4 ends the session after the submit.
        if (isnumber.equals("1")) {
            button2.setVisibility(View.GONE);
        } else {
            button2.setVisibility(View.VISIBLE);
        }
        if (isnumber.equals(counts)) {
            number = "1";
            //答题结束,提交作业
            type = 1;
            button3.setText("提交作业");
        } else {
            type = 2;
            button3.setText("下一题");
            number = "0";
        }
    }

    /**
     * 动态创建
     *
     * @param index     序号
     * @param content   题目文字content
     * @param exam_type 题目类型（1单选2多选）
     * @param options   答案是否选中
     */
    List<TextView> imageViewList = new ArrayList<>();
    /**
     * Every option row fills the width and wraps its height.
     */
    LinearLayout.LayoutParams rootViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
    /**
     * One 80 by 80 parameter object is shared by every option badge, so gravity and margin changes
     * made while building any row apply to all badges.
     */
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(80, 80);

    /**
     * Option letters by position. The index into this array limits a question to 14 options; the
     * letter is both the badge text and the row tag sent as the single-choice answer.
     */
    String[] ANSWER = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N"};

    /**
     * Builds one option row: a letter badge whose tag holds the selection state (0 or 1), followed
     * by the option text rendered from HTML. The row's click toggles the badge and then records or
     * submits the answer.
     */
    private void creatTextView(final int index, final String content, final String exam_type, int options) {

        final LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The row id is the option index. The click handler uses it to find the matching badge in
        // imageViewList.
        linearLayout.setId(index);
        linearLayout.setTag(ANSWER[index]);
        linearLayout.setBackgroundColor(Color.WHITE);
        linearLayout.setLayoutParams(rootViewLayoutParams);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        final TextView imageView = new TextView(activity);
        layoutParams.gravity = Gravity.START;
        imageView.setLayoutParams(layoutParams);
        imageView.setPadding(0, 10, 0, 0);
        //判断是否选中
        if (options == 0) {//0为未选中 1为选中
            imageView.setBackgroundResource(R.drawable.shape_label_no);
            imageView.setText(ANSWER[index]);
            imageView.setTextSize(16);
            imageView.setGravity(Gravity.CENTER);
        } else {
            imageView.setBackgroundResource(R.drawable.shape_label_orange);
            imageView.setText(ANSWER[index]);
            imageView.setTextSize(16);
            imageView.setGravity(Gravity.CENTER);
        }
        // The selection state is kept in the badge tag rather than a field. checkBoxSelectCommit
        // and the click handler both read it as an int.
        imageView.setTag(options);
        imageViewList.add(imageView);
        layoutParams.setMargins(20, 10, 20, 10);
        final TextView tv = new TextView(this);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        // URLImageParser fetches images embedded in the option HTML into this text view, and
        // MyTagHandler handles tags that Html.fromHtml does not render by itself.
        URLImageParser imageGetter = new URLImageParser(tv);
        MyTagHandler tagHandler = new MyTagHandler(WhiteBoardWithMethodActivity.this);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(Html.fromHtml(content, imageGetter, tagHandler));
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(16);
        linearLayout.addView(imageView);
        linearLayout.addView(tv);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("CFH", "+++++++++++++++++++linearLayout++++++++++++++++");
                final int viewId = view.getId();
                //控制勾选
                int imageTag = (int) imageViewList.get(viewId).getTag();
                if (imageTag == 0) {
                    if (exam_type.equals("1")) {
                        //单选,选项只能选中一个
                        for (int i = 0; i < imageViewList.size(); i++) {
                            imageViewList.get(i).setBackgroundResource(R.drawable.shape_label_no);
                            imageViewList.get(i).setTag(0);
                            imageViewList.get(i).setTextSize(16);
                            imageViewList.get(i).setGravity(Gravity.CENTER);
                        }
                    }
                    imageViewList.get(viewId).setBackgroundResource(R.drawable.shape_label_orange);
                    imageViewList.get(viewId).setTag(1);
                    imageViewList.get(viewId).setTextSize(16);
                    imageViewList.get(viewId).setGravity(Gravity.CENTER);
                } else {
                    imageViewList.get(viewId).setBackgroundResource(R.drawable.shape_label_no);
                    imageViewList.get(viewId).setTag(0);
                    imageViewList.get(viewId).setTextSize(16);
                    imageViewList.get(viewId).setGravity(Gravity.CENTER);
                }

                // In single choice, every click submits the clicked row's letter at once,
                // including a click that just cleared its badge. In multiple choice the click only
                // rebuilds context, which is sent later by the previous or next button.
                if (exam_type.equals("1")) {
                    String viewTag = (String) view.getTag();
                    radioSelectCommit(viewTag);
                } else if (exam_type.equals("2")) {
                    checkBoxSelectCommit();
                }
            }
        });
        ll_textView.addView(linearLayout);
    }

    /**
     * 单选提交方法
     *
     * @param tag 选中的答案
     */
    private void radioSelectCommit(String tag) {
        // Shows the loading dialog, which the network callbacks close, and marks the move as
        // forward. The letter is sent as student_answer with no image.
        Log.e("CFH", "+++++++++++++++answer：" + tag);
        loading = new DialogActivity(activity, R.style.CustomDialog);
        loading.show();
        updown = "1";
        sendMultipart("", tag);
    }

    /**
     * 多选提交方法
     */
    private String checkBoxSelectCommit() {
        // Joins the letters of all selected badges with single spaces; for example, badges 0 and 2
        // selected give "A C". With nothing selected, context stays "" and "" is returned.
        if (!TextUtils.isEmpty(exam_type) && exam_type.equals("2")) {
            context = "";
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < imageViewList.size(); i++) {
                int tag = (int) imageViewList.get(i).getTag();
                if (tag == 1) {
                    if (sb.length() > 0) {
                        sb.append(" " + ANSWER[i]);
                    } else {
                        sb.append(ANSWER[i]);
                    }
                }
            }
            if (sb.length() > 0) {
                Log.e("CFH", "+++++++++++++++answer：" + sb.toString());
                context = sb.toString();
                return sb.toString();
            }
        }
        return "";
    }


    /**
     * The image is downloaded on a plain thread because future.get blocks until Glide has the
     * file. The cached file then goes to the handler as message 1 for display.
     */
    private void loadPageImg(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.e("CFH---1", width + "-----------------------:" + height);
                    FutureTarget<File> future = Glide.with(WhiteBoardWithMethodActivity.this)
                            .load(url)
                            .downloadOnly(width - 40, height);
                    File cacheFile = future.get();
                    Log.e("CFH----2", cacheFile.getPath());
                    Message message = new Message();
                    message.what = 1;
                    message.obj = cacheFile;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Created while the activity is built on the main thread, so every message below runs there.
     * Network callbacks, the image loader and the recognition thread all send their results
     * through it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Message 1 carries the file Glide downloaded. Its path is shown as the
                    // question picture.
                    File file = (File) msg.obj;
                    Uri uri = Uri.parse(file.getPath());
                    iv_image.setImageURI(uri);
                    break;
                case 3:
                    // Every error toast also clears the pending answer, so a failed submit must be
                    // answered again before it is resent.
                    context = "";
                    String message = (String) msg.obj;
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    break;
                // Sent by sendMultipart one second after a success reply. The picture, the board
                // strokes, the answer text and the answer mode are cleared before the next
                // question is requested.
                case 4:
                    // A reply that arrives after onDestroy finds no board to show it on.
                    if (whiteBoardView == null) {
                        break;
                    }
                    Toast.makeText(activity, "提交成功", Toast.LENGTH_SHORT).show();
                    iv_image.setImageDrawable(null);
                    whiteBoardView.cleanScreen();
                    context = "";
                    //重置作答方式
                    isopen = 0;
                    //跳转下一题type=1表示提交作业,2表示下一题操作
                    if (type == 2) {
                        initData(questions_id);
                    } else if (updown == "-1") {
                        initData(questions_id);
                    } else {
                        // The final submit tells the JavaScript side with "1" and closes the
                        // activity.
                        TransferModule.noticeJs("1");
                        finish();
                    }
                    break;
                case 8:
                    // A reply that arrives after onDestroy finds no board to show it on.
                    if (whiteBoardView == null) {
                        break;
                    }
                    // Clears the strokes and leaves photo-edit mode before the new question is
                    // shown. A reply whose code is not 1 or that has no data leaves the old
                    // question's text on screen.
                    whiteBoardView.cleanScreen();
                    whiteBoardView.startPhotoEdit(false);
                    ResponseBean responseBean = (ResponseBean) msg.obj;
                    int errorCode = responseBean.getCode();
                    context = "";
                    stringbuffer = new StringBuffer();
                    ResponseBean.Data data = responseBean.getData();
                    // Only a code of 1 with data present updates the question ID, number, type and
                    // total. ViewisVisible then reads these new values to build the rest of the
                    // page.
                    if (errorCode == 1 && data != null) {
                        questions_id = data.getQuestions_id();
                        isnumber = data.getNumber();
                        htmls = data.getTopic().getStem();
                        exam_type = data.getExam_type();
                        counts = data.getCounts();
                        tv_number.setText(isnumber);
                        tv_numbertwo.setText("/" + counts);
                        //可滚动
                        tv_html.setMovementMethod(ScrollingMovementMethod.getInstance());
                        tv_html.setMovementMethod(LinkMovementMethod.getInstance());
                        URLImageParser imageGetter = new URLImageParser(tv_html);
                        MyTagHandler tagHandler = new MyTagHandler(WhiteBoardWithMethodActivity.this);
                        tv_html.setMovementMethod(LinkMovementMethod.getInstance());
                        tv_html.setText(Html.fromHtml(htmls, imageGetter, null));
                        ViewisVisible(data);
                    }
                    break;
                case 9:
                    // Single choice: the recognized text ends with a space because showResult
                    // turns its comma into one. Only "A " to "D " are submitted; any other result
                    // is kept in context without being sent.
                    if (exam_type.equals("1")) {
                        //单选题
                        updown = "1";
                        String resultStr = (String) msg.obj;
                        context = resultStr;
                        if (resultStr.equals("A ") || resultStr.equals("B ") || resultStr.equals("C ") || resultStr.equals("D ")) {
                            loading = new DialogActivity(activity, R.style.CustomDialog);
                            loading.show();
                            sendMultipart("", resultStr);
                        }
                    } else if (exam_type.equals("2")) {
                        //多选题
                        String resultStr = (String) msg.obj;//获取对象
                        // Multiple choice: each recognized letter is added to the buffer,
                        // separated by a space, and copied into context. Nothing is sent until the
                        // next or previous button is pressed.
                        if (stringbuffer.length() > 0) {
                            stringbuffer.append(" " + resultStr);
                        } else {
                            stringbuffer.append(resultStr);
                        }
                        if (stringbuffer.length() > 0) {
                            Log.e("CFH", "+++++++++++++++answer：" + stringbuffer.toString());
                            context = stringbuffer.toString();
                        }
                    }
                    break;
                case 10:
                    // Message 10 shows the board for paper answering and clears the question
                    // picture so it does not cover the strokes.
                    iv_image.setImageDrawable(null);
                    is_whiteBoardView.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs after onActivityResult, so photo and background URIs picked there are applied here once
     * the draw area has been set up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        whiteBoardView.initDrawArea();
        checkIntentInsertPhoto();
    }

    /**
     * whiteBoardView is set to null after dispose so that late network replies (messages 4 and 8)
     * stop early. isRunning false ends the recognition loop after its current pass.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (whiteBoardView != null) {
            whiteBoardView.cleanScreen();
            whiteBoardView.dispose();
            whiteBoardView = null;
            isRunning = false;
            isStart = false;
            sbuilder = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers and the camera return other result codes and change nothing.
        if (resultCode == RESULT_OK) {//resultCode 结果码
            switch (requestCode) { //请求码
                case CODE_CAMERA_REQUEST:
                    //文件已存在时重新创建
                    if (fileCropUri.exists()) {
                        try {
                            fileCropUri.createNewFile();
                            cropImageUri = Uri.fromFile(fileCropUri);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    //返回保存的地址给cropImageUri
                    cropImageUri = Uri.fromFile(fileCropUri);
                    context = Environment.getExternalStorageDirectory().getPath() + "/crop_photo.jpg";
                    //打印路径
                    Log.e("context_crop_photo", context);
                    //启动裁剪方法
                    PhotoUtils.cropImageUri(this, imageUri, cropImageUri, 1, 1, output_X, output_Y, CODE_RESULT_REQUEST);
                    break;
                case CODE_GALLERY_REQUEST:
                    // The gallery path is turned into a file path by PhotoUtils. On API 24 and
                    // above it is wrapped again in a FileProvider content URI before the crop
                    // request.
                    if (hasSdcard()) {
                        //文件已存在时重新创建
                        if (fileCropUri.exists()) {
                            try {
                                fileCropUri.createNewFile();
                                cropImageUri = Uri.fromFile(fileCropUri);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        //返回保存的地址给cropImageUri
                        cropImageUri = Uri.fromFile(fileCropUri);
                        context = Environment.getExternalStorageDirectory().getPath() + "/crop_photo.jpg";
                        //打印路径
                        Log.e("context_crop_photo", context);
                        Uri newUri = Uri.parse(PhotoUtils.getPath(this, data.getData()));
                        if (Build.VERSION.SDK_INT >= 24) {//android 7.0以上兼容处理
                            newUri = FileProvider.getUriForFile(this, "com.zz.fileprovider", new File(newUri.getPath()));
                        }
                        PhotoUtils.cropImageUri(this, newUri, cropImageUri, 1, 1, output_X, output_Y, CODE_RESULT_REQUEST);
                    } else {
                        Toast.makeText(activity, "设备没有SD卡", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case CODE_RESULT_REQUEST:
                    //显示裁剪结果
                    Bitmap bitmap = PhotoUtils.getBitmapFromUri(cropImageUri, this);
                    if (bitmap != null) {
                        iv_image.setImageBitmap(bitmap);
                    }
                    break;
                // This request code is turned into message 10, which shows the board.
                case 1111:
                    handler.sendEmptyMessage(10);
                    break;
                case 8888:
                    //答题卡页面返回
                    String questions_id = data.getStringExtra("Questions_id");
                    isopen = 0;
                    updown = "0";
                    initData(questions_id);
                    break;
                default:
                    break;
            }
            // Both pending URIs are cleared on each OK result and set again only for their own
            // request code, so only the latest pick is applied in onResume.
            mInsertPhotoUri = null;
            mBgUri = null;
            if (requestCode == SELECT_PICTURE && data != null) {
                mInsertPhotoUri = data.getData();
            }
            if (requestCode == SELECT_BG && data != null) {
                mBgUri = data.getData();
            }
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        super.onServiceConnected(name, service);
        Log.e("test", " onServiceConnected ");
        checkDeviceConn();
    }


    //检查手写板连接状态
    public void checkDeviceConn() {
        // Touch writing is turned off in every branch, so only the pen device can draw. A
        // RemoteException from the service is printed and the status text stays as it was.
        if (getPenServiceBinder() != null) {
            try {
                RobotDevice device = getPenServiceBinder().getConnectedDevice();
                //判断设备是否连接
                if (device != null) {
                    //关闭触摸书写
                    whiteBoardView.setIsTouchWrite(false);

                    // The device version is mapped to a type. For example, a P1 device on a board
                    // with a different frame type changes the note key to "android_tmp_P1".
                    DeviceType type = DeviceType.toDeviceType(device.getDeviceVersion());
                    if (whiteBoardView.getFrameSizeObject().getDeviceType() != type) {//设备类型变化时更新
                        mDeviceType = type;
                        mNoteKey = "android_tmp_" + mDeviceType.name();
                    }
                    isConnect = 1;
                    tv_isopen.setText("已连接");
                } else {
                    isConnect = 0;
                    tv_isopen.setText("未连接");
                    Toast.makeText(activity, "手写板未连接", Toast.LENGTH_SHORT).show();
                    whiteBoardView.setIsTouchWrite(false);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            whiteBoardView.setIsTouchWrite(false);
        }
        whiteBoardView.initDrawArea();
    }

    public void checkIntentInsertPhoto() {
        // Each pending URI is applied once and then cleared, so a later onResume does not insert
        // it again.
        if (mInsertPhotoUri != null) {
            whiteBoardView.insertPhoto(getRealFilePath(this, mInsertPhotoUri));
            mInsertPhotoUri = null;
        }
        if (mBgUri != null) {
            whiteBoardView.setBgPhoto(mBgUri);
            mBgUri = null;
        }
    }

    //获取路径
    public static String getRealFilePath(final Context context, final Uri uri) {
        // A null or file URI gives its path. A content URI is looked up in the MediaStore DATA
        // column. Any other scheme, or a missing row or column, returns null.
        if (null == uri) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    /**
     * Returns false both when the file is missing and when building or checking it throws, so
     * callers treat both as "no snapshot to upload".
     */
    public boolean fileIsExists(String strFile) {
        try {
            File f = new File(strFile);
            if (f.exists()) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * 检测移动端手持方式，竖屏或横屏
     *
     * @return 横屏返回true
     */
    public boolean isScreenLanscape() {
        // Only landscape returns true; portrait and undefined orientations both count as not
        // horizontal.
        Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            return false;
        } else {
            return false;
        }
    }


    @Override
    public DeviceType getDeviceType() {//设备类型
        return mDeviceType;
    }

    @Override
    public float getPenWeight() {//画笔粗细
        return mPenWeight;
    }

    @Override
    public int getPenColor() {//画笔颜色
        return mPenColor;
    }

    @Override
    public float getIsRubber() {//橡皮大小
        return isRubber;
    }

    /**
     * The board is always told that the pen reports pressure.
     */
    @Override
    public boolean getIsPressure() {//是否有压感
        return true;
    }

    @Override
    public boolean getIsHorizontal() {//手持方式
        return isScreenLanscape();
    }

    /**
     * Fixed user ID 0 and a null note name are given to the board for every session.
     */
    @Override
    public long getCurrUserId() {//用户信息
        return 0;
    }

    @Override
    public String getNoteKey() {//笔记数据
        return mNoteKey;
    }

    @Override
    public String getNewNoteName() {//笔记名
        return null;
    }

    @Override
    public boolean onEvent(WhiteBoardView.BoardEvent boardEvent, Object o) {
        switch (boardEvent) {
            case BOARD_AREA_COMPLETE:
                whiteBoardView.beginBlock();//完成
                break;
        }
        return true;
    }

    @Override
    public boolean onMessage(String s, Object o) {
        return false;
    }

    @Override
    public void onPageInfoUpdated(String s) {
    }

    @Override
    public void onStateChanged(int flag, String message) {
        // Flag 0 disables touch writing and shows the error through message 3, which also clears
        // any pending answer. Flag 6 checks the connection again. Other flags are ignored.
        switch (flag) {
            case 0:
                whiteBoardView.setIsTouchWrite(false);
                Message msg = new Message();
                msg.what = 3;
                msg.obj = "画板连接异常";
                handler.sendMessage(msg);
                break;
            case 6:
                checkDeviceConn();
                whiteBoardView.setIsTouchWrite(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPenServiceError(String message) {
    }

    @Override
    public void onPenPositionChanged(int type, int x, int y, int presure, byte state) {
        super.onPenPositionChanged(type, x, y, presure, state);
        if (isRubber == 0) {
            DevicePoint p = DevicePoint.obtain(type, x, y, presure, state);
            DeviceType deviceType=DeviceType.toDeviceType(type);
            whiteBoardView.drawDevicePoint(deviceType, x, y, presure, state);
            int state_Int = state;
            Log.e("state", "state :" + state_Int);
            // This is the same monitor that sendX_Y holds while it drains the buffer, so a point
            // is never appended while the buffer is being copied and cleared.
            synchronized (this) {
                // A state-16 point after a state-17 point adds the separator "-1,0," once; isBegin
                // stops repeated state-16 points from adding more. A state-17 point records the
                // time, marks the buffer as pending and adds a pair.
                if (state_Int == 16 && isBegin) {
                    isBegin = false;
                    sbuilder.append("-1,").append("0,");
                } else if (state_Int == 17) {
                    now = System.currentTimeMillis();
                    isBegin = true;
                    isStart = true;
                    // Each pair is written as y, then the device point's height minus x. For
                    // example, with height 100, x 30 and y 40, the buffer gets "40,70,".
                    newY = (int) (p.getHeight() - x);
                    sbuilder.append(y).append(",").append(newY).append(",");
                }
            }
        }
    }

    //当前展示的页
    private int currentPage = 0;

    @Override
    public void onPageInfo(int which, int max) {//当前页、画板总页数
        currentPage = which;
    }

    @Override
    public void onPageNumberAndCategory(int pageNo, int category) {
        CLog.d("插入页码：" + pageNo + " 插入的页码类别：" + category);
    }

    @Override
    public void onSupportPenPressureCheck(boolean b) {
    }

    @Override
    public void onCheckPressureing() {
    }

    @Override
    public void onCheckPressurePen() {

    }

    @Override
    public void onCheckPressureFinish(int isPass) {
    }

    @Override
    public void onCheckModuleUpdate() {
    }

    @Override
    public void onCheckModuleUpdateFinish(byte[] bytes) {
    }

    @Override
    public void onRobotKeyEvent(int keyCode) {
        super.onRobotKeyEvent(keyCode);
        switch (keyCode) {
            case 3:
                onEventFrontPage();
                break;
            case 4:
                onEventNextPage();
                break;
            case 5:
                whiteBoardView.insertBlock(currentPage);
                break;
        }
    }

    private void onEventFrontPage() {
        // From the first block this wraps to the last, so the key always moves somewhere.
        if (whiteBoardView.isFirstBlock()) {
            whiteBoardView.lastBlock();
        } else {
            whiteBoardView.frontBlock();
        }
    }

    private void onEventNextPage() {
        // From the last block this wraps to the first.
        if (whiteBoardView.isLastBlock()) {
            whiteBoardView.firstBlock();
        } else {
            whiteBoardView.nextBlock();
        }
    }


    //停笔超过1秒后，把拼接的坐标交给手写识别
    private void sendX_Y() {
        // The buffer is created before the thread starts, so the first pen point always has a
        // buffer to append to.
        sbuilder = new StringBuilder();
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isRunning) {
                    // Fires once the pen has been idle for more than 1000 ms after a pending
                    // point. For example, a point at time 5000 is sent on the first pass after
                    // 6000. isStart is reset under the lock, so the same points are not sent
                    // twice.
                    if (isStart && (System.currentTimeMillis() - now) > 1000) {
                        String content;
                        //与笔点同一把锁：取出并清除
                        synchronized (WhiteBoardWithMethodActivity.this) {
                            // "-1,-1" ends the coordinate list before the snapshot is taken and
                            // the shared buffer is emptied for the next strokes.
                            sbuilder.append("-1").append(",").append("-1");
                            content = sbuilder.toString();
                            sbuilder.setLength(0);//清除
                            isStart = false;
                        }
                        if (!TextUtils.isEmpty(content)) {
                            Log.e("CFH-----10", content + "...." + newY);
                            // Recognition runs on this background thread in English mode and its
                            // JSON result goes straight to showResult, which reports back through
                            // the handler.
                            showResult(hwCloudManagerHandRepeat.handRepeatLanguage("en", content)); //语言选择   汉语(检测内容、候选词)--"cn"
                        } else {
                            Log.e("CFH", "数据为空：" + content);
                        }
                    }
                }
            }
        }).start();
    }


    /**
     * 解析手写识别结果
     *
     * @param content 识别接口返回的JSON
     */
    private void showResult(String content) {
        // Runs on the recognition thread. A code other than "0" shows the raw JSON in a toast; any
        // parse error is printed and dropped.
        try {
            System.out.println(content);
            JSONObject obj = new JSONObject(content);
            if (obj != null) {
                if ("0".equals(obj.getString("code"))) {
                    String result = obj.getString("result");
                    if (result == null) {
                        Toast.makeText(getApplication(), "请重新出入", Toast.LENGTH_SHORT).show();
                    } else {
                        // Candidates are separated by ",0,", and each number is a character code.
                        // For example, "65,0,66" gives the candidates "A," and "B,"; only the
                        // first one is used.
                        String[] wordsChar = result.split(",0,");
                        int len = wordsChar.length;
                        String words[] = new String[len];
                        int i = 0;
                        for (String word : wordsChar) {
                            String chars[] = word.split(",");
                            for (int j = 0; j < chars.length; j++) {
                                if (j == 0) {
                                    words[i] = String.valueOf((char) Integer.parseInt(chars[j]) + ",");
                                    Log.e("CFH-----", "包含结果" + words[i]);
                                } else {
                                    words[i] = words[i] + String.valueOf((char) Integer.parseInt(chars[j]));
                                    Log.e("CFH-----", "包含结果" + words[i]);
                                }
                            }
                            i++;
                        }
                        // With arrayPosition at 0, the first candidate has its comma turned into a
                        // space ("A," becomes "A ") and goes to the handler as message 9.
                        if (arrayPosition == 0) {
                            String str = words[0];
                            String resultStr = str;
                            if (resultStr.contains(",")) {//如果包含","
                                Log.e("CFH-----", "包含结果");
                                resultStr = str.replace(",", " ");
                            }
                            Log.e("CFH-----", "识别结果:" + resultStr + str);
                            Message message = new Message();
                            message.what = 9;
                            message.obj = resultStr;
                            handler.sendMessage(message);
                            // Each result is also stored with the last row value from the strokes
                            // as an AnswerInfoBean in commitAnswer.
                            answerInfoBean = new AnswerInfoBean();
                            answerInfoBean.setY(newY + "");
                            answerInfoBean.setAnswer(resultStr);
                            commitAnswer.add(answerInfoBean);
                        }
                        System.out.println(String.valueOf(wordsChar));
                    }
                } else {
                    // This runs on the recognition thread; the toast is shown on the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplication(), obj.toString(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 打开对话框
     */
    private String[] mCustomItems = {"本地相册", "相机拍照", "纸质作答"};

    /**
     * The answer mode is stored in isopen: 1 for a gallery or camera image and 2 for paper
     * answering on the board. The submit buttons choose how to upload by reading this value.
     */
    private void showDialogCustom() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("上传方式");
        builder.setItems(mCustomItems, new
                DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            isopen = 1;
                            is_whiteBoardView.setVisibility(View.INVISIBLE);
                            autoObtainStoragePermission();//存储授权

                        } else if (which == 1) {
                            is_whiteBoardView.setVisibility(View.INVISIBLE);
                            isopen = 1;
                            autoObtainCameraPermission();//摄像头授权
                        } else if (which == 2) {
                            // Paper answering needs a connected pen. When one is connected the
                            // board is shown through message 10; otherwise the connection screen
                            // is opened and this activity closes.
                            isopen = 2;
                            checkDeviceConn();
                            if (isConnect == 1) {
                                handler.sendEmptyMessage(10);
                            } else {
                                is_whiteBoardView.setVisibility(View.INVISIBLE);
                                iv_image.setImageDrawable(null);
                                ModuleInterface.getInstance().startActivity(WhiteBoardWithMethodActivity.this, BleConnectCopyActivity.class, null);
                                finish();
                            }
                        }
                    }
                });
        builder.create().show();
    }

    private void autoObtainCameraPermission() {
        // The camera is launched only when both camera and storage-read permission are granted and
        // external storage is mounted. Otherwise the two permissions are requested with code 0x03.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            if (hasSdcard()) {
                //隐式调用
                imageUri = Uri.fromFile(fileUri);
                // On API 24 and above the photo file is passed to the camera as a FileProvider
                // content URI rather than a file URI.
                if (Build.VERSION.SDK_INT >= 24) {//android 7.0以上兼容处理
                    imageUri = FileProvider.getUriForFile(this, "com.zz.fileprovider", fileUri);
                }
                PhotoUtils.takePicture(this, imageUri, CODE_CAMERA_REQUEST);
            } else {
                Toast.makeText(activity, "设备没有SD卡", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                Toast.makeText(activity, "您已经拒绝过一次", Toast.LENGTH_SHORT).show();
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, CAMERA_PERMISSIONS_REQUEST_CODE);
        }
    }

    public static boolean hasSdcard() {
        // True only when the primary external storage state is MEDIA_MOUNTED.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    private void autoObtainStoragePermission() {
        // The gallery opens only once storage-read permission is already held. Otherwise the
        // permission is requested with code 0x04.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSIONS_REQUEST_CODE);
        } else {
            PhotoUtils.openPic(this, CODE_GALLERY_REQUEST);
        }
    }

    //提交答案
    private void sendMultipart(String path, String tag) {
        // Sends one answer to the choice-answer address in uri. A client with its own cache is
        // built for each call. The reply is turned into message 4 or message 3.
        File sdcache = getExternalCacheDir();
        int cacheSize = 10 * 1024 * 1024;
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));
        OkHttpClient mOkHttpClient = builder.build();
        MultipartBody.Builder mbody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        // Callers pass "" for text answers and a file path for image answers. The file is attached
        // as the "image" part with the file name "text.jpg".
        if (path != "") {
            File img1 = new File(path);
            Log.e("imageName:", img1.getName() + path);
            mbody.addFormDataPart("image", "text.jpg", RequestBody.create(MEDIA_TYPE_JPG, img1));
        }
        // The current question ID, the answer text and the submission flag are sent together, so
        // number must already be set by ViewisVisible before the call.
        mbody.addFormDataPart("student_homework_id", student_homework_id);
        mbody.addFormDataPart("questions_id", questions_id);
        mbody.addFormDataPart("student_answer", tag);
        mbody.addFormDataPart("submission", number);
        Log.e("homework_image", "********************:" + student_homework_id + ".." + questions_id + ".." + tag + "..");
        RequestBody requestBody = mbody.build();
        Request request = new Request.Builder().header("Authorization", "Client-ID " + "...")
                .url(uri + "?access_token=" + access_token)
                .post(requestBody)
                .build();
        Log.e("requestBody:", requestBody.toString());
        Log.e("+++++onResponse++++1+++", uri);
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                closeLoading();
                Log.e("homework_image", "********************:提交失败" + e.toString());
                Message message = new Message();
                message.what = 3;
                message.obj = "网络异常";
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                closeLoading();
                String jsonString = response.body().string();
                Log.e("+++++onResponse+++++2++", jsonString);
                if (!response.isSuccessful()) {
                    Message message = new Message();
                    message.what = 3;
                    message.obj = "提交失败";
                    handler.sendMessage(message);
                } else {
                    try {
                        UpdateResponseBean updateResponseBean = new Gson().fromJson(jsonString, UpdateResponseBean.class);
                        String errorCode = updateResponseBean.getCode();
                        Log.e("+++++onResponse+++++4++", updateResponseBean.getMessage());
                        // A parsed reply with code "1" counts as success. Any other code shows the
                        // server's own message through message 3, which also clears context.
                        if (errorCode.equals("1")) {
                            Message message = new Message();
                            message.obj = updateResponseBean.getMessage();
                            message.what = 4;
                            // The one-second delay leaves the loading dialog's dismissal and any
                            // toast time to show before message 4 clears the page and requests the
                            // next question.
                            handler.sendMessageDelayed(message, 1000);
                        } else {
                            String mStr = updateResponseBean.getMessage();
                            Message message = new Message();
                            message.what = 3;
                            message.obj = mStr;
                            handler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        Log.e("+++++onResponse+++++3++", e.toString());
                        e.printStackTrace();
                        Message message = new Message();
                        message.what = 3;
                        message.obj = "提交失败";
                        handler.sendMessage(message);
                    }
                    closeLoading();
                }
            }
        });
    }

    @OnClick({R.id.textFh, R.id.changePenBut, R.id.changePenColorBut, R.id.cleanLineBut, R.id.cleanPhotoBut,
            R.id.cleanScreenBut, R.id.innerPhotoBut, R.id.photoScaleTypeBut, R.id.exit_edit, R.id.removePhotoBut,
            R.id.innerbgBut, R.id.bgScaleTypeBut, R.id.removeBgBut,
            R.id.button2, R.id.button3, R.id.saveScreenBut, R.id.delPageBut, R.id.gotoProBut, R.id.gotoNextBut,
            R.id.tv_answer, R.id.tv_whiteBoard_photo})
    public void onClick(View v) {
        // Single entry point for all bound buttons. Pen width and colour changes only update the
        // fields that the board reads through its getters.
        switch (v.getId()) {

            case R.id.textFh:
                // Leaving tells the JavaScript side with an empty string, while a final submit
                // sends "1".
                TransferModule.noticeJs("");
                finish();
                break;
            case R.id.changePenBut:
                final String[] penWeightItems = new String[]{"2个像素", "3个像素", "10个像素", "50个像素"};
                new AlertDialog.Builder(this)
                        .setTitle("修改笔粗细")
                        .setItems(penWeightItems, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        mPenWeight = 2f;
                                        break;
                                    case 1:
                                        mPenWeight = 3f;
                                        break;
                                    case 2:
                                        mPenWeight = 10f;
                                        break;
                                    case 3:
                                        mPenWeight = 50f;
                                        break;
                                }
                            }
                        })
                        .show();
                break;
            case R.id.changePenColorBut:
                final String[] penColorItems = new String[]{"红色", "绿色", "蓝色", "黑色"};
                new AlertDialog.Builder(this)
                        .setTitle("修改笔颜色")
                        .setItems(penColorItems, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        mPenColor = Color.RED;
                                        break;
                                    case 1:
                                        mPenColor = Color.GREEN;
                                        break;
                                    case 2:
                                        mPenColor = Color.BLUE;
                                        break;
                                    case 3:
                                        mPenColor = Color.BLACK;
                                        break;
                                }
                            }
                        })
                        .show();
                break;
            case R.id.cleanLineBut:
                whiteBoardView.cleanTrail();
                break;
            case R.id.cleanPhotoBut:
                whiteBoardView.cleanPhoto();
                whiteBoardView.startPhotoEdit(false);
                break;
            case R.id.cleanScreenBut:
                whiteBoardView.cleanScreen();
                whiteBoardView.startPhotoEdit(false);
                break;
            case R.id.innerPhotoBut:
                whiteBoardView.setDataSaveDir(ResUtils.getSavePath("data"));
                // The save folder is set again before the picker opens. The chosen URI is applied
                // in onResume through checkIntentInsertPhoto.
                startActivityForResult(Intent.createChooser(new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), "选择图片"), SELECT_PICTURE);
                break;
            case R.id.photoScaleTypeBut:
                whiteBoardView.setPhotoScaleType(ImageView.ScaleType.CENTER_CROP);
                break;
            case R.id.exit_edit:
                whiteBoardView.startPhotoEdit(false);
                break;
            case R.id.removePhotoBut:
                whiteBoardView.delCurrEditPhoto();
                break;
            case R.id.innerbgBut:
                whiteBoardView.setDataSaveDir(ResUtils.getSavePath("data"));
                startActivityForResult(Intent.createChooser(new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), "选择背景"), SELECT_BG);
                break;
            case R.id.bgScaleTypeBut:
                whiteBoardView.setBgScaleType(ImageView.ScaleType.CENTER_CROP);
                break;
            case R.id.removeBgBut:
                mBgUri = null;
                whiteBoardView.setBgPhoto(null);
                break;

            //保存截图并通知媒体库扫描
            case R.id.saveScreenBut:
                // The snapshot folder is set again before saving, and the media scanner is then
                // told about that folder.
                whiteBoardView.setSaveSnapshotDir(ResUtils.getSavePath("photo"));
                whiteBoardView.saveSnapshot();
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(ResUtils.getSavePath("photo")))));
                break;
            case R.id.delPageBut:
                whiteBoardView.delCurrBlock();
                break;
            case R.id.gotoProBut:
                whiteBoardView.frontBlock();
                break;
            case R.id.gotoNextBut:
                whiteBoardView.nextBlock();
                break;
            case R.id.tv_answer:
                // Opens the answer card with the answer address. It returns through request code
                // 8888, which loads the chosen question.
                isopen = 0;
                is_whiteBoardView.setVisibility(View.INVISIBLE);
                iv_image.setImageDrawable(null);
                Bundle bundle = new Bundle();
                bundle.putString("student_homework_id", student_homework_id);
                bundle.putString("access_token", access_token);
                bundle.putString("urlPath", urianswer);
                bundle.putString("homework_id", homework_id);
                ModuleInterface.getInstance().startActivityForResult(this, AnswercardActivity.class, bundle, 8888);
                break;
            case R.id.tv_whiteBoard_photo:
                showDialogCustom();
                break;
            // Previous question: the flag is set to -1 and number to "0" before any request.
            // Choice and single-choice answers need no upload here, because single choice was
            // already sent when the option was clicked.
            case R.id.button2://上一题
                iv_image.setImageDrawable(null);
                number = "0";
                is_whiteBoardView.setVisibility(View.INVISIBLE);
                updown = "-1";
                loading = new DialogActivity(activity, R.style.CustomDialog);
                loading.show();
                // Image question: mode 1 uploads the saved crop path when context is set. Mode 2
                // saves a board snapshot and uploads it only when the file exists. With no mode
                // chosen, the page just moves.
                if (exam_type.equals("3")) {
                    if (isopen == 1) {
                        if (context != "") {
                            sendMultipart(context, "");
                        } else {
                            initData(questions_id);
                        }
                    } else if (isopen == 2) {
                        // Photo-edit mode is turned on before the snapshot is taken. A null path
                        // closes the dialog and keeps the user on this question.
                        whiteBoardView.startPhotoEdit(true);
                        path = whiteBoardView.saveSnapshot();
                        context = path;
                        Log.e("path", "" + path);
                        if (path != null) {
                            if (fileIsExists(path)) {
                                iv_image.setImageDrawable(null);
                                sendMultipart(context, "");
                            } else {
                                iv_image.setImageDrawable(null);
                                initData(questions_id);
                            }
                            Log.e("path", "path is null ? " + path);
                        } else {
                            Toast.makeText(this, "截图失败", Toast.LENGTH_LONG).show();
                            closeLoading();
                        }
                    } else {
                        initData(questions_id);
                    }
                } else if (exam_type.equals("2")) {
                    // Multiple choice sends the joined letters when any are set. Otherwise it only
                    // requests the page.
                    if (context != "") {
                        sendMultipart("", context);
                    } else {
                        initData(questions_id);
                    }
                } else {
                    initData(questions_id);
                }
                break;
            // Next question or final submit: the forward flag is set first, so the request made
            // after the upload succeeds moves forward.
            case R.id.button3://下一题或提交作业
                iv_image.setImageDrawable(null);
                is_whiteBoardView.setVisibility(View.INVISIBLE);
                updown = "1";
                // The button text set in ViewisVisible decides the branch. On the last question
                // every type calls sendMultipart, even with an empty answer, so the server
                // receives submission "1".
                if (button3.getText().equals("提交作业")) {
                    if (exam_type.equals("3")) {
                        if (isopen == 1) {
                            if (context != "") {
                                iv_image.setImageDrawable(null);
                                sendMultipart(context, "");
                            } else {
                                iv_image.setImageDrawable(null);
                                initData(questions_id);
                            }
                        } else if (isopen == 2) {
                            whiteBoardView.startPhotoEdit(true);
                            path = whiteBoardView.saveSnapshot();
                            context = path;
                            Log.e("path", "" + path);
                            if (path != null) {
                                if (fileIsExists(path)) {
                                    iv_image.setImageDrawable(null);
                                    sendMultipart(context, "");
                                } else {
                                    iv_image.setImageDrawable(null);
                                    initData(questions_id);
                                }
                            } else {
                                Toast.makeText(this, "截图失败", Toast.LENGTH_LONG).show();
                                closeLoading();
                            }
                        } else {
                            // With no answer mode chosen, context is sent as the image path; an
                            // empty context sends the text fields with no image.
                            iv_image.setImageDrawable(null);
                            sendMultipart(context, "");
                        }

                    } else if (exam_type.equals("2")) {
                        sendMultipart("", context);
                    } else {
                        sendMultipart("", context);
                    }
                } else {
                    // The loading dialog is shown only in this non-final branch, and it is closed
                    // by the network callbacks or by a failed snapshot.
                    loading = new DialogActivity(activity, R.style.CustomDialog);
                    loading.show();
                    if (exam_type.equals("3")) {
                        if (isopen == 1) {
                            if (context != "") {
                                iv_image.setImageDrawable(null);
                                sendMultipart(context, "");
                            } else {
                                iv_image.setImageDrawable(null);
                                initData(questions_id);
                            }
                        } else if (isopen == 2) {
                            whiteBoardView.startPhotoEdit(true);
                            path = whiteBoardView.saveSnapshot();
                            context = path;
                            if (path != null) {
                                if (fileIsExists(path)) {
                                    iv_image.setImageDrawable(null);
                                    sendMultipart(context, "");
                                } else {
                                    iv_image.setImageDrawable(null);
                                    initData(questions_id);
                                }
                            } else {
                                Toast.makeText(this, "截图失败", Toast.LENGTH_LONG).show();
                                closeLoading();
                            }
                        } else {
                            iv_image.setImageDrawable(null);
                            initData(questions_id);
                        }
                    } else if (exam_type.equals("2")) {
                        if (context != "") {
                            sendMultipart("", context);
                        } else {
                            iv_image.setImageDrawable(null);
                            initData(questions_id);
                        }
                    } else {
                        iv_image.setImageDrawable(null);
                        initData(questions_id);
                    }
                }
                break;
        }
    }

    /**
     * Both endpoints can be set through system properties. uri receives each answer, and urianswer
     * is passed to the answer card screen.
     */
    String uri = System.getProperty("WhiteBoardWithMethodActivity.uri", "http://api.example/homework/choice_question_answer");
    String urianswer = System.getProperty("WhiteBoardWithMethodActivity.urianswer", "http://api.example/homework/answer");

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        TaskInfoDataBean taskInfoDataBean = (TaskInfoDataBean) getIntent().getExtras().getSerializable("TESK_INFO");
        if (taskInfoDataBean != null) {
            access_token = taskInfoDataBean.getAccess_token();
            student_homework_id = taskInfoDataBean.getStudent_homework_id();
            homework_id = taskInfoDataBean.getHomework_id();
            urlPath = taskInfoDataBean.getUrlPath();
        }
        if (taskInfoDataBean.getQuestions_id() != null) {
            questions_id = taskInfoDataBean.getQuestions_id();
        }
        // The answer mode and the flag are reset as for a fresh start, so the request loads the
        // chosen question rather than moving from the current one.
        isopen = 0;
        updown = "0";
        initData(questions_id);
    }
}
