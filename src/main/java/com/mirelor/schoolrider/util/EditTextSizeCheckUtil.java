/*
 * Enables a submit button only while a phone field has at least 11 characters, a password field
 * has at least 6, and an agreement checkbox is ticked. Otherwise the button is disabled and grey.
 * Each textChangeListener watches its own pair of fields. Several listeners can share one
 * checkbox: the checkbox tag holds the newest listener, and each listener links to the one
 * registered before it, so a toggle re-checks every button tied to that box.
 */
package com.mirelor.schoolrider.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.mirelor.schoolrider.R;

/**
 * 验证所有输入框注册登录所用
 */
public class EditTextSizeCheckUtil {
    static IEditTextChangeListener mChangeListener;

    public static void setChangeListener(IEditTextChangeListener changeListener) {
        mChangeListener = changeListener;
    }

    /**
     * One instance per button. addAllEditText must be called once before any check runs, because
     * checkAllEdit reads the fields it sets.
     */
    public static class textChangeListener {
        private TextView button;
        private EditText username, pwdText;
        private CheckBox checkBox;
        private Context context;
        /** The listener registered before this one on the same checkbox. */
        private textChangeListener previous;

        public textChangeListener(TextView button, Context context) {
            this.button = button;
            this.context = context;
        }

        /**
         * Returns this so construction and wiring can be chained.
         */
        public textChangeListener addAllEditText(EditText username, EditText pwdText, CheckBox checkBox) {
            this.username = username;
            this.pwdText = pwdText;
            this.checkBox = checkBox;
            initEditListener();
            return this;
        }

        private void initEditListener() {
            username.addTextChangedListener(new textChange());
            pwdText.addTextChangedListener(new textChange());

            // One checkbox may gate several buttons: a toggle re-checks every listener on it.
            previous = (textChangeListener) checkBox.getTag();
            checkBox.setTag(this);
            // Each registration replaces the checkbox listener, so only the newest one's walk
            // runs. It reaches every earlier listener through the previous links, e.g. B then A.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    for (textChangeListener l = textChangeListener.this; l != null; l = l.previous) {
                        l.checkAllEdit();
                    }
                }
            });
        }

        private void checkAllEdit() {
            // Example: an 11-character phone "13800000000" with a 5-character password keeps the
            // button disabled until a sixth character is typed.
            if (username.getText().length() >= 11 && pwdText.getText().length() >= 6 && checkBox.isChecked()){
                button.setEnabled(true);
                button.setBackgroundResource(R.drawable.spec_all_radius_blue);
                button.setTextColor(context.getColor(R.color.colorWhite));
            }else {
                button.setEnabled(false);
                button.setBackgroundResource(R.drawable.spec_all_radius_gray);
                button.setTextColor(context.getColor(R.color.colorGray_9C));
            }
        }

        private class textChange implements TextWatcher {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit but re-checks only this instance's button, unlike a checkbox
                // toggle.
                checkAllEdit();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        }
    }


}
