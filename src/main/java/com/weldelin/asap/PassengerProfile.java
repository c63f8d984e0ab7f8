/*
 * Shows the signed-in passenger's profile and lets the user edit and save it. On creation a
 * Retrofit call with the user's email fills the name, phone, email and disability fields and loads
 * the image URL in "fbid". The edit link turns the fields and buttons on, cancel turns them off
 * again, and save validates the input, sets the "refresh_passenger" preference and sends the
 * profile with or without a new image. A new image comes from the camera or gallery through
 * onActivityResult, which scales it, writes it to ProfileImage.jpg in the app's files directory
 * and keeps its path in _filePath. That path is kept across state save and restore so a picked
 * image survives recreation.
 */
package com.weldelin.asap;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelin.network.request.IPassengerProfile;
import com.weldelin.network.request.RequestEditProfile;
import com.weldelin.utills.Dialogs;
import com.weldelin.utills.MyApplication;
import com.weldelin.utills.Utils;
import com.weldelin.widgets.CircularImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PassengerProfile extends BaseActivity {
	/**
	 * onActivityResult tells camera and gallery results apart by these two codes.
	 */
	public static final int REQUEST_CAMERA = 23;
	private static final int SELECT_PICTURE = 22;
	private static String firstPart = "";
	private static String secondPart = "";
	private static String thirdPart = "";
	private EditText pName;
	private EditText pDisability;
	private EditText pEmail;
	private EditText pConPass;
	private EditText pPass;
	private EditText pPhone;
	private CircularImageView pImage;
	private Button saveProfile;
	private Button cancelProfile;
	/**
	 * Path of the scaled image saved by onActivityResult; while it is null or empty the profile is
	 * saved without an image.
	 */
	private String _filePath = null;
	private ImageView editPassengerImage;
	private TextView editProfile;
	private SharedPreferences sp;


	private TextView actionBarTitle;
	private SharedPreferences.Editor ed;
	private Dialogs mDialogs;
	private Dialogs profileLoader;

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drive_profile);
		setToolbar();
		setTitle(getString(R.string.passenger_profile));
		showRightAction(true,0);
		showBack(true);
		// The preferences are read for "fb_login" and written for "refresh_passenger" through the
		// one editor.
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		ed = sp.edit();
		mDialogs = new Dialogs(this);
		// Separate dialogs are used for the initial profile load and for the save request, so each
		// callback dismisses only its own loader.
		profileLoader = new Dialogs(this);
		initializeViews();
		setListeners();
		getPassengerRetrofitRequest();
	}

	private void getPassengerRetrofitRequest() {
		// The isShowing checks keep a loader from being shown twice or dismissed when it is not
		// visible.
		if (profileLoader != null && !profileLoader.isShowing()) {
			profileLoader.showLoader();
		}
		IPassengerProfile iPassengerProfile = getRestAdapter().create(IPassengerProfile.class);
		iPassengerProfile.request(Utils.getUserMail(this), new Callback<Response>() {
			@Override
			public void success(Response commonResponse, Response response) {
				if (profileLoader != null && profileLoader.isShowing()) {
					profileLoader.dialogDismiss();
				}
				try {
					parseJsonResponse(Utils.getBodyString(commonResponse));
				} catch (IOException e) {
					// Reached when the response body cannot be read; the toast then shows the HTTP
					// reason text instead of profile data.
					Toast.makeText(PassengerProfile.this, commonResponse.getReason().toString(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				if (profileLoader != null && profileLoader.isShowing()) {
					profileLoader.dialogDismiss();
				}
				Toast.makeText(PassengerProfile.this, getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Fields are filled in order name, phone, email, disability; a missing key throws
	 * JSONException, so fields after it and the image stay unset.
	 */
	private void parseJsonResponse(String result) {
		try {
			Utils.print("Passenger Profile: " + result);
			JSONObject parentJsonObject = new JSONObject(result);
			pName.setText(parentJsonObject.getString("txtb_name"));
			pPhone.setText(parentJsonObject.getString("txtb_contactno"));
			pEmail.setText(parentJsonObject.getString("txtb_email"));
			pDisability.setText(parentJsonObject.getString("txtb_disability"));
			// The "fbid" value is used as an image URL and only loaded when non-empty, leaving the
			// current image otherwise.
			if (parentJsonObject.getString("fbid") != null && !parentJsonObject.getString("fbid").isEmpty()) {
				Picasso.with(this).load(parentJsonObject.getString("fbid")).placeholder(R.drawable.avatar_user).
						into(pImage);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the screen to read-only mode: every input is disabled, save, cancel and the
	 * image-edit icon hide, and the edit link shows.
	 */
	private void disableViews(){
		pName.setEnabled(false);
		pDisability.setEnabled(false);
		pEmail.setEnabled(false);
		pConPass.setEnabled(false);
		pPass.setEnabled(false);
		pPhone.setEnabled(false);
		pImage.setEnabled(false);
		saveProfile.setVisibility(View.GONE);
		cancelProfile.setVisibility(View.GONE);
		editPassengerImage.setVisibility(View.GONE);
		editProfile.setVisibility(View.VISIBLE);

	}

	private void enableViews(){
		pName.setEnabled(true);
		pDisability.setEnabled(true);
		pEmail.setEnabled(true);
		// When "fb_login" is true the two password fields stay disabled, matching
		// saveProfileRequest, which then skips both password checks.
		if (!sp.getBoolean("fb_login", false)){
			pConPass.setEnabled(true);
			pPass.setEnabled(true);
		}
		pPhone.setEnabled(true);
		pImage.setEnabled(true);
		saveProfile.setVisibility(View.VISIBLE);
		cancelProfile.setVisibility(View.VISIBLE);
		editPassengerImage.setVisibility(View.VISIBLE);
		editProfile.setVisibility(View.GONE);

	}

	public void setListeners() {
		editProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enableViews();
				actionBarTitle.setText(getString(R.string.edit_profile));
				editPassengerImage.setVisibility(View.VISIBLE);
			}
		});

		saveProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveProfileRequest();
			}
		});

		cancelProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disableViews();
			}
		});

		editPassengerImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The action sheet gets three click handlers in order: the first opens the camera,
				// the second the gallery, the third only closes the sheet.
				final Dialogs d = new Dialogs(PassengerProfile.this);
				d.showActionSheet(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						com.weldelin.utills.utils.Utils.startCameraByIntent(PassengerProfile.this);
						d.dialogDismiss();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						com.weldelin.utills.utils.Utils.startGalleryByIntent(PassengerProfile.this);
						d.dialogDismiss();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						d.dialogDismiss();
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
			}
		});
	}

	private void initializeViews() {
		pName = (EditText) findViewById(R.id.txt_passenger_name);
		pDisability = (EditText) findViewById(R.id.txt_passenger_disability);
		pEmail = (EditText) findViewById(R.id.txt_passenger_email);
		pConPass = (EditText) findViewById(R.id.txt_passenger_con_pass);
		pPass = (EditText) findViewById(R.id.txt_passenger_pass);
		pPhone = (EditText) findViewById(R.id.txt_passenger_phone);
		pImage = (CircularImageView) findViewById(R.id.passenger_image);
		saveProfile = (Button) findViewById(R.id.save_profile_btn);
		cancelProfile = (Button) findViewById(R.id.cancel_profile_btn);
		editPassengerImage = (ImageView) findViewById(R.id.edit_passenger_image);
		editProfile = (TextView) findViewById(R.id.edit_profile);
		actionBarTitle = (TextView) findViewById(R.id.action_bar_tv);
	}

	/**
	 * Without internet nothing happens. Otherwise the first failing check sets an error on its
	 * field, focuses it and returns before any request is sent.
	 */
	private void saveProfileRequest() {
		if (Utils.haveInternet(this)) {
			if (pName.getText().length() == 0) {
				pName.setError(getString(R.string.error_field_must_not_be_empty));
				pName.requestFocus();
				return;
			}
			// Accepts five or more characters: "1234" is rejected and "12345" passes.
			if (pPhone.getText().length() == 0
					|| pPhone.getText().length() < 5) {
				pPhone.setError(getString(R.string.phone_must_have_10));
				pPhone.requestFocus();
				return;
			}

			if (!Utils.hasEmail(pEmail.getText().toString())) {
				pEmail.setError(getString(R.string.error_invalid_mail));
				pEmail.requestFocus();
				return;
			}
			if (!sp.getBoolean("fb_login", false)) {
				if (pPass.getText().length() == 0) {
					pPass.setError(getString(R.string.error_field_must_not_be_empty));
					pPass.requestFocus();
					return;
				}
			}
			if (!sp.getBoolean("fb_login", false)) {
				// On a mismatch the confirmation field is also cleared so the user retypes it.
				if (!pConPass.getText().toString().equals(pPass.getText().toString())) {
					pConPass.setError(getString(R.string.error_pass_match));
					pConPass.requestFocus();
					pConPass.setText("");
					return;
				}
			}
			if (mDialogs != null && !mDialogs.isShowing()) {
				mDialogs.showLoader();
			}
            RequestEditProfile requestEditProfile = ((MyApplication) getApplication()).getRestAdapter().create(RequestEditProfile.class);
            // The image variant is chosen only when a saved file path exists; both variants send
            // the same five text fields, with the confirmation field as the password value.
            if (_filePath != null && !_filePath.isEmpty()) {
                // The flag is written and committed before the request, so it is set whether or
                // not the save then succeeds.
                ed.putBoolean("refresh_passenger", true);
                ed.commit();

                requestEditProfile.request(Utils.convertStringToTypeString(pEmail.getText().toString()),
                        Utils.convertStringToTypeString(pName.getText().toString()),
                        Utils.convertStringToTypeString(pPhone.getText().toString()),
                        Utils.convertStringToTypeString(pDisability.getText().toString()),
                        Utils.convertStringToTypeString(pConPass.getText().toString()),
                        Utils.convertFileToTypeFile(new File(_filePath)), new Callback<Response>() {
                            @Override
                            public void success(Response response, Response response2) {
                                if (mDialogs != null && mDialogs.isShowing()) {
                                    mDialogs.dialogDismiss();
                                }
                                JSONObject obj = null;
                                try {
                                    obj = new JSONObject(Utils.getBodyString(response));
                                    // On success the server's "message" text is shown; a reply
                                    // without it is only printed.
                                    Toast.makeText(PassengerProfile.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                if (mDialogs != null && mDialogs.isShowing()) {
                                    mDialogs.dialogDismiss();
                                }
                                Toast.makeText(PassengerProfile.this, getString(R.string.error_occured), Toast.LENGTH_SHORT).show();

                            }
                        });
            } else {
                ed.putBoolean("refresh_passenger", true);
                ed.commit();
                requestEditProfile.saveProfileWithoutImage(Utils.convertStringToTypeString(pEmail.getText().toString()),
                        Utils.convertStringToTypeString(pName.getText().toString()),
                        Utils.convertStringToTypeString(pPhone.getText().toString()),
                        Utils.convertStringToTypeString(pDisability.getText().toString()),
                        Utils.convertStringToTypeString(pConPass.getText().toString()),
                        new Callback<Response>() {
                            @Override
                            public void success(Response response, Response response2) {
                                if (mDialogs != null && mDialogs.isShowing()) {
                                    mDialogs.dialogDismiss();
                                }
                                JSONObject obj = null;
                                try {
                                    obj = new JSONObject(Utils.getBodyString(response));
                                    Toast.makeText(PassengerProfile.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                if (mDialogs != null && mDialogs.isShowing()) {
                                    mDialogs.dialogDismiss();
                                }
                                Toast.makeText(PassengerProfile.this, getString(R.string.error_occured), Toast.LENGTH_SHORT).show();

                            }
                        });
            }
		}
	}

	/*Saving File Bundles*/
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the image path is stored; field contents are left to the views' own state saving.
		outState.putString("file", _filePath);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		_filePath = savedInstanceState.getString("file");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any cancelled result is ignored, so _filePath keeps its previous value.
		if (resultCode == RESULT_OK) {
			String picTag = "ProfileImage";
			Uri photo = data.getData();
			if (resultCode == RESULT_OK) {
				String imgname = picTag + ".jpg";
				com.weldelin.utills.utils.Dialogs myDialogs = new com.weldelin.utills.utils.Dialogs(this);
				String path = getFilesDir().toString();
				File file = new File(path, imgname);
				if (requestCode == SELECT_PICTURE) {
					try {
						InputStream istream = getContentResolver().
								openInputStream(data.getData());
						// Returns -1 when the orientation cannot be read, which the check below
						// treats as no rotation.
						int oritation = getOrientation(this, photo);
						System.out.println("file orietation: " + oritation);
						Matrix matrix = new Matrix();
						if (oritation > 0) {
							matrix.postRotate(oritation);
						}
						Bitmap bitmap = BitmapFactory.decodeStream(istream);
						// The image is stretched to exactly 600 x 600 without keeping its aspect
						// ratio; since the result is square, a 90-degree rotation still yields 600
						// x 600.
						bitmap = Bitmap.createScaledBitmap(bitmap, 600, 600, true);
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, 600, 600,
								matrix, true);
						FileOutputStream fos = new FileOutputStream(file);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						istream.close();
						fos.close();
						_filePath = file.getAbsolutePath();
						// The preview loads the original URI at 300 x 300, not the rotated file;
						// when the URI is null the saved path is dropped so save falls back to the
						// request without an image.
						if (photo != null) {
							Picasso.with(this).load(photo).resize(300, 300).
									centerCrop().placeholder(R.drawable.avatar_user).into(pImage);
						} else {
							_filePath = null;
							Toast.makeText(this,
									getString(R.string.error_occured),
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						myDialogs.makeToast(getString(R.string.error_try_agian));
					}

				} else if (requestCode == REQUEST_CAMERA) {
					try {
						Matrix matrix = new Matrix();
						matrix.postRotate(90);
						// The camera result is read from the "data" extra of the intent and scaled
						// to 400 x 400 before being written to the same file the gallery path
						// uses.
						Bitmap cameraBitmap = (Bitmap) data.getExtras().get("data");
						Bitmap scaledBitmap = Bitmap.createScaledBitmap(cameraBitmap, 400, 400,
								true);
						FileOutputStream fos = new FileOutputStream(file);
						scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						_filePath = file.getAbsolutePath();
						fos.close();
						// The preview shows the unscaled camera bitmap, while the file holds the
						// 400 x 400 copy.
						if (cameraBitmap != null) {
							pImage.setImageBitmap(cameraBitmap);
						} else {
							_filePath = null;
							Toast.makeText(this,
									getString(R.string.error_occured),
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						myDialogs.makeToast(getString(R.string.error_try_agian));
					}

				}
			}
		}
	}


    /**
     * Reads the ORIENTATION column for the given image URI and returns its value in degrees, or -1
     * when the query returns no cursor, no rows or no such column.
     */
    public static int getOrientation(Activity activity, Uri photoUri) {
		Cursor cursor = activity.getContentResolver().query(photoUri,
				new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);

		if (cursor == null) {
			return -1;
		}
		if (cursor.getCount() == 0 || cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION) < 0) {
			cursor.close();
			return -1;
		}
		cursor.moveToFirst();
		// Index 0 is safe because the projection holds only the orientation column; the cursor is
		// closed on every return path.
		int temp = cursor.getInt(0);
		cursor.close();
		return temp;
	}

	private class UploadRequest extends AsyncTask<String, Void, Boolean> {
		private String message = "";

		@Override
		protected Boolean doInBackground(String... strings) {
			return null;
		}

		@Override
		protected void onPreExecute() {
			mDialogs.showLoader();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mDialogs != null)
				mDialogs.dialogDismiss();
			if (!result && mDialogs != null) {
				mDialogs.makeToast(message);
			}
		}
	}
}
