/*
 * Single-method callback that receives one boolean named allFull.
 */
package com.mirelor.schoolrider.util;

/**
 * 验证所有输入框注册登录所用
 */
public interface IEditTextChangeListener {
    void textChange(boolean allFull);
}
