/*
 * Fills pay-type rows of a list from PayTypeItemModel entries. getView inflates the row layout by
 * resource name through ResUtils only when no recycled row is offered, and caches the child views
 * in a ViewHolder stored as the row's tag. On every bind it then fills the icon, name, recommend
 * badge, tip and check mark from the model at that position. A tap only reports the row's position
 * to the ListItemChooseListener. The adapter never changes a model, so the check mark moves only
 * after the caller updates isChoose and notifies.
 */
package com.fenletix.supremesdk.view.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.listener.ListItemChooseListener;
import com.fenletix.supremesdk.model.PayTypeItemModel;

import java.util.List;

/**
 * Pay-type rows of the pay page. The list is the caller's own, which it refills before
 * notifyDataSetChanged(). A row tap reports its position; the caller marks the choice.
 */
public class PayTypeAdapter extends BaseAdapter {
    private Activity mContext;
    private List<PayTypeItemModel> mDataList;
    private ListItemChooseListener mItemChooseListener;

    /**
     * Keeps the caller's list reference, not a copy, so refills of that list show up after
     * notifyDataSetChanged().
     */
    public PayTypeAdapter(Activity context, List<PayTypeItemModel> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    public void setItemChooseListener(ListItemChooseListener listener) {
        mItemChooseListener = listener;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int i) {
        return mDataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are just positions, so they don't follow an item when the list changes.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no row can be recycled. Otherwise the cached holder is reused,
        // and every field below is rebound because a recycled row still shows its previous model.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(ResUtils.getLayoutId(mContext, "supreme_pay_type_item_layout"), parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mParent = convertView.findViewById(ResUtils.getId(mContext, "supreme_pay_type_item_parent"));
            viewHolder.icon = convertView.findViewById(ResUtils.getId(mContext, "supreme_pay_type_item_icon"));
            viewHolder.name = convertView.findViewById(ResUtils.getId(mContext, "supreme_pay_type_item_name_text"));
            viewHolder.recommend = convertView.findViewById(ResUtils.getId(mContext, "supreme_pay_type_item_recommend_text"));
            viewHolder.tip = convertView.findViewById(ResUtils.getId(mContext, "supreme_pay_type_item_tip_text"));
            viewHolder.choose = convertView.findViewById(ResUtils.getId(mContext, "supreme_pay_type_item_choose_image"));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        PayTypeItemModel model = mDataList.get(position);
        // 1010/1016 are WeChat (app, QR), 1011/1015 Alipay (app, QR).
        String icon = null;
        // Putting the literal on the left means a null type matches nothing and leaves icon null
        // instead of throwing. Any other code also leaves it null.
        if ("1010".equals(model.type) || "1016".equals(model.type)) {
            icon = "supreme_pay_wechat_icon";
        } else if ("1011".equals(model.type) || "1015".equals(model.type)) {
            icon = "supreme_pay_alipay_icon";
        }
        // Resource id 0 clears the image, so a recycled row does not keep the icon of its previous
        // model when the type is unknown.
        viewHolder.icon.setImageResource(icon == null ? 0 : ResUtils.getDrawableId(mContext, icon));
        viewHolder.name.setText(model.name);
        viewHolder.recommend.setVisibility(model.isShowRecommend ? View.VISIBLE : View.GONE);
        viewHolder.tip.setText(model.operationTip);
        // A null or empty tip hides the tip line entirely rather than leaving an empty gap.
        viewHolder.tip.setVisibility(TextUtils.isEmpty(model.operationTip) ? View.GONE : View.VISIBLE);
        // Both states are set explicitly, so a recycled row never keeps the previous model's check
        // mark.
        viewHolder.choose.setImageResource(ResUtils.getDrawableId(mContext,
                model.isChoose ? "supreme_btn_agree_img" : "supreme_btn_disagree_img"));
        // A fresh listener is set on every bind, because a recycled row now stands for a different
        // position. The final parameter is what the inner class captures.
        viewHolder.mParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setItemChooseListener must have been called before the first tap.
                mItemChooseListener.choosePosition(position);
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        RelativeLayout mParent;
        ImageView icon;
        TextView name;
        TextView recommend;
        TextView tip;
        ImageView choose;
    }
}
