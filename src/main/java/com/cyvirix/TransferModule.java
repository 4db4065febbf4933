/*
 * React Native native module, registered under the name "TransferModule", that lets JavaScript
 * open the app's Bluetooth, whiteboard and prompt screens. openBoard chooses a screen from
 * params.openType, packs params into a TaskInfoDataBean stored under the "TESK_INFO" extra and
 * starts that screen from the current activity. It keeps its promise in a static field so that
 * noticeJs can resolve it later from outside the module. OpenWhiteBoard does the same job through
 * a callback, which it hands to WhiteBoardActivity. sendEvent and sendEventToJs push device events
 * to JS, and dataToJS returns the current activity intent's "data" extra.
 */
package com.cyvirix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JSApplicationIllegalArgumentException;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.cyvirix.whiteBoard.beans.TaskInfoDataBean;
import com.cyvirix.whiteBoard.connect.BleConnectActivity;
import com.cyvirix.whiteBoard.show.PromptActivity;
import com.cyvirix.whiteBoard.show.WhiteBoardActivity;
import com.cyvirix.whiteBoard.show.WhiteBoardWithMethodActivity;
import com.tencent.open.utils.Global;

public class TransferModule extends ReactContextBaseJavaModule  {

    /**
     * The React application context, used only for the toast in uploadSuccess.
     */
    private Context mContext;
    /**
     * Static and shared by all instances: each openBoard call overwrites it, so noticeJs always
     * answers the most recent openBoard call.
     */
    private static Promise promise = null;
    /**
     * The name that getName reports, under which JS finds this module in NativeModules.
     */
    public static final String REACTCLASSNAME="TransferModule";

    public TransferModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    /*
    * 通过openBoard保存的promise把结果回传给JS，success为空时回传空字符串
    * */
    public static void noticeJs(String success){
        // Nothing to answer before the first openBoard: a board opened by OpenWhiteBoard answers
        // through its callback.
        if(promise == null){
            return;
        }
        if(success != null){
            // A null result is sent as "" so the JS side always receives a string.
            promise.resolve(success);
        }else {
            promise.resolve("");
        }
    }
    //方法2
    public void  sendEventToJs(String eventName, Object obj){
        // Emits through RCTDeviceEventEmitter, so JS listeners registered on DeviceEventEmitter
        // under eventName receive obj.
        getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, obj);
    }
    //方法3
    public static void   sendEvent(ReactContext reactContext, String eventName, @Nullable WritableMap params) {
        // Static variant for callers that hold a ReactContext but no module instance.
        System.out.println("reactContext=" + reactContext);
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }
    @Override
    public String getName() {
        return REACTCLASSNAME;   //固定的写法
    }

    /**
     * 因为此方法是给RN页面暴露的方法，所以必须加
     *     @ReactMethod,参数通过ReadableMap读取
     * */
    @ReactMethod
    public void openBoard(ReadableMap params,final Promise promise) {
        try  {
            // Stored first, even for an unknown openType or when there is no current activity. In
            // those cases nothing in this method resolves the promise, and it waits for noticeJs.
            TransferModule.promise = promise;
            // getInt throws if "openType" is missing. The catch below rejects the promise with
            // it.
            Log.e("Test", "********************:" + params.getInt("openType"));
            // When no activity is in the foreground, no screen is started and the promise is left
            // pending.
            Activity currentActivity = getCurrentActivity();

            //当前的Activity不为空
            if (currentActivity != null) {
                Bundle bundle = null;
                // openType is read again here. Values 1 to 4 each start one screen, and any other
                // value does nothing.
                switch(params.getInt("openType")){
                    case 1:
                        //跳转到蓝牙页面
                        Intent intentTo = new Intent(currentActivity, BleConnectActivity.class);
                        currentActivity.startActivity(intentTo);
                        break;
                    case 2:
                        Intent intent = new Intent(currentActivity, WhiteBoardActivity.class);
                        bundle = new Bundle();

                        TaskInfoDataBean taskInfoDataBean = new TaskInfoDataBean();
                        // For this type homework_image is read as an array and copied into
                        // objectArrayList. toArr skips a null array.
                        taskInfoDataBean.toArr(params.getArray("homework_image"));
                        taskInfoDataBean.setTitleName(params.getString("titleName"));
                        taskInfoDataBean.setUrlPath(params.getString("urlPath"));
                        // This sets fastUrl from params.urlPath, so for type 2 urlPath and fastUrl
                        // hold the same string.
                        setPageSubmission(taskInfoDataBean, params);
                        // Model type 0 marks a board opened through openBoard. OpenWhiteBoard uses
                        // 1.
                        taskInfoDataBean.setModel_type(0);
                        bundle.putSerializable("TESK_INFO", taskInfoDataBean);
                        intent.putExtras(bundle);
                        Log.e("taskInfoDataBean :","---"+params);
                        currentActivity.startActivity(intent);
                        break;
                    case 3:
                        Intent intent1 = new Intent(currentActivity, PromptActivity.class);
                        bundle = new Bundle();
                        TaskInfoDataBean taskInfoDataBean1 = new TaskInfoDataBean();
                        taskInfoDataBean1.setAccess_token(params.getString("access_token"));
                        taskInfoDataBean1.setUrlPath(params.getString("urlPath"));
                        // Unlike type 2, type 3 reads fastUrl from its own "fastUrl" key.
                        taskInfoDataBean1.setFastUrl(params.getString("fastUrl"));
                        bundle.putSerializable("TESK_INFO", taskInfoDataBean1);
                        intent1.putExtras(bundle);
                        currentActivity.startActivity(intent1);
                        break;
                    case 4:
                        //带提示版
                        Intent intent3 = new Intent(currentActivity, WhiteBoardWithMethodActivity.class);
                        bundle = new Bundle();
                        TaskInfoDataBean taskInfoDataBean3 = new TaskInfoDataBean();
                        taskInfoDataBean3.setTitleName(params.getString("titleName"));
                        taskInfoDataBean3.setUrlPath(params.getString("urlPath"));
                        taskInfoDataBean3.setAccess_token(params.getString("access_token"));
                        taskInfoDataBean3.setHomework_id(params.getString("homework_id"));
                        taskInfoDataBean3.setStudent_homework_id(params.getString("student_homework_id"));

                        bundle.putSerializable("TESK_INFO", taskInfoDataBean3);
                        intent3.putExtras(bundle);
                        Log.e("taskInfoDataBean :","---"+params);
                        //保存信息
                        SharedPreferences sp = Global.getSharedPreferences("lock", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("access_token",params.getString("access_token"));
                        editor.putString("urlPath",params.getString("urlPath"));
                        editor.putString("homework_id",params.getString("homework_id"));
                        editor.putString("student_homework_id",params.getString("student_homework_id"));
                        editor.commit();

                        currentActivity.startActivity(intent3);
                        break;
                }
            }
        }
        catch (Exception e)   {
                // The failure reaches JS as the rejection of this call's promise.
                promise.reject(new JSApplicationIllegalArgumentException(
                    "无法打开activity页面: " + e.getMessage()));
       }
    }

    /**
     * What WhiteBoardActivity sends with a page, from openBoard's params: it submits to fastUrl
     * with access_token and sends homework_id, student_homework_id, exam_type and page.
     */
    private static void setPageSubmission(TaskInfoDataBean taskInfoDataBean, ReadableMap params) {
        // The submission URL is taken from the "urlPath" key, not from a "fastUrl" key.
        taskInfoDataBean.setFastUrl(params.getString("urlPath"));
        taskInfoDataBean.setAccess_token(params.getString("access_token"));
        taskInfoDataBean.setHomework_id(params.getString("homework_id"));
        taskInfoDataBean.setStudent_homework_id(params.getString("student_homework_id"));
        taskInfoDataBean.setExam_type(params.getString("exam_type"));
        taskInfoDataBean.setPage(params.getString("page"));
    }

    @ReactMethod
    public void uploadSuccess(String text) {
        // Shows the text that JS passes in as a short toast, using the application context.
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }

    //方式3.成功的回调
    @ReactMethod
    public void OpenWhiteBoard(ReadableMap params,Callback callback){
        // Here homework_image is a single string. openBoard type 2 reads the same key as an array.
        Log.e("homework_image", "********************:" + params.getString("homework_image"));
        Intent intent1= new Intent(getCurrentActivity(), WhiteBoardActivity.class);
        // The callback is stored statically in WhiteBoardActivity before the board starts, so the
        // board can answer JS through it rather than through the saved promise.
        WhiteBoardActivity.setCallback(callback);
        Bundle bundle1 = new Bundle();
        // The board reads only TESK_INFO: one page image, as in single-page mode, submitted as
        // openBoard type 2 submits.
        TaskInfoDataBean taskInfoDataBean = new TaskInfoDataBean();
        taskInfoDataBean.setTitleName(params.getString("titleName"));
        taskInfoDataBean.setImageUrl(params.getString("homework_image"));
        setPageSubmission(taskInfoDataBean, params);
        // Model type 1 marks a board opened through OpenWhiteBoard.
        taskInfoDataBean.setModel_type(1);
        bundle1.putSerializable("TESK_INFO", taskInfoDataBean);

        intent1.putExtras(bundle1);
        getCurrentActivity().startActivity(intent1);
    }

    @ReactMethod
    public void dataToJS(Callback successBack,Callback errorBack){
        try{
            // Any exception thrown here is caught below, including a NullPointerException when no
            // activity is current, and its message goes to errorBack.
            Activity activity = getCurrentActivity();
            //获取传过来的参数
            Intent intent = activity.getIntent();
            // Reads the "data" string extra of the intent that started the current activity. A
            // missing or empty extra is replaced with the default text.
            String params = intent.getStringExtra("data");
            //设置默认值
            if (TextUtils.isEmpty(params)) {
                params = "没有数据";
            }
            successBack.invoke(params);
        }catch (Exception e){
            errorBack.invoke(e.getMessage());
        }
    }
}
