package cn.robotpen.pen.callback;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import cn.robotpen.pen.RobotPenService;

/**
 * Stand-in for the pen vendor's SDK: an Activity that binds to the pen service once its
 * subclass's onCreate has run, then hears the pen through the OnUiCallback methods.
 */
public class RobotPenActivity extends Activity implements OnUiCallback, ServiceConnection {
    private RobotPenService.PenBinder penServiceBinder;
    private boolean bound;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        bound = bindService(new Intent(this, RobotPenService.class), this, BIND_AUTO_CREATE);
    }

    /** The binder is null where no pen service answered the binding. */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if (service instanceof RobotPenService.PenBinder) {
            penServiceBinder = (RobotPenService.PenBinder) service;
            penServiceBinder.registerCallback(this);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        penServiceBinder = null;
    }

    public RobotPenService.PenBinder getPenServiceBinder() {
        return penServiceBinder;
    }

    @Override
    protected void onDestroy() {
        if (penServiceBinder != null) {
            penServiceBinder.unregisterCallback(this);
            penServiceBinder = null;
        }
        if (bound) {
            unbindService(this);
            bound = false;
        }
        super.onDestroy();
    }

    @Override
    public void onStateChanged(int state, String address) {
    }

    @Override
    public void onPenServiceError(String message) {
    }

    @Override
    public void onPenPositionChanged(int deviceType, int x, int y, int pressure, byte state) {
    }

    @Override
    public void onRobotKeyEvent(int keyCode) {
    }

    @Override
    public void onPageInfo(int currentPage, int totalPage) {
    }

    @Override
    public void onPageNumberAndCategory(int pageNumber, int category) {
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
    public void onCheckPressureFinish(int level) {
    }

    @Override
    public void onCheckModuleUpdate() {
    }

    @Override
    public void onCheckModuleUpdateFinish(byte[] result) {
    }
}
