/*
 * A loading dialog that cannot be cancelled; its whole content is a spinning ProgressBar, and the
 * caller supplies the theme.
 */
package com.cyvirix.whiteBoard.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;

/**
 * The loading dialog shown while a request is under way.
 */
public class DialogActivity extends Dialog {

    public DialogActivity(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Neither back nor an outside tap closes it; the code that showed it must dismiss it.
        setCancelable(false);
        setContentView(new ProgressBar(getContext()));
    }
}
