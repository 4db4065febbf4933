/*
 * Shows a homework page image behind a pen whiteboard, records strokes from a connected smart pen,
 * and uploads a snapshot of the board together with handwriting answers recognized from the pen's
 * points. After the permission check, initPageView reads the task from the intent, starts the
 * recognition thread and loads the background image on a worker thread. onPenPositionChanged
 * appends pen-down points to sbuilder under the activity's lock; the sendX_Y thread sends them
 * once the pen has been still for a second, and showResult turns the reply into entries in
 * commitAnswer. The submit button saves a snapshot and sendMultipart posts it with those answers.
 * Worker threads reach the UI only through handler messages, and the type field is reported back
 * to the JS side when the screen closes.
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
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.google.gson.reflect.TypeToken;
import com.hanvon.HWCloudManager;
import com.cyvirix.MainApplication;
import com.cyvirix.R;
import com.cyvirix.TransferModule;
import com.cyvirix.whiteBoard.beans.AnswerInfoBean;
import com.cyvirix.whiteBoard.beans.TaskInfoDataBean;
import com.cyvirix.whiteBoard.beans.UpdateResponseBean;
import com.cyvirix.whiteBoard.common.DialogActivity;
import com.cyvirix.whiteBoard.common.ResUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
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

public class WhiteBoardActivity extends RobotPenActivity implements WhiteBoardView.WhiteBoardInterface {
    @BindView(R.id.whiteBoardView)
    WhiteBoardView whiteBoardView;
    @BindView(R.id.title_Name)
    TextView title_Name;
    @BindView(R.id.textFh)
    ImageView textFh;
    @BindView(R.id.clearnScreen)
    Button clearnScreen;
    @BindView(R.id.button)
    ImageButton button;
    @BindView(R.id.imageagon)
    Button imageagon;
    /**
     * Default pen type for the board; checkDeviceConn replaces it with the connected device's
     * type, and getDeviceType hands it to the whiteboard view.
     */
    DeviceType mDeviceType = DeviceType.P1;
    float mPenWeight = 2f;
    int mPenColor = Color.BLACK;
    /**
     * Key the board uses for its note; checkDeviceConn changes it to "android_tmp_" plus the
     * device type name when the device type differs from the board's frame.
     */
    String mNoteKey = "android_tmp";
    /**
     * Board size in pixels, set in initPageView and also used as the image download size in
     * loadPageImg.
     */
    int height;
    int width;
    /**
     * Returned by getIsRubber as a float; onPenPositionChanged draws and collects pen points only
     * while it is 0.
     */
    int isRubber;
    /**
     * Static, so it is shared by every instance. onDestroy answers through it once and clears it.
     */
    private static com.facebook.react.bridge.Callback callback;
    private String imagepath;
    private ArrayList<Object> arrayList;
    /**
     * Index of the current image in arrayList; it advances only in list mode, after the server
     * accepts a page.
     */
    private int arrayPosition = 0;
    private String student_homework_id;
    private int model_type;
    /**
     * Sent with the upload; when it is "3", correct_answer is sent empty instead of the recognized
     * answers.
     */
    private String page;
    private String homework_id;
    private String exam_type;
    private String imageUrl;
    Bitmap bitmap;
    /**
     * Set by a pressed point and cleared by the next lift, so one stroke adds only one "-1,0,"
     * separator however many lift events follow.
     */
    private boolean isBegin = false;
    /**
     * Pending recognition input as comma-separated pairs: "y,newY," for each pressed point,
     * "-1,0," after each stroke, and "-1,-1" added when it is sent.
     */
    private StringBuilder sbuilder;
    private HWCloudManager hwCloudManagerHandRepeat;
    /**
     * Loop flag of the recognition thread; onDestroy sets it false so the loop ends.
     */
    private volatile boolean isRunning = true;
    private static final MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpeg");
    private Activity activity;
    private GsonBuilder builder;
    private DialogActivity loading;
    private Gson gson;
    private AnswerInfoBean answerInfoBean;
    private List<AnswerInfoBean> commitAnswer;
    private String access_token;
    private String urlPath;
    /**
     * isStart marks unsent pen points and now holds the time of the last pressed point; the
     * recognition thread sends once more than 1000 ms have passed since then.
     */
    private volatile boolean isStart = false;
    private volatile long now;
    /**
     * Second coordinate of the last pressed point; it is also stored as the y of each recognized
     * answer.
     */
    private int newY;
    /**
     * Result code reported to JS on close; it starts at 2 and becomes 1 once a page other than the
     * last is accepted in list mode.
     */
    private int type = 2;

    /**
     * Stores the callback in the static field read by onDestroy; a later call replaces a callback
     * that has not been answered yet.
     */
    public static void setCallback(com.facebook.react.bridge.Callback mcallback) {
        callback = mcallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_white_board);
        settingStatusBar();
        activity = this;
        // Views are bound before checkPermission, because initPageView may run at once and uses
        // the bound views.
        ButterKnife.bind(this);
        commitAnswer = new ArrayList<>();
        builder = new GsonBuilder();
        // This Gson serializes commitAnswer in sendMultipart.
        gson = builder.create();
        checkPermission();
    }

    /**
     * Colours the status bar only on API 21 and above; any exception is printed and the default
     * bar stays.
     */
    private void settingStatusBar() {
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = WhiteBoardActivity.this.getWindow();
                /*---------设置window 对象的flag--*/
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                /*---------设置状态栏的颜色-*/
                window.setStatusBarColor(getResources().getColor(R.color.titlecolor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*  initview*/
    private void initPageView() {
        // Created before sendX_Y starts the thread that calls handRepeatLanguage on it.
        hwCloudManagerHandRepeat = new HWCloudManager(this, "YOUR_HANVON_APP_KEY");
        //手写重识别
        sendX_Y();
        // Called for the buffer, data, photo and video folders; the photo path later becomes the
        // snapshot directory.
        ResUtils.isDirectory("buffer");
        ResUtils.isDirectory("data");
        ResUtils.isDirectory("photo");
        ResUtils.isDirectory("video");
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        float density = dm.density;
        width = dm.widthPixels;
        // The board fills the screen width and the screen height less 60 pixels, for example 1920
        // high gives 1860.
        height = dm.heightPixels - 60;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) whiteBoardView.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = width;
        whiteBoardView.setLayoutParams(layoutParams);
        // Finger writing stays off here; checkDeviceConn and onStateChanged switch it on when no
        // pen device is available.
        whiteBoardView.setIsTouchWrite(false);
        whiteBoardView.setDaoSession(MainApplication.getInstance().getDaoSession());//设置数据库
        whiteBoardView.setLoadIgnorePhoto(false);
        // Task data arrives as a Serializable extra under TESK_INFO; if it is null, title, upload
        // fields and background are not set.
        TaskInfoDataBean taskInfoDataBean = (TaskInfoDataBean) getIntent().getExtras().getSerializable("TESK_INFO");
        if (taskInfoDataBean != null) {
            String titleName = taskInfoDataBean.getTitleName();
            title_Name.setText(titleName);
            urlPath = taskInfoDataBean.getFastUrl();
            access_token = taskInfoDataBean.getAccess_token();
            student_homework_id = taskInfoDataBean.getStudent_homework_id();
            model_type = taskInfoDataBean.getModel_type();
            homework_id = taskInfoDataBean.getHomework_id();
            exam_type = taskInfoDataBean.getExam_type();
            page = taskInfoDataBean.getPage();
            // Mode 0 shows a list of page images, starting with the first. Any other mode shows
            // one image, read from imageUrl.
            if (model_type == 0) {
                arrayList = taskInfoDataBean.getObjectArrayList();
                if (arrayList != null && arrayList.size() > 0) {
                    loadPageImg((String) arrayList.get(0));
                } else {
                    whiteBoardView.setBgColor(Color.WHITE);
                }
            } else {
                imageUrl = taskInfoDataBean.getImageUrl();
                if (imageUrl != null) {
                    loadPageImg(imageUrl);
                } else {
                    whiteBoardView.setBgColor(Color.WHITE);
                }
            }
        }
        // The snapshot directory is set after any image load has started; saveSnapshot in onClick
        // writes there.
        whiteBoardView.setSaveSnapshotDir( ResUtils.getSavePath("photo"));

    }

    /**
     * The page is built at once only if all five permissions are already granted; otherwise
     * request code 0 is used, and onRequestPermissionsResult builds it.
     */
    public void checkPermission() {
        //检查用户是否向APP授予了你在清单中宣称需要的权限
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_SETTINGS") == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, "android.permission.MOUNT_UNMOUNT_FILESYSTEMS") == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
            //如果用户之前给过了权限，以后就不需要再次获得授权，以后每次都是直接执行
            initPageView();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_SETTINGS",
                            "android.permission.MOUNT_UNMOUNT_FILESYSTEMS", "android.permission.READ_EXTERNAL_STORAGE",
                            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"},
                    0);
        }
    }

    /*
      权限申请对话框的回调，requestCode为0时初始化页面
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Builds the page whatever grantResults holds. checkSDPermission requests with code 1,
        // so its result does not build the page again.
        if (requestCode == 0) {
            initPageView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputes the drawing area on each resume, as checkDeviceConn does after a device
        // check.
        whiteBoardView.initDrawArea();
        Log.e("CFH", whiteBoardView.getWidth() + "-----------------------:" + whiteBoardView.getHeight());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleanup runs only while the board exists; clearing isRunning stops the recognition loop,
        // and sbuilder is dropped with the board.
        if (whiteBoardView != null) {
            whiteBoardView.cleanScreen();
            whiteBoardView.dispose();
            whiteBoardView = null;
            isRunning = false;
            isStart = false;
            sbuilder = null;
        }
        // A board opened by OpenWhiteBoard answers JS through the callback it was given.
        if (callback != null) {
            callback.invoke(type + "");
            callback = null;
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        super.onServiceConnected(name, service);
        checkDeviceConn();
    }

    /*
     check DeDeviceType
     */
    public void checkDeviceConn() {
        // Without a pen service binder the board falls back to finger writing; with a binder but
        // no connected device the screen shows a toast and closes.
        if (getPenServiceBinder() != null) {
            try {
                RobotDevice device = getPenServiceBinder().getConnectedDevice();
                if (device != null) {
                    // This local type is the pen device type and hides the field that is reported
                    // to JS.
                    DeviceType type = DeviceType.toDeviceType(device.getDeviceVersion());
                    whiteBoardView.setIsTouchWrite(false);
                    if (whiteBoardView.getFrameSizeObject().getDeviceType() != type) {
                        mDeviceType = type;
                        mNoteKey = "android_tmp_" + mDeviceType.name();
                    }
                } else {
                    whiteBoardView.setIsTouchWrite(true);
                    Toast.makeText(activity, "请检查画板连接状态是否异常", Toast.LENGTH_SHORT).show();
                    finish();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            whiteBoardView.setIsTouchWrite(true);
        }
        // Runs on every path that does not throw first, so the draw area follows the device type
        // chosen above.
        whiteBoardView.initDrawArea();
    }


    @OnClick({R.id.textFh, R.id.clearnScreen, R.id.button, R.id.imageagon})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textFh:
                // Clears the strokes, reports the current type to JS and closes without uploading.
                whiteBoardView.cleanScreen();
                TransferModule.noticeJs(type + "");
                finish();
                break;
            case R.id.clearnScreen:
                // Message 2 clears the board and also empties the collected answers, so a redrawn
                // page starts with no stale answers.
                handler.sendEmptyMessage(2);
                break;
            case R.id.button:
                // 编辑状态下是否可写
                whiteBoardView.startPhotoEdit(true);
                // saveSnapshot gives the path of the saved board image, or null if none was
                // written.
                String path = whiteBoardView.saveSnapshot();
                Log.e("path", String.valueOf(path));
                // The loading dialog is shown only when a snapshot path exists, before the upload
                // whose callbacks close it.
                if (path != null) {
                    Log.e("path", "path is null ? " + path);
                    loading = new DialogActivity(this, R.style.CustomDialog);
                    loading.show();
                    sendMultipart(path);
                } else {
                    Toast.makeText(this, "截图失败", Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.imageagon:
                // Retries the last URL passed to loadPageImg; the button is shown by message 6
                // after a failed download.
                loadPageImg(imagepath);
                break;
        }
    }

    /*
      判断横屏、竖屏
     */
    public boolean isScreenLanscape() {
        // Returns true only for landscape; portrait and any other orientation give false.
        Configuration mConfiguration = this.getResources().getConfiguration();
        //获取当前横竖屏状态
        int ori = mConfiguration.orientation;
        Log.e("cfh----6", "++++++isScreenLanscape+++++++" + ori);
        if (ori == Configuration.ORIENTATION_LANDSCAPE) { //说明横屏
            return true;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) { //说明竖屏

        }
        return false;
    }

    @Override
    public DeviceType getDeviceType() {
        return mDeviceType;
    }

    @Override
    public float getPenWeight() {
        return mPenWeight;
    }

    @Override
    public int getPenColor() {
        return mPenColor;
    }

    /*
     橡皮擦回调
     */
    @Override
    public float getIsRubber() {
        return isRubber;
    }

    @Override
    public boolean getIsPressure() {
        // The board is always told to use pen pressure.
        return true;
    }

    @Override
    public boolean getIsHorizontal() {
        return isScreenLanscape();
    }

    /*
        获取当前用户ID
     */
    @Override
    public long getCurrUserId() {
        // The user id given to the board is always 0, and the new note name below is always "123".
        return 0;
    }

    /*
      笔记Key值，一般为一篇笔记单位
     */
    @Override
    public String getNoteKey() {
        return mNoteKey;
    }

    /*
     新建一份全新的笔记名称
     */
    @Override
    public String getNewNoteName() {
        return "123";
    }

    /*
    事件回调，绘制区域完成时开始手写块
   */
    @Override
    public boolean onEvent(WhiteBoardView.BoardEvent boardEvent, Object data) {
        switch (boardEvent) {
            case BOARD_AREA_COMPLETE:
                // Starts a writing block once the board reports its area complete; every event
                // returns true.
                whiteBoardView.beginBlock();
                break;
        }
        return true;
    }

    /*
      消息事件回调
     */
    @Override
    public boolean onMessage(String message, Object data) {
        return false;
    }

    /*
        页码信息更新回调
       */
    @Override
    public void onPageInfoUpdated(String info) {
        Log.e("CFH----5","onPageInfoUpdated+++++++++++++++++++++++++:"+info);
    }

    /*
     动态SD卡没获取权限处理
  */
    @Override
    protected void onStart() {
        // Runs on each start, so the storage check is repeated after returning from the settings
        // page.
        super.onStart();
        checkSDPermission();
    }

    /*
     动态SD卡权限申请，拒绝，允许，关闭
    */
    private void checkSDPermission() {
        // Checks the write permission but asks about the read permission's rationale. Without a
        // rationale, as on a first launch, it asks Android; with one, the user has refused before,
        // and a dialog sends the user to the app's settings page.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // Request code 1 keeps onRequestPermissionsResult from building the page again.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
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
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                // Opens this app's details page in system settings; request code
                                // 15 is passed with it.
                                startActivityForResult(intent, 15);
                            }
                        })
                        .create().show();
            }
        }
    }

    /*
     设备状态变化处理
   */
    @Override
    public void onStateChanged(int state, String message) {
        // State 0 turns on finger writing and shows a connection toast through message 3; state 6
        // turns off finger writing and checks the device again; other states are ignored.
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

    /*
      异常处理
  */
    @Override
    public void onPenServiceError(String message) {

    }

    /*
        获取按压点的坐标
   */
    @Override
    public void onPenPositionChanged(int state, int x, int y, int presure, byte mark) {
        super.onPenPositionChanged(state, x, y, presure, mark);
        // Points are neither drawn nor collected for recognition unless isRubber is 0.
        if (isRubber == 0) {
            //根据硬件返回笔点
            DevicePoint p = DevicePoint.obtain(state, x, y, presure, mark);
            // The board draws each point with a device type derived from the point's state.
            DeviceType deviceType = DeviceType.toDeviceType(state);
            whiteBoardView.drawDevicePoint(deviceType, x, y, presure, mark);
            int state_Int = mark;
            Log.e("state", "state :" + state_Int);
            /*state_Int 16：提笔； 17：按压*/
            // Appended under the lock that the recognition thread takes to read and empty sbuilder.
            synchronized (this) {
                if (state_Int == 16 && isBegin) {
                    isBegin = false;
                    sbuilder.append("-1,").append("0,");
                } else if (state_Int == 17) {
                    now = System.currentTimeMillis();
                    isBegin = true;
                    isStart = true;
                    // The pair is swapped: y goes first and the second value is the point's height
                    // less x; with a height of 10000 and x of 2500 it appends "y,7500,".
                    newY = (int) (p.getHeight() - x);
                    sbuilder.append(y).append(",").append(newY).append(",");
                }
            }
        }
    }

    /*
     加载点阵时，当前页码和页码总和
  */
    @Override
    public void onPageInfo(int currentPage, int totalPage) {
        Log.e("CFH----5","当前页码："+currentPage+" 总页码："+totalPage);
    }

    /*
     pageNumber 为插页的页码，pageCategory为插页的页码类别
     */
    @Override
    public void onPageNumberAndCategory(int pageNumber, int pageCategory) {
        CLog.d("CFH----5:插入页码："+pageNumber+" 插入的页码类别："+pageCategory);
        Log.e("CFH----5","插入页码："+pageNumber+" 插入的页码类别："+pageCategory);
    }

    @Override
    public void onSupportPenPressureCheck(boolean isSupport) {

    }

    @Override
    public void onCheckPressureing() {
    }

    @Override
    public void onCheckPressurePen() {
    }

    @Override
    public void onCheckPressureFinish(int errCode) {
    }

    @Override
    public void onCheckModuleUpdate() {

    }

    @Override
    public void onCheckModuleUpdateFinish(byte[] updateResult) {

    }

    private void loadPageImg(String url) {
        // Kept so the retry button can reload the same URL after a failure.
        imagepath = url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.e("CFH---1", width + "-----------------------:" + height);
                    // Downloads at the board size less 40 pixels wide, for example 1040 by 1860 on
                    // a 1080 by 1920 screen; get blocks, hence the worker thread.
                    FutureTarget<File> future = Glide.with(WhiteBoardActivity.this).load(url).downloadOnly(width - 40, height);
                    File cacheFile = future.get(); //这一步必须要在子线程中执行
                    Log.e("CFH----2", cacheFile.getPath());
                    Message message = new Message();
                    message.what = 1;
                    message.obj = cacheFile;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Message 6 shows the retry button; nothing is sent when the URL is null.
                    if (imagepath != null) {
                        Message message = new Message();
                        message.what = 6;
                        handler.sendMessage(message);
                    }
                }
            }
        }).start();
    }

    /**
     * Created with the activity on the main thread, so worker threads and the HTTP callbacks post
     * UI work here by message number.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // A download that ends after onDestroy finds no board to show it on.
                    if (whiteBoardView == null) {
                        break;
                    }
                    File file = (File) msg.obj;
                    // The cached file's plain path is used as the background Uri.
                    Uri uri = Uri.parse(file.getPath());
                    Log.e("CFH----3", file.getPath());
                    whiteBoardView.setBgScaleType(ImageView.ScaleType.FIT_END);
                    whiteBoardView.setBgPhoto(uri);
                    // Clearing after the new background removes strokes left from the previous
                    // page.
                    whiteBoardView.cleanScreen();
                    break;
                case 2://清空画板
                    whiteBoardView.cleanScreen();
                    // Clears the recognized answers too, so they are not sent with the next
                    // upload.
                    commitAnswer.clear();
                    break;
                case 3:
                    String message = (String) msg.obj;
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(activity, "本页作业提交完成", Toast.LENGTH_SHORT).show();
                    String imgpath = (String) msg.obj;
                    Log.e("+++++onResponse++++5+++", imgpath);
                    // Loads the next page image whose URL came in msg.obj from the upload
                    // response.
                    loadPageImg(imgpath);
                    break;
                case 5:
                    // After the last list page JS gets "1" directly, not the type field.
                    TransferModule.noticeJs("1");
                    finish();
                    Toast.makeText(activity, "作业提交完成，等待批阅", Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    // Shown after a failed download so the user can retry through imageagon.
                    imageagon.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    finish();
                    Toast.makeText(activity, "作业提交完成", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    private int number = 0;

    /**
     * Checks isShowing, so calling it again after the dialog is closed does nothing.
     */
    private void closeLoading() {
        if (loading != null && (loading.isShowing())) {
            loading.dismiss();
        }
    }

    private void sendMultipart(String path) {
        File sdcache = getExternalCacheDir();
        // The HTTP cache holds up to 10 MiB in the external cache directory: 10 times 1024 times
        // 1024 is 10485760 bytes.
        int cacheSize = 10 * 1024 * 1024;
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));
        OkHttpClient mOkHttpClient = builder.build();
        MultipartBody.Builder mbody = new MultipartBody.Builder().setType(MultipartBody.FORM);
        File img1 = new File(path);
        Log.e("imageName:", img1.getName() + path);
        mbody.addFormDataPart("homework_id", homework_id);
        // The snapshot is sent as a JPEG part always named text.jpg, whatever the saved file is
        // called.
        mbody.addFormDataPart("image", "text.jpg", RequestBody.create(MEDIA_TYPE_JPG, img1));
        mbody.addFormDataPart("student_homework_id", student_homework_id);
        mbody.addFormDataPart("exam_type", exam_type);
        mbody.addFormDataPart("page", page);
        if (page.equals("3")) {
            mbody.addFormDataPart("correct_answer", "");
        } else {
            Type type = new TypeToken<List<AnswerInfoBean>>() {
            }.getType();
            // Sends commitAnswer as a JSON array of AnswerInfoBean objects; an empty list gives
            // "[]".
            String jsonListTest = gson.toJson(commitAnswer, type);
            mbody.addFormDataPart("correct_answer", jsonListTest);
        }
        RequestBody requestBody = mbody.build();
        // The access token goes in the query string after the task's upload URL.
        Request request = new Request.Builder().header("Authorization", "Client-ID ...")
                .url(urlPath + "?access_token=" + access_token)
                .post(requestBody)
                .build();
        Log.e("requestBody:", requestBody.toString());
        Log.e("+++++onResponse++++1+++", urlPath);
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Runs on an OkHttp thread, so the toast is sent to the handler as message 3.
                loading.dismiss();
                Log.e("homework_image", "********************:提交失败" + e.toString());
                Message message = new Message();
                message.what = 3;
                message.obj = "网络异常";
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A body that breaks off while it is read fails as the request would.
                String jsonString;
                try {
                    jsonString = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                Log.e("+++++onResponse+++++2++", jsonString);
                // A non-2xx status shows the failure toast without parsing the body.
                if (!response.isSuccessful()) {
                    Message message = new Message();
                    message.what = 3;
                    message.obj = "提交失败";
                    handler.sendMessage(message);
                } else {
                    try {
                        Gson gson = new Gson();
                        UpdateResponseBean updateResponseBean = gson.fromJson(jsonString, UpdateResponseBean.class);
                        String errorCode = updateResponseBean.getCode();
                        Log.e("+++++onResponse+++++4++", updateResponseBean.getMessage());
                        // Code "1" means success. Single-image mode finishes at once. List mode
                        // moves to the next image, which loads one second later; after the last
                        // image message 5 ends the screen.
                        if (errorCode.equals("1")) {
                            if (model_type == 1) {
                                handler.sendEmptyMessage(7);
                            } else {
                                // Moves to the next image; if the list has 3 images and index 1
                                // was just sent, index 2 is loaded.
                                arrayPosition++;
                                if (arrayPosition < arrayList.size()) {
                                    String imgPath = (String) arrayList.get(arrayPosition);
                                    Message message = new Message();
                                    message.obj = imgPath;
                                    message.what = 4;
                                    handler.sendMessageDelayed(message, 1000);
                                    // Set at once, before message 4 is handled a second later, so
                                    // closing now still reports 1.
                                    type = 1;
                                } else {
                                    handler.sendEmptyMessage(5);
                                }
                            }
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
                // Reached on every response path that read a body; on the success path
                // closeLoading has run already and this call does nothing.
                closeLoading();
            }
        });
    }

    /*
    手写重识别
     */
    private void sendX_Y() {
        // Created here, before the thread starts; the pen callback appends to it.
        sbuilder = new StringBuilder();
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isRunning) {
                    // Waits until pen points are pending and more than 1000 ms have passed since
                    // the last pressed point, for example a pause after a word.
                    if (isStart && (System.currentTimeMillis() - now) > 1000) {
                        String content;
                        // Read and emptied at once under the pen's lock, so points that arrive
                        // meanwhile wait in sbuilder for the next word.
                        synchronized (WhiteBoardActivity.this) {
                            // A stroke of two points then a lift gives content such as
                            // "120,7500,121,7498,-1,0,-1,-1".
                            sbuilder.append("-1").append(",").append("-1");
                            content = sbuilder.toString();
                            sbuilder.setLength(0);
                            isStart = false;
                        }
                        if (!TextUtils.isEmpty(content)) {
                            Log.e("CFH-----10", content + "...." + newY);
                            // The recognition call runs on this worker thread and its reply goes
                            // straight to showResult.
                            showResult(hwCloudManagerHandRepeat.handRepeatLanguage("en", content));
                        } else {
                            Log.e("CFH", "数据为空：" + content);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Parses the recognition reply: on code "0", result holds words split by ",0,", each a
     * comma-separated list of character codes. Only the first word is kept, and only while
     * arrayPosition is 0. Any other code sends the whole reply to the handler as a toast, and a
     * parse error is printed and ignored.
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
                        // For result "72,105,0,79,75" this gives "72,105" and "79,75", so words
                        // become "H,i" and "O,K".
                        String[] wordsChar = result.split(",0,");
                        int len = wordsChar.length;
                        String[] words = new String[len];
                        int i = 0;
                        for (String str : wordsChar) {
                            String[] strs = str.split(",");
                            for (int j = 0; j < strs.length; j++) {
                                if (j == 0) {
                                    words[i] = String.valueOf((char) Integer.parseInt(strs[j])) + ",";
                                } else {
                                    words[i] = words[i] + String.valueOf((char) Integer.parseInt(strs[j]));
                                }
                            }
                            i++;
                        }
                        // Only the first word is stored, with commas turned into spaces, so "H,i"
                        // becomes the answer "H i" with the last newY as its y.
                        if (arrayPosition == 0) {
                            String strs = words[0];
                            if (strs.contains(",")) {
                                Log.e("CFH-----", "包含结果");
                                strs = strs.replace(",", " ");
                            }
                            Log.e("CFH-----", "识别结果:" + strs);
                            answerInfoBean = new AnswerInfoBean();
                            answerInfoBean.setY("" + newY);
                            answerInfoBean.setAnswer(strs);
                            commitAnswer.add(answerInfoBean);
                        }
                        System.out.println(String.valueOf(wordsChar));
                    }
                } else {
                    // obtainMessage sets what to 3 and obj to the reply text, which the handler
                    // shows as a toast.
                    handler.sendMessage(handler.obtainMessage(3, obj.toString()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // super closes the screen first; JS then gets the current type, and onDestroy later
        // answers any stored callback with it too.
        super.onBackPressed();
        TransferModule.noticeJs(type + "");
    }
}
