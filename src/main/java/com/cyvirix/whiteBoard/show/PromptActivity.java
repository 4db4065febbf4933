/*
 * Waiting screen that plays a looping animation until the pen board reports an inserted homework
 * page. onPageNumberAndCategory receives the page number and homework id, posts them to urlPath
 * with the access token, and on code 1 copies the returned student_homework_id, homework_image and
 * exam_type into the TaskInfoDataBean and opens WhiteBoardActivity. The network callbacks and the
 * board's disconnect state report through handler, where what 1 only shows a toast and what 2 also
 * sends "4" through TransferModule.noticeJs and closes the screen. Leaving by the back key or the
 * textFh button sends "4" when the pen service is bound with no device connected and "3"
 * otherwise.
 */
package com.cyvirix.whiteBoard.show;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.robotpen.model.symbol.DeviceType;
import cn.robotpen.pen.callback.RobotPenActivity;
import cn.robotpen.views.widget.WhiteBoardView;

import com.google.gson.Gson;
import com.cyvirix.R;
import com.cyvirix.TransferModule;
import com.cyvirix.whiteBoard.beans.ResponseBean;
import com.cyvirix.whiteBoard.beans.TaskInfoDataBean;
import com.cyvirix.whiteBoard.common.NetUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class PromptActivity extends RobotPenActivity implements WhiteBoardView.WhiteBoardInterface {

    /**
     * Static, so it can be set through setCallback before the activity exists; each call replaces
     * the earlier value.
     */
    private static com.facebook.react.bridge.Callback callback;
    ImageView loadingImage;
    private String type = "3";
    /**
     * Taken from the "TESK_INFO" extra in onCreate, then updated and forwarded to
     * WhiteBoardActivity by stratActivity.
     */
    private TaskInfoDataBean taskInfoDataBean;
    private String access_token;
    private String urlPath;
    /**
     * Copied back onto the bean in stratActivity so the next screen receives it.
     */
    private String fastUrl;
    private ImageView textFh;

    private AnimationDrawable animation;


    public static void setCallback(com.facebook.react.bridge.Callback cb) {
        callback = cb;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prompt);
        loadingImage = findViewById(R.id.loding_image);
        textFh = findViewById(R.id.textFh);
        // Same report as onBackPressed, followed by finish.
        textFh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //笔服务已绑定但未连接设备
                if (isBoundWithoutPen()) {
                    TransferModule.noticeJs("4");
                } else {
                    TransferModule.noticeJs("3");
                }
                finish();
            }
        });
        // The starting intent must carry extras with a "TESK_INFO" bean; otherwise this line or
        // the next throws NullPointerException.
        taskInfoDataBean = (TaskInfoDataBean) getIntent().getExtras().getSerializable("TESK_INFO");
        access_token = taskInfoDataBean.getAccess_token();
        urlPath = taskInfoDataBean.getUrlPath();
        fastUrl = taskInfoDataBean.getFastUrl();
        //是否有网络连接的判断
        startImage();
        onNetChange();
    }

    /**
     * Exam type from the last successful reply; it is written on the OkHttp worker thread.
     */
    private String exam_type;

    /**
     * A state of -1 from NetUtils is taken as no connection and only shows a toast; the screen
     * stays open and keeps waiting.
     */
    public void onNetChange() {
        int netWorkState = NetUtils.getNetWorkState(PromptActivity.this);
        if (-1 == netWorkState) {
            Message message = new Message();
            message.what = 1;
            message.obj = "网络异常";
            handler.sendMessage(message);
        }
    }

    /**
     * Receives messages from the network callbacks and from onStateChanged so toasts and finish
     * run on this handler's thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String message1 = (String) msg.obj;
                    Toast.makeText(PromptActivity.this, message1, Toast.LENGTH_SHORT).show();
                    break;
                // Used for a lost board connection: after the toast it sends "4" and finishes.
                case 2:
                    String message = (String) msg.obj;
                    Toast.makeText(PromptActivity.this, message, Toast.LENGTH_SHORT).show();
                    TransferModule.noticeJs("4");
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The loding drawable is cast to AnimationDrawable, so it must be an animation list;
     * setOneShot(false) makes it loop, and stopping a running animation first makes start begin
     * again at the first frame.
     */
    private void startImage() {
        //通过ImageView播放
        loadingImage.setBackgroundResource(R.drawable.loding);
        animation = (AnimationDrawable) loadingImage.getBackground();
        //设置是否循环播放
        animation.setOneShot(false);
        if (animation.isRunning()) {
            animation.stop();
        }
        animation.start();
    }

    //连接状态变化回调
    @Override
    public void onStateChanged(int state, String deviceId) {
        // Only state 0 changes anything, by posting what 2; states 3 and 2 are just logged and any
        // other value is ignored.
        switch (state) {
            /**
             * 此状态，表示连接失败
             */
            case 3:
                //连接失败
                Log.w("test", "STATE_ERROR");
                break;
            /**
             * 此状态，表示连接已经断开
             */
            case 0:
                //断开连接
                Message message = new Message();
                message.what = 2;
                message.obj = "画板连接异常";
                handler.sendMessage(message);
                break;
            case 2:
                //已经连接
                Log.w("test", "STATE_CONNECTED");
                break;
        }
    }

    @Override
    public void onPenServiceError(String messag) {

    }

    @Override
    public DeviceType getDeviceType() {
        //设置白板的默认连接类型
        return null;
    }

    @Override
    public float getPenWeight() {
        //设置画笔默认的粗细
        return 0;
    }

    @Override
    public int getPenColor() {
        //设置画笔默认的颜色
        return 0;
    }

    /**
     * This and the getters below return neutral defaults: no rubber, no pressure, not horizontal,
     * user id 0 and a null note key.
     */
    @Override
    public float getIsRubber() {
        return 0;
    }

    @Override
    public boolean getIsPressure() {
        return false;
    }

    @Override
    public boolean getIsHorizontal() {
        return false;
    }

    @Override
    public void onSupportPenPressureCheck(boolean supportPressure) {

    }

    @Override
    public long getCurrUserId() {
        //取当前用户 id
        return 0;
    }

    @Override
    public String getNoteKey() {
        //取当前笔记 key
        return null;
    }

    @Override
    public void onCheckPressureing() {

    }

    @Override
    public void onCheckPressurePen() {

    }

    @Override
    public void onCheckPressureFinish(int i) {

    }

    @Override
    public void onCheckModuleUpdate() {

    }

    @Override
    public void onCheckModuleUpdateFinish(byte[] bytes) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    @Override
    public String getNewNoteName() {
        //创建笔记时的默认名称
        return null;
    }

    //绑定事件回调的实现事件
    @Override
    public boolean onEvent(WhiteBoardView.BoardEvent boardEvent, Object o) {
        //返回 false 表示不进行后继处理。
        //通过该方法处理界面事件
        return false;
    }


    @Override
    public boolean onMessage(String s, Object o) {
        //返回 false 表示不进行后继处理。
        //通信信息回调
        return false;
    }

    @Override
    public void onPageInfo(int currentPage, int totalPage) {
        Log.e("CFH----5", "当前页码：" + currentPage + " 总页码：" + totalPage);
    }

    @Override
    public void onPageInfoUpdated(String s) {

    }

    @Override
    public void onPageNumberAndCategory(final int page, final int homework_id) {
        Log.e("page", "page：" + page + " homework_id：" + homework_id);
        Log.e("CFH----5", "插入页码：" + page + " 插入的页码类别：" + homework_id);
        if (page == 0 || homework_id == 0) {
            Message message = new Message();
            message.what = 1;
            message.obj = "请插入作业";
            handler.sendMessage(message);
        } else {
            File sdcache = getExternalCacheDir();
            // 10 * 1024 * 1024 = 10485760 bytes of response cache; a new client is built for each
            // page event.
            int cacheSize = 10 * 1024 * 1024;
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));
            OkHttpClient mOkHttpClient = builder.build();
            MultipartBody.Builder mbody = new MultipartBody.Builder().setType(MultipartBody.FORM);
            mbody.addFormDataPart("homework_id", homework_id + "");
            mbody.addFormDataPart("page", page + "");
            RequestBody requestBody = mbody.build();
            Request request = new Request.Builder()
                    .header("Authorization", "Client-ID " + "...")
                    .url(urlPath + "?access_token=" + access_token)
                    .post(requestBody)
                    .build();
            Log.e("requestBody:", requestBody.toString());
            Call call = mOkHttpClient.newCall(request);
            // Both callbacks run on an OkHttp worker thread; toasts go through handler, while a
            // successful reply calls stratActivity from this thread.
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Message message = new Message();
                    message.what = 1;
                    message.obj = "网络异常";
                    handler.sendMessage(message);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read once into jsonString, which is used for both parses below.
                    String jsonString = response.body().string();
                    Log.e("jsonString", jsonString);
                    if (!response.isSuccessful()) {
                        Message message = new Message();
                        message.what = 1;
                        message.obj = "提交失败";
                        handler.sendMessage(message);
                    } else {
                        try {
                            // The body is parsed twice: JSONObject gives code and message first,
                            // and Gson builds the full bean only for code 1. A missing "code" or
                            // "message" key throws and ends in the submit-error toast.
                            JSONObject json = new JSONObject(jsonString);
                            int code = json.getInt("code");
                            String messages = json.getString("message");
                            if (code == 1) {
                                ResponseBean updateResponseBean = new Gson().fromJson(jsonString, ResponseBean.class);
                                updateResponseBean.getCode();
                                // A reply without data throws NullPointerException here, which the
                                // catch turns into the same submit-error toast.
                                int student_homework_id = updateResponseBean.getData().getStudent_homework_id();
                                String homework_image = updateResponseBean.getData().getHomework_image();
                                exam_type = updateResponseBean.getData().getExam_type();
                                stratActivity(student_homework_id + "", homework_image, page, exam_type, homework_id);
                            } else {
                                Message message = new Message();
                                message.what = 1;
                                // For any code other than 1 the server's own message is shown as
                                // the toast.
                                message.obj = messages;
                                handler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            Log.e("+++++onResponse+++++3++", e.toString());
                            e.printStackTrace();
                            Message message = new Message();
                            message.what = 1;
                            message.obj = "提交异常";
                            handler.sendMessage(message);
                        }
                    }
                }
            });
        }
    }

    /**
     * Overwrites fields on the same bean read in onCreate, sets model_type 1 and the answering
     * title, and passes it as "TESK_INFO". finish removes this screen, so going back from
     * WhiteBoardActivity does not return here.
     */
    private void stratActivity(String student_homework_id, String imageUrl, int page, String exam_type, int homework_id) {
        Intent intent = new Intent(PromptActivity.this, WhiteBoardActivity.class);
        Bundle bundle = new Bundle();
        taskInfoDataBean.setStudent_homework_id(student_homework_id);
        taskInfoDataBean.setModel_type(1);
        taskInfoDataBean.setImageUrl(imageUrl);
        taskInfoDataBean.setPage(page + "");
        taskInfoDataBean.setFastUrl(fastUrl);
        taskInfoDataBean.setTitleName("作业作答");
        taskInfoDataBean.setExam_type(exam_type);
        taskInfoDataBean.setHomework_id(homework_id + "");
        bundle.putSerializable("TESK_INFO", taskInfoDataBean);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity first; the status is sent afterwards.
        super.onBackPressed();
        //笔服务已绑定但未连接设备
        if (isBoundWithoutPen()) {
            TransferModule.noticeJs("4");
        } else {
            TransferModule.noticeJs("3");
        }
    }

    /**
     * True only when a pen service binder exists and it reports no connected device; a missing
     * binder, a connected device or a RemoteException all give false.
     */
    public boolean isBoundWithoutPen() {
        boolean connFlag = false;
        try {
            if (null != getPenServiceBinder() && null == getPenServiceBinder().getConnectedDevice()) {
                connFlag = true;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return connFlag;
    }

}
