/*
 * Shows the same answer card in a RecyclerView with pull-to-refresh and endless scrolling.
 * onCreate reads the token, URL and ids from the intent and calls initData. initData posts
 * student_homework_id to urlPath and passes the parsed task groups to the handler as a what 2
 * message, or a toast text as what 3. Each what 2 runs initView, which wraps the groups in a
 * LoadMoreWrapperAdapter inside a LoadMoreWrapper and registers the refresh and scroll listeners
 * again. Refresh and load-more both call initData again with the same request, so every reply
 * replaces the whole list.
 */
package com.cyvirix.whiteBoard.show;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cyvirix.R;
import com.cyvirix.whiteBoard.adapter.EndlessRecyclerOnScrollListener;
import com.cyvirix.whiteBoard.adapter.LoadMoreWrapper;
import com.cyvirix.whiteBoard.adapter.LoadMoreWrapperAdapter;
import com.cyvirix.whiteBoard.beans.HomeworAnswerBean;
import com.cyvirix.whiteBoard.common.DialogActivity;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AnswercardActivityOne extends Activity {
    private DialogActivity loading;
    private String access_token;
    private String student_homework_id;
    private String urlPath;
    private String homework_id;
    /**
     * Set on the OkHttp worker thread in onResponse and again in the handler; the listeners built
     * in initView use their own parameter, the list from the reply that built them.
     */
    private List<HomeworAnswerBean.TaskList> taskList;
    private List<HomeworAnswerBean.TaskNumList> taskNumList;
    /**
     * These three stay null until the first successful reply reaches initView.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private LoadMoreWrapper loadMoreWrapper;
    private Activity activity;

    /**
     * Created on the main thread, so initView runs on the UI thread. Each successful reply
     * swaps in a new adapter, where the list stays scrolled, and replaces the scroll listener.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    taskList = (List<HomeworAnswerBean.TaskList>) msg.obj;
                    initView(taskList);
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
        setContentView(R.layout.activity_answercard_one);
        activity = this;
        settingStatusBar(); //状态栏
        // The launching intent must carry extras or getExtras returns null and the next line
        // throws; a missing key only leaves its field null.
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
        // Called after the fields are read because the request is built from them.
        initData();
    }

    private void initView(final List<HomeworAnswerBean.TaskList> taskList) {
        // Looked up again on every reply; the same views come back each time.
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        recyclerView = findViewById(R.id.recycler_view);
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC"));
        LoadMoreWrapperAdapter loadMoreWrapperAdapter = new LoadMoreWrapperAdapter(activity, taskList);
        loadMoreWrapper = new LoadMoreWrapper(loadMoreWrapperAdapter);
        // The layout manager is set only on the first reply, and later replies keep it.
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        }
        // Passing false keeps the current item views instead of recycling all of them before the
        // new adapter binds.
        recyclerView.swapAdapter(loadMoreWrapper, false);
        // Each reply sets a new refresh listener that replaces the earlier one, so a refresh
        // clears only the newest reply's list.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the list given to this initView before the new request goes out;
                // notifyDataSetChanged then redraws the wrapper from its current data until the
                // reply swaps in a new adapter.
                taskList.clear();
                initData();
                loadMoreWrapper.notifyDataSetChanged();
                // The spinner is stopped after 1000 ms whether or not the reply has arrived; the
                // checks skip the call when the view is gone or no longer refreshing.
                swipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }, 1000);
            }
        });

        // Without this, each reply would add one more scroll listener, and a single scroll to the
        // end would start several reloads.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // LOADING is set before the size check. It becomes LOADING_COMPLETE after a reload
                // is started, or LOADING_END when nothing is fetched.
                loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING);
                // More is requested only while fewer than 52 groups are held. From 52 on the
                // footer gets LOADING_END and no request is sent.
                if (taskList.size() < 52) {
                    // Timer runs its task on its own thread after 1000 ms, so the reload is posted
                    // back to the UI thread. Each load-more event creates a new Timer, which its
                    // task cancels so that the Timer's thread ends.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // This sends the same request again, not a next page, and its
                                    // reply replaces the whole list where it is scrolled to.
                                    initData();
                                    loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE);
                                }
                            });
                        }

                    }, 1000);
                } else {
                    loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_END);
                }
            }
        });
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

    /**
     * Every call dismisses the earlier dialog and creates a new dialog and OkHttpClient.
     */
    private void initData() {
        // loading always points at the newest dialog, so when refresh and load-more overlap, the
        // first pending reply to return closes it.
        closeLoading();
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
        // enqueue returns at once; both callbacks run on an OkHttp worker thread, which is why
        // results go through the handler.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Dismisses whatever dialog loading holds now, which may belong to a later call
                // than this one.
                loading.dismiss();
                Log.e("homework_image", "********************:提交失败" + e.toString());
                Message message = new Message();
                message.what = 3;
                message.obj = "网络异常";
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A response body can be read only once, so it is kept as a string for logging and
                // parsing. A body that breaks off while it is read fails as the request would.
                String jsonString;
                try {
                    jsonString = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                Log.e("+++++onResponse+++++2++",jsonString);
                // A non-2xx status shows the failure toast without parsing the body, and the list
                // on screen stays as it was.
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
                        // closes and the old list stays on screen.
                        if (code == 1 && data != null) {
                            taskList = data.getTaskList();
                            Message message = new Message();
                            message.what = 2;
                            message.obj = taskList;
                            // The handler passes this list to initView, which swaps a new adapter
                            // built from it into the RecyclerView.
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
