/*
 * Shows the how-it-works screen: it inflates the howitworks layout and fills that layout's
 * ViewPager with pages from a HowitworksAdapter built on this activity.
 */
package com.weldelin.asap;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.weldelin.passenger.otherclasses.HowitworksAdapter;

public class Howitworks extends Activity {
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.howitworks);

		ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);

		HowitworksAdapter adapter = new HowitworksAdapter(this);
		viewPager.setAdapter(adapter);
	}

}
