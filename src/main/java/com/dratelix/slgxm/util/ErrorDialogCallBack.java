/*
 * ErrorDialog calls clickRefreshButton when its close or refresh image is tapped.
 */
package com.dratelix.slgxm.util;

/**
 *错误提示弹窗的回调
 *
 *
 */
public interface ErrorDialogCallBack {

    public void clickRefreshButton();

}
