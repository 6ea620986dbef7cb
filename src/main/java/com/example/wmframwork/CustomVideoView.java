/*
 * A VideoView whose measured size can be forced to a width-to-height ratio. setScale gives the
 * ratio, and setOrientation picks which side is derived from the other.
 */
package com.example.wmframwork;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.VideoView;

public class CustomVideoView extends VideoView {
    /**
     * Defaults to landscape, so width is derived from height until setOrientation(false) is
     * called.
     */
    private boolean mIsLandscape = true;
    /**
     * Zero by default, and any value that is not positive leaves the measured size as given.
     */
    private float mScale;

    public CustomVideoView(Context context) {
        super(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScale(float scale) {
        mScale = scale;
    }

    public void setOrientation(boolean isLandscape) {
        mIsLandscape = isLandscape;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getDefaultSize with 0 gives the spec size for exact or at-most specs and 0 for
        // unspecified ones, so the ratio applies only when both sides are positive.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        if (width > 0 && height > 0) {
            if (mScale > 0) {
                if (mIsLandscape) {
                    // For example, height 1080 with scale 1.5 gives width 1620; in portrait, width
                    // 1080 with scale 1.5 gives height 720.
                    width = (int) (height * mScale); //横屏
                } else {
                    height = (int) (width / mScale); //竖屏
                }
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        super.setOnPreparedListener(l);
    }
}
