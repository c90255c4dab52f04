/*
 * Lists alternative login methods in a ListView. Each row shows the icon named by its model's
 * resource id and a text label picked from the login type code. A tap anywhere on the row reports
 * its position to the listener set by setItemChooseListener. Rows are recycled through a
 * ViewHolder kept in the view tag.
 */
package com.fenletix.supremesdk.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.listener.ListItemChooseListener;
import com.fenletix.supremesdk.model.ThirdModel;

import java.util.List;

public class MoreLoginListAdapter extends BaseAdapter {
    private Context mContext;

    private List<ThirdModel> mDataList;
    private ListItemChooseListener mItemChooseListener;

    public MoreLoginListAdapter(Context context, List<ThirdModel> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    /**
     * This only swaps the reference, so call notifyDataSetChanged afterwards to make the list
     * redraw.
     */
    public void setDataList(List<ThirdModel> dataList) {
        mDataList = dataList;
    }

    /**
     * Must be set before rows can be tapped, because the row click handler calls it directly.
     */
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
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates the row and caches its child lookups only when no recycled row is passed in;
        // otherwise the cached holder is reused.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(ResUtils.getLayoutId(mContext, "supreme_more_login_item_layout"), parent, false);
            viewHolder = new ViewHolder();
            viewHolder.leftImage = convertView.findViewById(ResUtils.getId(mContext, "supreme_more_login_spinner_item_icon"));
            viewHolder.contentText = convertView.findViewById(ResUtils.getId(mContext, "supreme_more_login_spinner_item_text"));
            viewHolder.mParent = convertView.findViewById(ResUtils.getId(mContext, "supreme_more_login_spinner_item_parent"));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every row gets the same plain background, reset on each bind so a reused row looks the
        // same as a fresh one.
        viewHolder.mParent.setBackground(ResUtils.getDrawable(mContext, "supreme_listview_item_bg_shape"));
        ThirdModel model = mDataList.get(position);
        if (model != null) {
            Drawable icon = null;
            // Context.getDrawable needs API 21, so older releases load the icon through Resources.
            if (Build.VERSION.SDK_INT >= 21) {
                icon = mContext.getDrawable(model.getThirdViewResId());
            } else {
                icon = mContext.getResources().getDrawable(model.getThirdViewResId());
            }
            viewHolder.leftImage.setBackground(icon);
        }
        // Set on each bind so that the captured position matches the row currently shown.
        viewHolder.mParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemChooseListener.choosePosition(position);
            }
        });
        viewHolder.contentText.setText(getLoginName(model.getLoginTypeInt()));
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return super.getDropDownView(position, convertView, parent);
    }

    /**
     * Codes 1 to 7 each map to a fixed label; any other code, such as 1000, returns an empty
     * string, so the row shows no text.
     */
    private String getLoginName(int loginType) {
        String loginName = "";
        switch (loginType) {
            case 1:
                loginName = "\u9a8c\u8bc1\u7801\u767b\u5f55";
                break;
            case 2:
                loginName = "\u5bc6\u7801\u767b\u5f55";
                break;
            case 3:
                loginName = "QQ\u767b\u5f55";
                break;
            case 4:
                loginName = "\u5fae\u4fe1\u767b\u5f55";
                break;
            case 5:
                loginName = "\u624b\u673a\u53f7\u767b\u5f55";
                break;
            case 6:
                loginName = "tap\u767b\u5f55";
                break;
            case 7:
                loginName = "\u6296\u97f3\u767b\u5f55";
                break;
        }
        return loginName;
    }

    private static class ViewHolder {
        RelativeLayout mParent;
        ImageView leftImage;
        TextView contentText;
    }

}
