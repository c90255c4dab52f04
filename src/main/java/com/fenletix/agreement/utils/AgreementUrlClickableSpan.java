/*
 * A link span for agreement text. When tapped, it records a click event through AgreementUtils. It
 * then opens its URL, with the current language appended, in whatever app handles ACTION_VIEW. It
 * colours itself by the region flag held in AgreementUtils.
 */
package com.fenletix.agreement.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.gs.sdk.utils.ResourceUtils;
import com.fenletix.core.util.log.GSLogger;

/**
 * describe : URL可点击的SpannableString
 */
public class AgreementUrlClickableSpan extends ClickableSpan {

    private String agreementUrl = "";//点击的url
    private String name = "";//链接名称
    /**
     * The same activity is used to post to the UI thread, to read the language and colour
     * resources, and to start the viewer. It is dereferenced without a check.
     */
    private Activity activity;

    public AgreementUrlClickableSpan(String name, String agreementUrl, Activity activity) {
        this.agreementUrl = agreementUrl;
        this.name = name;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        // The event is logged whether or not the URL is empty, so even taps on empty links are
        // recorded.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AgreementUtils.getInstance().addActionInfo("event_init_privacy_link_click", name + "协议被点击");
            }
        });

        // An empty or null URL only logs, and no intent is sent.
        if (TextUtils.isEmpty(agreementUrl)) {
            GSLogger.d("AgreementUrlClickableSpan", "协议链接地址为空，不可点击！");
        } else {
            String url;
            // The lang parameter joins any existing query. For example, with language "ko", a URL
            // ending "?v=2" becomes "?v=2&lang=ko", and one with no query gets "?lang=ko". The
            // language may be empty, giving "lang=".
            if (agreementUrl.contains("?")) {
                url = agreementUrl + "&lang=" + AgreementUtils.getInstance().getLanguage(activity);
            } else {
                url = agreementUrl + "?lang=" + AgreementUtils.getInstance().getLanguage(activity);
            }
            Uri parse = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, parse);
            activity.startActivity(intent);
        }
    }

    /**
     * 可以对TextPaint设置字体颜色、背景颜色、字体大小、下划线等
     *
     * @param ds
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);

        // The colour resources are read as strings and parsed, so each must hold a parseable
        // colour such as "#RRGGBB". The region flag picks orange for domestic and blue otherwise.
        if (AgreementUtils.getInstance().isChina()) {
            ds.setColor(Color.parseColor(activity.getString(ResourceUtils.getResourceID(activity, "R.color.color_orange"))));
        } else {
            ds.setColor(Color.parseColor(activity.getString(ResourceUtils.getResourceID(activity, "R.color.color_text_blue"))));
        }

        ds.setUnderlineText(false);//设置下划线
    }
}
