package cn.robotpen.utils.log;

import android.util.Log;

/** Stand-in for the pen vendor's SDK: its log. */
public class CLog {
    public static void d(String message) {
        Log.d("RobotPen", message);
    }
}
