/*
 * Shared base for screens with a custom toolbar. It finds the title, back area and right-hand
 * promo or edit-profile items lazily and caches them, and it hands out the application's
 * RestAdapter. setToolbar must run first, because the right-action, promo, edit-profile and back
 * helpers search inside the cached toolbar. Both the back area and the home menu item call
 * onBackPressed.
 */
package com.weldelin.asap;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.weldelin.utills.MyApplication;
import com.weldelin.widgets.FontTextView;

import retrofit.RestAdapter;

public class BaseActivity extends AppCompatActivity {
    private Toolbar actionBar;
    private FrameLayout actionLeft,actionRight;
    private ImageView back,promo;
    private FontTextView title,editProfile;


    public void setToolbar() {
        // The toolbar is looked up once; later calls reuse the cached view.
        if (actionBar == null) {
            actionBar = (Toolbar) findViewById(R.id.tool_bar);
        }
        setSupportActionBar(actionBar);
        // The screens centre their own title, action_bar_tv
        getSupportActionBar().setDisplayShowTitleEnabled(false);

    }

    public Toolbar getToolBar() {
        return actionBar;
    }


    /**
     * Searches the whole layout for action_bar_tv, so unlike the helpers below it does not need
     * setToolbar.
     */
    protected void setTitle(String titleStr) {
        if (title == null)
            title = (FontTextView) findViewById(R.id.action_bar_tv);
        title.setText(titleStr);
    }

    protected void showPromo(boolean isShow) {
        if (promo == null)
            promo = (ImageView) actionBar.findViewById(R.id.promoIcon);
        if (isShow) {
            promo.setVisibility(View.VISIBLE);
        }else {
            promo.setVisibility(View.GONE);
        }
    }
    protected void showEditProfile(boolean isShow) {
        if (editProfile == null)
            editProfile = (FontTextView) actionBar.findViewById(R.id.edit_profile);
        if (isShow) {
            editProfile.setVisibility(View.VISIBLE);
        }else {
            editProfile.setVisibility(View.GONE);
        }

    }
    protected void setEditText(String text) {
        if (editProfile == null)
            editProfile = (FontTextView) actionBar.findViewById(R.id.edit_profile);
        editProfile.setText(text);
    }
    /**
     * Shows the right area with exactly one item: check 1 shows promo and any other value shows
     * edit profile. Both are hidden first so an earlier choice does not linger. Hiding the area
     * leaves the items' own visibility as it was.
     */
    protected void showRightAction(boolean isShow, int check) {
        if (actionRight == null)
            actionRight = (FrameLayout) actionBar.findViewById(R.id.rightAction);
        if (isShow) {
            actionRight.setVisibility(View.VISIBLE);
            showPromo(false);
            showEditProfile(false);
            if (check==1){
                showPromo(true);
            }else{
                showEditProfile(true);
            }
        }
        else {
            actionRight.setVisibility(View.GONE);
        }
    }


    protected void showBack(boolean isShow) {
        if (actionLeft == null)
            actionLeft = (FrameLayout) actionBar.findViewById(R.id.leftAction);
        if (isShow) {
            actionLeft.setVisibility(View.VISIBLE);
        } else
            actionLeft.setVisibility(View.GONE);
        // The listener is set even when the area is hidden, and replaced on each call.
        actionLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivity.this.onBackPressed();
            }
        });
    }

    /**
     * Delegates to MyApplication's getRestAdapter, so every screen obtains it from the application
     * object.
     */
    protected RestAdapter getRestAdapter() {
        return ((MyApplication) getApplication()).getRestAdapter();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // The toolbar's home/up item acts like the back key; other items get the default handling.
        if (item.getItemId() == android.R.id.home) {
            BaseActivity.this.onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
