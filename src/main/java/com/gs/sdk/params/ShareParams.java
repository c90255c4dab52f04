/*
 * Share request bean whose share type is fixed at construction. Description, title, thumbnail and
 * video path can only be written, while extension, image path, content URL and call type can also
 * be read back.
 */
package com.gs.sdk.params;

/**
 * One share request (GSWrapperShare); shareType picks the share plugin ("system", ...).
 */
public class ShareParams {

    /**
     * Final, so a request for a different share type needs a new ShareParams object.
     */
    private final String shareType;
    private String description;
    private String extension;
    private String imagePath;
    private String title;
    private String linkThumb;
    private String contentUrl;
    private String videoPath;
    private String callType;

    public ShareParams(String shareType) {
        this.shareType = shareType;
    }

    public String getShareType() {
        return shareType;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLinkThumb(String linkThumb) {
        this.linkThumb = linkThumb;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }
}
