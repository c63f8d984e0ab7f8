/*
 * Wraps one Context and tracks a single current Dialog, used for progress spinners, an animated
 * loader, date picking, a report alert, a photo-source action sheet and a titled action dialog
 * with optional buttons. Each show method stores its dialog in the shared field, which
 * dialogDismiss and isShowing then act on. showProgressDialog, showDatePicker and showLoader
 * dismiss the tracked dialog before replacing it. showReportDialog, showActionSheet and
 * showActionDialog overwrite the field without dismissing, so any earlier dialog stays open and is
 * no longer tracked.
 */
package com.weldelin.utills.utils;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.weldelin.asap.R;
import com.weldelin.widgets.FontButton;
import com.weldelin.widgets.FontTextView;

public class Dialogs {
	private Context context;
	/**
	 * Stays set after dismissal, so isShowing then asks the dismissed dialog itself and gets
	 * false.
	 */
	private Dialog dialog;
	public Dialogs(Context context){
		this.context=context;
	}
	public void showProgressDialog(){
		dialogDismiss();
		dialog = new ProgressDialog(context);
		// Neither a back press nor an outside touch closes it; only dialogDismiss or a later
		// dismissing show method does.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	public void dialogDismiss(){
		// Does nothing before any dialog has been shown. The field is not cleared afterwards.
		if(dialog!=null){
			dialog.dismiss();
		}
	}
	
	public boolean isShowing(){
		if(dialog!=null){
			return dialog.isShowing();
		}else{
			return false;
		}
	}
	
	public void makeToast(String text){
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
	
	public void showReportDialog(DialogInterface.OnClickListener onClickListener){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Flags");
		// Not cancelable, so only the OK button closes it, through onClickListener.
		builder.setCancelable(false);
		builder.setPositiveButton(android.R.string.ok, onClickListener);
		AlertDialog alert = builder.create();
		dialog = alert;
		alert.show();
	}

    public void showDatePicker(Context context, DatePickerDialog.OnDateSetListener listener,int year,int monthOfYear,int dayOfMonth,DialogInterface.OnCancelListener cancelListener){
        dialogDismiss();
        // Built on the context argument, not the one given to the constructor; monthOfYear is
        // zero-based, as DatePickerDialog expects.
        dialog=new DatePickerDialog(context,listener,year,monthOfYear,dayOfMonth);
        // The cancel listener fires when the picker is cancelled, not when a date is set.
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
    }

    public void showLoader(){
        dialogDismiss();
        dialog = new Dialog(context,R.style.loaderTheme);
        dialog.setContentView(R.layout.loading);
        ImageView imageView = (ImageView) dialog.findViewById(R.id.imageView);

        // Setting the animation drawable as background is what makes the AnimationDrawable cast
        // below work; the loader resource must be a frame animation.
        imageView.setBackgroundResource(R.drawable.loader);

        // Get the background, which has been compiled to an AnimationDrawable object.
        AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getBackground();

        // Start the animation (looped playback by default).
        frameAnimation.start();
        dialog.show();
    }

    public void showActionSheet(View.OnClickListener onTakePictureClickListener, View.OnClickListener onFileClickListener,View.OnClickListener onCancelClickListener,DialogInterface.OnCancelListener dialogCancelListener){

        // The three buttons get the given click listeners. Nothing here closes the sheet on a
        // click, so the listeners must call dialogDismiss when needed.
        dialog = new Dialog(context,R.style.actionSheetTheme);
        dialog.setContentView(R.layout.profile_actionsheet);
        Button take_button= (Button) dialog.findViewById(R.id.profile_take_picture);
        Button fromFile= (Button) dialog.findViewById(R.id.profile_from_file);
        Button cancel= (Button) dialog.findViewById(R.id.profile_cancel);

        take_button.setOnClickListener(onTakePictureClickListener);
        fromFile.setOnClickListener(onFileClickListener);
        cancel.setOnClickListener(onCancelClickListener);

        dialog.setOnCancelListener(dialogCancelListener);
        dialog.show();
    }

    public void showActionDialog(String title,String msg,View.OnClickListener positiveListener,View.OnClickListener negativeListener,DialogInterface.OnCancelListener dialogCancelListener,boolean buttonNeeded){

        dialog = new Dialog(context,R.style.actionSheetTheme);
        dialog.setContentView(R.layout.action_dialog);

        ((FontTextView)dialog.findViewById(R.id.title)).setText(title);
        ((FontTextView)dialog.findViewById(R.id.message)).setText(msg);

        // With buttonNeeded false, both buttons keep their layout visibility and no cancel
        // listener is attached.
        if(buttonNeeded) {
            FontButton positiveButton = (FontButton) dialog.findViewById(R.id.positive);
            Button negativeButton = (Button) dialog.findViewById(R.id.negative);

            positiveButton.setOnClickListener(positiveListener);
            negativeButton.setOnClickListener(negativeListener);
            positiveButton.setVisibility(View.VISIBLE);
            negativeButton.setVisibility(View.VISIBLE);
            dialog.setOnCancelListener(dialogCancelListener);
        }
        dialog.show();
    }

    public void showActionDialog(Context context,String title,String msg,View.OnClickListener positiveListener,View.OnClickListener negativeListener,DialogInterface.OnCancelListener dialogCancelListener,boolean buttonNeeded){

        // Works like the overload above, except that the dialog is built on the given context
        // instead of the constructor's.
        dialog = new Dialog(context,R.style.actionSheetTheme);
        dialog.setContentView(R.layout.action_dialog);

        ((FontTextView)dialog.findViewById(R.id.title)).setText(title);
        ((FontTextView)dialog.findViewById(R.id.message)).setText(msg);

        if(buttonNeeded) {
            FontButton positiveButton = (FontButton) dialog.findViewById(R.id.positive);
            Button negativeButton = (Button) dialog.findViewById(R.id.negative);

            positiveButton.setOnClickListener(positiveListener);
            negativeButton.setOnClickListener(negativeListener);
            positiveButton.setVisibility(View.VISIBLE);
            negativeButton.setVisibility(View.VISIBLE);
            dialog.setOnCancelListener(dialogCancelListener);
        }
        dialog.show();
    }
}
