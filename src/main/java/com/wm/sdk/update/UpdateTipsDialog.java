/*
 * Shows the update prompt that cannot be cancelled, with an agree button and an optional cancel
 * button whose clicks go to a listener. The constructor stores the language in Constant.language
 * and loads a font into Constant.ttfFile; UpdateFailDialog reads the same shared values. The font
 * is taken from downloaded files under the app's files directory first, then from the APK assets,
 * and a bold default is used when neither exists. The title comes from a string resource picked by
 * language, and the body shows the given content string.
 */
package com.wm.sdk.update;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wm.sdk.update.utils.GetResUtils;
import com.wm.sdk.update.utils.PublicUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 更新必须弹窗
 */
public class UpdateTipsDialog extends Dialog {

    private Context mContext;

    /**
     * 取消按钮
     */
    private Button btnCancel;

    /**
     * 同意按钮
     */
    private Button btnAgree;

    /**
     * 是否显示取消按钮
     */
    private boolean hasCancelButton;

    /**
     * 文案内容
     */
    private String contentStr;

    public UpdateTipsDialog(Context context, String languageType, String contentString, boolean showCancelButton) {
        super(context, R.style.dialogAct);
        mContext = context;
        contentStr = contentString;
        hasCancelButton = showCancelButton;
        // The language must be set before getTTFile runs, because the font paths are built from
        // Constant.language.
        Constant.language = languageType;
        Constant.ttfFile = getTTFile();
    }

    public UpdateTipsDialog.OnClickListener onClickListener;

    public interface OnClickListener {
        void onAgreeClick();

        void onCancelClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wmhd_update_tips_dialog);
        // 触摸外面不取消
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initView();
        initEvent();
    }

    @Override
    public void show() {
        // Showing the window while it is non-focusable and then clearing the flag keeps the hidden
        // bottom UI from being restored when the dialog appears.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        PublicUtils.hideBottomUIMenu(getWindow());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * 判断资源包内是否有字体文件
     *
     * @param context
     * @param fileDir 需要判断的文件
     * @return true/false
     */
    private boolean isAssetsFileExists(Context context, String fileDir) {
        // Whether the asset exists is tested by opening it: a missing asset makes open throw
        // IOException, giving false.
        InputStream is = null;
        try {
            is = context.getAssets().open(fileDir);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return is != null;
    }

    /**
     * 获取字体文件
     */
    private Typeface getTTFile() {
        //sdCard 拼接获取字体文件的路径
        String sdFilePath = mContext.getFilesDir().getAbsolutePath() + File.separator + "assets"
                + File.separator + "res/" + Constant.language + "/font/" + "font.ttf";
        //已经下载到文件里面了
        File sdFile = new File(sdFilePath);
        // A downloaded font wins over the bundled one. E.g. for "en" it checks
        // <filesDir>/assets/res/en/font/font.ttf before asset res/en/font/font.ttf.
        if (sdFile.exists()) {
            return Typeface.createFromFile(sdFile);
        }

        //判断资源包内是否有字体文件
        String assetsFilePath = "res/" + Constant.language + "/font/" + "font.ttf";
        if (isAssetsFileExists(mContext, assetsFilePath)) {
            return Typeface.createFromAsset(mContext.getAssets(), assetsFilePath);
        }

        // Null means there is no font for this language, and both dialogs then fall back to
        // Typeface.DEFAULT_BOLD.
        return null;
    }

    private void initView() {

        // This reads the font that the constructor cached, so switching language later needs a new
        // dialog.
        Typeface typeface = Typeface.DEFAULT_BOLD;
        if (Constant.ttfFile != null) {
            typeface = Constant.ttfFile;
        }

        TextView txtTitle = findViewById(R.id.wmhd_update_title_text);
        txtTitle.setTypeface(typeface);
        txtTitle.setText(mContext.getString(GetResUtils.getStringId(mContext, "update_title_text_" + Constant.language)));

        //取消按钮
        btnCancel = findViewById(R.id.wmhd_update_cancel_btn);
        btnCancel.setTypeface(typeface);

        //同意按钮
        btnAgree = findViewById(R.id.wmhd_update_agree_btn);
        btnAgree.setTypeface(typeface);
        btnAgree.setVisibility(View.VISIBLE);

        /**
         * 是否有取消按钮
         */
        if (hasCancelButton) {
            // Only when the cancel button is shown does the agree button get a 39-pixel left
            // margin, which spaces the two buttons. The cast requires the button's parent to be a
            // LinearLayout.
            btnCancel.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btnAgree.getLayoutParams();
            layoutParams.leftMargin = 39;
            btnAgree.setLayoutParams(layoutParams);
        }

        //消息
        TextView txtContent = findViewById(R.id.wmhd_must_update_tips_view_text);
        txtContent.setTypeface(typeface);
        // Null or empty content leaves the text the layout defines.
        if (contentStr != null && !contentStr.equals("")) {
            txtContent.setText(contentStr);
        }
    }

    private void initEvent() {

        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onAgreeClick();
                }
            }
        });

        // Cancel clicks go to onCancelClick; the listener decides what cancelling means.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onCancelClick();
                }
            }
        });

    }

    /**
     * Returns this dialog so the call can be chained straight into show().
     */
    public UpdateTipsDialog setOnClickListener(UpdateTipsDialog.OnClickListener listener) {
        onClickListener = listener;
        return UpdateTipsDialog.this;
    }

}
