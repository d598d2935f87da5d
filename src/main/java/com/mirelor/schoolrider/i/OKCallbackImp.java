/*
 * Gives every UtilsOKHttp.OKCallback method an empty body, so a subclass can override only the
 * success, header, progress or failure callbacks it needs.
 */
package com.mirelor.schoolrider.i;

import com.mirelor.schoolrider.util.UtilsOKHttp;

/**
 * 对OK回调的监听处理类
 */
public class OKCallbackImp implements UtilsOKHttp.OKCallback {



    @Override
    public void onSuccess(String body) {

    }


    @Override
    public void onSuccessHeader(String cookie) {

    }

    @Override
    public void onProcess(int process) {

    }

    @Override
    public void onFail(String errorMsg) {

    }


}
