/*
 * Scans a QR code with ZXingView and posts the decoded text as distributionId, with the stored
 * accountId and cookie, to one of two accept-order endpoints chosen by the "scanType" extra. The
 * "build" type goes to the terminal endpoint and, on code 200, posts an "update_build_send"
 * EventBus message; any other or missing type goes to the rider endpoint. The camera runs between
 * onStart and onStop, and a button toggles the flashlight.
 */
package com.mirelor.schoolrider;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mirelor.schoolrider.util.UtilsOKHttp;
import com.mirelor.schoolrider.util.eventbug.MessageWrap;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScanActivity extends BaseActivity implements QRCodeView.Delegate {


    public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
    private Uri photoUri;

    private QRCodeView zxingview;
    private SharedPreferences sharedPreferences;
    private ImageView flashlight_btn;
    /**
     * Tracks whether the flashlight was last turned on through the button; starts off.
     */
    private boolean flashlight_state=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus rejects registering a class with no @Subscribe method, and the empty onEvent
        // below provides one; unregistered in onDestroy.
        EventBus.getDefault().register(this);
        sharedPreferences =getSharedPreferences("RiderCookie", getApplicationContext().MODE_PRIVATE);
        setContentView(R.layout.activity_scan);
        initView();
    }

    private void initView() {
        zxingview=(ZXingView)findViewById(R.id.zxingview);
        zxingview.setDelegate(this);
        flashlight_btn=(ImageView)findViewById(R.id.flashlight_btn);
        flashlight_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!flashlight_state){
                    zxingview.openFlashlight();
                    flashlight_btn.setImageResource(R.mipmap.flashlight_open);
                    flashlight_state=true;
                }else {
                    zxingview.closeFlashlight();
                    flashlight_btn.setImageResource(R.mipmap.flashlight_close);
                    flashlight_state=false;
                }

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, so scanning restarts after returning from the
        // background; startSpot begins decoding once the preview and scan frame are set up.
        zxingview.startCamera();
        zxingview.showScanRect();
        zxingview.changeToScanQRCodeStyle();
        zxingview.startSpot();
    }

    @Override
    protected void onStop() {
        // The camera is released whenever the screen is hidden and reopened in onStart.
        zxingview.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases the scanner view before unregistering and calling super.
        zxingview.onDestroy();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageWrap wrap) {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onScanQRCodeSuccess(final String result) {
        // Comparing from the literal side means a missing extra, which is null, simply takes the
        // rider branch.
        if ("build".equals(getIntent().getStringExtra("scanType"))){
            HashMap<String, String> map = new HashMap<>();
            // The decoded text is sent unchanged as the order id.
            map.put("distributionId",result);
            map.put("accountId",sharedPreferences.getString("accountId",""));
            UtilsOKHttp.getInstance(ScanActivity.this).postCookie(sharedPreferences.getString("cookie",""), "/terminalDistribution/terminalAcceptOrder", map, new UtilsOKHttp.OKCallback() {
                @Override
                public void onSuccessHeader(String json) {

                }

                @Override
                public void onSuccess(String json) {
                    JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();
                    if(jsonObject.get("code").getAsInt() ==  200){
                        // Only the terminal branch, and only on code 200, notifies listeners; the
                        // rider branch posts nothing.
                        EventBus.getDefault().post(MessageWrap.getInstance("update_build_send"));
                        Toast.makeText(ScanActivity.this,jsonObject.get("msg").getAsString(),Toast.LENGTH_SHORT).show();
                        // Any server reply closes the scanner, and its message is shown whether or
                        // not it is success. A network failure in onFail shows its message and
                        // leaves the screen open.
                        finish();
                    }else {
                        // finish only schedules closing, so the toast made just after it still
                        // appears.
                        finish();
                        Toast.makeText(ScanActivity.this,jsonObject.get("msg").getAsString(),Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFail(String message) {
                    // A network failure shows its message and keeps the scanner screen open.
                    Toast.makeText(ScanActivity.this,message,Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onProcess(int process) {

                }
            });

        }else {
            HashMap<String, String> map = new HashMap<>();
            map.put("distributionId",result);
            map.put("accountId",sharedPreferences.getString("accountId",""));
            UtilsOKHttp.getInstance(ScanActivity.this).postCookie(sharedPreferences.getString("cookie",""), "/distribution/riderAcceptOrder", map, new UtilsOKHttp.OKCallback() {
                @Override
                public void onSuccessHeader(String json) {

                }

                @Override
                public void onSuccess(String json) {
                    JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();
                    if(jsonObject.get("code").getAsInt() ==  200){
                        Toast.makeText(ScanActivity.this,jsonObject.get("msg").getAsString(),Toast.LENGTH_SHORT).show();
                        finish();
                    }else {
                        finish();
                        Toast.makeText(ScanActivity.this,jsonObject.get("msg").getAsString(),Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFail(String message) {
                    Toast.makeText(ScanActivity.this,message,Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onProcess(int process) {

                }
            });
        }


    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        // The screen stays open and shows only this message.
        Toast.makeText(this, "相机打开失败", Toast.LENGTH_SHORT).show();
    }

    private void vibrator() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
    }

}
