/*
 * Centered dialog built from R.layout.dialog_call with two call entries and a close icon. It makes
 * no decisions itself: all three views share one click handler that hands the clicked view to the
 * CallDialogListener given at construction. The caller tells the views apart by id and decides
 * whether to dismiss.
 */
package com.mirelor.schoolrider.myui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirelor.schoolrider.R;

/**
 * 拨打电话的弹窗
 */
public class CallDialog extends Dialog implements View.OnClickListener {
    private CallDialogListener listener;
    private TextView dialog_call1;
    private TextView dialog_call2;
    private ImageView dialog_close;

    public CallDialog(Context context, CallDialogListener listener) {
        super(context);
        setContentView(R.layout.dialog_call);
        Window window = this.getWindow();
        // Touching outside does not close the dialog, so it closes only through code the listener
        // runs, such as after a tap on dialog_close.
        this.setCanceledOnTouchOutside(false);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        this.listener = listener;

        initView();
    }

    private void initView() {

        dialog_call1 = (TextView) findViewById(R.id.dialog_call1);
        dialog_call2 = (TextView) findViewById(R.id.dialog_call2);
        dialog_close = (ImageView) findViewById(R.id.dialog_close);


        dialog_call1.setOnClickListener(this);
        dialog_call2.setOnClickListener(this);
        dialog_close.setOnClickListener(this);

    }



    @Override
    public void onClick(View v) {
        // Passes the view through unchanged, so the listener compares v.getId() with dialog_call1,
        // dialog_call2 or dialog_close.
        listener.onClick(v);
    }

    public interface CallDialogListener {
        public void onClick(View view);
    }
}
