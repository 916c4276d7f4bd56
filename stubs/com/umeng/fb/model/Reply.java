// Stand-in for the Umeng feedback SDK's Reply, which no registry serves: one message of a feedback conversation and
// its sending status ("will_sent", "sending", "sent" or "not_sent").
package com.umeng.fb.model;

public class Reply {

    public static final String STATUS_WILL_SENT = "will_sent";
    public static final String STATUS_SENDING = "sending";
    public static final String STATUS_SENT = "sent";
    public static final String STATUS_NOT_SENT = "not_sent";

    public final String content;
    public volatile String status = STATUS_WILL_SENT;

    public Reply(String content) {
        this.content = content;
    }
}
