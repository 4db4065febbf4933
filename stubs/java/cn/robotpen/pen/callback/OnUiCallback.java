package cn.robotpen.pen.callback;

/**
 * Stand-in for the pen vendor's SDK: what the pen service reports to a screen. States of
 * onStateChanged: 0 disconnected, 2 connected, 3 error, 6 device ready.
 */
public interface OnUiCallback {
    void onStateChanged(int state, String address);

    void onPenServiceError(String message);

    void onPenPositionChanged(int deviceType, int x, int y, int pressure, byte state);

    void onRobotKeyEvent(int keyCode);

    void onPageInfo(int currentPage, int totalPage);

    void onPageNumberAndCategory(int pageNumber, int category);

    void onSupportPenPressureCheck(boolean isSupport);

    void onCheckPressureing();

    void onCheckPressurePen();

    void onCheckPressureFinish(int level);

    void onCheckModuleUpdate();

    void onCheckModuleUpdateFinish(byte[] result);
}
