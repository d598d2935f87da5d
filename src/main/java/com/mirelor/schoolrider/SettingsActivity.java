/*
 * Settings screen that opens the password, profile-edit and about screens and handles logout.
 * Logout posts the stored accountId with the stored cookie to /account/loginout. Only a reply with
 * code 200 clears every value in the "RiderCookie" preferences and restarts at the login screen;
 * any other code or a network failure changes nothing and shows nothing.
 */
package com.mirelor.schoolrider;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mirelor.schoolrider.myui.BorderLabelTextView;
import com.mirelor.schoolrider.util.UtilsOKHttp;

import java.util.HashMap;

public class SettingsActivity extends BaseActivity {

    private RelativeLayout about_layout;
    private ImageView settings_back;
    private BorderLabelTextView login_exit_btn;
    private RelativeLayout account_privacy_layout;
    private RelativeLayout update_myinfo_layout;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is the same preferences file the other activities read, so clearing it here also
        // removes the accountId, cookie and accountType they depend on.
        sharedPreferences = getSharedPreferences("RiderCookie", Context.MODE_PRIVATE);
        setContentView(R.layout.activity_settings);
        initView();
    }

    private void initView() {
        account_privacy_layout = (RelativeLayout) findViewById(R.id.account_privacy_layout);
        account_privacy_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, UpdatePwdActivity.class);
                startActivity(intent);
            }
        });
        update_myinfo_layout = (RelativeLayout) findViewById(R.id.update_myinfo_layout);
        update_myinfo_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, EditDataActivity.class);
                startActivity(intent);
            }
        });

        about_layout = (RelativeLayout) findViewById(R.id.about_layout);
        about_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, AboutActivity.class);
                startActivity(intent);
            }
        });
        settings_back = (ImageView) findViewById(R.id.settings_back);
        settings_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow only closes this screen.
                finish();
            }
        });
        login_exit_btn = (BorderLabelTextView) findViewById(R.id.login_exit_btn);
        login_exit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so the cookie stored at that moment is the one sent.
                String cookie = sharedPreferences.getString("cookie", "");
                HashMap<String, String> map = new HashMap<>();
                map.put("accountId", sharedPreferences.getString("accountId", ""));
                UtilsOKHttp.getInstance(SettingsActivity.this).postCookie(cookie, "/account/loginout", map, new UtilsOKHttp.OKCallback() {
                    @Override
                    public void onSuccess(String json) {
                        JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();
                        if(jsonObject.get("code").getAsInt() == 200 ){
                            SharedPreferences.Editor edit = sharedPreferences.edit();
                            // clear removes every key, not only the login ones; commit writes
                            // synchronously, so the login screen started next already sees empty
                            // preferences.
                            edit.clear();
                            edit.commit();
                            Intent intent = new Intent(SettingsActivity.this, NewLoginActivity.class);
                            startActivity(intent);
                            // finishAffinity closes this screen and those below it in the task,
                            // such as the main screen that opened it, so back cannot return to the
                            // logged-out session.
                            finishAffinity();
                        }
                    }

                    @Override
                    public void onFail(String json) {

                    }

                    @Override
                    public void onProcess(int process) {

                    }

                    @Override
                    public void onSuccessHeader(String json) {

                    }
                });
            }
        });
    }
}
