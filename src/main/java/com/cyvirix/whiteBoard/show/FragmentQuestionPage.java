/*
 * Loads one homework question from a server and shows its HTML stem with its answer choices.
 * initData posts homework_id, student_homework_id, questions_id and updown as a multipart form
 * with the access token in the query, and OkHttp runs the call on a worker thread. The callback
 * parses the reply with Gson and passes it to handler as what 0, or passes a toast text as what 1,
 * so the page views are updated on the handler's thread. For code 1 the handler stores the
 * returned question id and exam type, renders the stem, and rebuilds radio buttons for type "1" or
 * check boxes for type "2". Picking a radio button calls initData again with the stored id and
 * updown.
 */
package com.cyvirix.whiteBoard.show;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.cyvirix.R;
import com.cyvirix.whiteBoard.beans.ResponseBean;
import com.cyvirix.whiteBoard.beans.TaskInfoDataBean;
import com.cyvirix.whiteBoard.common.DialogActivity;
import com.cyvirix.whiteBoard.common.MyTagHandler;
import com.cyvirix.whiteBoard.common.URLImageParser;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class FragmentQuestionPage extends Fragment {

    /**
     * Kept from ButterKnife.bind in onCreateView so onDestroyView can release the bound views.
     */
    Unbinder unbinder;
    @BindView(R.id.tv_html)
    TextView tvHtml;
    @BindView(R.id.optionLayout)
    LinearLayout optionLayout;
    @BindView(R.id.btn_whiteBoard)
    TextView btnWhiteBoard;
    @BindView(R.id.tv_whiteBoard)
    TextView tvWhiteBoard;
    @BindView(R.id.rl_whiteBoard)
    RelativeLayout rlWhiteBoard;
    @BindView(R.id.radio_group)
    RadioGroup radioGroup;
    @BindView(R.id.checkBoxs)
    LinearLayout checkBoxs;
    @BindView(R.id.button)
    Button button;
    /**
     * Starts as "1" so the first settingPageView, run before any reply, shows the radio group and
     * hides the check boxes.
     */
    private String taskType = "1";
    /**
     * Options of the last question shown; an option's position in this list is the index given to
     * creatRadion and creatCheckBox.
     */
    private List<ResponseBean.Option> option;
    private String urlPath;
    private String access_token;
    private String homework_id;
    private String student_homework_id;
    /**
     * Read once from the "UP_DOWN" argument and sent unchanged with every request.
     */
    private String updown;
    /**
     * Starts as the "TASK_ID" argument and is then replaced by questions_id from each code-1
     * reply, so the next request asks about the question the server last returned.
     */
    private String task_Id;
    private String htmls;
    /**
     * At most one dialog is tracked; initData closes the previous one before it creates a new one.
     */
    private DialogActivity loading;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs the fragment. what 0 carries a ResponseBean, what 1 a String to toast, and other
     * values are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply that arrives after onDestroyView finds no views to show it on.
            if (getView() == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    try {
                        Log.e("aaa_aaa_aaa_aa_aa_", updown + ".." + updown);
                        ResponseBean responseBean = (ResponseBean) msg.obj;

                        int errorCode = responseBean.getCode();
                        ResponseBean.Data data = responseBean.getData();
                        // Only code 1 with non-null data changes the page; any other code leaves
                        // it as it was and shows no toast.
                        if (errorCode == 1) {
                            if (data != null) {
                                htmls = data.getTopic().getStem();
                                task_Id = data.getQuestions_id();
                                taskType = data.getExam_type();
                                // Runs after taskType is updated, so visibility follows the new
                                // exam type; for example "2" hides the radio group and shows the
                                // check boxes.
                                settingPageView();
                                tvHtml.setMovementMethod(ScrollingMovementMethod.getInstance());
                                tvHtml.setMovementMethod(LinkMovementMethod.getInstance());
                                URLImageParser p = new URLImageParser(tvHtml);
                                MyTagHandler mTagHandler = new MyTagHandler(getActivity());
                                tvHtml.setMovementMethod(LinkMovementMethod.getInstance());
                                // Each setMovementMethod call replaces the previous one, so the
                                // view ends with LinkMovementMethod. URLImageParser supplies
                                // drawables for img tags and MyTagHandler handles tags Html does
                                // not know.
                                tvHtml.setText(Html.fromHtml(htmls, p, mTagHandler));
                                // A null exam type or a null topic throws here or above and lands
                                // in the catch, which shows the load-error toast.
                                if (data.getExam_type().equals("1") || data.getExam_type().equals("2")) {
                                    option = data.getTopic().getOption();
                                    // Both containers are cleared so choices from the previous
                                    // question do not remain next to the new ones.
                                    radioGroup.removeAllViews();
                                    checkBoxs.removeAllViews();
                                    for (int i = 0; i < option.size(); i++) {
                                        if (data.getExam_type().equals("1")) {
                                            creatRadion(i, option.get(i).getContext());
                                        } else if (data.getExam_type().equals("2")) {
                                            creatCheckBox(i, option.get(i).getContext());
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any failure while rendering, including a missing topic or option list,
                        // is logged and reported only by a toast; views set before the failure
                        // keep their new content.
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "数据加载异常", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1:
                    String message = (String) msg.obj;
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question_view, container, false);
        // Fills every @BindView field from the inflated layout; they stay valid until unbind in
        // onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered before the first load; any change of checked button triggers a new request
        // with the current task_Id and updown.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                Log.e("CFH", "+++++++++需要处理点击事件++++++++++：" + checkedId);
                initData(task_Id, updown);
            }
        });
        // Applies the default taskType before data arrives.
        settingPageView();
        // The fragment needs arguments holding "UP_DOWN" and "TASK_ID"; without a bundle this
        // line's next use throws NullPointerException.
        Bundle bundle = getArguments();
        updown = bundle.getString("UP_DOWN");
        task_Id = bundle.getString("TASK_ID");

        Log.e("a------", updown + ".." + updown);
        initData(task_Id, updown);

    }

    private void settingPageView() {
        switch (taskType) {
            case "1":
                radioGroup.setVisibility(View.VISIBLE);
                checkBoxs.setVisibility(View.GONE);
                break;
            case "2":
                radioGroup.setVisibility(View.GONE);
                checkBoxs.setVisibility(View.VISIBLE);
                break;
            case "3":
                radioGroup.setVisibility(View.GONE);
                checkBoxs.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Shows a loading dialog, rebuilds the request from the "TESK_INFO" argument and sends it
     * asynchronously; the caller gets nothing back and the result reaches the page only through
     * handler.
     */
    private void initData(String questions_id, final String updown) {
        closeLoading();
        loading = new DialogActivity(getActivity(), R.style.CustomDialog);
        loading.show();
        // Read on every call; when the argument is absent the fields keep whatever an earlier call
        // stored.
        TaskInfoDataBean taskInfoDataBean = (TaskInfoDataBean) getArguments().getSerializable("TESK_INFO");
        if (taskInfoDataBean != null) {
            urlPath = taskInfoDataBean.getUrlPath();
            access_token = taskInfoDataBean.getAccess_token();
            homework_id = taskInfoDataBean.getHomework_id();
            student_homework_id = taskInfoDataBean.getStudent_homework_id();
        }
        File sdcache = getActivity().getExternalCacheDir();
        // 10 * 1024 * 1024 = 10485760 bytes of response cache in the external cache directory; a
        // new client with this cache is built on each call.
        int cacheSize = 10 * 1024 * 1024;
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));
        OkHttpClient mOkHttpClient = builder.build();
        MultipartBody.Builder mbody = new MultipartBody.Builder().setType(MultipartBody.FORM);
        mbody.addFormDataPart("homework_id", homework_id);
        mbody.addFormDataPart("student_homework_id", student_homework_id);
        mbody.addFormDataPart("questions_id", questions_id);
        mbody.addFormDataPart("updown", updown);
        RequestBody requestBody = mbody.build();

        Request request = new Request.Builder()
                .header("Authorization", "Client-ID " + "...")
                .url(System.getProperty("FragmentQuestionPage.url", "http://192.168.1.90:8089/homework/question") + "?access_token=" + access_token)
                .post(requestBody)
                .build();
        Log.e("+++++onResponse++++1+++",  "http://192.168.1.90:8089/homework/question");
        Call call = mOkHttpClient.newCall(request);
        // Both callbacks run on an OkHttp worker thread, so they hand results to handler instead
        // of touching views.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                loading.dismiss();
                Log.e("homework_image", "********************:提交失败" + e.toString());
                Message message = new Message();
                message.what = 1;
                message.obj = "网络异常";
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A body that breaks off while it is read fails as the request would.
                String jsonString;
                try {
                    // The body can be read only once, so it is kept in jsonString for logging and
                    // parsing.
                    jsonString = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                Log.e("+++++onResponse+++++2++", jsonString);
                // A non-2xx status shows the fetch-failed toast without parsing the body.
                if (!response.isSuccessful()) {
                    Message message = new Message();
                    message.what = 1;
                    message.obj = "获取失败";
                    handler.sendMessage(message);
                } else {
                    try {
                        // Malformed JSON throws inside this try and ends in the same toast as a
                        // failed status.
                        ResponseBean responseBean = new Gson().fromJson(jsonString, ResponseBean.class);
                        Message message = new Message();
                        message.what = 0;
                        message.obj = responseBean;
                        handler.sendMessage(message);
                    } catch (Exception e) {
                        Log.e("+++++onResponse+++++3++", e.toString());
                        e.printStackTrace();
                        Message message = new Message();
                        message.what = 1;
                        message.obj = "获取失败";
                        handler.sendMessage(message);
                    }
                    closeLoading();
                }
                // Runs for every reply that reached this point; after a successful parse the
                // dialog was already dismissed just above, so this call finds it hidden and does
                // nothing.
                closeLoading();
            }
        });
    }

    @OnClick({R.id.btn_whiteBoard, R.id.tv_whiteBoard, R.id.rl_whiteBoard})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_whiteBoard:
                break;
            case R.id.tv_whiteBoard:
                break;
            case R.id.rl_whiteBoard:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the bound fields no longer refer to live views; handler checks getView first
        // so a late reply does not touch them.
        unbinder.unbind();
    }
    /**
     * Shared by every check box; it only logs the toggled box's tag, which is the option index set
     * in creatCheckBox, and stores no selection.
     */
    private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Log.e("CFH", "+++++++++需要处理点击事件++++++++++：" + buttonView.getTag());
        }
    };

    /**
     * Adds one radio button with a fixed height of 80 pixels and 10-pixel margins and padding;
     * RadioGroup gives it an id, which is the checkedId the group listener receives.
     */
    private void creatRadion(int index, String name) {
        RadioButton rb = new RadioButton(getActivity());
        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, 80);
        layoutParams.setMargins(10, 10, 10, 10);
        rb.setLayoutParams(layoutParams);
        rb.setText(name);
        rb.setTextSize(12);
        rb.setGravity(Gravity.CENTER);
        rb.setPadding(10, 10, 10, 10);
        radioGroup.addView(rb);
    }

    /**
     * Adds one check box tagged with its option index; weight 1 splits the row's spare width
     * evenly among the boxes.
     */
    private void creatCheckBox(int index, String name) {
        CheckBox checkBox = new CheckBox(getActivity());
        checkBox.setText(name);
        checkBox.setTextSize(15);
        checkBox.setOnCheckedChangeListener(listener);
        checkBox.setTag(index);
        LinearLayout.LayoutParams chekBoxParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        chekBoxParams.gravity = Gravity.CENTER_VERTICAL;
        chekBoxParams.weight = 1.0f;//线性布局的权重,允许充满剩余空间
        checkBoxs.addView(checkBox, chekBoxParams);
    }

    private void closeLoading() {
        // Does nothing when no dialog exists yet or the current one is already hidden, so callers
        // may call it more than once.
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }
}
