/*
 * Spaces RecyclerView items evenly in the horizontal direction by giving each item half of the gap
 * on its left and half on its right.
 */
package com.fenletix.supremesdk.view.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenletix.supremesdk.common.Utils;

public class HorizontalSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacePx;

    public HorizontalSpaceItemDecoration(Context context, float dp) {
        spacePx = Utils.dp2px(context, dp);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        // The two halves of neighbouring items add up to the full gap, while the outer ends get
        // only half. Integer division drops an odd pixel: 25 px gives 12 on each side and a 24 px
        // gap.
        outRect.left = spacePx / 2;
        outRect.right = spacePx / 2;
    }
}
