// Stand-in for the Umeng feedback SDK's FeedbackAgent, which no registry serves: a small working replacement of the
// feedback service. The default conversation lives in memory for the process. sync() sends every reply that is
// waiting or failed before: each goes to "sending" (the listener is told), then, on a background thread, the
// service takes it into its inbox (getReceivedReplies) and it goes to "sent", or to "not_sent" when the service
// rejects it for having no text; the listener is told again. Status changes and the listener run on the main thread.
package com.umeng.fb;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FeedbackAgent {

    private static final Conversation DEFAULT_CONVERSATION = new Conversation();
    private static final List<Reply> RECEIVED_REPLIES = new CopyOnWriteArrayList<Reply>();

    public FeedbackAgent(Context context) {
    }

    public Conversation getDefaultConversation() {
        return DEFAULT_CONVERSATION;
    }

    /** The replies the feedback service has received, in the order it took them. */
    public static List<Reply> getReceivedReplies() {
        return RECEIVED_REPLIES;
    }

    public void sync() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {
            final List<Reply> pending = new ArrayList<Reply>();
            for (Reply reply : DEFAULT_CONVERSATION.getReplyList()) {
                if (Reply.STATUS_WILL_SENT.equals(reply.status) || Reply.STATUS_NOT_SENT.equals(reply.status)) {
                    reply.status = Reply.STATUS_SENDING;
                    pending.add(reply);
                }
            }
            if (pending.isEmpty()) {
                return;
            }
            DEFAULT_CONVERSATION.notifyChange();
            new Thread(() -> {
                final List<Boolean> taken = new ArrayList<Boolean>();
                for (Reply reply : pending) {
                    boolean accepted = !TextUtils.isEmpty(reply.content);
                    if (accepted) {
                        RECEIVED_REPLIES.add(reply);
                    }
                    taken.add(accepted);
                }
                mainHandler.post(() -> {
                    for (int i = 0; i < pending.size(); i++) {
                        pending.get(i).status = taken.get(i) ? Reply.STATUS_SENT : Reply.STATUS_NOT_SENT;
                    }
                    DEFAULT_CONVERSATION.notifyChange();
                });
            }, "FeedbackAgent").start();
        });
    }
}
