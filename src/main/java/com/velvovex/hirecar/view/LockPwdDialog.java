/*
 * Non-cancellable dialog that shows a lock password inside the tips_lock_pwd_step1 message; the
 * user closes it with its OK button. Builder stores the password and hands it to the dialog
 * through setLockPwd. onStart formats the password into the text each time the dialog starts.
 */
package com.velvovex.hirecar.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velvovex.hirecar.R;

public class LockPwdDialog extends AlertDialog{

    public LockPwdDialog(Context context) {
        this(context, R.style.dialog);
    }

    public LockPwdDialog(Context context, int themeResId) {
        super(context, themeResId);
        setCancelable(false);
        mContext = context;
    }

    public void setLockPwd(String lockPwd) {
        // Read in onStart, so a value set before a later show replaces the text the next time the
        // dialog starts.
        lockPwdStr = lockPwd;
    }

    private String lockPwdStr;
    private TextView tv_lockPwd;
    public Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_lock_pwd);

        tv_lockPwd = (TextView) findViewById(R.id.tv_lock_pwd);
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check keeps the button from dismissing a dialog that is no longer showing.
                if(isShowing()){
                    dismiss();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        bindData(lockPwdStr);
    }

    private void bindData(String lockPwd) {
        tv_lockPwd.setText(getContext().getString(R.string.tips_lock_pwd_step1,lockPwd));
    }

    public static class Builder {
        private String lockPwd;
        public Context mContext;

        public Builder(Context context) {
            this.mContext = context;
        }

        public LockPwdDialog.Builder setLockPwd(String lockPwd) {
            this.lockPwd = lockPwd;
            return this;
        }

        public LockPwdDialog create() {
            LockPwdDialog lockPwdDialog = new LockPwdDialog(this.mContext);
            lockPwdDialog.setLockPwd(lockPwd);
            return lockPwdDialog;
        }
    }
}
