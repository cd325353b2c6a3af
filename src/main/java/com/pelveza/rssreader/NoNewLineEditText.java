/*
 * An EditText that refuses the Enter key: it shows a short warning toast and consumes the key
 * event, so no line break is typed from a key press; all other keys keep default handling.
 */
package com.pelveza.rssreader;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Toast;

public final class NoNewLineEditText extends EditText {


    public NoNewLineEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NoNewLineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoNewLineEditText(Context context) {
        super(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Fails fast with an exception if the key event is null.
        Intrinsics.checkParameterIsNotNull(event, "event");
        // Enter is consumed and a toast is shown instead of inserting a new line.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            Toast.makeText(getContext(), R.string.no_new_line_warning, Toast.LENGTH_SHORT).show();
            return true;
        } else {
            // Every other key keeps the normal EditText handling.
            return super.onKeyDown(keyCode, event);
        }
    }
}
