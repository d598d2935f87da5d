/*
 * Runs the rider sign-in screen: it first checks a saved session cookie with the server, and
 * otherwise lets the rider sign in with an account and password or with a code sent by text
 * message. Both modes end in sendLogin, which posts to /account/weblogin, saves the returned
 * cookie and account fields in the RiderCookie preferences, and opens the main screen on code 200.
 * The LoginType field picks which layout is visible and which inputs sendLogin reads, so every
 * switch or back handler must keep it in step with the layouts. A 60-second countdown keeps the
 * resend button disabled after each code request, and onDestroy cancels it and clears the
 * reference that the code callback checks.
 */
package com.mirelor.schoolrider;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mirelor.schoolrider.myui.WaitDialog;
import com.mirelor.schoolrider.pojo.AccountInfoBean;
import com.mirelor.schoolrider.util.MyClickSpan;
import com.mirelor.schoolrider.util.MyTouchMovementMethod;
import com.mirelor.schoolrider.util.UtilsOKHttp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * 骑手登录
 */
public class RiderLoginActivity extends BaseActivity {

    /**
     * The first pair serves password mode; auth_username_input holds the phone number in code
     * mode, and auth_password_input holds the received code, which sendLogin sends as validCode
     * rather than as a password.
     */
    private EditText username_input,password_input, auth_username_input, auth_password_input;
    private ImageView closeeyes_icon, authcode_input_back, auth_phone_icon, auth_pwd_icon,login_starting_img;
    private LinearLayout agreement_layout;
    private TextView switch_btn, agreement_start, submit_btn, auth_submitcode_btn, auth_submit_btn, again_checkcode_btn, authcode_input_switch_btn, auth_message;
    private RelativeLayout accountpwd_layout, authcode_layout, authcode_input_layout;
    private SharedPreferences sharedPreferences;
    private String myNumber;
    /**
     * Current sign-in mode: 1 is account and password, 0 is text-message code. Every layout switch
     * updates it, and sendLogin reads it to choose its parameters. It starts at 1.
     */
    private int LoginType = 1;
    private int checkType = 1;
    private WaitDialog mWaitDialog;

    private OkHttpClient mOkHttpClient;
    /**
     * Counts down 60 seconds in 1-second ticks while the resend button stays disabled. onFinish is
     * the only code that enables that button again.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 59,400 ms left shows as 59.
            String timeText = String.valueOf((int) (millisUntilFinished / 1000));
            again_checkcode_btn.setText(timeText + "S后重新获取");
        }

        @Override
        public void onFinish() {
            again_checkcode_btn.setText("重新获取");
            again_checkcode_btn.setEnabled(true);
            again_checkcode_btn.setTextColor(getColor(R.color.colorBlue));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same private preferences file is read and written by checkLogin and sendLogin.
        sharedPreferences= getSharedPreferences("RiderCookie", Context.MODE_PRIVATE);
        setContentView(R.layout.activity_login);
        mWaitDialog = new WaitDialog(this);

        accountpwd_layout = findViewById(R.id.accountpwd_layout);
        authcode_layout = findViewById(R.id.authcode_layout);
        authcode_input_layout = findViewById(R.id.authcode_input_layout);
        agreement_layout = findViewById(R.id.agreement_layout);
        closeeyes_icon = findViewById(R.id.closeeyes_icon);
        username_input = findViewById(R.id.username_input);
        password_input = findViewById(R.id.password_input);
        agreement_start = findViewById(R.id.agreement_start);
        submit_btn = findViewById(R.id.submit_btn);
        auth_username_input = findViewById(R.id.auth_username_input);
        auth_submitcode_btn = findViewById(R.id.auth_submitcode_btn);
        auth_submit_btn = findViewById(R.id.auth_submit_btn);
        switch_btn = findViewById(R.id.switch_btn);
        // bringToFront moves each switch button to the end of its parent's child order, so it is
        // drawn over its siblings and receives touches before them.
        switch_btn.bringToFront();
        authcode_input_switch_btn = findViewById(R.id.authcode_input_switch_btn);
        authcode_input_switch_btn.bringToFront();
        auth_message = findViewById(R.id.auth_message);
        auth_pwd_icon = findViewById(R.id.auth_pwd_icon);
        auth_password_input = findViewById(R.id.auth_password_input);
        auth_phone_icon = findViewById(R.id.auth_phone_icon);
        again_checkcode_btn = findViewById(R.id.again_checkcode_btn);
        authcode_input_back = findViewById(R.id.authcode_input_back);
        // initView must run after all the lookups above, because its listeners use these fields.
        // checkLogin runs last and may close this screen when its reply arrives.
        initView();
        checkLogin();
    }
    /**
     * Checks the stored session cookie with the server. On code 200 it records islogin as true
     * and goes straight to the main screen; otherwise it records false. A failed request changes
     * nothing.
     */
    private void checkLogin() {
        // This is the cookie that sendLogin's onSuccessHeader saved on an earlier sign-in.
        String cookie = sharedPreferences.getString("cookie","");
        Map<String, String> params = new HashMap<>();
        params.put("","");
        UtilsOKHttp.getInstance(this).postCookie(cookie, "/account/islogin", params, new UtilsOKHttp.OKCallback() {
            @Override
            public void onSuccess(String json) {
                SharedPreferences.Editor editor = getSharedPreferences("RiderCookie", Context.MODE_PRIVATE).edit();
                JsonParser jp = new JsonParser();
                JsonObject jo = jp.parse(json).getAsJsonObject();
                if (jo.get("code").getAsInt()== 200) {
                     editor.putString("islogin","true");
                     editor.commit();
                    Intent intent = new Intent(RiderLoginActivity.this, RiderMainActivity.class);
                    startActivity(intent);
                    // finish takes the login screen off the back stack, so pressing back on the
                    // main screen does not return here.
                    finish();
                } else {
                    editor.putString("islogin","false");
                    editor.commit();
                }
            }

            @Override
            public void onFail(String msg) {
            }

            @Override
            public void onProcess(int progress) {

            }
            /*
             * 获取请求时返回的cookie
             * */
            @Override
            public void onSuccessHeader(String json) {
            }

        });
    }

    private void initView() {
        initAgreement();
        // The password is shown in plain text only while the eye icon is held down, and is masked
        // again on release.
        closeeyes_icon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        password_input.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//显示
                        break;
                    case MotionEvent.ACTION_UP:
                        password_input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        break;
                }
                // Returning false leaves the touch unconsumed, so the view's own handling still
                // sees it.
                return false;
            }
        });
        // Starts disabled; enabled once the account has 11 and the password 6 characters.
        submit_btn.setEnabled(false);
        // One watcher is attached to both fields, so a change in either field checks both lengths
        // again. For example, an 11-character account with a 5-character password keeps the button
        // off, and typing a 6th character enables it.
        TextWatcher accountWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                submit_btn.setEnabled(username_input.getText().length() >= 11 && password_input.getText().length() >= 6);
            }
        };
        username_input.addTextChangedListener(accountWatcher);
        password_input.addTextChangedListener(accountWatcher);
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling first blocks repeat taps while the request runs. sendLogin's onSuccess
                // and onFail callbacks enable it again on every outcome.
                submit_btn.setEnabled(false);
                mWaitDialog.setText("登陆中...");
                mWaitDialog.show();
                sendLogin();
            }

        });


        // Toggles between the password layout and the phone-entry layout for codes, and flips
        // LoginType to match.
        switch_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginType == 0) {
                    accountpwd_layout.setVisibility(View.VISIBLE);
                    authcode_layout.setVisibility(View.GONE);
                    switch_btn.setText("验证码登录");
                    LoginType = 1;
                } else {
                    accountpwd_layout.setVisibility(View.GONE);
                    authcode_layout.setVisibility(View.VISIBLE);
                    switch_btn.setText("账号密码登录");
                    LoginType = 0;
                }
            }
        });
        // Leaves the code-entry screen. It shows switch_btn again, since a successful code request
        // hid it, and clears the code and message. It then toggles the mode as switch_btn does, so
        // from code mode (0) it lands on the password layout with LoginType 1.
        authcode_input_switch_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch_btn.setVisibility(View.VISIBLE);
                auth_password_input.setText("");
                auth_message.setText("");
                if (LoginType == 0) {
                    accountpwd_layout.setVisibility(View.VISIBLE);
                    authcode_input_layout.setVisibility(View.GONE);
                    authcode_layout.setVisibility(View.GONE);
                    switch_btn.setText("验证码登录");
                    LoginType = 1;
                } else {
                    accountpwd_layout.setVisibility(View.GONE);
                    authcode_input_layout.setVisibility(View.GONE);
                    authcode_layout.setVisibility(View.VISIBLE);
                    switch_btn.setText("账号密码登录");
                    LoginType = 0;
                }
            }
        });

        // Stays disabled until the phone field has at least 11 characters; the auth_username_input
        // watcher enforces this.
        auth_submitcode_btn.setEnabled(false);
        auth_submitcode_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<>();
                // The phone number is trimmed here. Type "3" also appears in the login request.
                params.put("adminName", auth_username_input.getText().toString().trim());
                params.put("type", "3");
                params.put("templateCode", "0");
                UtilsOKHttp.getInstance(RiderLoginActivity.this).post("/account/validCode", params, new UtilsOKHttp.OKCallback() {
                    @Override
                    public void onSuccess(String json) {
                        JsonParser jp = new JsonParser();
                        JsonObject jo = jp.parse(json).getAsJsonObject();

                        // The server's msg is shown for every reply, whether or not the code was
                        // 200.
                        Toast.makeText(RiderLoginActivity.this, jo.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
                        // Nothing more is done once the screen is gone: onDestroy has cleared the timer.
                        if (jo.get("code").getAsInt()== 200 && countDownTimer != null) {
                            // Replaces any earlier line, so a resend still shows one line.
                            auth_message.setText("验证码已发送至" + auth_username_input.getText());
                            // On success the phone-entry, password and switch views are hidden,
                            // and the code-entry layout with its back arrow is shown.
                            authcode_input_layout.setVisibility(View.VISIBLE);
                            authcode_input_back.setVisibility(View.VISIBLE);
                            accountpwd_layout.setVisibility(View.GONE);
                            authcode_layout.setVisibility(View.GONE);
                            switch_btn.setVisibility(View.GONE);
                            countDownTimer.start();
                            auth_password_input.setText("");
                            again_checkcode_btn.setEnabled(false);
                            again_checkcode_btn.setTextColor(getColor(R.color.colorGray));
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        Toast.makeText(RiderLoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onProcess(int progress) {

                    }
                    /*
                     * 获取请求时返回的cookie
                     * */
                    @Override
                    public void onSuccessHeader(String json) {
                    }

                });

            }
        });
        auth_username_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The enabled state and the background are set together, so the button always
                // looks the way it behaves.
                if (auth_username_input.getText().length() >= 11) {
                    auth_submitcode_btn.setEnabled(true);
                    auth_submitcode_btn.setBackgroundResource(R.drawable.submit_check_ok);
                } else {
                    auth_submitcode_btn.setEnabled(false);
                    auth_submitcode_btn.setBackgroundResource(R.drawable.submit_check_no);
                }
            }
        });
        auth_password_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A code of 6 or more characters enables the final submit.
                if (auth_password_input.getText().length() >= 6) {
                    auth_submit_btn.setEnabled(true);
                    auth_submit_btn.setBackgroundResource(R.drawable.submit_check_ok);
                } else {
                    auth_submit_btn.setEnabled(false);
                    auth_submit_btn.setBackgroundResource(R.drawable.submit_check_no);
                }
            }
        });
        auth_submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike submit_btn, this path neither shows the wait dialog nor disables its own
                // button. sendLogin's callbacks still dismiss the dialog and enable submit_btn.
                sendLogin();
            }
        });

        // Held disabled until the countdown's onFinish enables it.
        again_checkcode_btn.setEnabled(false);
        again_checkcode_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the code request again, restarts the 60 s countdown and disables this
                // button again, the same as after the first send.
                auth_submitcode_btn.performClick();
                countDownTimer.start();
                auth_password_input.setText("");
                again_checkcode_btn.setEnabled(false);
                again_checkcode_btn.setTextColor(getColor(R.color.colorGray));
            }
        });
        authcode_input_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns from code entry to phone entry in code mode (LoginType 0) and clears the
                // entered code and message. The running countdown is not touched here.
                auth_password_input.setText("");
                auth_message.setText("");
                accountpwd_layout.setVisibility(View.GONE);
                authcode_input_layout.setVisibility(View.GONE);
                authcode_layout.setVisibility(View.VISIBLE);
                switch_btn.setText("账号密码登录");
                LoginType = 0;
                authcode_input_back.setVisibility(View.GONE);
            }
        });
    }

    /**
     * initAgreement 初始化协议
     */
    private void initAgreement() {
        // Both link texts must occur inside agreement_start. indexOf returns -1 when a text is
        // missing, and setSpan rejects a negative start. Only the first occurrence of each text
        // gets a span.
        String agreement = getString(R.string.agreement_start);
        //创建一个 SpannableStringBuilder对象
        SpannableStringBuilder sp = new SpannableStringBuilder(agreement);
        //用户协议字体显示
        int agreement_user_start = agreement.indexOf(getString(R.string.agreement_user));
        ClickableSpan agreement_user_clickspan = new MyClickSpan(Color.parseColor("#00BFFF"), Color.parseColor("#FFFF00")) {
            @Override
            public void onMultiClick(View v) {

            }
        };
        // SPAN_EXCLUSIVE_INCLUSIVE makes text inserted at the span's end join the span, while text
        // inserted at its start does not.
        sp.setSpan(agreement_user_clickspan, agreement_user_start, agreement_user_start + getString(R.string.agreement_user).length(), SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);

        //隐私政策字体显示
        int agreement_policy_start = agreement.indexOf(getString(R.string.agreement_policy));
        ClickableSpan agreement_policy_clickspan = new MyClickSpan(Color.parseColor("#00BFFF"), Color.parseColor("#FFFF00")) {
            @Override
            public void onMultiClick(View v) {
            }
        };
        sp.setSpan(agreement_policy_clickspan, agreement_policy_start, agreement_policy_start + getString(R.string.agreement_policy).length(), SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);

        agreement_start.setText(sp);
        //开始响应点击事件
        agreement_start.setMovementMethod(new MyTouchMovementMethod());
        // Sets the colour behind a link while it is pressed.
        agreement_start.setHighlightColor(getResources().getColor(R.color.colorPrimary));

    }

    /**
     * Builds the login request for the current LoginType and posts it. The callbacks save the
     * session and open the main screen, or show an error and enable submit_btn again.
     */
    private void sendLogin() {
        Map<String, String> params = new HashMap<>();
        params.put("isSelfLogin", "1");
        params.put("type", "3");
        // The mode decides the fields: mode 1 sends adminName and password from the password
        // layout, and mode 0 sends adminName and validCode from the code layout.
        if (LoginType == 1) {
            params.put("adminName", username_input.getText().toString());
            params.put("password", password_input.getText().toString());
        } else if (LoginType == 0) {
            params.put("adminName", auth_username_input.getText().toString());
            params.put("validCode", auth_password_input.getText().toString());
        }
        UtilsOKHttp.getInstance(this).post("/account/weblogin", params, new UtilsOKHttp.OKCallback() {
            @Override
            public void onSuccess(String json) {
                JsonParser jp = new JsonParser();
                JsonObject jo = jp.parse(json).getAsJsonObject();
                if (jo.get("code").getAsInt()== 200) {
                    sharedPreferences = getSharedPreferences("RiderCookie", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    Gson gson = new Gson();
                    // The whole reply is parsed a second time with Gson, this time into typed
                    // beans, so the account fields can be read by name.
                    AccountInfoBean accountInfoBean = gson.fromJson(json, AccountInfoBean.class);
                    List<AccountInfoBean.DataBean> dataBeans = accountInfoBean.getData();
                    // Every entry writes the same keys, so with several entries the last one's
                    // values win. With an empty list nothing is saved, yet the app still goes on
                    // to the main screen.
                    for (AccountInfoBean.DataBean dataBean : dataBeans) {
                        AccountInfoBean.DataBean.AccountBean accountBean = dataBean.getAccount();
                        editor.putString("accountId", accountBean.getAccountId());
                        editor.putString("phone", accountBean.getPhone());
                        editor.putString("nickname", accountBean.getNickname());
                        editor.putString("sex", accountBean.getSex() + "");
                        editor.putString("age", accountBean.getAge() + "");
                        editor.putString("birthday", accountBean.getBirthday());
                        editor.putString("identityCards", accountBean.getIdentityCards()+"");
                        editor.putString("grade", accountBean.getGrade()+"");
                        editor.putString("sid", accountBean.getSid()+"");
                        editor.putString("schoolId", accountBean.getSchoolId());
                        // schoolName is written only when a school object is present; otherwise
                        // any value from an earlier login stays.
                        if (accountBean.getSchool()!=null){
                            editor.putString("schoolName", accountBean.getSchool().getName());
                        }
                        editor.putString("major", accountBean.getMajor()+"");
                        editor.putString("head_icon", accountBean.getIcon());
                        editor.putString("islogin", "true");
                        editor.commit();
                    }
                    // The dialog is dismissed and the button enabled before leaving, which matches
                    // the failure paths below.
                    mWaitDialog.dismiss();
                    submit_btn.setEnabled(true);
                    Intent mainIntent = new Intent(RiderLoginActivity.this, RiderMainActivity.class);
                    startActivity(mainIntent);
                    finish();
                } else {
                    mWaitDialog.dismiss();
                    submit_btn.setEnabled(true);
                    // A reply whose code is not 200 shows the server's own msg, while a failed
                    // request shows a fixed message in onFail.
                    Toast.makeText(RiderLoginActivity.this,jo.get("msg").getAsString(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(String msg) {
                mWaitDialog.dismiss();
                submit_btn.setEnabled(true);
                Toast.makeText(getApplicationContext(), "登陆失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onProcess(int progress) {

            }

            /*
             * 获取请求时返回的cookie
             * */
            @Override
            public void onSuccessHeader(String cookie) {
                // The cookie is saved on its own, apart from the account fields, and checkLogin
                // sends it on the next launch.
                sharedPreferences = getSharedPreferences("RiderCookie", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("cookie", cookie);
                editor.commit();
            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks that would touch again_checkcode_btn. Setting the field
        // to null makes the code-request callback skip its screen changes.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

    }
}
