/*
 * Shows homework questions one at a time and posts the student's answers back to a server.
 * processExtraData reads the task extras and calls initData, which posts the current question id
 * and a direction flag; the parsed reply arrives as handler message 8, which renders the stem,
 * builds choice rows or loads a page image, and sets the button labels. An answer comes from one
 * of four sources: tapped option rows, pen handwriting, a cropped photo, or a snapshot of the
 * whiteboard. Pen points are buffered in onPenPositionChanged, flushed by the sendX_Y worker after
 * a second of idle, recognized, and delivered as message 9. sendMultipart posts the answer, and a
 * success reply (message 4) either loads another question or finishes. Network callbacks and the
 * worker report back through the handler, while fields such as context, updown, number, type,
 * isopen and exam_type carry the state between steps.
 */
package com.cyvirix.whiteBoard.show;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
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
import android.provider.Settings;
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.robotpen.model.DevicePoint;
import cn.robotpen.model.symbol.DeviceType;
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
import com.cyvirix.whiteBoard.common.MyTagHandler;
import com.cyvirix.whiteBoard.common.PhotoUtils;
import com.cyvirix.whiteBoard.common.ResUtils;
import com.cyvirix.whiteBoard.common.URLImageParser;
import com.cyvirix.whiteBoard.connect.BleConnectActivity;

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

public class FastWhiteBoardActivity extends RobotPenActivity implements WhiteBoardView.WhiteBoardInterface {
    /**
     * Receives the question stem as HTML in message 8; links in it are clickable.
     */
    @BindView(R.id.tv_html)
    TextView tv_html;
    @BindView(R.id.rl_whiteBoard)
    ScrollView rl_whiteBoard;
    @BindView(R.id.is_whiteBoardView)
    RelativeLayout is_whiteBoardView;
    @BindView(R.id.ll_textView)
    LinearLayout ll_textView;
    /**
     * The activity itself, kept so anonymous callbacks and the handler can use it as the context
     * for toasts and dialogs.
     */
    private Activity activity;

    /**
     * Handed to the board through getDeviceType; checkDeviceConn replaces it when the connected
     * device's type differs from the board's frame type.
     */
    DeviceType mDeviceType = DeviceType.T9W; // 笔类型

    float mPenWeight = 1.0f;     // 笔重量

    int mPenColor = Color.BLACK; // 笔颜色

    /**
     * Returned by getNoteKey; when the device type changes it becomes "android_tmp_" plus the enum
     * name, e.g. "android_tmp_T9W".
     */
    String mNoteKey = "android_tmp"; //笔记名

    /**
     * Returned as a float by getIsRubber; onPenPositionChanged draws and records points only while
     * it is 0.
     */
    int isRubber;//橡皮  0为笔  1为橡皮

    /**
     * Progress dialog shown before each request; every request builds a fresh one, and
     * closeLoading dismisses whichever instance is current.
     */
    private DialogActivity loading;

    /**
     * 保存数据
     */
    private int arrayPosition = 0;
    /**
     * y轴
     */
    private int newY;

    /**
     * Set when a state-17 point is recorded and cleared on the first state-16 point, so each
     * stroke gets exactly one "-1,0," separator; read and written under the activity's monitor.
     */
    private boolean isBegin = false;

    /**
     * Loop condition of the sendX_Y worker; volatile so the clear done in onDestroy on the main
     * thread is seen by the worker.
     */
    private volatile boolean isRunning = true;

    /**
     * True while recorded points wait to be flushed; the worker flushes once more than 1000 ms
     * have passed since now, then clears it.
     */
    private volatile boolean isStart = false;

    /**
     * Time of the latest recorded state-17 point, the start of the worker's 1000 ms idle window.
     */
    private volatile long now;

    /**
     * Handwriting recognition client created in initPageView and called only from the sendX_Y
     * worker thread.
     */
    private HWCloudManager hwCloudManagerHandRepeat;
    @BindView(R.id.whiteBoardView)
    WhiteBoardView whiteBoardView;

    @BindView(R.id.button3)
    Button button3;
    @BindView(R.id.button2)
    Button button2;

    @BindView(R.id.tv_isopen)
    TextView tv_isopen;

    /**
     * Stroke buffer of "y,newY," pairs with "-1,0," between strokes and "-1,-1" appended at flush;
     * created in sendX_Y, shared between the pen callback and the worker under the activity's
     * monitor, and nulled in onDestroy.
     */
    private StringBuilder sbuilder;

    /**
     * Request codes passed to requestPermissions by the photo helpers and matched in
     * onRequestPermissionsResult to continue with the gallery or the camera.
     */
    private static final int STORAGE_PERMISSIONS_REQUEST_CODE = 0x04;
    private static final int CAMERA_PERMISSIONS_REQUEST_CODE = 0x03;
    private AnswerInfoBean answerInfoBean;
    /**
     * Recognized answers paired with their newY value, appended by showResult; message 2 empties
     * it.
     */
    private List<AnswerInfoBean> commitAnswer;
    private ArrayList<Object> arrayList;
    private GsonBuilder builder;
    private Gson gson;
    /**
     * Stem HTML of the current question, taken from the reply in message 8.
     */
    private String htmls;
    /**
     * Options of a choice question; refreshed only when exam_type is not "3", and ViewisVisible
     * builds one row per entry.
     */
    private List<ResponseBean.Option> option;
    /**
     * Current question number as text; equal to counts on the last question, and "1" hides
     * button2.
     */
    private String isnumber;
    /**
     * Chooses the layout and answer path: "1" and "2" build option rows, with "2" allowing several
     * marks, and "3" shows the photo entry and the board.
     */
    private String exam_type = "1";
    /**
     * 1 on the last question, 2 otherwise; message 4 loads another question while it is 2.
     */
    private int type = 2;
    /**
     * Question id sent with every request and replaced by the id in each successful reply.
     */
    private String questions_id = "0";
    private String student_homework_id;
    private String access_token;
    private String homework_id;
    /**
     * Question endpoint taken from the task extras; initData posts to it.
     */
    private String urlPath;
    /**
     * Pending answer: a file path for image answers or letters for text answers; messages 3 and 4
     * reset it to "".
     */
    private String context = "";
    /**
     * Sent as the "submission" field; message 8 sets "1" on the last question and "0" otherwise,
     * and button2 forces "0".
     */
    private String number = "0";
    /**
     * Direction sent to the question endpoint together with questions_id: "0" on the first load,
     * "-1" from button2, and "1" from button3 and from choice answers.
     */
    private String updown = "0";
    /**
     * Static, so one value is shared by all instances of this activity.
     */
    private static com.facebook.react.bridge.Callback callback;
    private int end = 0;
    /**
     * 1 after checkDeviceConn found a connected pen device, 0 otherwise; the paper-answer choice
     * in showDialogCustom requires 1.
     */
    private int isConnect=0;//判断链接状态

    /**
     * Collects recognized letters for multiple-choice questions; message 8 replaces it with an
     * empty buffer for each new question.
     */
    private StringBuffer stringbuffer;
    /**
     * Content type of the "image" part that sendMultipart uploads.
     */
    private static final MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpeg");
    /**
     * Answer submission endpoint for sendMultipart; the system property of the same name overrides
     * the default.
     */
    String uri = System.getProperty("FastWhiteBoardActivity.uri", "http://school.example/homework/choice_question_answer");
    /**
     * Passed to the answer card screen as its "urlPath" extra.
     */
    String urianswer = System.getProperty("FastWhiteBoardActivity.urianswer", "http://school.example/homework/answer");

    /**
     * 使用相机获取
     */
    private static final int CODE_CAMERA_REQUEST = 0xa1;
    /**
     * 使用相册获取
     */
    private static final int CODE_GALLERY_REQUEST = 0xa0;

    /**
     * 裁剪之后
     */
    private static final int CODE_RESULT_REQUEST = 0xa2;
    /**
     * Answer source for type-"3" questions: 0 when none is chosen, 1 when a photo from the album
     * or camera is used (context then holds the crop path), 2 when the board is snapshotted.
     */
    private int isopen = 0;
    /**
     * The order matters: showDialogCustom maps index 0 to the album, 1 to the camera and 2 to the
     * paper answer.
     */
    private String[] mCustomItems = new String[]{"本地相册", "相机拍照", "纸质作答"};


    /**
     * 结果图片
     */
    private File fileUri = new File(Environment.getExternalStorageDirectory().getPath() + "/photo.jpg");
    /**
     * Camera output target; a file Uri below API 24 and a FileProvider content Uri from 24 on.
     */
    private Uri imageUri;

    /**
     * Crop output file; onActivityResult writes its path into context before the crop starts.
     */
    private File fileCropUri = new File(Environment.getExternalStorageDirectory().getPath() + "/crop_photo.jpg");
    private Uri cropImageUri;
    /**
     * Crop output size in pixels, used with a 1:1 aspect ratio.
     */
    private int output_X = 480, output_Y = 480;

    Bitmap bitmap;

    /**
     * Stores the bridge callback in the static field.
     */
    public static void setCallback(com.facebook.react.bridge.Callback callback) {
        FastWhiteBoardActivity.callback = callback;
    }

    /**
     * Created without a Looper argument during construction, so it binds to the main thread;
     * network callbacks and the recognition worker post here to change views and state.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 1: the stem page image downloaded by loadPageImg, shown from its local
                // cache path.
                case 1:
                    File file = (File) msg.obj;
                    Uri uri = Uri.parse(file.getPath());
                    Log.e("CFH----3",file.getPath());
                    iv_image.setImageURI(uri);
                    break;
                // Message 2 wipes the board and the recognized answers together.
                case 2:
                    whiteBoardView.cleanScreen();
                    commitAnswer.clear();

                    break;
                // Message 3: an error text to toast; the pending answer is dropped so the next
                // press starts from an empty context.
                case 3:
                    context = "";

                    String mess= (String) msg.obj;

                    Toast.makeText(activity, mess, Toast.LENGTH_SHORT).show();
                    break;
                // Message 4: sendMultipart succeeded, delivered 1000 ms after the reply; with type
                // 2 or updown "-1" the next question is fetched with the current id, otherwise the
                // page closes after notifying "1".
                case 4:
                    Toast.makeText(activity,"提交成功", Toast.LENGTH_SHORT).show();
                    iv_image.setImageDrawable(null);
                    context = "";
                    isopen = 0;
                    if (type == 2 || updown == "-1") {
                            initData(questions_id);
                        } else {
                            TransferModule.noticeJs("1");
                            finish();
                        }

                    break;
                // Messages 5 and 7 close the page with a completion toast; 5 also notifies "1".
                case 5:
                    TransferModule.noticeJs("1");
                    finish();
                    Toast.makeText(activity, "作业提交完成，等待批阅", Toast.LENGTH_SHORT).show();
                    break;
                case 7:
                    finish();
                    Toast.makeText(activity, "作业提交完成", Toast.LENGTH_SHORT).show();
                    break;
                // Message 8 carries the ResponseBean parsed by initData.
                case 8:
                    // A reply that arrives after onDestroy finds no board to show it on.
                    if (whiteBoardView == null) {
                        break;
                    }
                    ResponseBean responseBean= (ResponseBean) msg.obj;
                    int code = responseBean.getCode();
                    stringbuffer = new StringBuffer();
                    ResponseBean.Data  data=responseBean.getData();
                    // Only a reply with code 1 and a data block replaces the question fields.
                    if(code==1&&data!=null){
                        questions_id=data.getQuestions_id();
                        isnumber = data.getNumber();
                        htmls=data.getTopic().getStem();
                        exam_type=data.getExam_type();
                        counts=data.getCounts();
                    }else {
                        // A refused or empty reply leaves the question shown as it is.
                        break;
                    }
                    // Shows progress as number over total, e.g. "3" and "/10".
                    tv_number.setText(isnumber);
                    tv_numbertwo.setText("/"+counts);
                    tv_html.setMovementMethod(ScrollingMovementMethod.getInstance() );//滑动
                    // Each setMovementMethod call replaces the previous one, so link handling is
                    // what stays in effect.
                    tv_html.setMovementMethod(LinkMovementMethod.getInstance());
                    URLImageParser p = new URLImageParser(tv_html);
                    //复杂的标签
                    Html.TagHandler myTagHandler = new MyTagHandler(FastWhiteBoardActivity.this);
                    tv_html.setMovementMethod(LinkMovementMethod.getInstance());
                    // URLImageParser supplies images for img tags and MyTagHandler handles tags
                    // the stock parser does not.
                    tv_html.setText(Html.fromHtml(htmls, p, myTagHandler));

                    // Type "3" keeps the previous option list and loads the page image only when
                    // the reply carries a non-empty one.
                    if(!exam_type.equals("3")){
                        option=data.getTopic().getOption();
                    }else {
                        if (!TextUtils.isEmpty(data.getTopic().getHomework_image())){
                            loadPageImg(data.getTopic().getHomework_image());
                        }
                    }
                    // String comparison of number and total: "10" and "10" makes this the last
                    // question, with number "1", type 1 and the submit label on button3.
                    if (isnumber.equals(counts)){
                        number="1" ;
                        type=1;
                        button3.setText("提交作业");
                    }else {
                        type=2;
                        button3.setText("下一题");
                        number="0" ;
                    }
                    // ViewisVisible must run after option and exam_type are updated, because it
                    // builds the rows from them.
                    ViewisVisible();
                    break;
                case 9:
                    // Message 9 carries text from showResult. For type "1" only a single letter
                    // plus a space, e.g. "A ", is submitted at once, with updown "1".
                    if (exam_type.equals("1")){
                        updown="1" ;
                        String resultStr = (String) msg.obj;
                        context = resultStr;
                        if(resultStr.equals("A ")||resultStr.equals("B ")||resultStr.equals("C ")||resultStr.equals("D ")){
                            loading=new DialogActivity(FastWhiteBoardActivity.this,R.style.CustomDialog);
                            loading.show();
                            sendMultipart("",resultStr);

                        }
                    }else if (exam_type.equals("2")){
                        // For type "2" letters accumulate with single spaces, e.g. "A" then "C"
                        // gives "A C", and become the pending answer without being sent.
                        String resultStr = (String) msg.obj;
                        if (stringbuffer.length() > 0) {
                            stringbuffer.append(" " + resultStr);

                        } else {
                            stringbuffer.append(resultStr);
                        }
                        if (stringbuffer.length() > 0) {
                            Log.e("CFH", "+++++++++++++++answer：" + stringbuffer.toString());
                            context =stringbuffer.toString();
                        }
                    }
                    break;
                // Message 10 reveals the board for a paper answer and clears any photo preview.
                case 10:
                    is_whiteBoardView.setVisibility(View.VISIBLE);
                    whiteBoardView.setVisibility(View.VISIBLE);
                    iv_image.setImageDrawable(null);
                    break;
            }
        }
    };


    @BindView(R.id.tv_type)
    TextView tv_type;
    @BindView(R.id.tv_number)
    TextView tv_number;
    @BindView(R.id.tv_numbertwo)
    TextView tv_numbertwo;
    private String counts;
    private String path;
    @BindView(R.id.iv_image)
    ImageView iv_image;
    @BindView(R.id.tv_whiteBoard_photo)
    TextView tv_whiteBoard_photo;
    private String imagepath;

    /**
     * ButterKnife.bind must run before anything touches the bound views, and commitAnswer and gson
     * must exist before callbacks can use them. checkPermission may call initPageView, which
     * starts the recognition worker, and processExtraData sends the first question request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_white_board_one);
        activity = this;
        settingStatusBar();
        ButterKnife.bind(this);
        commitAnswer = new ArrayList<>();
        builder = new GsonBuilder();
        gson = builder.create();
        checkPermission();

        processExtraData();
    }

    /**
     * Rereads the task extras, then posts the current question id with updown to urlPath. A new
     * OkHttp client is built on every call. The reply is handled on an OkHttp thread: a failure, a
     * non-2xx status or unparsable JSON becomes message 3 with a toast text, and a parsed body
     * becomes message 8.
     */
    private void initData(String questions_id) {
        TaskInfoDataBean taskInfoDataBean=(TaskInfoDataBean) getIntent().getExtras().getSerializable("TESK_INFO");
        if (taskInfoDataBean!=null){
            access_token=taskInfoDataBean.getAccess_token();
            student_homework_id=taskInfoDataBean.getStudent_homework_id();
            homework_id=taskInfoDataBean.getHomework_id();
            urlPath = taskInfoDataBean.getUrlPath();
        }

        File sdcache = getExternalCacheDir();
        // 10 * 1024 * 1024 = 10,485,760 bytes of response cache under the external cache
        // directory.
        int cacheSize = 10 * 1024 * 1024;

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));
        OkHttpClient mOkHttpClient = builder.build();

        MultipartBody.Builder mbody = new MultipartBody.Builder().setType(MultipartBody.FORM);

        mbody.addFormDataPart("student_homework_id", student_homework_id);
        mbody.addFormDataPart("questions_id", questions_id);
        mbody.addFormDataPart("homework_id", homework_id);
        // Sent with questions_id: "0" on the first load, "-1" after button2 and "1" after button3
        // or an answer.
        mbody.addFormDataPart("updown", updown);

        RequestBody requestBody = mbody.build();

        Request request = new Request.Builder()
                .header("Authorization", "Client-ID " + "...")
                .url(urlPath+"?access_token=" + access_token)
                .post(requestBody)
                .build();
        Log.e("+++++onResponse++++1+++", urlPath);
        // enqueue returns at once; the loading dialog stays up until the callback calls
        // closeLoading.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                closeLoading();
                Log.e("homework_image", "********************:" + "提交失败"+e.toString());
                Message message = new Message();
                message.what = 3;
                message.obj ="网络异常";
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                closeLoading();
                // The body is read before the status check, so it is logged for failures as well.
                String jsonString = response.body().string();
                Log.e("+++++onResponse+++++2++", jsonString);
                if (!response.isSuccessful()) {
                    Message message = new Message();
                    message.what = 3;
                    message.obj ="提交失败";
                    handler.sendMessage(message);
                } else {
                    try {
                        Gson gson = new Gson();
                        ResponseBean responseBean= gson.fromJson(jsonString,ResponseBean.class);
                        Message message = new Message();
                        message.what = 8;
                        message.obj =responseBean;
                        handler.sendMessage(message);

                        } catch (Exception e) {
                        Log.e("+++++onResponse+++++3++", e.toString());
                        e.printStackTrace();
                        Message message = new Message();
                        message.what = 3;
                        message.obj ="提交失败";
                        handler.sendMessage(message);
                    }

                }
            }
        });
    }
    /**
     * 设置状态栏颜色
     */
    private void settingStatusBar() {
        try {
            // Status bar colouring needs API 21; below that nothing changes, and any exception is
            // only printed.
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = getWindow();
                //添加Flag把状态栏设为可绘制模式
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                //设置状态栏颜色
                window.setStatusBarColor(getResources().getColor(R.color.titlecolor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    /**
     * Records the screen size used for image downloads, starts the recognition worker, creates the
     * save directories and configures the board. It must run before pen points arrive, because it
     * creates sbuilder.
     */
    private void initPageView() {
        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;
        hwCloudManagerHandRepeat = new HWCloudManager(this, "YOUR_HANVON_API_KEY");
        // Starts the worker and creates sbuilder, which onPenPositionChanged appends to.
        sendX_Y();
        ResUtils.isDirectory("buffer");
        ResUtils.isDirectory("data");
        ResUtils.isDirectory("photo");
        ResUtils.isDirectory("video");

        //设置是否默认开启触屏笔
        whiteBoardView.setIsTouchWrite(false);
        // The board starts with touch writing off; checkDeviceConn turns it on when no pen device
        // is available.
        whiteBoardView.setDaoSession(MainApplication.getInstance().getDaoSession());
        // 是否加载忽略的图片(只存在于缓存中的，已删除的图片)
        whiteBoardView.setLoadIgnorePhoto(false);
        whiteBoardView.setSaveSnapshotDir(ResUtils.getSavePath("photo"));
        whiteBoardView.setBgColor(Color.WHITE);
        whiteBoardView.setVisibility(View.VISIBLE);
    }

    /**
     * 检查权限
     */
    public void checkPermission() {
        // initPageView runs at once only when all five permissions are already granted; otherwise
        // the request uses code 0, and onRequestPermissionsResult calls initPageView for that
        // code.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            initPageView();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_SETTINGS,
                            Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_PHONE_STATE
                    }, 0x00);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // initPageView runs for code 0 whatever the grant results were.
        if (requestCode == 0x00) {
            initPageView();
        }
        switch (requestCode) {
            case CAMERA_PERMISSIONS_REQUEST_CODE: // 调用相机拍照
                // The camera starts only if the first result, CAMERA, was granted and external
                // storage is mounted; the Uri is built the same way as in
                // autoObtainCameraPermission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && hasSdcard()) {
                    imageUri = Uri.fromFile(fileUri);
                    //通过FileProvider创建一个content类型的Uri
                    if (Build.VERSION.SDK_INT >= 24)
                        imageUri = FileProvider.getUriForFile(this, "com.zz.fileprovider", fileUri);
                    PhotoUtils.takePicture(this, imageUri, CODE_CAMERA_REQUEST);

                }
                break;
            case STORAGE_PERMISSIONS_REQUEST_CODE://调用系统相册申请Sdcard权限回调
                // The gallery opens only if the read-storage request was granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PhotoUtils.openPic(this, CODE_GALLERY_REQUEST);
                }

                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-initializes the drawing area each time the page returns to the foreground.
        whiteBoardView.initDrawArea();
        Log.e("CFH", whiteBoardView.getWidth()+"-----------------------:"+whiteBoardView.getHeight());
    }

    /**
     * 销毁笔迹
     */
    @Override
    public void onDestroy() {
        // Clearing whiteBoardView makes late question replies skip message 8, and clearing
        // isRunning ends the worker loop after its current pass.
        super.onDestroy();
        if (whiteBoardView != null) {
            whiteBoardView.cleanScreen();
            whiteBoardView.dispose();

            whiteBoardView = null;
            isRunning =false;
            isStart =false;
            sbuilder = null;
        }
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        super.onServiceConnected(componentName, iBinder);
        // The pen service binder is available from here on, so the device state can be read.
        checkDeviceConn();
    }

    /**
     * With a connected device, pen input replaces touch writing and the status shows connected;
     * with no device, or no service binder, touch writing is enabled. A RemoteException is only
     * printed. initDrawArea runs in every case.
     */
    public void checkDeviceConn() {
        if (getPenServiceBinder() != null) {
            try {
                RobotDevice device = getPenServiceBinder().getConnectedDevice();
                if (device != null) {
                    DeviceType type = DeviceType.toDeviceType(device.getDeviceVersion());
                    whiteBoardView.setIsTouchWrite(false);
                    // Only the local type and note key change; the board picks them up through
                    // getDeviceType and getNoteKey.
                    if (whiteBoardView.getFrameSizeObject().getDeviceType() != type) {
                            mDeviceType = type;
                            mNoteKey = "android_tmp_" + mDeviceType.name();
                    }
                    isConnect=1;
                    tv_isopen.setText("已连接");
                } else {
                    tv_isopen.setText("未连接");
                    isConnect=0;
                    Toast.makeText(activity, "手写板未连接", Toast.LENGTH_SHORT).show();
                    whiteBoardView.setIsTouchWrite(true);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        } else {
            whiteBoardView.setIsTouchWrite(true);
        }
        whiteBoardView.initDrawArea();
    }

    /**
     * Four actions: the back view notifies an empty string and closes; tv_answer opens the answer
     * card; button2 goes back with updown "-1"; button3 goes forward with updown "1" or submits on
     * the last question.
     */
    @OnClick({R.id.textFh, R.id.button2, R.id.button3,R.id.tv_answer,R.id.tv_whiteBoard_photo,R.id.tv_html})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textFh:
                TransferModule.noticeJs("");
                finish();
                break;
            case R.id.tv_answer:
                // Drops the answer source and hides the board before leaving for the answer card.
                isopen = 0;
                is_whiteBoardView.setVisibility(View.INVISIBLE);
                iv_image.setImageDrawable(null);

                Intent intent = new Intent(FastWhiteBoardActivity.this, AnswercardActivityOne.class);
                Bundle bundle = new Bundle();
                bundle.putString("student_homework_id", student_homework_id);
                bundle.putString("access_token", access_token);
                // The answer card gets urianswer, not the question endpoint, under the "urlPath"
                // key.
                bundle.putString("urlPath", urianswer);
                bundle.putString("homework_id", homework_id);
                intent.putExtras(bundle);//发送数据
                startActivity(intent);
                break;
            case R.id.tv_whiteBoard_photo:
                //选择上传方式
                showDialogCustom();
                break;
            case R.id.button2:
                iv_image.setImageDrawable(null);

                // number "0" keeps this from being a final submission; a successful upload then
                // reaches message 4, where updown "-1" fetches the question.
                number = "0";
                is_whiteBoardView.setVisibility(View.INVISIBLE);
                whiteBoardView.setVisibility(View.INVISIBLE);
                updown = "-1";
                loading = new DialogActivity(activity, R.style.CustomDialog);
                loading.show();
                // For type "3", isopen decides the upload: 1 sends the photo path in context, 2
                // snapshots the board first, and anything else just fetches the question without
                // uploading.
                if (exam_type.equals("3")) {
                    if(isopen==1){
                        if (context != "") {
                            iv_image.setImageDrawable(null);
                            sendMultipart(context,"");
                        }else {
                            initData(questions_id);
                        }
                    }else if (isopen==2){
                        // Photo-edit mode is switched on before saveSnapshot; the returned path
                        // becomes the pending answer.
                        whiteBoardView.startPhotoEdit(true);
                        path = whiteBoardView.saveSnapshot();
                        context = path;
                        Log.e("path", "" + path);
                        if(path!=null){
                            // The snapshot is uploaded only if its file exists; otherwise the
                            // question is fetched without an upload.
                            if (fileIsExists(context)){
                                iv_image.setImageDrawable(null);
                                sendMultipart(context,"");
                            }else {
                                iv_image.setImageDrawable(null);
                                initData(questions_id);
                            }
                            Log.e("path",  "path is null ? " + path );
                        }else {
                            // A null snapshot path keeps the current question and dismisses the
                            // dialog.
                            Toast.makeText(this, "截图失败", Toast.LENGTH_LONG).show();
                            closeLoading();
                        }

                    }else {
                        iv_image.setImageDrawable(null);
                        initData(questions_id);
                    }
                }else if (exam_type.equals("2") && context != "") {
                    sendMultipart("", context);
                }else {
                    iv_image.setImageDrawable(null);
                    initData(questions_id);
                }
                break;
            // Both branches hide the board and set updown "1"; the button label set in message 8
            // tells the last question apart.
            case R.id.button3:
                iv_image.setImageDrawable(null);

                is_whiteBoardView.setVisibility(View.INVISIBLE);
                whiteBoardView.setVisibility(View.INVISIBLE);
                updown = "1";
                if (button3.getText().equals("提交作业")){
                    loading = new DialogActivity(activity, R.style.CustomDialog);
                    loading.show();
                    // On the last question a type-"2" answer is sent as text even when no letter
                    // has been collected.
                    if (exam_type.equals("2")) {
                        sendMultipart("",context);
                    } else if (exam_type.equals("3")) {
                        if(isopen==1){
                            if (context != "") {
                                iv_image.setImageDrawable(null);
                                sendMultipart(context,"");
                            }else {
                                iv_image.setImageDrawable(null);
                                initData(questions_id);
                            }
                        }else if (isopen==2){
                            whiteBoardView.startPhotoEdit(true);
                            path = whiteBoardView.saveSnapshot();
                            context = path;
                            Log.e("path", "" + path);
                            if(path!=null){
                                if (fileIsExists(context)){
                                    iv_image.setImageDrawable(null);
                                    sendMultipart(context,"");
                                }else {
                                    iv_image.setImageDrawable(null);
                                    initData(questions_id);

                                }
                            }else {
                                Toast.makeText(this, "截图失败", Toast.LENGTH_LONG).show();
                                closeLoading();
                            }
                        }else {
                            // With no answer source chosen, the final submission still goes out
                            // with context as its image path.
                            iv_image.setImageDrawable(null);
                            sendMultipart(context,"");
                        }

                    }else {
                        // Type "1" sends the pending letter as text on the final submission.
                        sendMultipart("",context);
                    }
                }else {
                    // Not the last question: the same choices as button2, but updown stays "1".
                    loading = new DialogActivity(activity, R.style.CustomDialog);
                    loading.show();
                    if (exam_type.equals("3")) {
                        if(isopen==1){
                            if (context != "") {
                                iv_image.setImageDrawable(null);
                                sendMultipart(context,"");
                            }else {
                                iv_image.setImageDrawable(null);
                                initData(questions_id);
                            }
                        }else if (isopen==2){
                            whiteBoardView.startPhotoEdit(true);
                            path = whiteBoardView.saveSnapshot();
                            context = path;
                            Log.e("path", "" + path);
                            if(path!=null){
                                if (fileIsExists(context)){
                                    iv_image.setImageDrawable(null);
                                    sendMultipart(context,"");
                                }else {
                                    iv_image.setImageDrawable(null);
                                    initData(questions_id);
                                }
                            }else {
                                Toast.makeText(this, "截图失败", Toast.LENGTH_LONG).show();
                                closeLoading();
                            }
                        }else {
                            Log.e("RRRRT","**********3************:"+exam_type);
                            iv_image.setImageDrawable(null);
                            initData(questions_id);
                        }
                    }else if (exam_type.equals("2") && context != ""){
                        sendMultipart("",context);
                    }else {
                        Log.e("RRRRT","**********3************:"+exam_type);
                        iv_image.setImageDrawable(null);
                        initData(questions_id);
                    }
                }



                break;

        }
    }
    /**
     * Returns true only when the file exists; any exception while checking counts as absent.
     */
    public  boolean fileIsExists(String strFile) {
        boolean status=false;
        try{
            File f=new File(strFile);
            if(f.exists()){
                status = true;
            }
            else{
                status = false;
            }
        }catch (Exception e) {
            status = false;
        }
        return status;
    }




    /**
     * Album and camera set isopen 1 and hide the board, and their result arrives in
     * onActivityResult. The paper answer sets isopen 2 and shows the board only when a pen is
     * connected; otherwise it resets isopen to 0 and opens the Bluetooth connect screen.
     */
    private  void showDialogCustom() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("上传方式");
        builder.setItems(mCustomItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {//本地相册
                    isopen=1;
                    is_whiteBoardView.setVisibility(View.INVISIBLE);

                    autoObtainStoragePermission();
                } else if (which == 1) {
                    is_whiteBoardView.setVisibility(View.INVISIBLE);
                    isopen=1;

                    autoObtainCameraPermission();
                } else if (which == 2){
                    isopen=2;


                    // Message 10 shows the board through the handler, like the other view updates.
                    if(isConnect==1){
                        handler.sendEmptyMessage(10);
                    }else {
                        isopen=0;
                        is_whiteBoardView.setVisibility(View.INVISIBLE);
                        iv_image.setImageDrawable(null);

                        Intent intent = new Intent(FastWhiteBoardActivity.this, BleConnectActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
        builder.create().show();
    }

    /**
     * 申请相机和Sdcard读取权限
     */
    private   void autoObtainCameraPermission() {

        // Both the camera and read-storage permissions are needed; without them the request uses
        // CAMERA_PERMISSIONS_REQUEST_CODE, and onRequestPermissionsResult starts the camera after
        // a grant.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            //已经有了权限
            if (hasSdcard()) {
                imageUri = Uri.fromFile(fileUri);
                //通过FileProvider创建一个content类型的Uri
                if (Build.VERSION.SDK_INT >= 24)
                    imageUri = FileProvider.getUriForFile(this, "com.zz.fileprovider", fileUri);

                PhotoUtils.takePicture(this, imageUri, CODE_CAMERA_REQUEST);
            } else {
                Toast.makeText(activity, "设备没有SD卡", Toast.LENGTH_SHORT).show();
            }

        } else {
            // The rationale flag is true only after an earlier denial, so the toast appears before
            // the repeated request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                Toast.makeText(activity, "您已经拒绝过一次", Toast.LENGTH_SHORT).show();
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, CAMERA_PERMISSIONS_REQUEST_CODE);//自定义的code
        }

    }



    /**
     * 申请Sdcard读取权限
     */
    private   void autoObtainStoragePermission() {
        // Without read access the request goes out and onRequestPermissionsResult opens the
        // gallery after a grant; with access the gallery opens at once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSIONS_REQUEST_CODE);
        } else {
            //已经有了权限
            PhotoUtils.openPic(this, CODE_GALLERY_REQUEST);
        }
    }



    /**
     * 判断sdcard是否被挂载
     */
    public static boolean hasSdcard() {
        // Only MEDIA_MOUNTED counts; a read-only mount returns false.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }
    /**
     * Results other than RESULT_OK are ignored. Gallery and camera results both go to a crop into
     * fileCropUri (1:1, 480 by 480), and the crop result is decoded and previewed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            switch (requestCode){
                case CODE_GALLERY_REQUEST:
                    if (hasSdcard()) {//如果SD卡存在
                        if (fileCropUri.exists()) {
                            try {
                                fileCropUri.createNewFile();
                                cropImageUri = Uri.fromFile(fileCropUri);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        cropImageUri = Uri.fromFile(fileCropUri);
                        // The pending answer points at the crop file before the crop runs, so it
                        // stays set even if the crop is cancelled.
                        context=Environment.getExternalStorageDirectory().getPath() + "/crop_photo.jpg";
                        Log.e("context_crop_photo",context);
                        // The gallery Uri is resolved to a file path, then wrapped as a
                        // FileProvider content Uri on API 24 and above for the crop activity.
                        Uri newUri = Uri.parse(PhotoUtils.getPath(this, data.getData()));
                        if (Build.VERSION.SDK_INT >= 24) {
                            newUri =FileProvider.getUriForFile(this, "com.zz.fileprovider", new File(newUri.getPath()));
                        }
                        PhotoUtils.cropImageUri(this, newUri, cropImageUri, 1, 1, output_X, output_Y, CODE_RESULT_REQUEST);
                    } else {
                        Toast.makeText(activity, "设备没有SD卡", Toast.LENGTH_SHORT).show();
                    }
                    break;
                //拍照成功
                case CODE_CAMERA_REQUEST:
                    // Camera photos are cropped from imageUri, the target given to the camera in
                    // autoObtainCameraPermission or onRequestPermissionsResult.
                    if (fileCropUri.exists()) {
                        try {
                            fileCropUri.createNewFile();
                            cropImageUri = Uri.fromFile(fileCropUri);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    cropImageUri = Uri.fromFile(fileCropUri);


                    context=Environment.getExternalStorageDirectory().getPath() + "/crop_photo.jpg";

                    Log.e("context_crop_photo",context);


                    PhotoUtils.cropImageUri(this, imageUri, cropImageUri, 1, 1, output_X, output_Y, CODE_RESULT_REQUEST);
                    break;
                // Shows the cropped image; a null bitmap leaves the preview unchanged.
                case CODE_RESULT_REQUEST:
                    Bitmap bitmap = PhotoUtils.getBitmapFromUri(cropImageUri, this);
                    if (bitmap != null) {
                        iv_image.setImageBitmap(bitmap);
                    }
                    break;
            }
        }
    }

    /**
     * 横竖屏检测，true横屏，false竖屏
     */
    public boolean isScreenLanscape() {
        // Only ORIENTATION_LANDSCAPE returns true; portrait and any other value return false.
        Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return true;//横屏
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            return false;//竖屏
        }
        return false;
    }

    /**
     * 画布事件回调处理
     */
    @Override
    public DeviceType getDeviceType() {  //设备类型
        return mDeviceType;
    }

    /**
     * Pen weight and colour are fixed values handed to the board on request.
     */
    @Override
    public float getPenWeight() { //笔重量大小
        return mPenWeight;
    }

    @Override
    public int getPenColor() { //笔颜色
        return mPenColor;
    }
    @Override
    public float getIsRubber() { //橡皮
        return isRubber;
    }
    /**
     * Pressure is always reported as supported, so the board uses the pressure sent with each
     * point.
     */
    @Override
    public boolean getIsPressure() {
        return true;
    }

    /**
     * The board asks for orientation each time, so rotation is reflected without extra state.
     */
    @Override
    public boolean getIsHorizontal() {
        return isScreenLanscape();
    }

    @Override
    public long getCurrUserId() {
        return 0;
    }

    @Override
    public String getNoteKey() { //笔记名
        return mNoteKey;
    }

    @Override
    public String getNewNoteName() {
        return "123";
    }

    /**
     * Once the board reports its area complete, beginBlock is called; every event returns true.
     */
    @Override
    public boolean onEvent(WhiteBoardView.BoardEvent boardEvent, Object o) {
        switch (boardEvent) {
            case BOARD_AREA_COMPLETE: //监听区域是否完成
                whiteBoardView.beginBlock();
                break;
        }
        return true;
    }

    /**
     * Returns false for every message.
     */
    @Override
    public boolean onMessage(String s, Object o) {
        return false;
    }

    @Override
    public void onPageInfoUpdated(String s) {
        Log.e("CFH----5", "onPageInfoUpdated+++++++++++++++++++++++++:" + s);
    }

    /**
     * 权限检查
     */
    @Override
    protected void onStart() {
        // Storage access is checked on every start, not only on the first.
        super.onStart();
        checkSDPermission();
    }

    /**
     * 检查是否拥有SD卡的权限
     */
    private void checkSDPermission() {
        // Nothing happens when write access is granted. Without it, the permission is requested
        // with code 1 unless the read-permission rationale flag is set, in which case a dialog
        // sends the user to the app's system settings page.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                new AlertDialog.Builder(this)
                        .setTitle("")
                        .setCancelable(false)
                        .setMessage("请授予SD卡读写权限")
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finish();
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens this app's system settings page with request code 15, a
                                // code onActivityResult does not handle.
                                Intent settingIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", getPackageName(), null));
                                startActivityForResult(settingIntent, 15);
                            }
                        })
                        .create()
                        .show();
            }
        }
    }

    /**
     * Page callbacks from the board are logged only.
     */
    @Override
    public void onPageInfo(int currentPage, int totalPage) {
        Log.e("CFH----5", "当前页码：" + currentPage + " 总页码：" + totalPage);
    }



    @Override
    public void onPageNumberAndCategory(int pageNumber, int category) {
        CLog.d("CFH----5:插入页码：" + pageNumber + " 插入的页码类别：" + category);

        Log.e("CFH----5", "插入页码：" + pageNumber + " 插入的页码类别：" + category);

    }

    /**
     * Pen service state changes: 0 switches to touch writing and shows a connection error through
     * message 3, which also drops the pending answer; 6 switches to pen input and rereads the
     * device. Other states are ignored.
     */
    @Override
    public void onStateChanged(int state, String s) {
        switch (state) {
            case 0:
                whiteBoardView.setIsTouchWrite(true);
                Message msg = new Message();
                msg.what = 3;
                msg.obj = "画板连接异常";
                handler.sendMessage(msg);
                break;
            case 6:
                whiteBoardView.setIsTouchWrite(false);
                checkDeviceConn();
                break;

        }
    }
    /**
     *
     * @param errorMsg 错误信息
     */
    @Override
    public void onPenServiceError(String errorMsg) {

    }

    /**
     * 是否支持压感初始化监察岛回调
     * @param isSupport
     */
    @Override
    public void onSupportPenPressureCheck(boolean isSupport) {

    }

    /**
     * 检测笔压调节中
     */
    @Override
    public void onCheckPressureing() {

    }

    /**
     * 检测笔压是否成功
     */
    @Override
    public void onCheckPressurePen() {

    }
    /**
     * 检测笔压完成
     * @param level
     */
    @Override
    public void onCheckPressureFinish(int level) {

    }

    @Override
    public void onCheckModuleUpdate() {

    }
    @Override
    public void onCheckModuleUpdateFinish(byte[] version) {

    }
    /**
     * 笔坐标变化
     *@param deviceType 设备类型
     *@param x
     *@param y
     *@param state 笔状态
     */
    @Override
    public void onPenPositionChanged(int deviceType, int x, int y, int presure, byte state) {
        // Every point is drawn, but only states 16 and 17 touch the stroke buffer. A state-17
        // point stamps now, marks the stroke open and appends y then newY; a state-16 point closes
        // an open stroke with "-1,0,".
        super.onPenPositionChanged(deviceType, x, y, presure, state);
            if (isRubber == 0) {
                // The pooled DevicePoint is used only for its height, which newY is computed
                // against.
                DevicePoint p  = DevicePoint.obtain(deviceType, x, y, presure, state);
                DeviceType dt = DeviceType.toDeviceType(deviceType);
                whiteBoardView.drawDevicePoint(dt, x, y, presure, state);
                int state_Int = state;
                Log.e("state","state :"+state_Int);
                // Same monitor the worker takes in sendX_Y, so a flush never interleaves with an
                // append.
                synchronized (this) {
                    if (state_Int == 16 && isBegin) { //抬笔
                        isBegin = false;
                        sbuilder.append("-1,").append("0,");
                    } else if (state_Int == 17) {
                        now = System.currentTimeMillis();
                        isBegin = true;
                        isStart = true;
                        // Coordinates are swapped and mirrored: with height 1000, x 300 and y 120,
                        // newY is 700 and "120,700," is appended.
                        newY = (int) (p.getHeight() - x);
                        sbuilder.append(y).append(",").append(newY).append(",");
                    }
                }

            }
        }

    /**
     * future.get() blocks until the download finishes, so it runs on a new thread; the cached file
     * goes to message 1, and a failure is only printed.
     */
    private void loadPageImg(String url) {
        imagepath=url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Downloads at the screen size from initPageView, width less 40 pixels.
                    FutureTarget<File> future =
                            Glide.with(FastWhiteBoardActivity.this)
                                    .load(url)
                                    .downloadOnly(width-40, height);
                                    File cacheFile = future.get();
                                    Log.e("CFH----2",cacheFile.getPath());
                                    Message message =new Message();
                                    message.what=1;
                                    message.obj=cacheFile;
                                    handler.sendMessage(message);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        }


    /**
     * Screen size in pixels, set in initPageView and used for image downloads.
     */
    int width;
    int height;
    /**
     * Type "3" shows the photo entry and the board; types "1" and "2" hide the board and rebuild
     * one row per option. The list is cleared first so row ids 0, 1, 2... match imageViewList
     * indices.
     */
    private void ViewisVisible() {
        if (exam_type.equals("3")){
            tv_whiteBoard_photo.setVisibility(View.VISIBLE);
            ll_textView.setVisibility(View.GONE);
            whiteBoardView.setVisibility(View.VISIBLE);
        }else if(exam_type.equals("2")||exam_type.equals("1")) {
            tv_whiteBoard_photo.setVisibility(View.GONE);
            whiteBoardView.setVisibility(View.INVISIBLE);
            ll_textView.setVisibility(View.VISIBLE);
            ll_textView.removeAllViews();
            imageViewList.clear();
            for(int i=0;i<option.size();i++){

                creatTextView(i,option.get(i).getContext(),exam_type,option.get(i).getOptions());
            }
        }
        if (exam_type.equals("3")){
            tv_type.setText("解答题");
        }else if(exam_type.equals("2")){
            tv_type.setText("多选题");
        }else {
            tv_type.setText("单选题");
        }
        // Question "1" hides button2.
        if(isnumber.equals("1")){
            button2.setVisibility(View.GONE);
        }else {
            button2.setVisibility(View.VISIBLE);
        }
        // Clears the board for each new question; the null check covers replies handled after
        // onDestroy.
        if(whiteBoardView!=null){
            whiteBoardView.cleanScreen();
        }

    }

    /**
     * Called from OkHttp callback threads as well as the main thread; the isShowing check makes a
     * second call do nothing.
     */
    private void closeLoading() {
        if (loading != null){
            if(loading.isShowing()){
                loading.dismiss();
            }
        }
    }

    /**
     * Posts one answer to uri: an optional image file, the ids, the text answer and the submission
     * flag. A reply with code "1" becomes message 4 after 1000 ms; any other code toasts the
     * server's message through message 3, and a failure, a non-2xx status or unparsable JSON
     * toasts a fixed text.
     */
    private void sendMultipart(String path,String student_answer) {
        File sdcache = getExternalCacheDir();
        int cacheSize = 10 * 1024 * 1024;

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));
        OkHttpClient mOkHttpClient = builder.build();

        MultipartBody.Builder mbody = new MultipartBody.Builder().setType(MultipartBody.FORM);

        // With a path, the file goes in the part "image" under the file name "text.jpg".
        if(path!=""){
            File file = new File(path);
            Log.e("imageName:", file.getName()+path);
            mbody.addFormDataPart("image", "text.jpg", RequestBody.create(MEDIA_TYPE_JPG, file));

        }

        mbody.addFormDataPart("student_homework_id", student_homework_id);
        mbody.addFormDataPart("questions_id", questions_id);
        mbody.addFormDataPart("student_answer", student_answer);
        // "1" marks the final submission (set in message 8 for the last question), "0" a single
        // answer.
        mbody.addFormDataPart("submission", number);

        Log.e("homework_image", "********************:" + student_homework_id + ".." + questions_id + ".." + student_answer + ".." );


        RequestBody requestBody = mbody.build();

        Request request = new Request.Builder()
                .header("Authorization", "Client-ID " + "...")
                .url(uri+"?access_token=" + access_token)
                .post(requestBody)
                .build();
        Log.e("requestBody:",  requestBody.toString());
        Log.e("+++++onResponse++++1+++", uri);
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                closeLoading();
                Log.e("homework_image", "********************:" + "提交失败"+e.toString());
                Message message = new Message();
                message.what = 3;
                message.obj ="网络异常";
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
                    message.obj ="提交失败";
                    handler.sendMessage(message);
                } else {
                    try {
                        Gson gson = new Gson();
                        UpdateResponseBean updateResponseBean = gson.fromJson(jsonString, UpdateResponseBean.class);
                        String errorCode=updateResponseBean.getCode();
                        Log.e("+++++onResponse+++++4++", updateResponseBean.getMessage());
                        // The code is compared as text, so the reply must carry it as "1".
                        if (errorCode.equals("1")) {

                            Message message = new Message();
                            message.obj= updateResponseBean.getMessage();
                            message.what = 4;
                            // The one-second delay lets the toast and dismissed dialog settle
                            // before message 4 moves on.
                            handler.sendMessageDelayed(message,1000);
                        } else {
                            String mStr = updateResponseBean.getMessage();
                            Message message = new Message();
                            message.what = 3;
                            message.obj =mStr;
                            handler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        Log.e("+++++onResponse+++++3++", e.toString());
                        e.printStackTrace();
                        Message message = new Message();
                        message.what = 3;
                        message.obj ="提交失败";
                        handler.sendMessage(message);
                    }
                    closeLoading();

                }

            }
        });
    }
    /**
     * 发送数据
     */
    private void sendX_Y() {
        // Creates the stroke buffer, then starts a worker that polls isRunning continuously. After
        // 1000 ms with no new state-17 point, it closes the buffer with "-1,-1", copies and
        // empties it under the lock, and runs recognition outside the lock. For example,
        // "120,700,130,690,-1,0," is sent as "120,700,130,690,-1,0,-1,-1".
        sbuilder = new StringBuilder();
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isRunning) {
                    if (isStart){
                        if ((System.currentTimeMillis() - now) > 1000) {
                            String content;
                            // The copy and reset happen under the lock so points arriving during
                            // recognition start a new batch instead of being lost or sent twice.
                            synchronized (FastWhiteBoardActivity.this) {
                                sbuilder.append("-1").append(",").append("-1");
                                content = sbuilder.toString();
                                sbuilder.setLength(0);
                                isStart =false;
                            }
                            if(!TextUtils.isEmpty(content)){
                                Log.e("CFH-----10", content+"...."+newY);
                                showResult(hwCloudManagerHandRepeat.handRepeatLanguage("en", content));
                            }else {
                                Log.e("CFH", "数据为空："+content);
                            }
                        }
                    }
                }
            }
        }).start();
    }
    /**
     * Runs on the worker thread. A "code" of "0" means success; the "result" string lists
     * character codes, with ",0," between candidate groups. Only the first group is used while
     * arrayPosition is 0, and any parse or format exception is only printed.
     */
    private void showResult(String content) {
        try {
            System.out.println(content);
            JSONObject obj = new JSONObject(content);
            if (obj != null) {
                if ("0".equals(obj.getString("code"))) {
                    String result = obj.getString("result");
                    if (result == null) {
                        Toast.makeText(getApplication(), "请重新出入", Toast.LENGTH_SHORT).show();
                    } else {
                        // For "65,66,0,67" the groups are "65,66" and "67", giving words "A,B" and
                        // "C,".
                        String[] wordsChar = result.split(",0,");
                        String[] words = new String[wordsChar.length];
                        int i = 0;
                        for (String word : wordsChar) {
                            String[] chars = word.split(",");
                            // The first code of a group becomes its character plus a comma, and
                            // later codes are appended directly, each cast from int to a UTF-16
                            // char.
                            for (int j = 0; j < chars.length; j++) {
                                if (j == 0) {
                                    words[i] = String.valueOf((char) Integer.parseInt(chars[j]))+",";
                                    Log.e("CFH-----", "包含结果" + words[i]);
                                } else {
                                    words[i] += String.valueOf((char) Integer.parseInt(chars[j]));
                                    Log.e("CFH-----", "包含结果" + words[i]);
                                }
                            }
                            i++;
                        }
                        // Commas become spaces, so a single "A," turns into "A ", the form message
                        // 9 submits for single choice; "A,B" becomes "A B".
                        if (arrayPosition == 0) {
                            String str=words[0];
                            if (str.contains(",")){
                               Log.e("CFH-----", "包含结果");
                               str=str.replace(","," ");
                            }

                            Log.e("CFH-----","识别结果:"+str+words[0]);
                            Message msg = new Message();
                            msg.what = 9;
                            msg.obj = str;
                            handler.sendMessage(msg);
                            // The recognized text is also recorded with the last newY value.
                            answerInfoBean = new AnswerInfoBean();
                            answerInfoBean.setY("" + newY);
                            answerInfoBean.setAnswer(str);
                            commitAnswer.add(answerInfoBean);
                        }
                        System.out.println( String.valueOf(wordsChar));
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
     * Letter label of each option row, in option order; each tag holds 0 for unmarked and 1 for
     * marked.
     */
    List<TextView> imageViewList =new ArrayList<>();
    /**
     * One params object is shared by all rows.
     */
    LinearLayout.LayoutParams rootViewLayoutParams= new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
    /**
     * One 80 by 80 pixel params object is shared by all labels, so the margins set after the first
     * row also apply to every label using it.
     */
    LinearLayout.LayoutParams layoutParams= new LinearLayout.LayoutParams(
            80, 80);
    /**
     * Option index to letter, A through N; an index of 14 or more throws
     * ArrayIndexOutOfBoundsException when the row is built.
     */
    String [] ANSWER={"A","B","C","D","E","F","G","H","I","J","K","L","M","N"};
    /**
     * Builds one option row whose id is its index and whose tag is its letter. The label starts
     * orange when the server's options flag is non-zero, and that flag becomes its 0 or 1 tag. A
     * tap toggles the mark and, for single choice, submits.
     */
    private void creatTextView( int index,String content,String exam_type ,int options) {
        // 1.1创建一个线性布局（大容器）
        LinearLayout  linearLayout=new LinearLayout (activity);
        // 1.2设置布局的方向
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // 1.3给布局赋值ID
        linearLayout.setId(index);
        linearLayout.setTag(ANSWER[index]);

        linearLayout.setBackgroundColor(Color.WHITE);

        // 1.4设置布局宽高
        linearLayout.setLayoutParams(rootViewLayoutParams);
        //1.4.1设置布局内部控件垂直居中
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        // 2.创建imageview对象
        TextView imageView =new TextView(activity);

        // 2.1 设置imageview布局靠左
        layoutParams.gravity = Gravity.START;
        imageView.setLayoutParams(layoutParams );

        imageView.setPadding(0,10,0,0);
        if (options==0){
            imageView.setBackgroundResource(R.drawable.shape_label_no);
            imageView.setText(ANSWER[index]);
            imageView.setTextSize(16.0f);
            imageView.setGravity(Gravity.CENTER);
        }else {
            imageView.setBackgroundResource(R.drawable.shape_label_orange);
            imageView.setText(ANSWER[index]);
            imageView.setTextSize(16.0f);
            imageView.setGravity(Gravity.CENTER);
        }
        imageView.setTag(options);

        imageViewList.add(imageView);

        // The margins are set on the shared params object after this label is given it, so they
        // also apply to this label.
        layoutParams.setMargins(20, 10, 20, 10);

        // 3.创建textview，将文本内容放置在TextView中
        TextView tv  = new TextView(this);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        URLImageParser p=new URLImageParser(tv);
        //复杂的标签
        Html.TagHandler myTagHandler = new MyTagHandler(this);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(Html.fromHtml(content, p, myTagHandler));
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize( 16.0f);

        // 4.0将imageview和textview加入到linearlayout中。

        linearLayout.addView(imageView);
        linearLayout.addView(tv);
        // The listener captures this call's exam_type argument, not the field, so later changes to
        // the field do not reach existing rows.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //v是被点击的控件
                Log.e("CFH", "+++++++++++++++++++linearLayout++++++++++++++++");
                int id=v.getId();
                // The row id is valid as an index only because ViewisVisible clears imageViewList
                // before building rows.
                int pd=(Integer)imageViewList.get(id).getTag();
                // Marking on a single-choice question clears every label first, so at most one
                // stays orange; on a multiple-choice question marks add up. Tapping a marked label
                // unmarks it.
                if (pd==0){
                    if (exam_type.equals("1")){
                        for (int i=0;i<imageViewList.size();i++){
                            imageViewList.get(i).setBackgroundResource(R.drawable.shape_label_no);  imageViewList.get(i).setTag(0);
                            imageViewList.get(i).setTextSize(16.0f);
                            imageViewList.get(i).setGravity(Gravity.CENTER);
                        }
                    }
                    imageViewList.get(id).setBackgroundResource(R.drawable.shape_label_orange); imageViewList.get(id).setTag(1);//改变图片

                    imageViewList.get(id).setTextSize(16.0f);
                    imageViewList.get(id).setGravity(Gravity.CENTER);
                }else {
                    imageViewList.get(id).setBackgroundResource(R.drawable.shape_label_no);  imageViewList.get(id).setTag(0);
                    imageViewList.get(id).setTextSize(16.0f);
                    imageViewList.get(id).setGravity(Gravity.CENTER);

                }
                // Single choice submits the row's letter at once, even when the tap just unmarked
                // it; multiple choice only rebuilds the pending answer.
                if (exam_type.equals("1")){
                    String checkbox=(String) v.getTag();
                    radioSelectCommit(checkbox);
                } else if (exam_type.equals("2")) {
                    checkBoxSelectCommit();
                }
            }
        });

        ll_textView.addView(linearLayout);

    }

    /**
     * Submits a single-choice letter as the text answer with updown "1" behind a loading dialog.
     */
    private void radioSelectCommit(String  answer) {
        Log.e("CFH", "+++++++++++++++answer：" + answer);
        loading=new DialogActivity(this,R.style.CustomDialog);
        loading.show();
        updown="1" ;
        sendMultipart("",answer);
    }
    /**
     * Joins the marked letters in option order with single spaces, e.g. A and C marked gives "A
     * C", and stores the result in context. With nothing marked, context stays "" and "" is
     * returned.
     */
    private String  checkBoxSelectCommit() {
        if(!TextUtils.isEmpty(exam_type)&&exam_type.equals("2")){
            context="";
            StringBuffer sb = new StringBuffer();

            for (int i = 0; i < imageViewList.size(); i++) {
                if ((int)imageViewList.get(i).getTag() == 1) {
                    if (sb.length() > 0) {
                        sb.append(" " + ANSWER[i]);
                    } else {
                        sb.append(ANSWER[i]);
                    }
                }
            }

            if (sb.length() > 0) {
                Log.e("CFH", "+++++++++++++++answer：" + sb.toString());
                context=sb.toString();
                return sb.toString();
            }
        }
        return  "";
    }

    /**
     * The notice "5" is sent after the default back handling has begun closing the page.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        TransferModule.noticeJs("5");
    }

    /**
     * The new intent must replace the old one first, because both processExtraData and initData
     * read getIntent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //让新的intent对象成为原来的那个
        setIntent(intent);
        processExtraData();
    }
    /**
     * 获取intent数据
     */
    private void processExtraData(){
        // Reads the task extras, keeps the current questions_id when the extras carry none, resets
        // the answer source and updown to "0", then requests the question.
        TaskInfoDataBean taskInfoDataBean=(TaskInfoDataBean) getIntent().getExtras().getSerializable("TESK_INFO");
        if (taskInfoDataBean!=null){
            access_token=taskInfoDataBean.getAccess_token();
            student_homework_id=taskInfoDataBean.getStudent_homework_id();
            homework_id=taskInfoDataBean.getHomework_id();
            urlPath = taskInfoDataBean.getUrlPath();
        }
        if(taskInfoDataBean.getQuestions_id()!=null){
            questions_id = taskInfoDataBean.getQuestions_id();
        }

        isopen=0;



        updown = "0";
        initData(questions_id);

    }
}
