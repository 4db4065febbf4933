/*
 * Shows an answer card for one student homework. onCreate reads the token, URL and ids from the
 * launching intent and calls initData. initData shows a loading dialog and posts
 * student_homework_id as a multipart form to urlPath, with the token as a query parameter. OkHttp
 * runs its callback on a worker thread, so results reach the main thread as handler messages: what
 * 2 carries the task groups and what 3 a toast text. For what 2, the handler flattens each group
 * into a Type holding TaskInfo items and shows them in a ListView. Picking an item returns the
 * position to the caller as "Questions_id" and closes the screen.
 */
package com.cyvirix.whiteBoard.show;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cyvirix.R;
import com.cyvirix.whiteBoard.adapter.MyAdapter;
import com.cyvirix.whiteBoard.beans.HomeworAnswerBean;
import com.cyvirix.whiteBoard.beans.TaskInfo;
import com.cyvirix.whiteBoard.beans.Type;
import com.cyvirix.whiteBoard.common.DialogActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AnswercardActivity extends Activity {
    private DialogActivity loading;
    private String access_token;
    private String student_homework_id;
    private String urlPath;
    private String homework_id;
    /**
     * Written on the OkHttp worker thread in onResponse and again on the main thread by the
     * handler.
     */
    private List<HomeworAnswerBean.TaskList> taskList;
    private List<HomeworAnswerBean.TaskNumList> taskNumList;
    private Activity activity;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, the
     * main thread, so handleMessage can touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    taskList = (List<HomeworAnswerBean.TaskList>) msg.obj;
                    List<Type> typeList = new ArrayList<>();
                    // Same as i < size; an empty list yields no groups and an empty ListView.
                    for (int i = 0; i <= taskList.size() - 1; i++) {
                        Type type = new Type(taskList.get(i).getTaskType());
                        // Only the first TaskNumList of each group is read, so every group needs
                        // at least one; get(0) on an empty one throws IndexOutOfBoundsException on
                        // the main thread.
                        for (int j = 0; j < taskList.get(i).getTaskNumList().get(0).getTaskInfo().size(); j++) {
                            // Copies five fields of each entry into the flat TaskInfo items that
                            // MyAdapter displays.
                            TaskInfo taskInfo = new TaskInfo(
                                    taskList.get(i).getTaskNumList().get(0).getTaskInfo().get(j).getTaskIndex(),
                                    taskList.get(i).getTaskNumList().get(0).getTaskInfo().get(j).getTaskId(),
                                    taskList.get(i).getTaskNumList().get(0).getTaskInfo().get(j).getTaskState(),
                                    taskList.get(i).getTaskNumList().get(0).getTaskInfo().get(j).getTestType(),
                                    taskList.get(i).getTaskNumList().get(0).getTaskInfo().get(j).getStudent_answer());
                            type.addItem(taskInfo);
                        }
                        typeList.add(type);
                    }
                    ListView listview = findViewById(R.id.recycler_view);
                    MyAdapter adapter = new MyAdapter(activity,typeList);
                    adapter.setItemClickListener(new MyAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            Intent intent = new Intent();
                            // This intent is never started; it only carries the extra back to the
                            // calling screen through setResult.
                            intent.setClass(activity, WhiteBoardWithMethodActivity.class);
                            // The position MyAdapter passes is sent as text, e.g. 4 becomes "4".
                            intent.putExtra("Questions_id",position+"");
                            // The result is set before finish so that the caller receives it along
                            // with RESULT_OK.
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                    listview.setAdapter(adapter);
                    break;
                case 3:
                    String message = (String) msg.obj;
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answercard);
        activity = this;
        settingStatusBar(); //状态栏
        // The launching intent must carry extras; with none, getExtras returns null and the next
        // line throws. A missing key only leaves its field null.
        Bundle bundle = this.getIntent().getExtras();
        access_token = bundle.getString("access_token");
        student_homework_id = bundle.getString("student_homework_id");
        urlPath = bundle.getString("urlPath");
        homework_id = bundle.getString("homework_id");
        ImageView textFh = findViewById(R.id.textFh);
        textFh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Runs last because the request is built from the four fields read above.
        initData();
    }

    /**
     * 沉浸式导航栏设置
     */
    private void settingStatusBar() {
        // From API 21 the window draws the status bar background in the title color; any exception
        // is printed and skipped, so onCreate continues.
        try {
            // SDK版本不低于21
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.titlecolor));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        loading = new DialogActivity(this, R.style.CustomDialog);
        loading.show();
        File sdcache = getExternalCacheDir();
        // 10 × 1024 × 1024 = 10,485,760 bytes of disk cache under the external cache directory.
        int cacheSize = 10 * 1024 * 1024;
        // A connect taking over 15 s, or a read or write stalling for 20 s, ends in onFailure.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));
        OkHttpClient mOkHttpClient = builder.build();
        MultipartBody.Builder mbody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        mbody.addFormDataPart("student_homework_id", student_homework_id);
        RequestBody requestBody = mbody.build();
        Request request = new Request.Builder()
                .header("Authorization", "Client-ID ...")
                .url(urlPath + "?access_token=" + access_token)
                .post(requestBody)
                .build();
        Log.e("+++++onResponse++++1+++",urlPath);
        // enqueue returns at once; both callbacks run on an OkHttp worker thread, not the main
        // thread.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // On failure the dialog closes here and a what 3 message carries the network-error
                // text to the handler.
                loading.dismiss();
                Log.e("homework_image", "********************:提交失败" + e.toString());
                Message message = new Message();
                message.what = 3;
                message.obj = "网络异常";
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A response body can be read only once, so it is kept as a string for both
                // logging and parsing. A body that breaks off while it is read fails as the request
                // would.
                String jsonString;
                try {
                    jsonString = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                Log.e("+++++onResponse+++++2++",jsonString);
                // A non-2xx status shows the failure toast without parsing the body.
                if (!response.isSuccessful()) {
                    Message message = new Message();
                    message.what = 3;
                    message.obj = "提交失败";
                    handler.sendMessage(message);
                } else {
                    try {
                        // An empty body makes fromJson return null, so getCode throws
                        // NullPointerException, which the catch below turns into the failure
                        // toast.
                        HomeworAnswerBean responseBean = new Gson().fromJson(jsonString, HomeworAnswerBean.class);
                        int code = responseBean.getCode();
                        HomeworAnswerBean.Data data = responseBean.getData();
                        // A code other than 1, or missing data, sends no message: the dialog
                        // closes but no list and no toast appear.
                        if (code == 1 && data != null) {
                            taskList = data.getTaskList();
                            Message message = new Message();
                            message.what = 2;
                            message.obj = taskList;
                            handler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        Log.e("+++++onResponse+++++3++",e.toString());
                        e.printStackTrace();
                        Message message = new Message();
                        message.what = 3;
                        message.obj = "提交失败";
                        handler.sendMessage(message);
                    }
                    closeLoading();
                }
                // On the success branch closeLoading has already run once; the isShowing check in
                // closeLoading makes this repeat do nothing.
                closeLoading();
            }
        });
    }

    private void closeLoading() {
        // Both checks make calls with no dialog yet, or one already dismissed, do nothing.
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }
}
