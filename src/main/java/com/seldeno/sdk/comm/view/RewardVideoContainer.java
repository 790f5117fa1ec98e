/*
 * Layout that takes every touch gesture for itself before any child sees it.
 */
package com.seldeno.sdk.comm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 激励视频页的信息栏与结束页卡片：整块接收点击，其中的按钮等子 View 不单独消费触摸
 */
public class RewardVideoContainer extends RelativeLayout {

    public RewardVideoContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true routes each gesture to this layout's own onTouchEvent, so the children's
        // click listeners never fire.
        return true;
    }
}
