/*
 * A VideoView that always measures to the full size its parent offers, regardless of the video's
 * own dimensions.
 */
package com.seldeno.sdk.comm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 全屏播放的VideoView
 */
public class AggRewardVideoView extends VideoView {
    public AggRewardVideoView(Context context) {
        super(context);
    }

    public AggRewardVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AggRewardVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize with a preferred size of 0 returns the spec size under EXACTLY or AT_MOST
        // and 0 under UNSPECIFIED, so the video's aspect ratio never shrinks the view.
        int width = AggRewardVideoView.getDefaultSize(0,
                widthMeasureSpec);
        int height = AggRewardVideoView.getDefaultSize(0,
                heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
