package com.weldelin.utills.utils;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * Starts the camera or the gallery for a profile photo; the screens read the result in
 * onActivityResult under these request codes.
 */
public class Utils {
    /**
     * Screens tell the two results apart by these codes in onActivityResult, so each must stay
     * distinct.
     */
    public static final int REQUEST_GALLERY = 22;
    public static final int REQUEST_CAMERA = 23;

    public static void startCameraByIntent(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without a camera app nothing is started, and no result ever comes back.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, REQUEST_CAMERA);
        }
    }

    public static void startGalleryByIntent(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }
}
