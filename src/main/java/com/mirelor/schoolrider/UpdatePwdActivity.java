/*
 * Lets the signed-in rider set a new password. onCreate opens the "RiderCookie" preferences before
 * initView wires the buttons, and the submit handler reads the stored cookie and accountId at tap
 * time. Once both fields match, it posts them with the new password to /account/updatePassword. A
 * reply whose code is 200 shows a success toast and closes the screen, any other code shows the
 * server's msg, and transport failures show the callback message.
 */
package com.mirelor.schoolrider;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mirelor.schoolrider.util.UtilsOKHttp;

import java.util.HashMap;

public class UpdatePwdActivity extends BaseActivity {
    private EditText update_pwd_input,update_check_pwd_input;
    private ImageView update_pwd_back;
    private TextView update_pwd_submit;
    private SharedPreferences sharedPreferences;
    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // Opened before initView so the submit handler always has a preferences object to read
        // from.
        sharedPreferences = getSharedPreferences("RiderCookie", Context.MODE_PRIVATE);
        setContentView(R.layout.activity_update_pwd);
        initView();
    }
    private void initView(){
        update_pwd_input= findViewById(R.id.update_pwd_input);
        update_check_pwd_input = findViewById(R.id.update_check_pwd_input);

        update_pwd_back = findViewById(R.id.update_pwd_back);
        update_pwd_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        update_pwd_submit = findViewById(R.id.update_pwd_submit);
        update_pwd_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both inputs are compared after trimming, so surrounding spaces are ignored and
                // the trimmed value is what gets sent. An empty new password is refused first.
                if (update_pwd_input.getText().toString().trim().isEmpty()) {
                    Toast.makeText(UpdatePwdActivity.this, "请输入新密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (update_pwd_input.getText().toString().trim().equals(update_check_pwd_input.getText().toString().trim())){
                    // Missing keys default to the empty string, so the request is still sent, just
                    // with an empty cookie or accountId.
                    String cookie = sharedPreferences.getString("cookie","");
                    HashMap<String,String> map = new HashMap<>();
                    map.put("accountId", sharedPreferences.getString("accountId", ""));
                    map.put("password",update_pwd_input.getText().toString().trim());
                    UtilsOKHttp.getInstance(UpdatePwdActivity.this).postCookie(cookie, "/account/updatePassword", map, new UtilsOKHttp.OKCallback() {
                        @Override
                        public void onSuccess(String json) {
                            // Expects the reply body to be a JSON object with an integer code
                            // field; msg is read only when the code is not 200.
                            JsonObject result = new JsonParser().parse(json).getAsJsonObject();
                            int code = result.get("code").getAsInt();
                            if (code == 200){
                                Toast.makeText(UpdatePwdActivity.this, "修改密码成功", Toast.LENGTH_SHORT).show();
                                finish();
                            }else {
                                Toast.makeText(UpdatePwdActivity.this, result.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFail(String message) {
                            Toast.makeText(UpdatePwdActivity.this, message, Toast.LENGTH_SHORT).show();
                        }

                        // The header and progress callbacks are left empty because this request
                        // needs neither a new cookie nor upload progress.
                        @Override
                        public void onSuccessHeader(String cookie) {

                        }

                        @Override
                        public void onProcess(int process) {

                        }
                    });
                }else {
                    Toast.makeText(UpdatePwdActivity.this, "请确认密码是否一致", Toast.LENGTH_SHORT).show();
                }
            }
        });


    }
}
