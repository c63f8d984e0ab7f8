/*
 * Vehicle-type picker over five image views. Each icon click puts every icon back to its normal
 * drawable, shows the selected drawable on the clicked icon and reports the matching item to a
 * listener. The clicked view's tag is the key into a map built from localized string resources, so
 * each icon's tag in the layout must equal the text of its string resource for the lookup to
 * succeed. MenuItem pairs a tag with its normal and selected drawables behind the Item interface
 * that listeners receive.
 */
package com.weldelin.asap;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.HashMap;

public class CarsMenu implements View.OnClickListener {
    /**
     * Keyed by the localized label of each vehicle type; filled once in the constructor.
     */
    private HashMap<String, MenuItem> map = new HashMap<>();
    private ImageView normalIcon, estateIcon, mpvIcon, miniBusIcon, executiveIcon;
    private OnClickListener listener;

    public CarsMenu(View view, OnClickListener listener) {
        normalIcon = ((ImageView) view.findViewById(R.id.normal));
        normalIcon.setOnClickListener(this);
        estateIcon = ((ImageView) view.findViewById(R.id.estate));
        estateIcon.setOnClickListener(this);

        mpvIcon = ((ImageView) view.findViewById(R.id.mpv));
        mpvIcon.setOnClickListener(this);

        miniBusIcon = ((ImageView) view.findViewById(R.id.minibus));
        miniBusIcon.setOnClickListener(this);

        executiveIcon = ((ImageView) view.findViewById(R.id.executive));
        executiveIcon.setOnClickListener(this);

        this.listener = listener;
        addItems(view.getContext());
    }

    private void addItems(Context context) {
        // If two resources resolve to the same text, the later put replaces the earlier entry.
        map.put(context.getString(R.string.normal), new MenuItem(context.getString(R.string.normal), R.drawable.ic_normal, R.drawable.ic_normal_selected));
        map.put(context.getString(R.string.estate), new MenuItem(context.getString(R.string.estate), R.drawable.ic_estate, R.drawable.ic_estate_selected));
        map.put(context.getString(R.string.mpv), new MenuItem(context.getString(R.string.mpv), R.drawable.ic_mpv, R.drawable.ic_mpv_selected));
        map.put(context.getString(R.string.minibus), new MenuItem(context.getString(R.string.minibus), R.drawable.ic_minibus, R.drawable.ic_minibus_selected));
        map.put(context.getString(R.string.Executive), new MenuItem(context.getString(R.string.Executive), R.drawable.ic_exective, R.drawable.ic_exective_selected));
    }

    public void resetViews() {
        normalIcon.setImageResource(R.drawable.ic_normal);
        estateIcon.setImageResource(R.drawable.ic_estate);
        mpvIcon.setImageResource(R.drawable.ic_mpv);
        miniBusIcon.setImageResource(R.drawable.ic_minibus);
        executiveIcon.setImageResource(R.drawable.ic_exective);
    }

    @Override
    public void onClick(View view) {
        resetViews();
        // Tags are read as strings; a view with no tag gives null, which matches no key.
        String tag = ((String) view.getTag());
        MenuItem item = map.get(tag);
        // An unknown tag still leaves all icons reset to normal, with none selected and no
        // callback.
        if (item != null) {
            ((ImageView) view).setImageResource(item.selectRes());
            if (listener != null) {
                listener.onClick(item);
            }
        }
    }

    /**
     * Callback that receives the chosen type; it may be null, in which case clicks only update the
     * icons.
     */
    public interface OnClickListener {
        public void onClick(Item item);
    }

    /**
     * Holder pairing a label with the drawable ids for its unselected and selected states.
     */
    public static class MenuItem implements Item {
        private String tag;
        private int normalRes, selectedRes;

        public MenuItem(String tag, int normalRes, int selectedRes) {
            this.tag = tag;
            this.normalRes = normalRes;
            this.selectedRes = selectedRes;
        }

        @Override
        public String getTag() {
            return tag;
        }

        @Override
        public int normalRes() {
            return normalRes;
        }

        @Override
        public int selectRes() {
            return selectedRes;
        }
    }

    /**
     * Read-only view of a vehicle type: its tag plus the drawable ids for its normal and selected
     * states.
     */
    public interface Item {
        public String getTag();

        public int normalRes();

        public int selectRes();
    }


}
