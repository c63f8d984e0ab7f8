/*
 * Shows one promo's expiry date, free-ride count and price cap, taken from three string extras,
 * and closes when the toolbar's Done view is tapped. onCreate reads the extras first, binds the
 * views, fills in the text and then wires Done to finish.
 */
package com.weldelin.promo;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldelin.asap.BaseActivity;
import com.weldelin.asap.R;
import com.weldelin.passenger.otherclasses.Singleton;
import com.weldelin.utills.AppPreferences;
import com.weldelin.widgets.FontTextView;

public class PromoDescription extends BaseActivity {
    private FontTextView validity, ride, price;
    private ImageView image;
    private TextView done;
    private String promoValidity,promoPrice,promoRides;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_description);
        // If there are no extras, the three strings stay null, and string concatenation in
        // setValues prints them as "null".
        if (getIntent()!=null && getIntent().getExtras()!=null){
            promoValidity = getIntent().getStringExtra("expire");
            promoPrice = getIntent().getStringExtra("price");
            // These keys must match the ones PromosActivity puts on the Intent when a promo row is
            // tapped.
            promoRides = getIntent().getStringExtra("wcr.wcr.passenger");
        }
        setToolbar();
        setTitle("");
        showRightAction(true,0);
        setEditText("Done");
        // Must run before setValues and setListeners, which use the view fields this call assigns.
        initializeViews();
        setValues();
        setListeners();
    }

    private void setValues() {
        validity.setText("valid until "+promoValidity);
        ride.setText(promoRides+" free ride");
        // The currency symbol comes from preferences under Singleton.CURRENCY; e.g. rides "2",
        // currency "$" and price "50" give "2 free ride upto $50".
        price.setText(promoRides+" free ride upto "+ AppPreferences.getString(this, Singleton.CURRENCY)+promoPrice);
    }

    private void initializeViews() {
        validity = (FontTextView)findViewById(R.id.expiry_tv);
        ride = (FontTextView)findViewById(R.id.freeride_tv);
        price = (FontTextView)findViewById(R.id.price_tv);
        done = (TextView)findViewById(R.id.edit_profile);
    }
    private void setListeners() {
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
