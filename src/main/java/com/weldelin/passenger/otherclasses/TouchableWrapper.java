package com.weldelin.passenger.otherclasses;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Wraps the map view and tells the hosting activity when the user lifts a finger from the map.
 */
public class TouchableWrapper extends FrameLayout {

    private UpdateMapAfterUserInterection updateMapAfterUserInterection;

    public TouchableWrapper(Context context) {
        super(context);
        // The context must implement UpdateMapAfterUserInterection, or this cast throws
        // ClassCastException.
        updateMapAfterUserInterection = (UpdateMapAfterUserInterection) context;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Fires only when the finger lifts. The event still goes on, so the map handles the
        // gesture normally.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            updateMapAfterUserInterection.onUpdateMapAfterUserInterection();
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface UpdateMapAfterUserInterection {
        public void onUpdateMapAfterUserInterection();
    }
}
