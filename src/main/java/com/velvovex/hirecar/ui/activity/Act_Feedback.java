/*
 * Collects free-text feedback and sends it through the Umeng feedback SDK's default conversation.
 * The draft is restored from AccountManager when the page opens and stored back on each
 * back-press, so unsent text survives leaving the page. Submitting adds a user reply, sets a
 * change listener and then calls sync. The listener reads the status of the newest reply to decide
 * whether to keep waiting, report success and close, or report failure.
 */
package com.velvovex.hirecar.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velvovex.hirecar.R;
import com.velvovex.hirecar.ui.BaseActivity;
import com.velvovex.hirecar.ui.dialog.LoadingDialog;
import com.velvovex.hirecar.utils.AccountManager;
import com.velvovex.hirecar.utils.CommonConst;
import com.velvovex.hirecar.utils.DialogToastUtils;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.util.List;

/**
 * 意见反馈页面;
 */
public class Act_Feedback extends BaseActivity implements View.OnClickListener {

    private FeedbackAgent agent;
    private Conversation mConversation;
    private EditText edtFeedback;
    private TextView tvCount;
    private View btnSubmit;
    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_feedback);
        mLoadingDialog = new LoadingDialog(Act_Feedback.this, getString(R.string.dialog_loading_submit));
        ((TextView) findViewById(R.id.top_title_title)).setText(R.string.title_feedback);
        findViewById(R.id.top_title_back).setOnClickListener(this);
        edtFeedback = (EditText) findViewById(R.id.edt_feedback);
        tvCount = (TextView) findViewById(R.id.tv_feedback_count);
        btnSubmit = findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);
        // The length filter caps the text at FEEDBACK_MAX_COUNT, and the watcher shows the "n/max"
        // counter and enables submit only when the trimmed text is not blank.
        edtFeedback.setFilters(new InputFilter[] {new InputFilter.LengthFilter(CommonConst.FEEDBACK_MAX_COUNT)});
        edtFeedback.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                tvCount.setText(s.length() + "/" + CommonConst.FEEDBACK_MAX_COUNT);
                btnSubmit.setEnabled(s.toString().trim().length() > 0);
            }
        });
        initData();
    }
    
    private void initData() {
        agent = new FeedbackAgent(Act_Feedback.this);
        mConversation = agent.getDefaultConversation();
        
        // The watcher is already attached, so restoring the draft also updates the counter and the
        // submit button.
        edtFeedback.setText(AccountManager.getInstance().getFeedback());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.top_title_back:
            onBackPressed();
            break;
        case R.id.btn_submit:
            submitFeedback();
            break;
        default:
            break;
        }
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After a successful send the box is emptied before this runs, so an empty draft is
        // stored.
        AccountManager.getInstance().storeFeedBack(getFeedBack());
    }
    
    private void submitFeedback() {
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
        // The text is stored with newlines turned into spaces and trimmed, the same form used for
        // the draft.
        mConversation.addUserReply(getFeedBack());
        // The listener is set before sync so no status change from this send is missed; it treats
        // the last reply in the list as the one just added.
        mConversation.setOnChangeListener(new Conversation.OnChangeListener() {
            @Override
            public void onChange() {
                List<Reply> list = mConversation.getReplyList();
                Reply reply = list.get(list.size() -1 );
                // Pending statuses return early and leave the loading dialog up; "sent" and any
                // other status fall through and dismiss it.
                if ("will_sent".equals(reply.status) || "sending".equals(reply.status)) {
                    // still in progress, keep the loading dialog
                    return;
                } else if ("sent".equals(reply.status)) {
                    // Checking the box means that a further "sent" notification arriving after it
                    // was cleared shows no second toast and does not close the page again.
                    if (!TextUtils.isEmpty(edtFeedback.getText().toString())) {
                        edtFeedback.setText("");
                        AccountManager.getInstance().clearFeedback();
                        DialogToastUtils.showToast(Act_Feedback.this, R.string.toast_submit_success);
                        onBackPressed();
                    }
                } else {
                    DialogToastUtils.showToast(Act_Feedback.this, R.string.toast_submit_fail);
                }
                
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
            }
        });
        agent.sync();
    }
    
    private String getFeedBack() {
        return edtFeedback.getText().toString().replace("\n", " ").trim();
    }
}
