/*
 * Builds and shows the app's dialogs: a progress spinner and a frame-animation loader, a date
 * picker, action sheets that reuse one layout with relabelled buttons, and message dialogs with
 * optional buttons. It also provides a notes entry, a legal menu, a result dialog and a 25-second
 * countdown. Each show method creates a new Dialog, stores it in the single dialog field, wires
 * the caller's listeners to views found by id, and shows it. dialogDismiss and isShowing act only
 * on that field, so they see only the most recently created dialog. Some show methods dismiss the
 * current dialog first; others just replace the field.
 */
package com.weldelin.utills;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelin.asap.R;
import com.weldelin.widgets.FontButton;
import com.weldelin.widgets.FontTextView;

public class Dialogs {

    /**
     * Most recently created dialog, or null until a show method runs; shared by the show methods,
     * dialogDismiss and isShowing.
     */
    private Dialog dialog;
    /**
     * Context from the constructor; methods that take their own Context parameter build with that
     * one instead.
     */
    private Context context;

    public Dialogs(Context context) {

        this.context = context;
    }

    /**
     * Dismissing first means repeated calls leave one spinner. It cannot be cancelled by back
     * press or an outside touch, so only dialogDismiss closes it.
     */
    public void showProgressDialog() {

        dialogDismiss();
        dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * Dismisses but keeps the reference, so afterwards isShowing returns false while dialog stays
     * non-null.
     */
    public void dialogDismiss() {

        if (dialog != null) {


            dialog.dismiss();
        }


    }

    /**
     * Returns false when no dialog was ever created.
     */
    public boolean isShowing() {
        return dialog != null ? dialog.isShowing() : false;
    }


    /**
     * Uses the constructor context and does not touch the dialog field.
     */
    public void makeToast(String text) {

        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Not cancelable, so the OK button, which calls listener, is the way out. The AlertDialog is
     * not stored in the field, so dialogDismiss and isShowing ignore it.
     */
    public void showReportDialog(DialogInterface.OnClickListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Flags");
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, listener);
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Built with the Context parameter rather than the field; monthOfYear follows
     * DatePickerDialog's zero-based months, where 0 is January.
     */
    public void showDatePicker(Context context, DatePickerDialog.OnDateSetListener dateListener, int year, int monthOfYear, int dayOfMonth, DialogInterface.OnCancelListener listener) {
        dialogDismiss();
        dialog = new DatePickerDialog(context, dateListener, year, monthOfYear, dayOfMonth);
        dialog.setOnCancelListener(listener);
        dialog.show();
    }

    /**
     * R.drawable.loader must be an animation-list drawable or the AnimationDrawable cast fails;
     * the animation starts before the dialog is shown.
     */
    public void showLoader() {
        dialogDismiss();
        dialog = new Dialog(context, R.style.loaderTheme);
        dialog.setContentView(R.layout.loading);
        dialog.setCancelable(false);
        ImageView imageView = (ImageView) dialog.findViewById(R.id.imageView);
        imageView.setBackgroundResource(R.drawable.loader);
        AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getBackground();
        frameAnimation.start();
        dialog.show();
    }


    /**
     * Reuses profile_actionsheet and relabels its first two buttons with the make-default and
     * delete-card strings. The field is overwritten without dismissing the current dialog. Because
     * it is not cancelable, a back press does not cancel it, and listener runs only if code calls
     * cancel().
     */
    @SuppressWarnings("ResourceType")
    public void showCardOptionDialog(View.OnClickListener takePic, View.OnClickListener fromFile, View.OnClickListener cancel, DialogInterface.OnCancelListener listener) {

        dialog = new Dialog(context, R.style.actionSheetTheme);
        dialog.setContentView(R.layout.profile_actionsheet);
        dialog.setCancelable(false);
        Button take_button = (Button) dialog.findViewById(R.id.profile_take_picture);
        take_button.setText(context.getString(R.string.make_default));
        Button fromFile_button = (Button) dialog.findViewById(R.id.profile_from_file);
        fromFile_button.setText(context.getString(R.string.delete_card));
        Button cancel_button = (Button) dialog.findViewById(R.id.profile_cancel);
        take_button.setOnClickListener(takePic);
        fromFile_button.setOnClickListener(fromFile);
        cancel_button.setOnClickListener(cancel);


        dialog.setOnCancelListener(listener);
        dialog.show();
    }

    /**
     * Same layout with its own button labels and left cancelable, so a back press cancels the
     * dialog and runs listener.
     */
    @SuppressWarnings("ResourceType")
    public void showActionSheet(View.OnClickListener takePic, View.OnClickListener fromFile, View.OnClickListener cancel, DialogInterface.OnCancelListener listener) {

        dialog = new Dialog(context, R.style.actionSheetTheme);
        dialog.setContentView(R.layout.profile_actionsheet);
        Button take_button = (Button) dialog.findViewById(R.id.profile_take_picture);
        Button fromFile_button = (Button) dialog.findViewById(R.id.profile_from_file);
        Button cancel_button = (Button) dialog.findViewById(R.id.profile_cancel);
        take_button.setOnClickListener(takePic);
        fromFile_button.setOnClickListener(fromFile);
        cancel_button.setOnClickListener(cancel);


        dialog.setOnCancelListener(listener);
        dialog.show();
    }

    /**
     * Same layout relabelled for terms and privacy, and cancelable like showActionSheet.
     */
    @SuppressWarnings("ResourceType")
    public void showLegalSheet(View.OnClickListener takePic, View.OnClickListener fromFile, View.OnClickListener cancel, DialogInterface.OnCancelListener listener) {

        dialog = new Dialog(context, R.style.actionSheetTheme);
        dialog.setContentView(R.layout.profile_actionsheet);
        Button take_button = (Button) dialog.findViewById(R.id.profile_take_picture);
        take_button.setText(context.getString(R.string.terms_conditions));
        Button fromFile_button = (Button) dialog.findViewById(R.id.profile_from_file);
        fromFile_button.setText(context.getString(R.string.privacy));
        Button cancel_button = (Button) dialog.findViewById(R.id.profile_cancel);
        take_button.setOnClickListener(takePic);
        fromFile_button.setOnClickListener(fromFile);
        cancel_button.setOnClickListener(cancel);


        dialog.setOnCancelListener(listener);
        dialog.show();
    }

    /**
     * Single-button message built with the passed context. It is not cancelable, so it closes only
     * when code dismisses it, e.g. through dialogDismiss from the positive listener.
     */
    public void showActionDialog(Context context, String title, String msg, View.OnClickListener listener) {


        dialog = new Dialog(context, R.style.actionSheetTheme);
        dialog.setContentView(R.layout.action_dialog_single);
        dialog.setCancelable(false);
        FontTextView titleText = (FontTextView) dialog.findViewById(R.id.title);
        FontTextView messageText = (FontTextView) dialog.findViewById(R.id.message);
        titleText.setText(title);
        messageText.setText(msg);

        FontButton positive_button = (FontButton) dialog.findViewById(R.id.positive);
        positive_button.setOnClickListener(listener);

        dialog.show();
    }


    /**
     * Cancelable by back press; clicking the not-what text, the choose-another text or the
     * send-reason button runs its listener but does not close the dialog by itself.
     */
    public void showCancelBoarding(Context context, View.OnClickListener positiveListener, View.OnClickListener negativeListener, View.OnClickListener sendListener) {

        dialog = new Dialog(context, R.style.actionSheetTheme);
        dialog.setContentView(R.layout.cancel_boarding_dialog);
        dialog.setCancelable(true);

        FontTextView notWhat = (FontTextView) dialog.findViewById(R.id.not_what);
        notWhat.setOnClickListener(positiveListener);


        FontTextView choseAnother = (FontTextView) dialog.findViewById(R.id.chose_another);
        choseAnother.setOnClickListener(negativeListener);
        FontButton sentReason=(FontButton)dialog.findViewById(R.id.send_reason_btn);
        sentReason.setOnClickListener(sendListener);

        dialog.show();
    }

    /**
     * Dismisses the current dialog first, unlike the Context overload below. The buttons get
     * listeners and are made visible only when isNotverified is true; otherwise they keep the
     * layout's visibility and no cancel listener is set. The dialog is not cancelable in either
     * case.
     */
    @SuppressWarnings("ResourceType")
    public void showActionDialog(String title, String msg, View.OnClickListener positive, View.OnClickListener negative, DialogInterface.OnCancelListener listener, boolean isNotverified) {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new Dialog(context, R.style.actionSheetTheme);
        dialog.setContentView(R.layout.action_dialog);
        dialog.setCancelable(false);
        FontTextView titleText = (FontTextView) dialog.findViewById(R.id.title);
        FontTextView messageText = (FontTextView) dialog.findViewById(R.id.message);
        titleText.setText(title);
        messageText.setText(msg);

        if (isNotverified) {
            FontButton positive_button = (FontButton) dialog.findViewById(R.id.positive);
            Button cancel_button = (Button) dialog.findViewById(R.id.negative);
            positive_button.setOnClickListener(positive);
            cancel_button.setOnClickListener(negative);
            positive_button.setVisibility(View.VISIBLE);
            cancel_button.setVisibility(View.VISIBLE);
            dialog.setOnCancelListener(listener);
        }
        dialog.show();
    }

    /**
     * Same as the overload above, but built with the passed context and without dismissing the
     * current dialog first.
     */
    @SuppressWarnings("ResourceType")
    public void showActionDialog(Context context, String title, String msg, View.OnClickListener positive, View.OnClickListener negative, DialogInterface.OnCancelListener listener, boolean isNotverified) {

        dialog = new Dialog(context, R.style.actionSheetTheme);
        dialog.setContentView(R.layout.action_dialog);
        dialog.setCancelable(false);
        FontTextView titleText = (FontTextView) dialog.findViewById(R.id.title);
        FontTextView messageText = (FontTextView) dialog.findViewById(R.id.message);
        titleText.setText(title);
        messageText.setText(msg);
        if (isNotverified) {
            FontButton positive_button = (FontButton) dialog.findViewById(R.id.positive);
            Button cancel_button = (Button) dialog.findViewById(R.id.negative);
            positive_button.setOnClickListener(positive);
            cancel_button.setOnClickListener(negative);
            positive_button.setVisibility(View.VISIBLE);
            cancel_button.setVisibility(View.VISIBLE);
            dialog.setOnCancelListener(listener);
        }
        dialog.show();
    }

    /**
     * An outside touch does not cancel it, but a back press does and runs listener.
     */
    @SuppressWarnings("ResourceType")
    public void showNotesDialog(Context context, final View.OnClickListener positive, DialogInterface.OnCancelListener listener) {

        dialog = new Dialog(context, R.style.actionSheetTheme);
        dialog.setContentView(R.layout.notes_dialog);
        dialog.setCanceledOnTouchOutside(false);
        final EditText note = (EditText) dialog.findViewById(R.id.note);


        Button submit_button = (Button) dialog.findViewById(R.id.submit);
        submit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positive != null) {
                    // The note text travels in the clicked view's tag, so positive reads it with
                    // v.getTag() as a String; with a null positive, submit does nothing.
                    v.setTag(note.getText().toString());
                    positive.onClick(v);
                }
            }
        });

        dialog.setOnCancelListener(listener);
        dialog.show();
    }


    /**
     * Not cancelable and no button closes it by itself, so cancelListener has to dismiss it.
     */
    public void showLegalDialog(View.OnClickListener termsListener, View.OnClickListener privacyListener, View.OnClickListener disabilityListener, View.OnClickListener cancelListener) {


        dialog = new Dialog(context, R.style.actionSheetTheme);
        dialog.setContentView(R.layout.legal_dialog);
        dialog.setCancelable(false);


        Button terms = (Button) dialog.findViewById(R.id.terms_btn);
        terms.setOnClickListener(termsListener);


        Button privacy = (Button) dialog.findViewById(R.id.privacy_btn);
        privacy.setOnClickListener(privacyListener);


        Button disability = (Button) dialog.findViewById(R.id.disability_btn);
        disability.setOnClickListener(disabilityListener);


        Button cancel = (Button) dialog.findViewById(R.id.cancel_btn);
        cancel.setOnClickListener(cancelListener);


        dialog.show();
    }

    /**
     * When success is true it shows the no_driver image with the try-again label; when false, the
     * driver_found image with the continue label. An outside touch does not cancel it; a back
     * press runs listener.
     */
    @SuppressWarnings("ResourceType")
    public void showBehaveDialog(Context context, String title, String msg, View.OnClickListener positive, boolean success, DialogInterface.OnCancelListener listener) {

        dialog = new Dialog(context, R.style.actionSheetTheme);
        dialog.setContentView(R.layout.behave_dialog);
        dialog.setCanceledOnTouchOutside(false);
        TextView title_text = (TextView) dialog.findViewById(R.id.title);
        title_text.setText(title);
        TextView msg_text = (TextView) dialog.findViewById(R.id.msg);
        msg_text.setText(msg);
        ImageView image = (ImageView) dialog.findViewById(R.id.charctor);
        Button submit_button = (Button) dialog.findViewById(R.id.submit);
        if (success) {
            image.setImageResource(R.drawable.no_driver);
            submit_button.setText(context.getString(R.string.try_again));
        } else {
            image.setImageResource(R.drawable.driver_found);
            submit_button.setText(context.getString(R.string.continues));
        }
        submit_button.setOnClickListener(positive);
        dialog.setOnCancelListener(listener);
        dialog.show();
    }

    /**
     * Dismisses any current dialog, then counts down 25000 ms at a 1000 ms interval. It shows
     * whole seconds left by integer division, e.g. 24600 ms shows "24". When the count ends it
     * calls listener.onFinish but leaves the dialog open.
     */
    public void showTimerDialog(Context context, final TimerListener listener) {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new Dialog(context, R.style.timerDialog);
        dialog.setContentView(R.layout.timer_dialog);
        dialog.setCancelable(false);
        final TextView note = (TextView) dialog.findViewById(R.id.timer);

        final CountDownTimer timer = new CountDownTimer(25000, 1000) {
            public void onTick(long millisUntilFinished) {
                note.setText(String.valueOf(millisUntilFinished / 1000));
            }

            public void onFinish() {
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };
        timer.start();

        // Cancels the countdown on any dismissal, so onFinish cannot fire after the dialog closes
        // early. Show methods that replace the field without dismissing leave the timer running.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (timer != null) {
                    timer.cancel();
                }
            }
        });
        dialog.show();
    }

    /**
     * Called once the countdown completes its full 25 seconds without the dialog being dismissed.
     */
    public interface TimerListener {
        void onFinish();
    }
}
