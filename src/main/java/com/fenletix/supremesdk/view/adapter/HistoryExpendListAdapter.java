/*
 * Feeds previously used accounts to a list or spinner. Each row shows an icon chosen by login
 * type, the account name and a delete button. Rows are recycled through a ViewHolder stored in the
 * view tag, and the first row gets a highlighted background. A tap on the delete area reports the
 * row position to the listener set by setItemDeleteListener.
 */
package com.fenletix.supremesdk.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.listener.ListItemChooseListener;
import com.fenletix.supremesdk.model.HistoryAccountModel;

import java.util.List;
import java.util.Map;

public class HistoryExpendListAdapter extends BaseAdapter {

    private Context mContext;

    private List<HistoryAccountModel> mDataList;
    /**
     * Maps a login type code to a drawable name, which ResUtils then resolves.
     */
    private Map<Integer, String> mLoginTypeAndIcon;
    private ListItemChooseListener mItemDeleteListener;

    public HistoryExpendListAdapter(Context context, List<HistoryAccountModel> dataList, Map<Integer, String> loginTypeAndIcon) {
        mContext = context;
        mDataList = dataList;
        mLoginTypeAndIcon = loginTypeAndIcon;
    }

    /**
     * This only swaps the reference, so the caller must call notifyDataSetChanged for the list to
     * redraw.
     */
    public void setDataList(List<HistoryAccountModel> dataList) {
        mDataList = dataList;
    }

    /**
     * Must be set before rows can be tapped, because the delete click handler calls it directly.
     */
    public void setItemDeleteListener(ListItemChooseListener listener) {
        mItemDeleteListener = listener;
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
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available. The layout is then inflated and
        // its child views are looked up once and cached in the tag; recycled rows reuse the cached
        // holder.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(ResUtils.getLayoutId(mContext, "supreme_history_spinner_item_layout"), parent, false);
            viewHolder = new ViewHolder();
            viewHolder.leftImage = convertView.findViewById(ResUtils.getId(mContext, "supreme_login_history_spinner_item_icon"));
            viewHolder.contentText = convertView.findViewById(ResUtils.getId(mContext, "supreme_history_spinner_item_text"));
            viewHolder.rightImage = convertView.findViewById(ResUtils.getId(mContext, "supreme_login_history_spinner_item_delete_icon"));
            viewHolder.mParent = convertView.findViewById(ResUtils.getId(mContext, "supreme_history_spinner_item_parent"));
            viewHolder.rightImageParent = convertView.findViewById(ResUtils.getId(mContext, "supreme_login_history_spinner_item_delete_icon_rl"));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Both branches set the background because a recycled row may still carry the highlight
        // from position 0.
        if (position == 0) {
            viewHolder.mParent.setBackground(ResUtils.getDrawable(mContext, "supreme_listview_item_choose_bg_shape"));
        } else {
            viewHolder.mParent.setBackground(ResUtils.getDrawable(mContext, "supreme_listview_item_bg_shape"));
        }
        HistoryAccountModel model = mDataList.get(position);
        if (model != null) {
            Drawable icon = ResUtils.getDrawable(mContext, mLoginTypeAndIcon.get(model.getType()));
            // If no drawable resolves for the type, the left image keeps the background it already
            // had, which on a recycled row is the previous row's icon.
            if (icon != null) {
                viewHolder.leftImage.setBackground(icon);
            }
            viewHolder.rightImage.setImageResource(ResUtils.getDrawableId(mContext, "supreme_btn_history_account_det_img"));
            // A new listener is set on every bind so that the captured position matches the row
            // now shown.
            viewHolder.rightImageParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemDeleteListener.choosePosition(position);
                }
            });
            viewHolder.contentText.setText(model.mAccountName);
        }
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return super.getDropDownView(position, convertView, parent);
    }

    private static class ViewHolder {
        ImageView leftImage;
        RelativeLayout mParent;
        TextView contentText;
        ImageView rightImage;
        RelativeLayout rightImageParent;
    }

}
