/*
 * Shows and edits the rider's profile. onCreate opens the RiderCookie preferences before initView
 * binds the views and initData fills them, and initData needs both, so that order is required.
 * initData first shows the stored nickname, phone, ID card and sex, then asks /account/load for
 * the bank code and ID card. The submit button posts the edited fields to /account/update and, on
 * code 200, writes nickname, sex and ID card back to the same preferences.
 */
package com.mirelor.schoolrider;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mirelor.schoolrider.pojo.AccountLoadBean;
import com.mirelor.schoolrider.util.UtilsOKHttp;

import java.util.HashMap;
import java.util.List;

public class EditDataActivity extends BaseActivity {

    private EditText nickname_et;
    private TextView bank_tv;
    private TextView phone_tv;
    private TextView idcard_tv;
    private RadioGroup radiogroup_sex;
    private ImageView editdata_back;
    /**
     * RiderCookie preferences, holding the session cookie, account id and cached profile fields
     * read throughout this screen.
     */
    private SharedPreferences sharedPreferences;
    private TextView edit_data_sumbit;
    /**
     * Submit parameters, reused across taps; every submit writes the same five keys, so no value
     * from an earlier tap survives.
     */
    private HashMap<String,String> paramMap = new HashMap<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = getSharedPreferences("RiderCookie", Context.MODE_PRIVATE);
        setContentView(R.layout.activity_edit_data);
        initView();
        initData();
    }

    private void initData() {
        nickname_et.setText(sharedPreferences.getString("nickname","")+"");
        phone_tv.setText(sharedPreferences.getString("phone","")+"");
        idcard_tv.setText(sharedPreferences.getString("identityCards","")+"");
        String sex = sharedPreferences.getString("sex","");

        // Stored sex "1" checks the man button and "2" the woman button; any other value leaves
        // the group with nothing checked.
        if (sex.equals("1")){
            radiogroup_sex.check(R.id.radio_man);

        }
        if (sex.equals("2")){
            radiogroup_sex.check(R.id.radio_woman);
        }

       String cookie =  sharedPreferences.getString("cookie","");
       String accountId =  sharedPreferences.getString("accountId","");
        // A local map for the load request, separate from the submit map field of the same name.
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("accountId", accountId);
        // The cookie and accountId come from preferences; an absent key yields an empty string,
        // which is sent as is.
        UtilsOKHttp.getInstance(EditDataActivity.this).postCookie(cookie, "/account/load", paramMap, new UtilsOKHttp.OKCallback() {
            @Override
            public void onSuccess(String json) {
                Gson gson = new Gson();
                AccountLoadBean mAccountLoadBean = gson.fromJson(json, AccountLoadBean.class);
                if (mAccountLoadBean.getCode() == 200) {
                    List<AccountLoadBean.DataBean> accounts= mAccountLoadBean.getData();
                    // Each account overwrites both views, so with several entries the last one
                    // wins; an empty list keeps the values from preferences.
                    for (AccountLoadBean.DataBean account:accounts) {
                       bank_tv.setText(account.getAccountExtend().getBankCode());
                        idcard_tv.setText(account.getIdentityCards());
                    }
                }
            }

            @Override
            public void onFail(String error) {
            }

            @Override
            public void onProcess(int currentProcess) {

            }

            @Override
            public void onSuccessHeader(String cookieHeader) {

            }
        });





    }

    private void initView() {
        phone_tv = findViewById(R.id.phone_tv);
        bank_tv = findViewById(R.id.bank_tv);

        radiogroup_sex = findViewById(R.id.radiogroup_sex);
        radiogroup_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int id = group.getCheckedRadioButtonId();

                RadioButton radioButton = findViewById(id);



            }
        });
        editdata_back = findViewById(R.id.editdata_back);
        editdata_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        idcard_tv = findViewById(R.id.idcard_tv);
        nickname_et = findViewById(R.id.nickname_et);
        edit_data_sumbit = findViewById(R.id.edit_data_sumbit);
        edit_data_sumbit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // Values are taken from the views at tap time and trimmed; the bank code is the
                 // text the load response put into bank_tv.
                 paramMap.put("accountId",sharedPreferences.getString("accountId","")+"");
                 paramMap.put("nickname",nickname_et.getText().toString().trim()+"");
                 paramMap.put("identityCards",idcard_tv.getText().toString().trim()+"");
                 paramMap.put("accountExtend.bankCode",bank_tv.getText().toString().trim()+"");
                // The sex sent depends on the checked button's label: 男 gives "1", any other label
                // gives "2".
                int radioid = radiogroup_sex.getCheckedRadioButtonId();
                final RadioButton rb = (RadioButton)findViewById(radioid);
                if (rb.getText().toString().trim().equals("男")){
                    paramMap.put("sex","1");
                }else {
                    paramMap.put("sex","2");
                }
                // Re-reads the same RiderCookie file; this local instance is the one the success
                // callback edits.
                SharedPreferences sharedPreferences = getSharedPreferences("RiderCookie", MODE_PRIVATE);
                String cookie = sharedPreferences.getString("cookie","");
                UtilsOKHttp.getInstance(EditDataActivity.this).postCookie(cookie, "/account/update", paramMap, new UtilsOKHttp.OKCallback() {
                    @Override
                    public void onSuccess(String json) {
                        Gson gson = new Gson();
                        JsonParser parser = new JsonParser();  //创建JSON解析器
                        // Parsed as a generic JsonObject, reading only code and, when it is not
                        // 200, msg, rather than mapping to a bean.
                        JsonObject object = parser.parse(json).getAsJsonObject();//创建JsonObject对象
                        int code=   object.get("code").getAsInt();//得到code
                       if (code == 200){
                           // Only nickname, sex and ID card are cached; the bank code is sent but
                           // not stored locally. commit writes synchronously before the toast.
                           SharedPreferences.Editor edit = sharedPreferences.edit();
                           edit.putString("nickname", nickname_et.getText().toString().trim());
                           // Uses the button captured at tap time, so the stored sex matches the
                           // value that was sent.
                           if (rb.getText().toString().trim().equals("男")){
                               edit.putString("sex", "1");
                           }else {
                               edit.putString("sex", "2");
                           }
                           edit.putString("identityCards", idcard_tv.getText().toString().trim());
                           edit.commit();
                           Toast.makeText(EditDataActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                       }else {
                           // A non-200 code shows the server's msg text; request failures reach
                           // onFail and show its error instead.
                           Toast.makeText(EditDataActivity.this, object.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
                       }
                    }

                    @Override
                    public void onFail(String error) {
                        Toast.makeText(EditDataActivity.this, error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onProcess(int currentProcess) {

                    }

                    @Override
                    public void onSuccessHeader(String cookieHeader) {

                    }
                });
            }
        });
    }
}
