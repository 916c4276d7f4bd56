// Stand-in for the XG (Tencent) push SDK's XGNotifaction, which no registry serves: one arriving notification, its
// title, content and custom content (the app's JSON). doNotify() shows it as a system notification through the
// NotificationManager, with the app's icon, opening the app's launcher screen when tapped, which reads the push
// through XGPushManager.onActivityStarted.
package com.tencent.android.tpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class XGNotifaction {

    private final Context context;
    private final int notifyId;
    private final String title;
    private final String content;
    private final String customContent;

    XGNotifaction(Context context, int notifyId, String title, String content, String customContent) {
        this.context = context;
        this.notifyId = notifyId;
        this.title = title;
        this.content = content;
        this.customContent = customContent;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCustomContent() {
        return customContent;
    }

    public void doNotify() {
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setTicker(content)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            launch.putExtra(XGPushManager.EXTRA_CUSTOM_CONTENT, customContent);
            builder.setContentIntent(PendingIntent.getActivity(context, notifyId, launch, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notifyId, builder.build());
    }
}
