package com.cyvirix;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import cn.reactnative.modules.qq.QQPackage;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does React Native's part as the app's JS host would: the modules of MyReactPackage and
 * QQPackage made on a ReactApplicationContext and initialised, with a current activity.
 */
public class RnHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    public final ReactApplicationContext context = new ReactApplicationContext(app);
    public final TransferModule transfer;
    public final List<Object> resolved = new ArrayList<>();
    public final PromiseImpl promise = new PromiseImpl(args -> resolved.add(args[0]), args -> resolved.add("rejected " + args[0]));

    public RnHost() {
        List<NativeModule> modules = new ArrayList<>(new MyReactPackage().createNativeModules(context));
        modules.addAll(new QQPackage().createNativeModules(context));
        for (NativeModule module : modules) {
            module.initialize();
        }
        context.onHostResume(host);
        transfer = (TransferModule) modules.get(0);
    }

    /** Launches, as Android would, the activity that the host or the given activity started last. */
    public <T extends Activity> ActivityController<T> launchStarted(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("not started: " + type.getSimpleName() + ", but " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup();
    }
}
