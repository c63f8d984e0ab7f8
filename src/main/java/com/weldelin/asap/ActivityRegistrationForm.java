/*
 * Collects sign-up details (name, email, phone, gender, disability text and password) and an
 * optional profile photo, validates them, then posts them through the Retrofit RegisterUser
 * service. The photo label opens an action sheet that starts the camera or the gallery.
 * onActivityResult rescales the returned image into a JPEG in app-internal storage and keeps its
 * path in _filePath. The submit button runs submit, which checks connectivity and then each field
 * in order. sendAsyncRequest then picks the image or no-image call depending on _filePath. An
 * accepted response stores the email and moves on to ActivityPayWithCard.
 */
package com.weldelin.asap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelin.network.request.RegisterUser;
import com.weldelin.network.response.CommonResponse;
import com.weldelin.utills.Dialogs;
import com.weldelin.utills.Utils;
import com.weldelin.widgets.CircularImageView;
import com.google.android.gcm.GCMRegistrar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ActivityRegistrationForm extends BaseActivity implements View.OnClickListener {

	private static final int SELECT_PICTURE = 22;
	/**
	 * onActivityResult treats 22 as a gallery pick and 23 as a camera capture; onClick passes the
	 * camera code to startActivityForResult.
	 */
	public static final int REQUEST_GALLERY = 22;
    public static final int REQUEST_CAMERA = 23;
    private EditText _etFullName, _etPassword, _etConPassword, _etEmail, _etdisability,phoneNo;
    private CircularImageView _ivProfilePic;
    private TextView _uploadPhoto;
    private Dialogs mDialogs;
    private Button _bRegister;
    private Spinner _spinnerGender;
    /**
     * _filePath is null until a photo has been processed, and sendAsyncRequest treats null or
     * empty as no photo. gender is written only by the spinner listener.
     */
    private String _filePath = null,gender=null;
    List<String> list = new ArrayList<String>();
    /**
     * Set together with gender by the spinner listener; neither request sends this field.
     */
    private String sex = "m";
    /**
     * The no-image request sends this value, which is read once here, while the image request
     * reads the id afresh.
     */
    private String GCMKey = "";
    private TextView _actionBarTitle,_etgender;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitivity_signup_step1);
		mDialogs = new Dialogs(this);
		initializeViews();
		setListners();
        GCMKey= GCMRegistrar.getRegistrationId(this);
		list.add("Male");
		list.add("Female");
        _actionBarTitle.setText("Sign Up");
		// The list order fixes the positions the listener maps: position 0 is Male and any other
		// position is Female.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        _spinnerGender.setAdapter(adapter);
        _spinnerGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                int position = _spinnerGender.getSelectedItemPosition();
                 // Both branches below overwrite this list value, so only the position decides sex
                 // and gender.
                 sex = list.get(position);
                if (position == 0) {
                    sex = "m";
                    gender="Male";
                } else {
                    sex = "f";
                    gender="Female";
                }
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * Only these two views go to onClick, whose switch matches their ids.
	 */
	private void setListners() {
		_bRegister.setOnClickListener(this);
		_uploadPhoto.setOnClickListener(this);
	}

	private void initializeViews() {
        phoneNo               = (EditText) findViewById(R.id.phone_et);
        _etConPassword 			= (EditText) findViewById(R.id.signup_pass_chk_et);
		_etEmail 		    = (EditText) findViewById(R.id.signup_email_et);
		_etFullName 		= (EditText) findViewById(R.id.signup_name_et);
		_etPassword 		= (EditText) findViewById(R.id.signup_pass_et);
		_bRegister 		    = (Button) findViewById(R.id.signup_submit_btn);
		_spinnerGender 	    = (Spinner) findViewById(R.id.signup_gender_spinner);
        _actionBarTitle = (TextView) findViewById(R.id.action_bar_tv);
		_etdisability = (EditText) findViewById(R.id.signup_nodisability_et);
		_uploadPhoto  =(TextView)findViewById(R.id.signup_photo_et);

	}

    /**
     * Matches the whole string against Android's email pattern, so an empty string fails.
     */
    public static boolean hasEmail(String mail) {
        return Patterns.EMAIL_ADDRESS.matcher(mail).matches();
    }

    /**
     * Checks run in this order and stop at the first failure, which gets an error and focus. The
     * request is sent only when every check passes. Phone needs at least 8 characters and the
     * password at least 7: a 6-character password stops at that check even if the confirmation
     * matches. When offline, only the dialog is shown and no field is checked.
     */
    private void submit() {
        if(isOnline()) {
            if (_etFullName.getText().length() == 0) {
                _etFullName.setError(getString(R.string.error_field_must_not_be_empty));
                _etFullName.requestFocus();
            } else if (!hasEmail(_etEmail.getText().toString())) {
                _etEmail.setError(getString(R.string.error_invalid_mail));
                _etEmail.requestFocus();
            } else if (phoneNo.getText().length() < 8) {
                phoneNo.setError(getString(R.string.phone_must_have_10));
                phoneNo.requestFocus();
            }else if (_etdisability.getText().length() == 0) {
                _etdisability.setError(getString(R.string.error_field_must_not_be_empty));
                _etdisability.requestFocus();
            } else if (_etPassword.getText().length() < 7) {
                _etPassword.setError(getString(R.string.error_pass_length));
                _etPassword.requestFocus();
            } else if (_etPassword.getText().toString().compareTo(_etConPassword.getText().toString()) != 0) {
                _etConPassword.setError(getString(R.string.error_pass_match));
                _etConPassword.requestFocus();
            } else {
                sendAsyncRequest();
			}
        }else{
            showInternetDialogue();
        }
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the photo path across recreation, so the request still includes a chosen photo.
		outState.putString("file", _filePath);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the path saved above; the upload label is not refreshed here.
		_filePath = savedInstanceState.getString("file");
	}

	/**
	 * Both sources write to the same ProfileImage.jpg in getFilesDir, so a new photo replaces the
	 * previous one. A result that is not OK skips processing but still refreshes the label from
	 * whatever _filePath already holds.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String picTag = "ProfileImage";
		if (resultCode == RESULT_OK) {
			String imgname=picTag + ".jpg";
			Dialogs myDialogs = new Dialogs(this);
			String path =getFilesDir().toString();
			File file = new File(path, imgname);
			if (requestCode == REQUEST_GALLERY) {
				try {
					InputStream istream = getContentResolver().openInputStream(data.getData());
					Uri photo = data.getData();
					_filePath =  photo.getPath();
					int oritation=getOrientation(this,photo);
					System.out.println("file orietation: "+oritation);
					Matrix matrix = new Matrix();
					// getOrientation gives -1 when no orientation is known, so only positive
					// degrees add a rotation and otherwise the matrix stays identity.
					if(oritation>0) matrix.postRotate(oritation);
					Bitmap bitmap = BitmapFactory.decodeStream(istream);
					// Scaling ignores aspect ratio: a 1200x800 photo becomes 600x600. The next
					// createBitmap covers the full 600x600 area and only applies the rotation.
					Bitmap scaledBitmap=Bitmap.createScaledBitmap(bitmap,600,600 ,true);
					scaledBitmap=Bitmap.createBitmap(scaledBitmap, 0, 0, 600,600, matrix, true);
					FileOutputStream fos = new FileOutputStream(file);
					scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					 istream.close();
					fos.close();
					// Only after the JPEG is written does _filePath point at the internal file
					// that the image request uploads.
					_filePath=file.getAbsolutePath();
				} catch (Exception e) {
					e.printStackTrace();
					myDialogs.makeToast(getString(R.string.error_try_agian));
				}
			}
			else {
				if (requestCode == REQUEST_CAMERA) {
					try {
						Matrix matrix = new Matrix();
						matrix.postRotate(90);
						// The camera intent is started without an output URI, so the result
						// carries a small bitmap in the data extra. It is stretched to 400x400 and
						// saved at JPEG quality 100.
						Bitmap cameraBitmap= (Bitmap) data.getExtras().get("data");
						cameraBitmap=Bitmap.createScaledBitmap(cameraBitmap,400,400 ,true);
						FileOutputStream fos = new FileOutputStream(file);
						cameraBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						_filePath=file.getAbsolutePath();
						fos.close();
					}

				 catch (Exception e) {
                        myDialogs.makeToast(getString(R.string.error_try_agian));
					}
				}
			}
		}
		// The label follows _filePath, which may come from this result, an earlier one or restored
		// state.
		if (_filePath != null){
			_uploadPhoto.setTextColor(Color.GREEN);
			_uploadPhoto.setText("Image Uploaded");
		}
		else{
			_uploadPhoto.setTextColor(getResources().getColor(R.color.button_light_gray));
			_uploadPhoto.setText("Upload Image");
		}


	}

	/**
	 * Shows the loader, then issues one of two Retrofit calls that send the same text fields; the
	 * image variant adds the saved photo as a file part. Every value passes through
	 * Utils.convertStringToTypeString, and each callback dismisses the loader before anything
	 * else.
	 */
	public void sendAsyncRequest() {

		// mDialogs is normally set in onCreate; this guard lets the loader show even if it was
		// not.
		if (mDialogs == null) {
			mDialogs = new Dialogs(ActivityRegistrationForm.this);
		}
		mDialogs.showLoader();
		RegisterUser user = getRestAdapter().create(RegisterUser.class);
		// An empty path counts the same as no photo.
		if(_filePath==null||_filePath.isEmpty()) {
			user.signUpRequestNoImage(
					Utils.convertStringToTypeString("account"),
					Utils.convertStringToTypeString(_etFullName.getText().toString()),
					Utils.convertStringToTypeString(_etPassword.getText().toString()),
					Utils.convertStringToTypeString(_etEmail.getText().toString()),
					Utils.convertStringToTypeString(phoneNo.getText().toString()),
					Utils.convertStringToTypeString(gender),
					Utils.convertStringToTypeString(_etdisability.getText().toString()),
					Utils.convertStringToTypeString(GCMKey),
					Utils.convertStringToTypeString("android"),
					new retrofit.Callback<CommonResponse>() {
						@Override
						public void success(CommonResponse commonResponse, Response response) {
							if (mDialogs != null) {
								mDialogs.dialogDismiss();
							}
							// When isType is true the request was accepted: the email is saved as
							// the current user, the payment screen opens with the extra set to 1,
							// and this form finishes. Otherwise the server's message is toasted
							// and the form stays open for correction.
							if(commonResponse.isType()){
								Utils.setUserValue(ActivityRegistrationForm.this, _etEmail.getText().toString());
								Intent intent = new Intent(ActivityRegistrationForm.this,ActivityPayWithCard.class);
								intent.putExtra("hyjutyhhh",1);
								startActivity(intent);
								finish();

							}else{
								Toast.makeText(ActivityRegistrationForm.this,commonResponse.getMessage(),Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void failure(RetrofitError error) {
							if (mDialogs != null) {
								mDialogs.dialogDismiss();
							}
							System.out.println("" + error.getMessage());
							Toast.makeText(ActivityRegistrationForm.this,getString(R.string.error_occured),Toast.LENGTH_SHORT).show();
						}
					});
		}else {
			user.request(
					Utils.convertStringToTypeString("account"),
					Utils.convertStringToTypeString(_etFullName.getText().toString()),
					Utils.convertStringToTypeString(_etPassword.getText().toString()),
					Utils.convertStringToTypeString(_etEmail.getText().toString()),
					Utils.convertStringToTypeString(phoneNo.getText().toString()),
					Utils.convertStringToTypeString(gender),
					Utils.convertStringToTypeString(_etdisability.getText().toString()),
					Utils.convertStringToTypeString(GCMRegistrar.getRegistrationId(this)),
					Utils.convertStringToTypeString("android"),
					Utils.convertFileToTypeFile(new File(_filePath)),
					new retrofit.Callback<CommonResponse>() {
						@Override
						public void success(CommonResponse commonResponse, Response response) {
							if (mDialogs != null) {
								mDialogs.dialogDismiss();
							}
							// The server message is logged before branching, for both outcomes.
							Log.i("REGISTRATION RESPONSE: ", commonResponse.getMessage());
							if(commonResponse.isType()) {
								Utils.setUserValue(ActivityRegistrationForm.this, _etEmail.getText().toString());
								Intent intent = new Intent(ActivityRegistrationForm.this,ActivityPayWithCard.class);
								intent.putExtra("hyjutyhhh",1);
								startActivity(intent);
								finish();

							}else{
								Toast.makeText(ActivityRegistrationForm.this,commonResponse.getMessage(),Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void failure(RetrofitError error) {
							if (mDialogs != null) {
								mDialogs.dialogDismiss();
							}
							System.out.println("registration: " + error.getMessage());
							Toast.makeText(ActivityRegistrationForm.this,getString(R.string.error_occured),Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	/**
	 * Returns the ORIENTATION column of the first row in degrees, or -1 when the query yields no
	 * cursor, no rows or no such column.
	 */
	public static int getOrientation(Activity activity, Uri photoUri) {

		Cursor	cursor = activity.getContentResolver().query(photoUri, new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);


		if (cursor == null) {
			return -1;
		}
		if (cursor.getCount() == 0 || cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION) < 0) {
			cursor.close();
			return -1;
		}

		cursor.moveToFirst();
		// Index 0 is ORIENTATION, the only projected column.
		int i=cursor.getInt(0);
		cursor.close();
		return i;
	}

	@Override
	public void onBackPressed() {
		// Besides the default back handling, opens the login screen and finishes this form.
		super.onBackPressed();
		startActivity(new Intent(getApplicationContext(),ActivityLoginAndFacebook.class));
			finish();
	}

    /**
     * True when an active network is connected or connecting. With no active network,
     * getActiveNetworkInfo gives null and this returns false.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    public void showInternetDialogue() {
        new AlertDialog.Builder(this)
                .setTitle("Internet not available")
                .setMessage("Please check your internet connection.")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    // The button only closes the dialog; nothing retries the submit.
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    @Override
    public void onClick(View v) {
        // On the photo label, the first listener starts the camera, the second the gallery and the
        // third only closes the sheet; each of them dismisses the sheet.
        switch (v.getId()) {
        case R.id.signup_photo_et:
            final Dialogs d = new Dialogs(this);
            d.showActionSheet(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Launched only if some app can handle image capture; the sheet closes either
                    // way.
                    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                        startActivityForResult(takePictureIntent, REQUEST_CAMERA);
                    }
                    d.dialogDismiss();
                }
            }, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    com.weldelin.utills.utils.Utils.startGalleryByIntent(ActivityRegistrationForm.this);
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
            break;
        case R.id.signup_submit_btn:
                submit();
            break;
        }
    }

    /**
     * Inserts the bitmap into the shared MediaStore image collection under the title Title and
     * parses the returned string as a URI.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Returns the DATA column from the first row the URI query yields.
     */
    public String getRealPathFromURI(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        return cursor.getString(idx);
    }

    /**
     * Returns null for a null uri; when the query yields no cursor, it falls back to the URI's own
     * path. managedQuery ties the cursor to this activity's lifecycle.
     */
    public String getPath(Uri uri) {
        String result = null;
        if (uri != null) {
            String[] proj = { MediaStore.Images.Media.DATA };
            Cursor cursor = managedQuery(uri, proj, null, null, null);
            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                result = cursor.getString(column_index);
            } else {
                result = uri.getPath();
            }
        }
        return result;
    }

    /**
     * Decodes in two passes: the first reads only the bounds and the second decodes with a
     * power-of-two sample size. Halving continues while both halves stay at least 140. For
     * 1200x900: 600x450 gives scale 2, 300x225 gives scale 4, then 150 by 112 stops the loop, so
     * the decode is about 300x225.
     */
    private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage), null, o);

        final int REQUIRED_SIZE = 140;
        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;
        while (true) {
            if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        return BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage), null, o2);
    }
}
