// Stand-in for the RangeSeekBar view (com.jaygoo.widget); no registry serves it.
package com.jaygoo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ProgressBar;

/** A horizontal progress bar from 0 to 100; setProgress(int) is ProgressBar's. */
public class RangeSeekBar extends ProgressBar {

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }

    /** ProgressBar measures from its drawable, so the height is set on the layout params too. */
    public void setProgressHeight(int px) {
        setMinimumHeight(px);
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            lp.height = px;
        }
        requestLayout();
    }
}
