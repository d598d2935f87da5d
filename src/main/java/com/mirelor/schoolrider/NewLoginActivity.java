/*
 * Runs the rider login screen, which has a password mode and an SMS-code mode chosen by LoginType
 * and toggled by the switch button. On creation it posts the stored cookie and accountId to
 * /account/islogin: a 200 reply goes straight to RiderMainActivity, and any other reply or a
 * failure hides the launch image so the form shows. Requesting a code posts the phone number to
 * /account/validCode and, on a 200 reply, starts a 60-second countdown that keeps the code button
 * disabled. Either submit button calls sendLogin, which posts to /account/weblogin. The cookie
 * from the reply header goes into the "RiderCookie" preferences and MyApplication, the account
 * fields go into the same preferences, and then the main screen opens.
 */
package com.mirelor.schoolrider;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mirelor.schoolrider.myui.WaitDialog;
import com.mirelor.schoolrider.pojo.AccountInfoBean;
import com.mirelor.schoolrider.util.EditTextSizeCheckUtil;
import com.mirelor.schoolrider.util.MyClickSpan;
import com.mirelor.schoolrider.util.MyTouchMovementMethod;
import com.mirelor.schoolrider.util.OnClickEvent;
import com.mirelor.schoolrider.util.StringUtils;
import com.mirelor.schoolrider.util.UtilsOKHttp;

import java.util.HashMap;

public class NewLoginActivity extends BaseActivity {

    private TextView new_login_auth_submitcode_btn, new_login_auth_submit_btn, new_login_type, new_login_agreement_start, new_login_switch_btn;
    private EditText new_login_username_input, new_login_password_input, new_login_authcode_username_input, new_login_auth_code_input, new_login_invitecode_input;
    private RelativeLayout new_login_authcode_input_layout, new_login_input_layout;
    private ImageView new_login_launch_iv, new_login_closeeyes_icon;
    private TextView new_login_submit_btn;
    private SharedPreferences sharedPreferences;
    /**
     * Decides both which input layout the switch button shows and which fields sendLogin sends. It
     * starts at 1, so the first press of the switch moves to code mode.
     */
    private int LoginType = 1;//0验证码登录1密码登录
    private CheckBox chkAgree;
    /**
     * Shown only for the length of a sendLogin request. Each onSuccess branch and onFail dismiss
     * it.
     */
    private WaitDialog mWaitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_login);
        // The same preferences file is read here by isLogin and written after a successful login,
        // so a stored cookie lets the next launch skip the form.
        sharedPreferences = this.getSharedPreferences("RiderCookie", MODE_PRIVATE);
        mWaitDialog = new WaitDialog(this);
        // initView must run first: initAgreement writes into the agreement TextView, and the
        // isLogin callbacks hide the launch image, both of which are looked up here.
        initView();
        initAgreement();
        isLogin();
    }


    private void initView() {
        chkAgree = (CheckBox) findViewById(R.id.ChkAgree);
        new_login_launch_iv = (ImageView) findViewById(R.id.new_login_launch_iv);
        new_login_closeeyes_icon = (ImageView) findViewById(R.id.new_login_closeeyes_icon);
        // The password is shown in plain text only while the eye icon is held down and is masked
        // again on release. Returning false leaves the touch event unconsumed. The password field
        // is read when a touch arrives, so assigning it a few lines below is enough.
        new_login_closeeyes_icon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        new_login_password_input.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        break;
                    case MotionEvent.ACTION_UP:
                        new_login_password_input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        break;
                }
                return false;
            }
        });
        new_login_username_input = (EditText) findViewById(R.id.new_login_username_input);
        new_login_password_input = (EditText) findViewById(R.id.new_login_password_input);
        new_login_invitecode_input = (EditText) findViewById(R.id.new_login_invitecode_input);
        new_login_agreement_start = (TextView) findViewById(R.id.new_login_agreement_start1);
        new_login_auth_code_input = (EditText) findViewById(R.id.new_login_auth_code_input);
        new_login_auth_submitcode_btn = (TextView) findViewById(R.id.new_login_auth_submitcode_btn);
        new_login_authcode_username_input = (EditText) findViewById(R.id.new_login_authcode_username_input);
        new_login_auth_submitcode_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCode();
            }
        });
        new_login_submit_btn = (TextView) findViewById(R.id.new_login_submit_btn);
        // Starts disabled. Enabling it is left to the check helper, which is given this button
        // together with the username field, the password field and the agreement box.
        new_login_submit_btn.setEnabled(false);
        new EditTextSizeCheckUtil.textChangeListener(new_login_submit_btn,this)
                .addAllEditText(new_login_username_input,new_login_password_input,chkAgree);
        // Both submit buttons run the same sendLogin. LoginType, not the button that was pressed,
        // decides which fields are sent.
        new_login_submit_btn.setOnClickListener(new MySingleClickListener(1000));
        new_login_auth_submit_btn = (TextView) findViewById(R.id.new_login_auth_submit_btn);
        // Same pattern for code mode: the helper watches the code-mode phone field, the code field
        // and the same agreement box.
        new_login_auth_submit_btn.setEnabled(false);
        new EditTextSizeCheckUtil.textChangeListener(new_login_auth_submit_btn,this)
                .addAllEditText(new_login_authcode_username_input,new_login_auth_code_input,chkAgree);
        new_login_auth_submit_btn.setOnClickListener(new MySingleClickListener(1000));
        new_login_authcode_input_layout = (RelativeLayout) findViewById(R.id.new_login_authcode_input_layout);
        new_login_input_layout = (RelativeLayout) findViewById(R.id.new_login_input_layout);
        new_login_type = (TextView) findViewById(R.id.new_login_type);
        new_login_switch_btn = (TextView) findViewById(R.id.new_login_switch_btn);
        new_login_switch_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The switch button's label always names the other mode, and the title names the
                // current one. For example, going from code mode (0) to password mode shows the
                // password layout and sets LoginType to 1.
                if (LoginType == 0) {
                    new_login_input_layout.setVisibility(View.VISIBLE);
                    new_login_authcode_input_layout.setVisibility(View.GONE);
                    new_login_switch_btn.setText("验证码登录");
                    new_login_type.setText("密码登录");
                    LoginType = 1;
                } else {
                    new_login_input_layout.setVisibility(View.GONE);
                    new_login_authcode_input_layout.setVisibility(View.VISIBLE);
                    new_login_switch_btn.setText("密码登录");
                    new_login_type.setText("验证码登录");
                    LoginType = 0;
                }
            }
        });
    }

    /**
     * Turns the agreement sentence into text where the user-agreement and privacy-policy phrases
     * are clickable. Each phrase opens AgreementActivity with its page address in the
     * "agreementUrl" extra.
     */
    private void initAgreement() {
        String text = getString(R.string.agreement_start);
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);

        final String agreementUser = getString(R.string.agreement_user);
        // indexOf finds only the first occurrence, so only that one becomes clickable. The
        // sentence resource must contain both phrases, because a -1 start would give setSpan an
        // invalid range.
        int start1 = text.indexOf(agreementUser);
        spannable.setSpan(new MyClickSpan(Color.parseColor("#00BFFF"), Color.parseColor("#1E90FF")) {
            @Override
            public void onMultiClick(View widget) {
                Intent intent = new Intent(NewLoginActivity.this, AgreementActivity.class);
                intent.putExtra("agreementUrl", "http://rider-server.example/home/protocol.html");
                startActivity(intent);
            }
        }, start1, start1 + agreementUser.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        final String agreementPolicy = getString(R.string.agreement_policy);
        int start2 = text.indexOf(agreementPolicy);
        spannable.setSpan(new MyClickSpan(Color.parseColor("#00BFFF"), Color.parseColor("#1E90FF")) {
            @Override
            public void onMultiClick(View widget) {
                Intent intent = new Intent(NewLoginActivity.this, AgreementActivity.class);
                intent.putExtra("agreementUrl", "http://rider-server.example/home/privacy_policy.html");
                startActivity(intent);
            }
        }, start2, start2 + agreementPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        new_login_agreement_start.setText(spannable);
        // The custom movement method is what lets taps reach the spans. The transparent highlight
        // stops a colored background from appearing over the tapped phrase.
        new_login_agreement_start.setMovementMethod(new MyTouchMovementMethod());
        new_login_agreement_start.setHighlightColor(Color.TRANSPARENT);
    }

    //判断是否有登录信息
    private void isLogin() {
        // With no earlier login, both accountId and the cookie default to the empty string, and
        // the server's non-200 reply then reveals the form.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("accountId", sharedPreferences.getString("accountId", ""));
        UtilsOKHttp.getInstance(this).postCookie(sharedPreferences.getString("cookie", ""), "/account/islogin", hashMap, new UtilsOKHttp.OKCallback() {
            @Override
            public void onSuccess(String json) {
                JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();
                Toast.makeText(NewLoginActivity.this, jsonObject.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
                // Only code 200 counts as logged in. Any other code, like a network failure in
                // onFail, just hides the launch image covering the form.
                if (jsonObject.get("code").getAsInt() == 200) {
                    Intent intent = new Intent(NewLoginActivity.this, RiderMainActivity.class);
                    finish();
                    startActivity(intent);
                } else {
                    new_login_launch_iv.setVisibility(View.GONE);
                    Toast.makeText(NewLoginActivity.this, jsonObject.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(String message) {
                new_login_launch_iv.setVisibility(View.GONE);
            }

            @Override
            public void onProcess(int progress) {

            }

            @Override
            public void onSuccessHeader(String cookie) {

            }
        });
    }

    //定时器注销
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks touching a destroyed screen. Setting the field to null is
        // what the null check in sendCode's success callback relies on.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    //验证码倒计时60s
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the remainder. For example, 42,700 ms left shows "(42)".
            String time = String.valueOf((int) (millisUntilFinished / 1000));
            new_login_auth_submitcode_btn.setText("获取验证码" + "(" + time + ")");
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the label, the enabled state and the
            // white-on-submit_check_ok look are restored, undoing what the success path of
            // sendCode set.
            new_login_auth_submitcode_btn.setText("获取验证码");
            new_login_auth_submitcode_btn.setEnabled(true);
            new_login_auth_submitcode_btn.setTextColor(getColor(R.color.colorWhite));
            new_login_auth_submitcode_btn.setBackgroundResource(R.drawable.submit_check_ok);
        }
    };

    //发送验证码
    private void sendCode() {
        HashMap<String, String> hashMap = new HashMap<>();
        // Only the trimmed length is checked. Ten characters are refused, while eleven or more
        // pass whether or not they are digits.
        if (new_login_authcode_username_input.getText().toString().trim().length() < 11) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        // The phone number is sent trimmed here, while sendLogin sends its fields exactly as
        // typed.
        hashMap.put("adminName", new_login_authcode_username_input.getText().toString().trim());//用户名
        hashMap.put("type", "1");
        hashMap.put("templateCode", "0");
        UtilsOKHttp.getInstance(this).post("/account/validCode", hashMap, new UtilsOKHttp.OKCallback() {
            @Override
            public void onSuccess(String json) {
                JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();
                Toast.makeText(NewLoginActivity.this, jsonObject.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
                // Nothing more is done once the screen is gone: onDestroy has cleared the timer.
                if (jsonObject.get("code").getAsInt() == 200 && countDownTimer != null) {
                    countDownTimer.start();  //验证码发送成功 执行倒计时
                    // The button stays disabled and greyed until the countdown's onFinish
                    // re-enables it.
                    new_login_auth_submitcode_btn.setEnabled(false);
                    new_login_auth_submitcode_btn.setTextColor(getColor(R.color.colorGray_9C));
                    new_login_auth_submitcode_btn.setBackgroundResource(R.drawable.submit_check_no);
                }
            }

            @Override
            public void onFail(String message) {
                // The failure message from the HTTP helper is shown as it is.
                Toast.makeText(NewLoginActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onProcess(int progress) {

            }

            @Override
            public void onSuccessHeader(String cookie) {

            }
        });
    }

    //发送登录
    private void sendLogin() {
        // Shown before the request is built, so the user cannot interact while the reply is
        // pending.
        mWaitDialog.show();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("isSelfLogin", "1");
        hashMap.put("type", "3");
        // Password mode sends username and password. Code mode (0) sends the code-mode phone field
        // and the code instead. No other LoginType value is ever set, so one branch always runs.
        if (LoginType == 1) {
            hashMap.put("adminName", new_login_username_input.getText().toString());//用户名
            hashMap.put("password", new_login_password_input.getText().toString());
        } else if (LoginType == 0) {
            hashMap.put("adminName", new_login_authcode_username_input.getText().toString());
            hashMap.put("validCode", new_login_auth_code_input.getText().toString());
            // The invite code is optional and is only sent in code-login mode, when not blank.
            if (!StringUtils.isEmpty(new_login_invitecode_input.getText().toString()) && !new_login_invitecode_input.getText().toString().trim().equals(""))
                hashMap.put("inviteCode", new_login_invitecode_input.getText().toString());
        }
        UtilsOKHttp.getInstance(this).post("/account/weblogin", hashMap, new UtilsOKHttp.OKCallback() {
            @Override
            public void onSuccess(String json) {
                JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();

                // On a 200 reply the whole body is parsed again into AccountInfoBean, and the data
                // entries are copied into preferences.
                if (jsonObject.get("code").getAsInt() == 200) {
                    sharedPreferences = getSharedPreferences("RiderCookie", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    AccountInfoBean resBean = new Gson().fromJson(json, AccountInfoBean.class);
                    // Each entry writes the same keys and commits, so if several entries come
                    // back, the last one's values are kept. With an empty list nothing is stored,
                    // but the main screen still opens.
                    for (AccountInfoBean.DataBean itemBean : resBean.getData()) {
                        AccountInfoBean.DataBean.AccountBean accountBean = itemBean.getAccount();
                        editor.putString("accountId", accountBean.getAccountId());
                        editor.putString("phone", accountBean.getPhone());
                        editor.putString("nickname", accountBean.getNickname());
                        // Appending "" stores each value's string form, so the preferences hold
                        // only strings.
                        editor.putString("sex", accountBean.getSex() + "");
                        editor.putString("age", accountBean.getAge() + "");
                        editor.putString("birthday", accountBean.getBirthday());
                        editor.putString("identityCards", accountBean.getIdentityCards() + "");
                        editor.putString("grade", accountBean.getGrade() + "");
                        editor.putString("sid", accountBean.getSid() + "");
                        editor.putString("schoolId", accountBean.getSchoolId());
                        // schoolName is written only when a school object is present. Otherwise
                        // any value saved by an earlier login stays in place.
                        if (accountBean.getSchool() != null)
                            editor.putString("schoolName", accountBean.getSchool().getName());
                        editor.putString("major", accountBean.getMajor() + "");
                        editor.putString("head_icon", accountBean.getIcon());
                        editor.putString("accountType", "1");
                        // These two flags are written for every entry regardless of the account
                        // data.
                        editor.putString("islogin", "true");
                        editor.commit();
                    }
                    // The dialog is dismissed before navigating, so it is never left attached to
                    // the finishing screen.
                    mWaitDialog.dismiss();
                    Intent intent = new Intent(NewLoginActivity.this, RiderMainActivity.class);
                    startActivity(intent);
                    finish();
                } else {

                    mWaitDialog.dismiss();
                    Toast.makeText(NewLoginActivity.this, jsonObject.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
                }

            }

            // Receives the session cookie from the reply header. It is saved to preferences for
            // isLogin on the next launch and to MyApplication for use while the app runs.
            @Override
            public void onSuccessHeader(String cookie) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("cookie", cookie);
                MyApplication.getInstance().cookie = cookie;
                editor.commit();
            }

            @Override
            public void onFail(String message) {
                mWaitDialog.dismiss();
                // A fixed failure text is shown through the application context rather than the
                // helper's message, and the dialog is dismissed first.
                Toast.makeText(NewLoginActivity.this.getApplicationContext(), "登陆失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onProcess(int progress) {
            }
        });
    }

    /**
     * Routes OnClickEvent's singleClick to sendLogin and passes the times value given at both
     * submit buttons (1000) through to the base class.
     */
    public class MySingleClickListener extends OnClickEvent {
        public MySingleClickListener(long times) {
            super(times);
        }

        @Override
        public void singleClick(View v) {
            sendLogin();
        }
    }


}
