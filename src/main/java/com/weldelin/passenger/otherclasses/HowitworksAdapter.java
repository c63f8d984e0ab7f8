/*
 * Feeds a ViewPager with fixed pages built from two parallel arrays, creating each page view on
 * demand and removing it when the pager lets it go.
 */
package com.weldelin.passenger.otherclasses;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldelin.asap.R;

/**
 * The how-it-works pages: a picture and a short caption each.
 */
public class HowitworksAdapter extends PagerAdapter {
    /**
     * Index-aligned with CAPTIONS: page i shows IMAGES[i] with CAPTIONS[i], and the page count
     * comes from this array.
     */
    private static final int[] IMAGES = {R.drawable.f, R.drawable.ic_normal, R.drawable.driver_found, R.drawable.ic_card};
    private static final String[] CAPTIONS = {
            "Pick your pickup and drop-off on the map.",
            "Choose a car type and book: the nearest driver gets the call.",
            "See your driver coming and chat or call while you wait.",
            "Pay by cash or card at the end and rate your ride."};
    private Context context;

    public HowitworksAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return IMAGES.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without attaching, then added once below, so the view has exactly one parent.
        View page = LayoutInflater.from(context).inflate(R.layout.howitworks_page, container, false);
        ((ImageView) page.findViewById(R.id.howitworks_image)).setImageResource(IMAGES[position]);
        ((TextView) page.findViewById(R.id.howitworks_text)).setText(CAPTIONS[position]);
        // PagerAdapter requires instantiateItem to add the page to the container itself.
        container.addView(page);
        // The view is returned as its own key, which is why isViewFromObject compares by identity.
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view object returned by instantiateItem for this position.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
