/*
 * Fills the reviews_list layout of the given activity with one inflated row per review, reading
 * name, star rating and comment from each JSON entry.
 */
package com.weldelin.asap;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the driver's last reviews on the acceptance screen.
 */
public class ReviewsHandler {

    public ReviewsHandler(Activity activity, JSONArray reviews) {
        LinearLayout list = (LinearLayout) activity.findViewById(R.id.reviews_list);
        // Clears earlier rows first, so building the handler again replaces the list instead of
        // adding to it.
        list.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (int i = 0; i < reviews.length(); i++) {
            JSONObject review = reviews.optJSONObject(i);
            // Inflated with the list as parent so layout params apply, but not attached until
            // addView below.
            View row = inflater.inflate(R.layout.review_item, list, false);
            ((TextView) row.findViewById(R.id.review_name)).setText(review.optString("txtb_name"));
            ((RatingBar) row.findViewById(R.id.review_rating)).setRating((float) review.optDouble("txtb_stars", 0));
            ((TextView) row.findViewById(R.id.review_comment)).setText(review.optString("txtb_comments"));
            list.addView(row);
        }
    }
}
