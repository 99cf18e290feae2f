// Stand-in for XG push 3.x XGPushNotificationBuilder: the style (small icon) of notifications the push service shows.
package com.tencent.android.tpush;

public class XGPushNotificationBuilder {
    private Integer smallIcon;

    public XGPushNotificationBuilder setSmallIcon(Integer smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }
}
