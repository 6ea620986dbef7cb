/*
 * Shows a modal dialog that cannot be cancelled, telling the user an update failed and offering a
 * single agree button. Title and message come from string resources whose names end in
 * Constant.language. The font is Constant.ttfFile when set and bold default otherwise;
 * UpdateTipsDialog's constructor sets both values. The agree click goes to the listener given
 * through setOnClickListener; the download worker uses it to relaunch the app.
 */
package com.wm.sdk.update;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.wm.sdk.update.utils.GetResUtils;
import com.wm.sdk.update.utils.PublicUtils;

/**
 * 更新失败弹窗
 */
public class UpdateFailDialog extends Dialog {

    private Context mActivity;

    /**
     * 提示文字
     */
    private TextView txtTips;

    /**
     * 同意按钮
     */
    private Button btnAgree;

    public UpdateFailDialog(Context context) {
        super(context, R.style.dialogAct);
        mActivity = context;
    }

    /**
     * Null until setOnClickListener is called; a click with no listener does nothing.
     */
    public UpdateFailDialog.OnClickListener onClickListener;

    public interface OnClickListener {
        void onAgreeClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wmhd_update_fail_dialog);
        // 触摸外面不取消
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        Typeface typeface = Typeface.DEFAULT_BOLD;
        if (Constant.ttfFile != null) {
            typeface = Constant.ttfFile;
        }

        TextView txtTitle = findViewById(R.id.wmhd_update_fail_title_text);
        txtTitle.setTypeface(typeface);
        // The resource name is built at runtime, e.g. language "en" looks up
        // "update_title_text_en".
        txtTitle.setText(mActivity.getString(GetResUtils.getStringId(mActivity, "update_title_text_" + Constant.language)));

        txtTips = findViewById(R.id.wmhd_update_fail_tips_text);
        txtTips.setTypeface(typeface);
        txtTips.setText(mActivity.getString(GetResUtils.getStringId(mActivity, "update_fail_text_" + Constant.language)));

        //同意按钮
        btnAgree = findViewById(R.id.wmhd_updateFail_agree_btn);
        btnAgree.setTypeface(typeface);
        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onAgreeClick();
                }
            }
        });

    }

    @Override
    public void show() {
        // The window stays non-focusable while it is shown and the bottom UI is hidden, then the
        // flag is cleared so the dialog can take focus again.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        PublicUtils.hideBottomUIMenu(getWindow());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Returns this dialog so the call can be chained straight into show().
     */
    public UpdateFailDialog setOnClickListener(UpdateFailDialog.OnClickListener listener) {
        onClickListener = listener;
        return UpdateFailDialog.this;
    }
}
