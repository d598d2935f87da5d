package com.mirelor.schoolrider;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.mirelor.schoolrider.util.Utils;

import java.util.Map;

/**
 * Base of every screen. Each layout draws its own header bar, so the theme's action bar is
 * hidden here. Subclasses that register views through {@link #setOnClickListener(View...)}
 * handle their clicks in {@link #onClick(View)}.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
    }

    /**
     * Click handler for the views registered with setOnClickListener. Does nothing here.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Registers this activity as the click listener of each view.
     */
    public void setOnClickListener(View... views) {
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    /**
     * Reads map[key] as text, never null. Same as {@link Utils#getText(Map, String)}.
     */
    public String getText(Map map, String key) {
        return Utils.getText(map, key);
    }
}
