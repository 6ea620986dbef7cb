/*
 * Shows a non-cancelable error popup with a title and a message. It is built from a layout and
 * view ids that are looked up by name in the app's package at run time. Taps on the close or
 * refresh image go through onClick to the optional ErrorDialogCallBack.
 */
package com.dratelix.slgxm.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class ErrorDialog extends Dialog implements View.OnClickListener {

    private Activity mActivity;
    private ErrorDialogCallBack callBack;


    //头部最右侧叉叉关闭按钮
    private ImageView mCloseImg;
    //头部右侧的刷新按钮
    private ImageView mRefreshImg;
    //头部中间的遇到问题
    private TextView mNeedHelpTv;
    //中部图标节点
    private ImageView mErrorMsgPic;
    //中部文字节点
    private TextView mErrorMsgNameTv;
    //尾部提示节点
    private TextView mErrorMsgContentTv;

    private String mErrorMsgNameTvString;
    private String mErrorMsgContentTvString;


    public ErrorDialog(Activity activity, String title, String content, ErrorDialogCallBack callBack) {
        super(activity);
        this.mActivity = activity;
        this.callBack = callBack;
        this.mErrorMsgNameTvString = title;
        this.mErrorMsgContentTvString = content;
        // requestWindowFeature has to come before setContentView, since Android rejects feature
        // requests once content is added.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside taps cannot cancel it; only the two images close it.
        setCancelable(false);
        // getIdentifier returns 0 when a name is missing from the package, so this layout and
        // every id in initView must exist under these exact names.
        setContentView(activity.getResources().getIdentifier("edf_error_message_layout", "layout", activity.getPackageName()));

        initView();

    }

    private void initView() {

        mCloseImg = findViewById(mActivity.getResources().getIdentifier("error_message_close_img", "id", mActivity.getPackageName()));
        mCloseImg.setOnClickListener(this);
        mRefreshImg = findViewById(mActivity.getResources().getIdentifier("error_message_refresh_img", "id", mActivity.getPackageName()));
        mRefreshImg.setOnClickListener(this);

        mNeedHelpTv = findViewById(mActivity.getResources().getIdentifier("error_message_help_tv", "id", mActivity.getPackageName()));
        mNeedHelpTv.setText("遇到问题");

        mErrorMsgPic = findViewById(mActivity.getResources().getIdentifier("error_message_pic_img", "id", mActivity.getPackageName()));

        mErrorMsgNameTv = findViewById(mActivity.getResources().getIdentifier("error_message_content_tv", "id", mActivity.getPackageName()));
        mErrorMsgNameTv.setText(mErrorMsgNameTvString);

        mErrorMsgContentTv = findViewById(mActivity.getResources().getIdentifier("error_message_tv", "id", mActivity.getPackageName()));
        mErrorMsgContentTv.setText(mErrorMsgContentTvString);
    }

    @Override
    public void onClick(View v) {
        // The close image calls clickRefreshButton when a callback is set and then always
        // dismisses. The refresh image dismisses only when a callback is set.
        if (v == mCloseImg) {

            if (callBack != null) {
                callBack.clickRefreshButton();
            }
            dismiss();
        }

        if (v == mRefreshImg) {
            if (callBack != null) {
                callBack.clickRefreshButton();
                dismiss();
            }
        }
    }
}
