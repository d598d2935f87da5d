/*
 * Shows the installed version name and, when the check row is tapped, asks the server for the
 * version list and compares its first entry's name with the installed one. If the server's version
 * is newer, a dialog that cannot be cancelled offers the update, and tapping update starts an
 * AppDownloadManager download whose progress fills the dialog. The download manager is created in
 * initView and shared by the lifecycle callbacks and the dialog's click handler. The same list is
 * also requested with GET once when the screen opens.
 */
package com.mirelor.schoolrider;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mirelor.schoolrider.pojo.AboutInfoBean;
import com.mirelor.schoolrider.util.AppDownloadManager;
import com.mirelor.schoolrider.util.AppUpdateDialog;
import com.mirelor.schoolrider.util.AppVersionUtil;
import com.mirelor.schoolrider.util.UtilsOKHttp;

import java.util.HashMap;
import java.util.List;

public class AboutActivity extends BaseActivity {
    /**
     * Created once in initView; onPause and onResume forward to it, and the update dialog reuses
     * it for the download.
     */
    private AppDownloadManager appDownloadManager;
    private ImageView about_back;

    private TextView about_app_version;
    private RelativeLayout about_app_check;

    /**
     * Name and content of the first entry from the most recent successful check; only checkVersion
     * sets them.
     */
    private String appVersion, appContent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are forwarded so the download manager's state follows this activity's
        // lifecycle.
        if (appDownloadManager != null) {
            appDownloadManager.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (appDownloadManager != null) {
            appDownloadManager.resume();
        }
    }

    /**
     * Binds the back button, the version label and the check row, then calls loadData, so the
     * first request starts only after the views exist.
     */
    private void initView() {
        appDownloadManager = new AppDownloadManager(this);
        about_back = (ImageView) findViewById(R.id.about_back);
        about_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        about_app_version = (TextView) findViewById(R.id.about_app_version);
        about_app_version.setText(AppVersionUtil.getAppVersionName(this));
        about_app_check = (RelativeLayout) findViewById(R.id.about_app_check);
        about_app_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkVersion();
            }
        });
        loadData();
    }

    private void checkVersion() {
        HashMap<String, String> mapParam = new HashMap<>();
        // The same fixed filter values go to the same path in loadData, so both requests ask for
        // the same list.
        mapParam.put("platform", "2");
        mapParam.put("status", "1");
        UtilsOKHttp.getInstance(this).post("/appVersion/list", mapParam,
                new UtilsOKHttp.OKCallback() {
                    @Override
                    public void onSuccess(String s) {
                        AboutInfoBean aboutInfoBean = new Gson().fromJson(s, AboutInfoBean.class);
                        List<AboutInfoBean.DataBean> pageList = aboutInfoBean.getData();
                        // Only the first entry is used, and an empty list gets the same toast as
                        // an installed version that is already current.
                        if (pageList.size() > 0) {
                            appVersion = pageList.get(0).getName();
                            appContent = pageList.get(0).getContent();
                            // Parts are compared left to right; a part the installed name lacks
                            // counts as 0, and a part that is not a number ends the comparison.
                            // A part where the installed build is higher stops the loop, and a
                            // part where the online build is higher sets the flag. For example,
                            // online "1.2.0" against installed "1.1.5" gives 1 = 1, then 2 > 1
                            // sets the flag, then 5 > 0 breaks with the flag kept.
                            String[] onLineVersion = appVersion.split("\\.");
                            // The installed version name is read again at check time rather than
                            // taken from the label.
                            String[] nativeVersion = AppVersionUtil.getAppVersionName(AboutActivity.this).split("\\.");
                            boolean isUpdateApp = false;
                            try {
                                for (int i = 0; i < onLineVersion.length; i++) {
                                    int nativePart = i < nativeVersion.length ? Integer.parseInt(nativeVersion[i]) : 0;
                                    if (nativePart > Integer.parseInt(onLineVersion[i])) {
                                        break;
                                    } else {
                                        if (Integer.parseInt(onLineVersion[i]) > nativePart) {
                                            isUpdateApp = true;
                                        }
                                        continue;
                                    }
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            // The dialog gets the whole first entry, so its link is the file that
                            // update downloads.
                            if (isUpdateApp) showDialog(pageList.get(0));
                            else Toast.makeText(AboutActivity.this, "已是最新版本", Toast.LENGTH_SHORT).show();
                        } else
                            Toast.makeText(AboutActivity.this, "已是最新版本", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFail(String s) {
                    }

                    @Override
                    public void onProcess(int currentSize) {
                    }

                    @Override
                    public void onSuccessHeader(String s) {
                    }
                });
    }

    /**
     * 显示是否强制更新的内容
     */
    private void showDialog(final AboutInfoBean.DataBean appUpdateInfo) {
        // Builds the dialog for one version entry; its update button hands the entry's link to the
        // shared download manager.
        final AppUpdateDialog updateDialog = new AppUpdateDialog(AboutActivity.this, 0, 0, R.style.DialogTheme);
        updateDialog.setAppUpdateInfo(appUpdateInfo);
        updateDialog.setOnUpdateClickListener(new AppUpdateDialog.OnUpdateClickListener() {
            @Override
            public void update(final AppUpdateDialog updateDialog) {
                // The progress listener is attached only when the user taps update, so progress
                // goes to the dialog that started the download.
                appDownloadManager.setUpdateListener(new AppDownloadManager.OnUpdateListener() {
                    @Override
                    public void update(int total, int fileSize) {
                        updateDialog.setProgress(total, fileSize);
                        // Dismisses once downloaded bytes reach the file size. The fileSize check
                        // keeps a 0-of-0 report from closing it: update(0, 0) leaves it open,
                        // update(2048, 2048) closes it.
                        if (total == fileSize && fileSize != 0) updateDialog.dismiss();
                    }
                });
                appDownloadManager.downloadApk(appUpdateInfo.getLink(), "校源汇骑手版", "desc");
            }
        });
        // With both cancel options off, neither the back key nor a tap outside closes the dialog;
        // only the completion check above does.
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.setCancelable(false);
        updateDialog.show();
    }

    private void loadData() {
        HashMap<String, String> mapParam = new HashMap<>();
        mapParam.put("platform", "2");
        mapParam.put("status", "1");
        // Sent once from initView with the same filter as checkVersion, but as GET.
        UtilsOKHttp.getInstance(this).get("/appVersion/list", mapParam,
                new UtilsOKHttp.OKCallback() {
                    @Override
                    public void onSuccess(String s) {
                        AboutInfoBean aboutBean = new Gson().fromJson(s, AboutInfoBean.class);
                        List<AboutInfoBean.DataBean> pageList = aboutBean.getData();
                        for (AboutInfoBean.DataBean about : pageList) {
                        }
                    }

                    @Override
                    public void onFail(String s) {
                    }

                    @Override
                    public void onProcess(int currentSize) {
                    }

                    @Override
                    public void onSuccessHeader(String s) {
                    }
                });
    }
}
