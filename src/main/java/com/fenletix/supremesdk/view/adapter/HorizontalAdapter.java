/*
 * Backs a horizontal RecyclerView of login-method buttons. Each item gets normal, pressed and
 * long-press drawables chosen by its login type code. A clock badge marks the item whose type
 * matches the last entry of the stored account history, which the constructor reads once. A tap
 * reports the bound position to the listener set through setItemChooseListener, so that listener
 * must be set before items are clicked.
 */
package com.fenletix.supremesdk.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.gs.sdk.utils.ResourceUtils;
import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.listener.ListItemChooseListener;
import com.fenletix.supremesdk.manager.SdkActionDelegate;
import com.fenletix.supremesdk.model.HistoryAccountModel;
import com.fenletix.supremesdk.model.ThirdModel;
import com.fenletix.supremesdk.view.widget.SupremeDrawableButton;

import java.util.List;

public class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.ViewHolder> {
    private Activity mContext;
    private List<ThirdModel> mDataList;
    private ListItemChooseListener mItemChooseListener;
    /**
     * Holds the last element of the history list, or null when the history is empty. It is read
     * only in the constructor, so later logins don't move the badge until a new adapter is built.
     */
    private HistoryAccountModel mPreLoginModel;

    public HorizontalAdapter(Activity context, List<ThirdModel> dataList) {
        mContext = context;
        mDataList = dataList;
        List<HistoryAccountModel> historyAccountList = SdkActionDelegate.getNewVersionHistory(mContext);
        if (historyAccountList.size() > 0) {
            mPreLoginModel = historyAccountList.get(historyAccountList.size() - 1);
        }
    }

    public void setItemChooseListener(ListItemChooseListener listener) {
        mItemChooseListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflates against the parent without attaching, because RecyclerView attaches item views
        // itself.
        View view = inflater.inflate(ResUtils.getLayoutId(mContext, "supreme_login_third_item_layout"), parent, false);
        return new ViewHolder(view, mContext);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        ThirdModel third = mDataList.get(position);
        int normalResId = 0;
        int pressResId = 0;
        int longPressResId = 0;
        // Codes 1 and 5 share the phone icons. Code 1000 uses one image for all three states, so
        // its button shows no press change. Any other code leaves all three ids at 0.
        switch (third.getLoginTypeInt()) {
            case 1:
            case 5:
                normalResId = ResourceUtils.getResourceID(mContext, "R.drawable.supreme_login_phone_normal_icon");
                pressResId = ResourceUtils.getResourceID(mContext, "R.drawable.supreme_login_phone_hover_icon");
                longPressResId = ResourceUtils.getResourceID(mContext, "R.drawable.supreme_login_phone_hover_icon");

                break;
            case 2:
                normalResId = ResourceUtils.getResourceID(mContext, "R.drawable.supreme_login_account_normal_icon");
                pressResId = ResourceUtils.getResourceID(mContext, "R.drawable.supreme_login_account_hover_icon");
                longPressResId = ResourceUtils.getResourceID(mContext, "R.drawable.supreme_login_account_hover_icon");
                break;
            case 3:
                normalResId = ResourceUtils.getResourceID(mContext, "R.drawable.supreme_login_qq_normal_icon");
                pressResId = ResourceUtils.getResourceID(mContext, "R.drawable.supreme_login_qq_hover_icon");
                longPressResId = ResourceUtils.getResourceID(mContext, "R.drawable.supreme_login_qq_hover_icon");
                break;
            case 4:
                normalResId = ResourceUtils.getResourceID(mContext, "R.drawable.supreme_login_wechat_normal_icon");
                pressResId = ResourceUtils.getResourceID(mContext, "R.drawable.supreme_login_wechat_hover_icon");
                longPressResId = ResourceUtils.getResourceID(mContext, "R.drawable.supreme_login_wechat_hover_icon");
                break;
            case 6:
                normalResId = ResourceUtils.getResourceID(mContext, "R.drawable.supreme_login_taptap_normal_icon");
                pressResId = ResourceUtils.getResourceID(mContext, "R.drawable.supreme_login_taptap_hover_icon");
                longPressResId = ResourceUtils.getResourceID(mContext, "R.drawable.supreme_login_taptap_hover_icon");
                break;
            case 7:
                normalResId =
                        ResourceUtils.getResourceID(mContext, "R.drawable.supreme_login_douyin_normal_icon");
                pressResId = ResourceUtils.getResourceID(mContext, "R.drawable.supreme_login_douyin_hover_icon");
                longPressResId = ResourceUtils.getResourceID(mContext, "R.drawable.supreme_login_douyin_hover_icon");
                break;
            case 1000:
                normalResId = ResourceUtils.getResourceID(mContext, "R.drawable.supreme_login_more_normal_icon");
                pressResId = ResourceUtils.getResourceID(mContext, "R.drawable.supreme_login_more_normal_icon");
                longPressResId = ResourceUtils.getResourceID(mContext, "R.drawable.supreme_login_more_normal_icon");
                break;
            default:
                break;
        }
        Drawable normal = null, press = null, longPress = null;
        // Context.getDrawable exists only from API 21, so older releases go through Resources
        // instead.
        if (Build.VERSION.SDK_INT >= 21) {
            normal = mContext.getDrawable(normalResId);
            press = mContext.getDrawable(pressResId);
            longPress = mContext.getDrawable(longPressResId);
        } else {
            normal = mContext.getResources().getDrawable(normalResId);
            press = mContext.getResources().getDrawable(pressResId);
            longPress = mContext.getResources().getDrawable(longPressResId);
        }
        // Only the item whose type equals the last-used account's type shows the clock; for
        // example, if the last history entry has type 4, only the type 4 item shows it. Every
        // branch sets visibility because holders are reused across positions.
        if (mPreLoginModel != null) {
            if (mPreLoginModel.getType() == third.getLoginTypeInt()) {
                holder.clockImage.setVisibility(View.VISIBLE);
            } else {
                holder.clockImage.setVisibility(View.GONE);
            }
        } else {
            holder.clockImage.setVisibility(View.GONE);
        }
        holder.iconImage.setNormalBackground(normal);
        holder.iconImage.setPressedBackground(press);
        holder.iconImage.setLongPressBackground(longPress);
        // The position is captured at bind time, and the listener is replaced on each bind, so it
        // always follows the item the holder currently shows.
        holder.iconImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemChooseListener.choosePosition(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Looks up the icon button and the clock badge once per inflated item, so later binds don't
     * repeat findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        SupremeDrawableButton iconImage;
        ImageView clockImage;

        public ViewHolder(View itemView, Context context) {
            super(itemView);
            iconImage = itemView.findViewById(ResUtils.getId(context, "supreme_login_third_item_icon_iv"));
            clockImage = itemView.findViewById(ResUtils.getId(context, "supreme_login_third_item_clock_iv"));
        }
    }

}
