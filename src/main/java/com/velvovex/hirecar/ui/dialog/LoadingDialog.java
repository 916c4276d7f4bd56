package com.velvovex.hirecar.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.velvovex.hirecar.R;

/**
 * Spinner with a line of text, shown while a request runs. NetworkCallBack shows and dismisses
 * it.
 */
public class LoadingDialog extends AlertDialog {

    private String msgText;
    private TextView tv_msg;

    public LoadingDialog(Context context) {
        this(context, context.getString(R.string.dialog_loading_default));
    }

    public LoadingDialog(Context context, String msgText) {
        super(context, R.style.dialog);
        this.msgText = msgText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        // Only the request's end closes it, not a tap beside it.
        setCanceledOnTouchOutside(false);
        tv_msg = (TextView) findViewById(R.id.tv_loading_msg);
        tv_msg.setText(msgText);
    }

    /**
     * May be called before the first show: the text is kept until the view exists.
     */
    public void setMsgText(String msgText) {
        this.msgText = msgText;
        if (tv_msg != null) {
            tv_msg.setText(msgText);
        }
    }
}
