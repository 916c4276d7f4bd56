/*
 * Shows a full-screen, non-cancelable dialog whose body is a view supplied by the caller. The view
 * is stored by setChildView, usually through Builder.create. It is added to the dialog's content
 * container each time the dialog starts and removed when it stops, so the same view can be shown
 * again. The close button is the only exit this code offers.
 */
package com.velvovex.hirecar.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velvovex.hirecar.R;

public class MyAlertDialog extends AlertDialog implements View.OnClickListener {
    private LinearLayout content;
    private View childView;

    public MyAlertDialog(Context context) {
        super(context, R.style.dialog);
    }

    public MyAlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public MyAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside touches no longer close the dialog, which leaves the close
        // button handled in onClick as the way out.
        setCancelable(false);
        setContentView(R.layout.dialog_my_alert);
        findViewById(R.id.btn_close).setOnClickListener(this);
        content = (LinearLayout) findViewById(R.id.dialog_content);
        // This runs after setContentView so that the window fills the screen in both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // childView must be set before show(). Adding it here rather than in onCreate reattaches
        // it on every showing.
        content.addView(childView);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detaching the child on stop frees it from this container, so the next onStart can add it
        // again.
        content.removeAllViews();
    }

    public void setChildView(View childView) {
        this.childView = childView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                if (isShowing()) dismiss();
                break;
            default:
                break;
        }
    }


    public static class Builder {
        private Context mContext;
        private View view;

        public Builder(Context context) {
            this.mContext = context;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public MyAlertDialog create() {
            // Builder always uses the one-argument constructor, so every built dialog gets the
            // R.style.dialog theme.
            MyAlertDialog dialog = new MyAlertDialog(mContext);
            dialog.setChildView(view);
            return dialog;
        }
    }
}
