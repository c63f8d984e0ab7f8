/*
 * Signs a passenger in with email and password or through Facebook, and on success opens the
 * nearby-driver map. Password login runs through sendLoginRequest. The Facebook path goes from the
 * button to LoginManager, whose result comes back through onActivityResult and callbackManager.
 * requestEmailFacebook then fills the static fb_ fields from the Graph profile, and fbLogin tries
 * a server login with that email, falling back to fbRegister on an invalid-credentials reply. Each
 * successful reply stores currency, fee and tax through the shared editor _ed.
 */
package com.weldelin.asap;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelin.network.request.FBLoginRequest;
import com.weldelin.network.request.RequestLogin;
import com.weldelin.network.response.CommonResponse;
import com.weldelin.passenger.otherclasses.Singleton;
import com.weldelin.utills.Dialogs;
import com.weldelin.utills.Utils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gcm.GCMRegistrar;

import java.util.Arrays;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ActivityLoginAndFacebook extends BaseActivity implements View.OnClickListener {
	private EditText _etPassword, _etUserName;
	private TextView _lostPassword, or;
	private Button  _bLogin, _bFacebookLogin, _bSignUp;
	private CheckBox chkRememberMe;
	
	/**
	 * Shared singleton that other screens read; onCreate writes the default pickup and drop-off
	 * labels into it.
	 */
	private Singleton _singletonObj = Singleton.getInstance();
	
	private Dialogs loader;

	private ActivityLoginAndFacebook mCurrentActivity;

	/**
	 * Read once in onCreate from the remember_me preference.
	 */
	boolean isRemember;

	private SharedPreferences _sp;

	/**
	 * One editor shared by every callback; each success path commits its own changes.
	 */
	private SharedPreferences.Editor _ed;
	
	
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		mCurrentActivity = this;
		// Creates callbackManager, which onActivityResult needs in order to forward the Facebook
		// login result, so this must run before any such result arrives.
		initFacebook();
		setContentView(R.layout.activity_login_and_facebook);
		setToolbar();
		initializeViews();
		// Must come before the preference read below, because _sp is only created here.
		initializeOthers();
		setListners();
		
		// Saved credentials are restored only when an earlier successful login had the remember
		// box checked.
		isRemember = _sp.getBoolean("remember_me", false);

		if (isRemember) {
			_etUserName.setText(_sp.getString(
					"driver_email_permanant", ""));
			_etPassword.setText(_sp.getString(
					"driver_password", ""));
			chkRememberMe.setChecked(true);
		}
		// Wraps the string in underline tags so the lost-password link shows underlined.
		_lostPassword.setText(Html.fromHtml("<u>"+getString(R.string.lost_pass_tv)+"</u>"));
		setTitle("Login");
		// Resets the pickup and drop-off labels held in the singleton every time this screen is
		// created.
		_singletonObj.set_FromName("Tap to select nearest pickup");
		_singletonObj.set_toNAme("Tap to select drop off");
		
	}
	private void initializeOthers() {
		loader = new Dialogs(this);
		_sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		_ed = _sp.edit();
	}

	private void setListners() {
		_bFacebookLogin.setOnClickListener(this);
		_bLogin.setOnClickListener(this);
		_bSignUp.setOnClickListener(this);
		_lostPassword.setOnClickListener(this);
		or.setOnClickListener(this);
	}

	private void initializeViews() {
		_etPassword = (EditText) findViewById(R.id.etPasswordLogin);
		_etUserName = (EditText) findViewById(R.id.etEmailLogin);
		
		_bFacebookLogin = (Button) findViewById(R.id.bFacebookLogin);
		_bLogin = (Button) findViewById(R.id.bLoginLogin);
		_bSignUp = (Button) findViewById(R.id.bSignUpLogin);
		
		chkRememberMe = (CheckBox) findViewById(R.id.remember_chk_box);
		_lostPassword = (TextView) findViewById(R.id.lostpass_tv_login);
		or = (TextView) findViewById(R.id.login_or_tv);
	}

	
	/**
	 * Profile values from the last Graph request, written in requestEmailFacebook and read by
	 * fbLogin and fbRegister; being static, they outlive this activity instance.
	 */
	public static String fb_ID;
	private static String fb_NAME,fb_GENDER,fb_EMAIL,fb_IMAGE,fb_PHONE;
	
	/**
	 * false tries a server login and true a registration; both use one Retrofit interface built
	 * from getRestAdapter.
	 */
	private void fbAction(boolean isReg)
	{
		FBLoginRequest fbLoginRequest = getRestAdapter().create(
				FBLoginRequest.class);
		if(!isReg) fbLogin(fbLoginRequest); else fbRegister(fbLoginRequest);
		
	}
	
	private void fbLogin(FBLoginRequest request)
	{
		Utils.print("facebook email: " + fb_EMAIL);
		// Sends the Facebook email with the GCM registration id; the Facebook token itself is not
		// part of the request.
		request.onLogin("passenger", "facebook", fb_EMAIL, GCMRegistrar.getRegistrationId(this), "android", "android", new Callback<CommonResponse>() {
			@Override
			public void success(CommonResponse commonResponse, Response response) {
				
				// isType true means the server accepted the account; besides login_status, this
				// path also records fb_login.
				if (commonResponse.isType()) {
					Singleton.getInstance().SetEmail(""+fb_EMAIL);
					Utils.setUserValue(mCurrentActivity,
							fb_EMAIL);
					_ed.putBoolean("login_status", true);
					_ed.putBoolean("fb_login", true);
					_ed.putString("currency",
							commonResponse.getCurrency());
					_ed.putString("fee",
							commonResponse.getFee());
					_ed.putString("tax",
							commonResponse.getTax());

					_ed.commit();
					startActivity(new Intent(getApplicationContext(), ActivityNearDriverMap.class));
					overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
					finish();
				} else {
					
					// Unknown account: register it through Facebook instead
					if(commonResponse.getMessage().equalsIgnoreCase("INVALID USERNAME or PASSWORD")) 
					fbAction(true);
					else
					
					Toast.makeText(getApplicationContext(),
							commonResponse.getMessage(),
							Toast.LENGTH_SHORT).show();
					}
				}

			// Covers network and conversion failures alike; the user only sees a generic toast and
			// nothing is retried.
			@Override
			public void failure(RetrofitError error) {
				Utils.print("fble:"+error.getMessage());
				Toast.makeText(getApplicationContext(),
						getString(R.string.error_occured),
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void fbRegister(FBLoginRequest request)
	{
		
		// Creates the account from the Graph profile, including the fixed fb_PHONE value and the
		// built picture URL.
		request.onRegister("facebook", fb_EMAIL, fb_NAME, fb_PHONE, fb_GENDER, fb_IMAGE, GCMRegistrar.getRegistrationId(this), "android", "android", new Callback<CommonResponse>() {
			@Override
			public void success(CommonResponse commonResponse, Response response) {
				
				// Unlike fbLogin, success here does not set fb_login, and it opens the card
				// payment screen instead of the map.
				if (commonResponse.isType()) {
					Singleton.getInstance().SetEmail(""+fb_EMAIL);
					Utils.setUserValue(mCurrentActivity,
							fb_EMAIL);
					_ed.putBoolean("login_status", true);
					_ed.putString("currency",
							commonResponse.getCurrency());
					_ed.putString("fee",
							commonResponse.getFee());
					_ed.putString("tax",
							commonResponse.getTax());

					_ed.commit();
					
					Intent i = new Intent(mCurrentActivity, ActivityPayWithCard.class);
					i.putExtra("hyjutyhhh", 1);
					startActivity(i);
					overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
					finish();
				} else {
					
					
					// A refused registration shows the server's message as is and stays on this
					// screen.
					Toast.makeText(getApplicationContext(),
							commonResponse.getMessage(),
							Toast.LENGTH_SHORT).show();
					}
				}

			@Override
			public void failure(RetrofitError error) {
				Utils.print("fble:"+error.getMessage());
				Toast.makeText(getApplicationContext(),
						getString(R.string.error_occured),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	
	
	
	
	/**
	 * One-button notice; pressing Ok only dismisses it.
	 */
	public void showDialogue() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("You Are Already Logged In");

		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		builder.show();

	}
@Override
public void onBackPressed() {
	// Finishes without calling super, so back always just closes this screen.
	finish();
}
	private void initFacebook()
	{
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		// onSuccess continues with the profile request; a cancel does nothing and an error is only
		// printed.
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {

						requestEmailFacebook(loginResult.getAccessToken());
					}

					@Override
					public void onCancel() {

					}

					@Override
					public void onError(FacebookException exception) {

						exception.printStackTrace();
					}
				});
	}

	
	private void requestEmailFacebook(AccessToken accessToken)
	{

		// Asks Graph for the current user's profile asynchronously; when object is null, as after
		// a failed request, nothing further happens.
		GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(
							JSONObject object,
							GraphResponse response) {
						Utils.print("object:" + object);
						if (object != null ) {
							
							fb_ID = object.optString("id");
							fb_NAME = object.optString("name");						
							fb_GENDER = object.optString("gender");
							fb_EMAIL = object.optString("email");
							// Appends the id and a picture path to the Graph host to form the
							// profile image address sent on registration.
							fb_IMAGE = "http://graph.facebook.com/"+fb_ID+"/picture";
							// Placeholder phone number for Facebook registrations
							fb_PHONE	= "0333";
							
							// Always tries a login first; registration only follows when the
							// server answers with invalid credentials.
							fbAction(false);
								
						}
					}
				});
		request.executeAsync();
	}

	private void sendLoginRequest() {
		// The loader is dismissed in both callbacks below.
		loader.showLoader();
		RequestLogin login = getRestAdapter().create(RequestLogin.class);
		Utils.print("Login param: passenger : account : " + _etUserName.getText().toString() + " : " + GCMRegistrar.getRegistrationId(this));
		login.login("passenger", "account", _etUserName.getText().toString(),
				_etPassword.getText().toString(), GCMRegistrar.getRegistrationId(this), "android", new Callback<CommonResponse>() {
			@Override
			public void success(CommonResponse commonResponse, Response response) {
				
				if (loader != null) {
					loader.dialogDismiss();
				}
				if (commonResponse.isType()) {

					
					_ed.putString("currency",
							commonResponse.getCurrency());
					_ed.putString("fee",
							commonResponse.getFee());
					_ed.putString("tax",
							commonResponse.getTax());

					// Pricing values are committed before the remember-me choice is applied.
					_ed.commit(); 
					
// Logs the stored currency, with "$*" as the fallback when no value was saved.
Utils.print("Currency: " + _sp.getString("currency", "$*"));
					Utils.setUserValue(mCurrentActivity,
												_etUserName.getText().toString());

					// A checked box keeps only the email and removes any stored password, so the
					// next onCreate fills the password field with an empty string. An unchecked
					// box removes all three keys.
					if (chkRememberMe.isChecked()) {
						_ed.putBoolean("remember_me", true);
						_ed.putString("driver_email_permanant", ""
								+ _etUserName.getText().toString());
						_ed.remove("driver_password");

						_ed.commit();
					} else {
						_ed.remove("remember_me").remove("driver_email_permanant").remove("driver_password").commit();
					}

					startActivity(new Intent(getApplicationContext(), ActivityNearDriverMap.class));
					overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
					finish();
				} else {
					// A refused login shows the server message and leaves the entered fields as
					// they are.
					Toast.makeText(mCurrentActivity,
							commonResponse.getMessage(), Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				Utils.print("Login Error: "+ error.getMessage());
				if (loader != null) {
					loader.dialogDismiss();
				}
				Toast.makeText(mCurrentActivity,
						getString(R.string.error_occured), Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * Set in initFacebook and used by onActivityResult.
	 */
	private CallbackManager callbackManager;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result only once the SDK is initialized, which initFacebook does in
		// onCreate.
		if (FacebookSdk.isInitialized())
			callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	

	/**
	 * True while the active network is connected or connecting; false when there is no active
	 * network at all.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * Informational dialog whose button only closes it.
	 */
	public void showInternetDialogue() {
		new AlertDialog.Builder(this)
				.setTitle("Internet not available")
				.setMessage("Please check your internet connection.")
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	@Override
	public void onClick(View V) {
		switch (V.getId()) {
		case R.id.bLoginLogin:
			
			// Without internet, Utils.haveInternet decides and nothing else happens here.
			if (Utils
					.haveInternet(mCurrentActivity)) {
				// Email is checked first, then password length. A 6-character password is
				// rejected, so at least 7 are needed.
				if (!Utils.hasEmail(_etUserName.getText().toString()))
					_etUserName.setError(getString(R.string.error_invalid_mail));
				else if (_etPassword.getText().length() < 7)
					_etPassword.setError(getString(R.string.error_pass_length));

				else {
					// The singleton gets the trimmed email, while the request itself sends the
					// untrimmed field text.
					_singletonObj.SetEmail(_etUserName.getText().toString().trim());
					sendLoginRequest();
					
				}
			}
			break;
		case R.id.bSignUpLogin:
			// finish only schedules closing, so the registration screen still starts after it.
			finish();
			startActivity(new Intent(mCurrentActivity,
					ActivityRegistrationForm.class));

			break;
		case R.id.lostpass_tv_login:
			
			// Back on the lost-password screen starts a new login activity, because this one
			// finishes here.
			startActivity(new Intent(mCurrentActivity,
					ActivityLostPassword.class));
			finish();
			
			break;
		case R.id.bFacebookLogin:
			
			if(Utils.haveInternet(mCurrentActivity)){
			// With no current token, this asks Facebook for public_profile and email. With an
			// existing token, it skips the login dialog and fetches the profile directly.
			if (AccessToken.getCurrentAccessToken() == null) {
			LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
		}
		else {
		requestEmailFacebook(AccessToken.getCurrentAccessToken());
			}
		}
			break;
		default:
			break;
		}
	}

	

}
