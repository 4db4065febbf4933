package com.cyvirix;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import com.cyvirix.whiteBoard.common.ResUtils;
import com.cyvirix.whiteBoard.show.WhiteBoardActivity;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.reactnative.modules.qq.QQPackage;
import cn.robotpen.pen.RobotPenService;
import cn.robotpen.views.widget.WhiteBoardView;

import static com.cyvirix.HomeworkStandIn.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * Does React Native's part as the app's JS host would: the modules of MyReactPackage and
 * QQPackage made on a ReactApplicationContext and initialised, with a current activity. Screens
 * it launches are destroyed after the test.
 */
public class RnHost extends ExternalResource {
    public Application app;
    public Activity host;
    public ReactApplicationContext context;
    public TransferModule transfer;
    public final List<Object> resolved = new ArrayList<>();
    private final List<ActivityController<?>> launched = new ArrayList<>();

    @Override
    public void before() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // a fresh app process: no promise or board callback held from before
        for (Class<?> holder : new Class<?>[]{TransferModule.class, WhiteBoardActivity.class}) {
            Field field = holder.getDeclaredField(holder == TransferModule.class ? "promise" : "callback");
            field.setAccessible(true);
            field.set(null, null);
        }
        // a device with its SD card, whose user has granted what the screens ask for
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        context = new ReactApplicationContext(app);
        List<NativeModule> modules = new ArrayList<>(new MyReactPackage().createNativeModules(context));
        modules.addAll(new QQPackage().createNativeModules(context));
        for (NativeModule module : modules) {
            module.initialize();
        }
        context.onHostResume(host);
        transfer = (TransferModule) modules.get(0);
    }

    @Override
    public void after() {
        // lets ButterKnife take clicks again: it re-enables them from the main looper
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<?> controller : launched) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    /**
     * A promise as RN gives each call; what it resolves goes to resolved, and a rejection as
     * "rejected " and its message (RN's own error map needs its native library).
     */
    public PromiseImpl promise() {
        return new PromiseImpl(args -> resolved.add(args[0]), null) {
            @Override
            public void reject(String code, String message, Throwable throwable, WritableMap userInfo) {
                resolved.add("rejected " + (message != null ? message : throwable.getMessage()));
            }
        };
    }

    /** Installs the pen service: screens that bind to it get its binder. */
    public RobotPenService installPenService() {
        RobotPenService service = Robolectric.setupService(RobotPenService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RobotPenService.class), service.onBind(null));
        return service;
    }

    /** Installs the pen service and connects its pen. */
    public void connectPen() {
        installPenService().onBind(null).connectDevice(RobotPenService.PEN.getAddress());
    }

    /**
     * Writes strokes with the connected pen, each from top to bottom, beside one another; waits
     * until the board shows them and the recogniser's second of quiet has passed, then runs the
     * main looper so that what was recognised is handled.
     */
    public static void writeStrokes(WhiteBoardView view, int strokes) throws InterruptedException {
        int before = view.getTrailCount();
        for (int s = 0; s < strokes; s++) {
            for (int y = 1000; y <= 3000; y += 1000) {
                RobotPenService.penPoint(2000 + s * 3000, y, 300, (byte) 17);
            }
            RobotPenService.penPoint(2000 + s * 3000, 3000, 0, (byte) 16);
        }
        waitFor(() -> view.getTrailCount() == before + strokes);
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Leaves the screen, then lets a second pass in which the replies it was waiting for arrive
     * and are handled.
     */
    public static void leave(ActivityController<?> controller) throws InterruptedException {
        controller.pause().stop().destroy();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Makes the boards' snapshots fail: a file stands where their photo folder goes. */
    public static void failSnapshots() throws IOException {
        File photos = new File(ResUtils.getSavePath("photo"));
        for (File old : photos.listFiles()) {
            old.delete();
        }
        if (!photos.delete() || !photos.createNewFile()) {
            throw new AssertionError("photo folder still there");
        }
    }

    /** Launches, as Android would, the activity that the given activity started last. */
    public <T extends Activity> ActivityController<T> launchStarted(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("not started: " + type.getSimpleName() + ", but " + intent);
        }
        return launch(Robolectric.buildActivity(type, intent));
    }

    /**
     * Launches as on a first start without permissions. Android answers the request that onStart
     * makes while onCreate's is open at once, with nothing granted; the user then grants all.
     */
    public <T extends Activity> T launchWithoutPermissions(ActivityController<T> controller) throws Exception {
        String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).denyPermissions(asked);
        launched.add(controller);
        T activity = controller.create().get();
        ShadowActivity.PermissionsRequest all = shadowOf(activity).getLastRequestedPermission();
        controller.start();
        ShadowActivity.PermissionsRequest storage = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(storage.requestCode, new String[0], new int[0]);
        shadowOf(app).grantPermissions(asked);
        activity.onRequestPermissionsResult(all.requestCode, all.requestedPermissions, new int[all.requestedPermissions.length]);
        return activity;
    }

    /** The threads that run a screen's code: its recogniser, and its downloads while they last. */
    public static long threadsOf(Class<? extends Activity> screen) {
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> Arrays.stream(thread.getStackTrace())
                .anyMatch(frame -> frame.getClassName().startsWith(screen.getName() + "$"))).count();
    }

    public <T extends Activity> ActivityController<T> launch(ActivityController<T> controller) {
        launched.add(controller);
        return controller.setup();
    }
}
