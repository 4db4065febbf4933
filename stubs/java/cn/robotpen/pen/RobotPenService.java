package cn.robotpen.pen;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.robotpen.model.symbol.DeviceType;
import cn.robotpen.pen.callback.OnUiCallback;
import cn.robotpen.pen.model.RobotDevice;

/**
 * Stand-in for the pen vendor's SDK: the pen service, with one simulated pen in range. A scan
 * finds it, connecting connects it, and a run drives it through the static methods below (write
 * points, press keys, report an inserted page, disconnect); each event reaches every bound screen
 * on the main thread. A run drives the service that was created last.
 */
public class RobotPenService extends Service {
    /** The pen in range: a P1 pen. */
    public static final RobotDevice PEN = new RobotDevice("RobotPen P1", "00:11:22:33:44:55", DeviceType.P1.getValue());

    private static RobotPenService running;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<OnUiCallback> callbacks = Collections.synchronizedList(new ArrayList<OnUiCallback>());
    private RobotDevice connected;

    @Override
    public void onCreate() {
        super.onCreate();
        running = this;
    }

    @Override
    public PenBinder onBind(Intent intent) {
        return new PenBinder();
    }

    /** What a screen holds of the service once bound. */
    public class PenBinder extends Binder {
        public RobotDevice getConnectedDevice() throws RemoteException {
            return connected;
        }

        public List<RobotDevice> scanDevice() {
            return Collections.singletonList(PEN);
        }

        public void connectDevice(String address) {
            if (PEN.getAddress().equals(address)) {
                connected = PEN;
                report(cb -> cb.onStateChanged(2, address));
                report(cb -> cb.onStateChanged(6, address));
            } else {
                report(cb -> cb.onStateChanged(3, address));
            }
        }

        public void registerCallback(OnUiCallback callback) {
            callbacks.add(callback);
        }

        public void unregisterCallback(OnUiCallback callback) {
            callbacks.remove(callback);
        }
    }

    /** The pen of the running service writes: state 17 pressed, 16 lifted; x, y in device units. */
    public static void penPoint(int x, int y, int pressure, byte state) {
        RobotDevice pen = running == null ? null : running.connected;
        if (pen != null) {
            running.report(cb -> cb.onPenPositionChanged(pen.getDeviceVersion(), x, y, pressure, state));
        }
    }

    public static void penKey(int keyCode) {
        if (running != null && running.connected != null) {
            running.report(cb -> cb.onRobotKeyEvent(keyCode));
        }
    }

    public static void penInsertPage(int pageNumber, int category) {
        if (running != null && running.connected != null) {
            running.report(cb -> cb.onPageNumberAndCategory(pageNumber, category));
        }
    }

    public static void penDisconnect() {
        if (running != null && running.connected != null) {
            String address = running.connected.getAddress();
            running.connected = null;
            running.report(cb -> cb.onStateChanged(0, address));
        }
    }

    private interface Event {
        void to(OnUiCallback callback);
    }

    private void report(Event event) {
        main.post(() -> {
            for (OnUiCallback callback : new ArrayList<>(callbacks)) {
                event.to(callback);
            }
        });
    }
}
