/*
 * Base fragment for screens that share a toolbar. onViewCreated caches the toolbar, the title text
 * and the back icon from the fragment's layout, and the protected helpers then show or hide the
 * toolbar's left and right action slots and the promo icon and edit-profile text inside them.
 * Views inside the toolbar are looked up on first use and kept in fields, so each helper needs the
 * toolbar to have been found first, by onViewCreated or setToolbar. setToolbar gives the toolbar
 * to the host activity, which must be an AppCompatActivity, and both the back slot and the home
 * menu item go to the activity's back handling.
 */
package com.weldelin.asap;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.weldelin.utills.MyApplication;
import com.weldelin.widgets.FontTextView;

import retrofit.RestAdapter;

public class BaseFragment extends Fragment {
    /**
     * Toolbar with id tool_bar; null until onViewCreated or setToolbar finds it, and every lazy
     * lookup below searches inside it.
     */
    private Toolbar actionBar;
    private FrameLayout actionLeft, actionRight;
    private ImageView back, promo;
    private FontTextView title, editProfile;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        actionBar = (Toolbar) view.findViewById(R.id.tool_bar);
        title = ((FontTextView) view.findViewById(R.id.action_bar_tv));
        back = ((ImageView) view.findViewById(R.id.back));


    }

    public void setToolbar() {
        if (actionBar == null) {
            // Looks the toolbar up again when this runs before onViewCreated has cached it;
            // getView() only returns the view once it has been created.
            actionBar = (Toolbar) getView().findViewById(R.id.tool_bar);
        }
        ((AppCompatActivity) getActivity()).setSupportActionBar(actionBar);
        // The screens centre their own title, action_bar_tv
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    public Toolbar getToolBar() {
        return actionBar;
    }

    protected void setTitle(String title) {
        // Relies on onViewCreated having found action_bar_tv in this fragment's layout.
        this.title.setText(title);
    }

    protected RestAdapter getRestAdapter() {
        // Reaches the adapter through the application context, so the fragment must be attached to
        // an activity when this is called.
        return ((MyApplication) getActivity().getApplicationContext()).getRestAdapter();
    }

    protected void showPromo(boolean isShow) {
        if (promo == null) {
            promo = (ImageView) actionBar.findViewById(R.id.promoIcon);
        }
        if (isShow) {
            promo.setVisibility(View.VISIBLE);
        } else {
            promo.setVisibility(View.GONE);
        }
    }

    protected void showEditProfile(boolean isShow) {
        if (editProfile == null) {
            editProfile = (FontTextView) actionBar.findViewById(R.id.edit_profile);
        }
        if (isShow) {
            editProfile.setVisibility(View.VISIBLE);
        } else {
            editProfile.setVisibility(View.GONE);
        }
    }

    protected void setEditText(String title) {
        if (editProfile == null) {
            editProfile = (FontTextView) actionBar.findViewById(R.id.edit_profile);
        }
        editProfile.setText(title);
    }

    // check == 1 shows the promo icon, anything else shows the edit-profile text
    protected void showRightAction(boolean isShow, int check) {
        if (actionRight == null) {
            actionRight = (FrameLayout) actionBar.findViewById(R.id.rightAction);
        }
        if (isShow) {
            actionRight.setVisibility(View.VISIBLE);
            // Both children are hidden first so that only one ends up visible: check 1 leaves the
            // promo icon shown and edit-profile gone, and check 0 does the reverse.
            showPromo(false);
            showEditProfile(false);
            if (check == 1)
                showPromo(true);
            else
                showEditProfile(true);

        } else {
            // Hiding the container hides both children without changing their own visibility.
            actionRight.setVisibility(View.GONE);
        }
    }

    protected void showBack(boolean isShow) {
        if (actionLeft == null) {
            actionLeft = (FrameLayout) actionBar.findViewById(R.id.leftAction);
        }
        if (isShow) {
            actionLeft.setVisibility(View.VISIBLE);
        } else {
            actionLeft.setVisibility(View.GONE);
        }
        // The listener is attached on every call, including calls that hide the slot.
        actionLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home, the toolbar's up arrow, is handled here and reported as handled; any other id gets
        // the default handling.
        boolean val = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                break;

            default:
                val = super.onOptionsItemSelected(item);
        }

        return val;
    }


}
