// Stand-in for the Umeng feedback SDK's Conversation, which no registry serves: the user's replies in the order they
// were added, and the listener told whenever a reply's status changes (see FeedbackAgent.sync).
package com.umeng.fb.model;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Conversation {

    public interface OnChangeListener {
        void onChange();
    }

    private final List<Reply> replyList = new CopyOnWriteArrayList<Reply>();
    private volatile OnChangeListener onChangeListener;

    /** Adds a reply of the user, waiting ("will_sent") for the next sync. */
    public void addUserReply(String content) {
        replyList.add(new Reply(content));
    }

    public List<Reply> getReplyList() {
        return replyList;
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    /** Tells the listener, if any, that replies changed. */
    public void notifyChange() {
        OnChangeListener listener = onChangeListener;
        if (listener != null) {
            listener.onChange();
        }
    }
}
