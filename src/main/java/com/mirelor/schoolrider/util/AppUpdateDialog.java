/*
 * Shows a centred, fixed-size update prompt built from an AboutInfoBean.DataBean. Call order
 * matters: setAppUpdateInfo must run before the dialog is shown, because onCreate reads the info
 * at once, and setProgress only works after onCreate has looked up the progress views. Pressing
 * update hides the buttons, shows the progress bar and hands the dialog to the registered
 * listener, which can then call setProgress while it downloads. Pressing close stores the current
 * time under "checkTime" in the "RiderCookie" preferences.
 */
package com.mirelor.schoolrider.util;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirelor.schoolrider.R;
import com.mirelor.schoolrider.pojo.AboutInfoBean;

public class AppUpdateDialog extends Dialog implements View.OnClickListener {

    private AboutInfoBean.DataBean mAppUpdateInfo;
    private ProgressBar mProgressBar;
    private TextView mValueText;
    private boolean mForceUpdate = true;

    private String mContent;


    /**
     * 自定义dialog
     * @param themeResId 主题样式
     */
    public AppUpdateDialog(Context context, int widthPixels, int heightPixels, int themeResId) {
        super(context, themeResId);
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = widthPixels;
        params.height = heightPixels;
        window.setAttributes(params);
    }

 /**
     * 设置自定义对象
     */
    public void setAppUpdateInfo(AboutInfoBean.DataBean appUpdateInfo) {
        this.mAppUpdateInfo = appUpdateInfo;
    }

    /**
     * Example: current 512 and total 2048 set the bar to 512 of 2048 and show "25%". A total of 0
     * returns early and leaves the bar and text unchanged.
     */
    public void setProgress(int current, int total) {
        if (total == 0) {
            return;
        }

        mProgressBar.setMax(total);
        mProgressBar.setProgress(current);
        // The float multiply avoids integer division, which would give 0 for every value below
        // total; the cast then truncates, so 99.9 shows as 99%.
        mValueText.setText(((int) (current * 1f / total * 100)) + "%");
    }

    public void setContent(String content) {
        mContent = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touches outside the window do not dismiss it, so a forced update can only be left
        // through the buttons.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.update_dialog);
        TextView tvVersion = findViewById(R.id.tv_version);
        TextView tvContent = findViewById(R.id.tv_content);
        TextView tvTitle = findViewById(R.id.tv_content);
        // Throws NullPointerException if setAppUpdateInfo was not called before show.
        tvVersion.setText(mAppUpdateInfo.getName() + " 更新内容");
        tvContent.setText(mAppUpdateInfo.getContent());
        mProgressBar = findViewById(R.id.app_update_progress);
        mValueText = findViewById(R.id.app_update_current_percent);
        TextView tvUpdate = findViewById(R.id.tv_update);
        ImageView ivClose = findViewById(R.id.iv_close);

        if (mAppUpdateInfo.getType() == 2) {
            //更新策略（1 选择更新，2 强制更新） 强制更新就不让关闭
            ivClose.setVisibility(View.GONE);
        }

        tvUpdate.setOnClickListener(this);
        ivClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Closing records when the prompt was last dismissed. commit writes synchronously on
            // the calling thread.
            case R.id.iv_close:
                dismiss();
                //1.初始化一个SharedPreferences文件对象
                SharedPreferences cookie = getContext().getSharedPreferences("RiderCookie", Context.MODE_PRIVATE);
                //2.拿到编辑器对象
                SharedPreferences.Editor edit = cookie.edit();
                edit.putString("checkTime", DateFormatUtils.long2Str(System.currentTimeMillis(), false));
                //3.提交
                edit.commit();
                break;
            // Without a listener, the tap does nothing and the buttons stay visible. Close is
            // hidden too, so a started download cannot be dismissed from the dialog.
            case R.id.tv_update:
                if (mOnUpdateListener != null) {
                    findViewById(R.id.app_update_progress).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_update).setVisibility(View.GONE);
                    findViewById(R.id.iv_close).setVisibility(View.GONE);

                    mOnUpdateListener.update(this);
                }
                break;

            default:
                break;
        }
    }


    private OnUpdateClickListener mOnUpdateListener;

    /**
     * Receives the dialog itself so the download code can report progress back through
     * setProgress.
     */
    public interface OnUpdateClickListener {
        void update(AppUpdateDialog appUpdateDialog);
    }

    public void setOnUpdateClickListener(OnUpdateClickListener onUpdateClickListener) {
        mOnUpdateListener = onUpdateClickListener;
    }
}
