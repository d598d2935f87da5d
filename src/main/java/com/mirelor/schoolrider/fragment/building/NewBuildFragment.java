/*
 * Shows one scan button that displays a short toast and opens ScanActivity with scanType "build".
 * It loads no data and does nothing extra on resume.
 */
package com.mirelor.schoolrider.fragment.building;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.mirelor.schoolrider.R;
import com.mirelor.schoolrider.ScanActivity;
import com.mirelor.schoolrider.util.ToastUtils;

public class NewBuildFragment extends Fragment {

    private View root;
    private ImageView build_scan;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_build_new,container,false);
        initView();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void initView() {
        build_scan=root.findViewById(R.id.build_scan);
        build_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast is posted before startActivity, so it shows while the scan screen is
                // opening.
                ToastUtils.showToastShort(getContext(),"相机打开中...");
                Intent intentScan = new Intent(getContext(),ScanActivity.class);
                // "build" is the only extra sent. It is the one value from this tab that
                // ScanActivity receives.
                intentScan.putExtra("scanType","build");
                startActivity(intentScan);
            }
        });
    }
}
