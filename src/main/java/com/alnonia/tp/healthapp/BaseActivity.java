package com.alnonia.tp.healthapp;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

/**
 * Base of the app's screens.
 */
public class BaseActivity extends Activity {

    /**
     * Puts the drawable at the start (left) of the text view, at its own size.
     */
    public void setTextViewDrawable(Drawable drawable, TextView textView) {
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(drawable, null, null, null);
    }
}
