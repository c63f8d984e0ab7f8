/*
 * Gathers static helpers the app shares: the login email in default shared preferences, Picasso
 * image loading, Retrofit response-body buffering, connectivity checks, unit and number
 * formatting, GCM registration sync, AES-256 string encryption via JNCryptor, and card-number
 * display. Most methods stand alone. readBodyToBytesIfNecessary and getBodyString both rely on
 * streamToBytes and replaceResponseBody to turn a one-shot body stream into a reusable byte array.
 * setUserValue must run before getUserMail can return a non-empty email, and updateGcmKey sends
 * that email together with the registration ID. The only mutable static state is the
 * isInternetActive flag.
 */
package com.weldelin.utills;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.weldelin.asap.R;
import com.weldelin.network.request.UpdateGCMKey;
import com.weldelin.network.response.ResponseWithInt;
import com.weldelin.passenger.otherclasses.Singleton;
import com.weldelin.widgets.CircularImageView;
import com.google.android.gcm.GCMRegistrar;
import com.squareup.picasso.Picasso;

import io.card.payment.CardType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.concurrent.Executor;

import org.cryptonode.jncryptor.AES256JNCryptor;
import org.cryptonode.jncryptor.JNCryptor;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MimeUtil;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedString;

/**
 * This class is having all common utilities.
 * 
 */
public class Utils {

	//buffer size for reading streams
	private static final int BUFFER_SIZE = 4096;
	
	/**
	 * Shared between isInternetAvailable and the callback it creates; that callback writes it from
	 * the CheckInternet task whenever the result arrives.
	 */
	private static boolean isInternetActive = false;
	
	//validate email
	public static boolean hasEmail(String mail) {
        // A null mail makes matcher throw NullPointerException, while an empty string simply
        // returns false.
        return Patterns.EMAIL_ADDRESS.matcher(mail).matches();
    }

	//setting-up preferences values for signed in user
	public static void setUserValue(Context mcContext, String email) {
		SharedPreferences.Editor pref = PreferenceManager.getDefaultSharedPreferences(mcContext.getApplicationContext()).edit();
		// The in-memory Singleton copy and the stored "email" are updated together, so either
		// source gives the same address.
		Singleton.getInstance().SetEmail(email);
		pref.putString("email", email);
		pref.putBoolean("login_status", true);
		// commit writes synchronously, so getUserMail sees the new email and login_status reads
		// true as soon as this returns.
		pref.commit();
	}

	//get signed in user mail
	public static String getUserMail(Context mcContext) {
		// A null context yields an empty string rather than throwing, and a missing "email" key
		// also yields "".
		if (mcContext == null) {
			return "";
		} else {
			return PreferenceManager.getDefaultSharedPreferences(mcContext.getApplicationContext()).getString("email", "");
		}
	}

	/**
	 * Loads the remote image resized to 300 by 300 pixels and center-cropped, showing the avatar
	 * placeholder until it arrives.
	 */
	public static void loadImage(Context mcContext, String url, CircularImageView imageView) {
		Picasso.with(mcContext).load(url).resize(300, 300).centerCrop().placeholder(R.drawable.avatar_user)
				.into(imageView);
	}

	/**
	 * Same pipeline as the URL overloads, but the source is a drawable resource ID.
	 */
	public static void loadImage(Context mcContext, int url, CircularImageView imageView) {
		Picasso.with(mcContext).load(url).resize(300, 300).centerCrop().placeholder(R.drawable.avatar_user)
				.into(imageView);
	}

	public static void loadImage(Context mcContext, int url, ImageView imageView) {
		Picasso.with(mcContext).load(url).resize(300, 300).centerCrop().placeholder(R.drawable.avatar_user)
				.into(imageView);
	}

	//loads the image only when a url is given
	public static void loadImage(Context mcContext, String url, ImageView imageView) {
		// A null or empty url leaves the view untouched, so whatever it shows now stays and no
		// placeholder is set.
		if (!TextUtils.isEmpty(url)) {
			Picasso.with(mcContext).load(url).resize(300, 300).centerCrop().placeholder(R.drawable.avatar_user)
					.into(imageView);
		}
	}


	/**
	 * Convert file To Type File
	 * 
	 * @param file
	 * @return
	 */
	public static TypedFile convertFileToTypeFile(File file) {
		// Every file is tagged multipart/form-data for Retrofit multipart uploads, whatever its
		// real content type.
		return new TypedFile("multipart/form-data", file);
	}

	/**
	 * Convert text To Type String
	 * 
	 * @param text
	 *            : Text
	 * @return
	 */
	public static TypedString convertStringToTypeString(String text) {
		return new TypedString(text);
	}

    /**
     * Returns the whole body decoded as text, or null when the response has no body.
     */
    public static String getBodyString(Response response) throws IOException {
        String bodyText = null;
        TypedInput body = response.getBody();

        // read the whole body (if any) to a buffer that can be reset, if it
        // isn't already a TypedByteArray
        if (body != null) {
            if (!(body instanceof TypedByteArray)) {
                // A streamed body can be read only once, so it is first copied into a
                // TypedByteArray; the cast on the next line relies on this step.
                body = readBodyToBytesIfNecessary(response).getBody();
            }

            byte[] bodyBytes = ((TypedByteArray) body).getBytes();
            // The charset comes from the body's MIME type, e.g. "application/json;
            // charset=ISO-8859-1"; without a charset parameter, UTF-8 is used.
            String bodyCharset = MimeUtil.parseCharset(body.mimeType(), "UTF-8");
            bodyText = new String(bodyBytes, bodyCharset);
        }

        return bodyText;
    }

    /**
     * Clears the shared flag and starts a CheckInternet task whose callback stores the ping result
     * in isInternetActive. It then returns whatever the flag holds straight after execute() is
     * called.
     */
    private static boolean isInternetAvailable(Context context) {
        isInternetActive = false;
        print("inInternetValueAsynEnter:" + isInternetActive);
        print("inInternetValue:" + isInternetActive);

        CheckInternet checkServerTask = new CheckInternet(
                new InternetReachabilityImpl() {
                    @Override
                    public void notifyResult(boolean result) {
                        print("ServerPing: " + result);
                        isInternetActive = result;
                    }
                });
        checkServerTask.execute();
        print("inInternetValueAsynReturn:" + isInternetActive);
        return isInternetActive;
    }

    /**
     * Checks only that an active network exists and is connected. When it does not, it also shows
     * the error_internet toast before returning false.
     */
    public static boolean haveInternet(Context context) {
        print("inInternetValueEnter:" + isInternetActive);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no active network, which the check below
        // treats as offline.
        NetworkInfo network = cm.getActiveNetworkInfo();

        boolean isConnected;
        if ((network != null) && (network.isConnected())) {
            isConnected = true;
        } else {
            Toast(context, context.getString(R.string.error_internet));
            isConnected = false;
        }
        return isConnected;
    }

    public static void Toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * forces conversion of the response body to bytes. this allows the body
     * to be read multiple times if required.
     *
     * @param response retrofit.client.Response
     * @return the same response object if body wasn't read, otherwise a new
     * retrofit.client.Response object
     * @throws IOException
     */
    public static Response readBodyToBytesIfNecessary(Response response)
            throws IOException {

        // read the whole body (if any) to a buffer that can be reset, if it
        // isn't already a TypedByteArray
        TypedInput body = response.getBody();
        // A body that is absent or already buffered needs no copy, so the same Response is
        // returned.
        if (body == null || body instanceof TypedByteArray) {
            return response;
        }

        String bodyMime = body.mimeType();
        // This consumes the body stream, so afterwards only the returned Response holds usable
        // body bytes and callers must use the return value.
        byte[] bodyBytes = streamToBytes(body.in());
        TypedInput replacementBody = new TypedByteArray(bodyMime, bodyBytes);
        response = replaceResponseBody(response, replacementBody);

        return response;
    }

    /**
     * The Response is rebuilt because its body is set at construction; URL, status, reason and
     * headers are carried over unchanged.
     */
    public static Response replaceResponseBody(Response response, TypedInput body) {
        return new Response(response.getUrl(), response.getStatus(),
                response.getReason(), response.getHeaders(), body);
    }

    /**
     * Drains the stream in 4096-byte chunks until read returns -1. A null stream gives an empty
     * array, and the stream is not closed here.
     */
    static byte[] streamToBytes(InputStream stream) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (stream != null) {
            byte[] buf = new byte[BUFFER_SIZE];
            int bytesRead;
            while ((bytesRead = stream.read(buf)) != -1) {
                baos.write(buf, 0, bytesRead);
            }
        }
        return baos.toByteArray();
    }



    public static void setTopMargin(View v, int t) {
        final float scale = v.getResources().getDisplayMetrics().density;
        // t is in dp; e.g. t = 8 on a density 2.0 screen gives a 16 px top margin, with the
        // fraction truncated by the cast.
        int top = (int) (t * scale);
        // Views whose layout params carry no margins are left unchanged, so the call does nothing
        // for them.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(p.leftMargin, top, p.rightMargin, p.bottomMargin);
            // requestLayout makes the new margin take effect on the next layout pass.
            v.requestLayout();
        }
    }


    public static double convertMetersToMiles(double meter) {
        // Uses 1609.344 metres per international mile; e.g. 3218.688 m gives 2.0.
        return meter / 1609.344;
    }



    /**
     * The body is empty, so every print call in this class discards its message.
     */
    public static void print(String msg) {
    }



    /**
     * Driver Map Marker Icon
     * @param type
     * @return
     */
    public static int getDriverMarker(String type) {
        int drawable;

        // Matching is exact and case-sensitive. Any other type, such as "mpv", falls to the normal
        // marker, and a null type throws NullPointerException from the String switch.
        switch (type) {
            case "Estate":
                drawable = R.drawable.ic_m_estate;
                break;
            case "MPV":
                drawable = R.drawable.ic_m_mpv;
                break;
            case "Mini Bus":
                drawable = R.drawable.ic_m_mini_bus;
                break;
            case "Executive":
                drawable = R.drawable.ic_m_exective;
                break;
            default:
                drawable = R.drawable.ic_m_normal;
                break;
        }

        return drawable;
    }

    public static String formattedDateForInvoice(){
        // Formats the current time with the invoice pattern from AppConstants, using the device's
        // default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(AppConstants.CONST_INVOICE_DATE_FORMAT);
        return sdf.format(System.currentTimeMillis());
    }

    public static String formatAmount(double amount){

        // Allows up to two decimals, drops trailing zeros and rounds HALF_EVEN; e.g. 3.14159 gives
        // "3.14", 5.0 gives "5" and 1234.5 gives "1234.5".
        DecimalFormat df = new DecimalFormat("##.##");
        return df.format(amount);

    }

    /**
     * Runs each Runnable on the calling thread and returns only after it finishes, so any work
     * handed to it runs synchronously.
     */
    static class SynchronousExecutor implements Executor {
        @Override public void execute(Runnable runnable) {
            runnable.run();
        }
    }


    /**
     * Logs, under the "KeyHash:" tag, the Base64 form of the SHA-1 digest of each signing
     * certificate of the app package. A missing package or a missing digest algorithm is silently
     * ignored, and nothing is logged.
     */
    public static void printFaceBookHashKey(Context context){
        // printing key hash
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(
                    "com.weldelin.asap",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md;
                md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String fbKeyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.d("KeyHash:", fbKeyHash);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        } catch (NoSuchAlgorithmException ignored) {
        }
    }

    /**
     * Handles three cases. If the device is registered and already known to the server, nothing
     * happens. If it is registered but not on the server, the existing ID is resent through
     * updateGcmKey. If it is not registered, a new registration starts, and its result arrives
     * asynchronously rather than from this call.
     */
    public static void checkGCM(Context context){

        if (GCMRegistrar.isRegistered(context)) {
            if (!GCMRegistrar.isRegisteredOnServer(context)) {
                updateGcmKey(context, GCMRegistrar.getRegistrationId(context));
            }

        } else {
            GCMRegistrar.register(context, "GCM_SENDER_ID_PLACEHOLDER");
        }



    }

    /**
     * Sends the signed-in email and regId to the server. The lifespan is 365 * 24 * 3600000 =
     * 31,536,000,000 ms, which exceeds int range, hence the long suffix. On success, the device is
     * marked registered-on-server only when isType() is true. A failure leaves that flag as it
     * was, so while it stays false a later checkGCM resends.
     */
    public static void updateGcmKey(final Context context, String regId){
        // Set RegisterOnServer Lifespan to 365 days
        GCMRegistrar.setRegisterOnServerLifespan(context,365 * 24 * 3600000L );

        RestAdapter restAdapter = ((MyApplication)context.getApplicationContext()).getRestAdapter();
        UpdateGCMKey updateGCMKey = restAdapter.create(UpdateGCMKey.class);
        updateGCMKey.onResponse(getUserMail(context), regId, new Callback<ResponseWithInt>() {
            @Override
            public void success(ResponseWithInt commonResponse, Response response) {
                System.out.println("Reg Id sent on server:" + commonResponse.isType() + commonResponse.getMessage());
                Log.i("reg server reponse:",commonResponse.isType() + commonResponse.getMessage());
                GCMRegistrar.setRegisteredOnServer(context, commonResponse.isType());
            }

            @Override
            public void failure(RetrofitError error) {
                System.out.println("Reg Id sent on server:" + error.getMessage());
            }
        });
    }


    // Password used for AES encryption
    private final String ENCRYPTION_PASSWORD = "ENCRYPTION_PASSWORD_PLACEHOLDER";

    /**
     * Encrypt data with AES-256 using the password and return as
     * Base64 encoded string
     *
     */
    public static String encrypt256(String plainText) {
        // Must match the password in decrypt256, or decrypting this output fails.
        String password = "ENCRYPTION_PASSWORD_PLACEHOLDER";
        String base64 = null;
        JNCryptor cryptor = new AES256JNCryptor();
        try {
            // JNCryptor derives the AES-256 key from the password. The ciphertext is then
            // Base64-encoded with DEFAULT flags, which insert line breaks.
            byte[] ciphertext = cryptor.encryptData(plainText.getBytes(), password.toCharArray());
            byte[] base64bytes = Base64.encode(ciphertext, Base64.DEFAULT);
            base64 = new String(base64bytes, "UTF-8");

            return base64;
        } catch (Exception e) {
            // Any failure, including a null plainText, is printed here, and null is returned.
            e.printStackTrace();
        }

        return base64;
    }

    /**
     * Decrypt Base64 encoded data with AES decryption algorithm
     */
    public static String decrypt256(String text) {
        String password = "ENCRYPTION_PASSWORD_PLACEHOLDER";
        JNCryptor cryptor = new AES256JNCryptor();

        try {
            // Reverses encrypt256: Base64-decode, then JNCryptor decryption with the same
            // password, then UTF-8 decoding.
            byte[] b = Base64.decode(text, Base64.DEFAULT);
            byte[] plaintext = cryptor.decryptData(b, password.toCharArray());
            return new String(plaintext, "UTF-8");
        } catch (Exception e) {
            // Bad Base64, a wrong password or altered data all end here and return null, so
            // callers must check for null.
            e.printStackTrace();
            Log.d("CARD DECODING :", e.toString());
            return null;
        }
    }

    public static String formatCardNo(String card){

        String formattedCardNo = "";
        try {
            // card is a JSON string whose "cardNum" field holds the card digits.
            JSONObject object = new JSONObject(card);
            String cardNumber = object.getString("cardNum");
            // Keeps everything after the first 12 characters behind 12 asterisks; e.g.
            // "4111111111111111" gives "************1111". A shorter number, bad JSON or a missing
            // field leaves the result empty.
            formattedCardNo = "************" + cardNumber.substring(12);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return formattedCardNo;
    }
    public static Bitmap getImageCardNo(Context context, String card){
        Bitmap bitmap = null;
        try {
            JSONObject object = new JSONObject(card);
            String cardNumber = object.getString("cardNum");
            // The card brand is detected from the number's digits, and its bitmap is returned. Any
            // parsing failure leaves the result null.
            CardType cardType = CardType.fromCardNumber(cardNumber);
            bitmap = cardType.imageBitmap(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }
    public static void boardingCompleted(Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = sp.edit();
        // Moves the saved trip state from boarding to end of ride. The boarding resume flag and
        // start_trip are cleared, the end-of-ride and start-trip resume flags are set, all in one
        // synchronous commit.
        ed.putBoolean("resume_last_trip_boarding", false);
        ed.putBoolean("resume_last_trip_end_of_ride", true);
        ed.putBoolean("resume_start_trip", true);
        ed.putBoolean("start_trip", false);
        ed.commit();
    }

    public static String formatAfterTwoDigit(double digits) {
        // Allows at most two decimals and drops trailing zeros; e.g. 2.50 gives "2.5" and 7.0
        // gives "7".
        DecimalFormat df = new DecimalFormat("#.##");
        return df.format(digits);
    }


}
