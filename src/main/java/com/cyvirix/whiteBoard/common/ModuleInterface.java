/*
 * A single shared instance builds an explicit Intent for the target class and either starts it
 * plainly or starts it for a result. Both paths use the same private builder.
 */
package com.cyvirix.whiteBoard.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts the app's screens, with a Bundle of extras.
 */
public class ModuleInterface {
    /**
     * Created eagerly when the class loads.
     */
    private static final ModuleInterface INSTANCE = new ModuleInterface();

    public static ModuleInterface getInstance() {
        return INSTANCE;
    }

    public void startActivity(Activity activity, Class<?> target, Bundle bundle) {
        activity.startActivity(intent(activity, target, bundle));
    }

    public void startActivityForResult(Activity activity, Class<?> target, Bundle bundle, int requestCode) {
        activity.startActivityForResult(intent(activity, target, bundle), requestCode);
    }

    private Intent intent(Activity activity, Class<?> target, Bundle bundle) {
        Intent intent = new Intent(activity, target);
        // A null bundle just means the intent carries no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }
}
