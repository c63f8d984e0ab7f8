/*
 * Shows a passenger lost-password form. The activity hosts one fragment that validates the typed
 * email, sends it to the server and reports the reply in a toast. Back press reopens the login
 * screen.
 */
package com.weldelin.asap;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.weldelin.network.request.RequestLostPassWord;
import com.weldelin.network.response.CommonResponse;
import com.weldelin.utills.Dialogs;
import com.weldelin.utills.Utils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ActivityLostPassword extends  BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_lost_password);
        // Adds the fragment only on first creation; after a recreation the fragment manager
        // restores the existing one, so adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }
    }

	@Override
	public void onBackPressed() {
		// The login screen finishes itself when it opens this one, so back must start it anew.
		startActivity(new Intent(this, ActivityLoginAndFacebook.class));
		finish();
	}
	/**
     * Fragment holding the lost-password form.
     */
    public static class PlaceholderFragment extends BaseFragment implements View.OnClickListener{
        
    	private EditText email;
    	private Button submitBtn;
    	/**
    	 * Trimmed input captured at submit time and sent by sendLostPasswordRequest.
    	 */
    	private String emailValue;

		public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_activity_lost_password, container, false);
        }
        
        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        	super.onViewCreated(view, savedInstanceState);
        	// Toolbar and title are set once the fragment's view exists.
        	setToolbar();
			setTitle("Lost Password");
        	initializeViews(view);
        }
        
        private void initializeViews(View v){
        	email = (EditText) v.findViewById(R.id.lostpass_email_et);
        	submitBtn = (Button) v.findViewById(R.id.lostpass_submit_btn);
        	submitBtn.setOnClickListener(this);
        }

		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.lostpass_submit_btn:
					// Trims before validation so surrounding spaces don't make a valid address
					// fail.
					emailValue = email.getText().toString().trim();
					if (Utils.hasEmail(emailValue))
						sendLostPasswordRequest();
					else
						Toast.makeText(getActivity(),
								"Invalid Email Address", Toast.LENGTH_SHORT)
								.show();
					break;
			}
		}

		private void sendLostPasswordRequest() {
			// A new loader for each request, captured by both callbacks.
			final Dialogs mDialog = new Dialogs(getActivity());
			mDialog.showLoader();
			RequestLostPassWord lost = getRestAdapter().create(RequestLostPassWord.class);
			lost.lost(emailValue, "p", new Callback<CommonResponse>(){
				@Override
				public void success(CommonResponse commonResponse, Response response) {
					// The reply may arrive after the fragment has left its activity; it then
					// returns before touching the dialog or showing a toast.
					if (getActivity() == null)
						return;
					mDialog.dialogDismiss();
					Toast.makeText(getActivity(),
							commonResponse.getMessage(), Toast.LENGTH_LONG)
							.show();
				}

				@Override
				public void failure(RetrofitError error) {
					if (getActivity() == null)
						return;
					mDialog.dialogDismiss();
					// Shows Retrofit's raw error message rather than a fixed string.
					Toast.makeText(getActivity(),
							error.getMessage(), Toast.LENGTH_LONG)
							.show();
				}
			});
			
		}
    }
}
