package com.mirelor.schoolrider.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class GetJsonDataUtil {
    /**
     * Line breaks are dropped when lines are joined. On IOException, whatever was read so far is
     * returned, possibly an empty string. The asset is closed either way.
     */
    public String getJson(Context context, String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager asset = context.getAssets();
        try (BufferedReader bufferedReader = new BufferedReader(
                new InputStreamReader(asset.open(fileName)))) {
            String line;
            while ((line=bufferedReader.readLine())!=null){
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();

    }
}
