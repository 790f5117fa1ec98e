/*
 * Builds one TextView per filter word and stacks them in a vertical list that becomes the dialog's
 * content. The click listener is read when a row is clicked, so it may be set after construction
 * or never set at all. An empty word list gives an empty dialog.
 */
package com.seldeno.sdk.channel_csj;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.FilterWord;

import java.util.List;

/**
 * 自定义 dislike 弹窗：逐行列出 FilterWord，点击一项回调 OnDislikeItemClick 并关闭弹窗
 */
public class DislikeDialog extends Dialog {

    public interface OnDislikeItemClick {
        void onItemClick(FilterWord filterWord);
    }

    private OnDislikeItemClick onDislikeItemClick;

    public DislikeDialog(Context context, List<FilterWord> words) {
        super(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (final FilterWord word : words) {
            TextView item = new TextView(context);
            item.setText(word.getName());
            // setPadding takes pixels, so the spacing does not scale with screen density.
            item.setPadding(32, 24, 32, 24);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onDislikeItemClick != null) {
                        onDislikeItemClick.onItemClick(word);
                    }
                    // Runs after the callback, and whether or not a callback is set, so any row
                    // click closes the dialog.
                    dismiss();
                }
            });
            list.addView(item);
        }
        setContentView(list);
    }

    public void setOnDislikeItemClick(OnDislikeItemClick onDislikeItemClick) {
        this.onDislikeItemClick = onDislikeItemClick;
    }
}
