/*
 * Shows the title and msg extras of the starting intent in an action dialog and closes the
 * activity when its button is pressed. Without extras, both values stay null.
 */
package com.weldelin.asap;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.weldelin.utills.Dialogs;

public class AdminNotification extends AppCompatActivity{
    private String msg;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_notification);

        if(getIntent()!=null&&getIntent().getExtras()!=null){
            msg = getIntent().getExtras().getString("msg");
            title=getIntent().getExtras().getString("title");
        }

        final Dialogs nDialog=new Dialogs(this);
        nDialog.showActionDialog(this, title,msg, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses only a dialog that is still showing; the activity finishes in either
                // case.
                if(nDialog!=null&&nDialog.isShowing()){
                    nDialog.dialogDismiss();
                }
                AdminNotification.this.finish();

            }
        });
    }
}
