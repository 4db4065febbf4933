package com.cyvirix.whiteBoard.connect;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import cn.robotpen.pen.model.RobotDevice;

import com.cyvirix.whiteBoard.beans.TaskInfoDataBean;
import com.cyvirix.whiteBoard.show.WhiteBoardWithMethodActivity;
import com.tencent.open.utils.Global;

/**
 * The pen connection screen that WhiteBoardWithMethodActivity opens as it closes itself for a
 * paper answer: once a pen is connected it reopens that board with the session saved in the
 * "lock" preferences.
 */
public class BleConnectCopyActivity extends BleConnectActivity {

    @Override
    protected RobotDevice showConnectedDevice() {
        RobotDevice device = super.showConnectedDevice();
        if (device != null && !isFinishing()) {
            SharedPreferences sharedPreferences = Global.getSharedPreferences("lock", MODE_PRIVATE);
            TaskInfoDataBean taskInfoDataBean = new TaskInfoDataBean();
            taskInfoDataBean.setUrlPath(sharedPreferences.getString("urlPath", ""));
            taskInfoDataBean.setAccess_token(sharedPreferences.getString("access_token", ""));
            taskInfoDataBean.setHomework_id(sharedPreferences.getString("homework_id", ""));
            taskInfoDataBean.setStudent_homework_id(sharedPreferences.getString("student_homework_id", ""));
            Bundle bundle = new Bundle();
            bundle.putSerializable("TESK_INFO", taskInfoDataBean);
            startActivity(new Intent(this, WhiteBoardWithMethodActivity.class).putExtras(bundle));
            finish();
        }
        return device;
    }
}
