/*
 * Builds a ShareParams from a string map and hands it to GSShare. shareType is required: without
 * it the share fails through FENLETIX with code 13. Optional fields are copied only when their
 * keys are present, which leaves the rest at their ShareParams defaults.
 */
package com.gs.sdk.plugin.wrapper;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.params.ShareParams;
import com.gs.sdk.plugin.GSShare;

import java.util.Map;

//分享接口
public class GSWrapperShare {

    public void share(Map<String, String> params) {
        ShareParams shareParams = null;
        // 图片位置：imagePath
        if(params.containsKey("shareType")){
            // The share type is fixed at construction. A present key with a null value still
            // produces a ShareParams.
            shareParams = new ShareParams(params.get("shareType"));
        }

        if(shareParams != null){
            if(params.containsKey("description")){
                shareParams.setDescription(params.get("description"));
            }

            if(params.containsKey("extension")){
                shareParams.setExtension(params.get("extension"));
            }

            if(params.containsKey("imagePath")){
                shareParams.setImagePath(params.get("imagePath"));
            }

            if(params.containsKey("title")){
                shareParams.setTitle(params.get("title"));
            }

            if(params.containsKey("linkThumb")){
                shareParams.setLinkThumb(params.get("linkThumb"));
            }

            if(params.containsKey("contentUrl")){
                shareParams.setContentUrl(params.get("contentUrl"));
            }

            if(params.containsKey("videoPath")){
                shareParams.setVideoPath(params.get("videoPath"));
            }

            GSShare.getInstance().share(shareParams);
        }else{
            FENLETIX.getInstance().onFailListenerResult(13, "method_share", "分享失败");
        }
    }
}
