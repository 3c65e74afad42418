/*
 * Plain holder for a notification action: an action type code (default -1), an int useGoogleDocs
 * flag (default 0), and url and catchUrl strings that stay null until set.
 */
package com.dalvenia.android.notifications;

public class NotificationAction {

    private int actionType = -1;
    private int useGoogleDocs = 0;
    private String url = null;
    private String catchUrl = null;

    public int getActionType() {
        return actionType;
    }
    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public int getUseGoogleDocs() {
        return useGoogleDocs;
    }
    public void setUseGoogleDocs(int useGoogleDocs) {
        this.useGoogleDocs = useGoogleDocs;
    }

    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }

    public String getCatchUrl() {
        return catchUrl;
    }
    public void setCatchUrl(String catchUrl) {
        this.catchUrl = catchUrl;
    }
}
