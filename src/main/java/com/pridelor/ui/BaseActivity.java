package com.pridelor.ui;

import android.app.Activity;

/**
 * 所有界面的父类
 */
public class BaseActivity extends Activity {
}
