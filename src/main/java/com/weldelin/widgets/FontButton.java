/*
 * A Button subclass whose three constructors only pass their arguments to Button, so it behaves
 * and draws like a plain Button wherever a layout names it.
 */
package com.weldelin.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's Button; it keeps the default font.
 */
public class FontButton extends Button {

    public FontButton(Context context) {
        super(context);
    }

    public FontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
