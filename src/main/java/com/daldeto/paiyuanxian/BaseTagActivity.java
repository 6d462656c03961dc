package com.daldeto.paiyuanxian;

/**
 * 标签页界面（影片页）的基类，与 BaseActivity 相同
 */
public class BaseTagActivity extends BaseActivity {
}
