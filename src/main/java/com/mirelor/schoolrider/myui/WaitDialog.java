/*
 * Modal loading dialog using MyDialogStyle that cannot be closed by touching outside, centered,
 * with a changeable message line.
 */
package com.mirelor.schoolrider.myui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.mirelor.schoolrider.R;

public class WaitDialog extends Dialog {
    private TextView waitText;

    public WaitDialog(Context context){
        super(context, R.style.MyDialogStyle);
        this.setCanceledOnTouchOutside(false);
        this.getWindow().setGravity(Gravity.CENTER);
        this.setContentView(R.layout.dialog_wait_layout);
        // The view is looked up once in the constructor after setContentView, so either setText
        // overload can be called right after construction.
        waitText = (TextView)this.findViewById(R.id.tv_wait_dialog_text);
    }

    public void setText(CharSequence text){
        waitText.setText(text);
    }

    public void setText(int res){
        waitText.setText(res);
    }

}
