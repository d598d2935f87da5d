/*
 * Centered yes/no prompt that shows a caller-supplied tip above cancel and confirm buttons taken
 * from R.layout.dialog_delete. Both buttons forward their clicks to one DeleteDialogListener,
 * which checks the view id to tell confirm from cancel and must dismiss the dialog itself.
 */
package com.mirelor.schoolrider.myui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mirelor.schoolrider.R;

/**
 * 通用选择弹窗
 */
public class CheckDialog extends Dialog implements View.OnClickListener {
    private DeleteDialogListener listener;
    private TextView tvCancel;
    private TextView tvConfirm;
    private String tip;
    private TextView tipTv;

    public CheckDialog(Context context , int themeResId , int radius , int color, String tip, DeleteDialogListener listener) {
        super(context);
        // The tip is stored before initView runs, because initView copies it into the tip
        // TextView.
        this.tip=tip;

        setContentView(R.layout.dialog_delete);

        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        this.listener = listener;
        initView();
    }


    private void initView() {
        tvCancel = findViewById(R.id.tvCancel);
        tvConfirm = findViewById(R.id.tvConfirm);
        tipTv=findViewById(R.id.tip);
        tipTv.setText(tip);

        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        listener.onClick(v);
    }

    /**
     * Gets the raw clicked view, either tvCancel or tvConfirm, and the dialog stays open until
     * this code closes it.
     */
    public interface DeleteDialogListener {

        public void onClick(View view);
    }
}
