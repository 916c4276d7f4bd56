package com.velvovex.hirecar.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velvovex.hirecar.R;
import com.velvovex.hirecar.bean.CheckUpdateEntity;
import com.velvovex.hirecar.control.ApplicationUpdateController;

/**
 * Offers the new version with its reason. "Update" starts the download and closes the dialog;
 * an update that is not forced can also be put off with "later". Either way the dismiss
 * listener runs.
 */
public class UpdateDialog extends AlertDialog {

    private CheckUpdateEntity entity;

    public UpdateDialog(Context context) {
        super(context, R.style.dialog);
        // Not cancelable: only the buttons close it.
        setCancelable(false);
    }

    /**
     * Must be called before show.
     */
    public void setData(CheckUpdateEntity entity) {
        this.entity = entity;
    }

    public void setOnDismissListener(final OnDismissListener listener) {
        super.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onDismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);
        ((TextView) findViewById(R.id.tv_update_version)).setText("最新版本：" + entity.getNewVersion());
        ((TextView) findViewById(R.id.tv_update_reason)).setText(entity.getUpdateReason());
        View btn_later = findViewById(R.id.btn_update_later);
        btn_later.setVisibility(entity.forceUpgrade() ? View.GONE : View.VISIBLE);
        btn_later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btn_update_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The instance that created this dialog, not getInstance(): getInstance clears the
                // action that the dismiss listener still has to call.
                ApplicationUpdateController.mInstance.update(entity.getDownloadUrl());
                dismiss();
            }
        });
    }

    /**
     * Called once the dialog has closed, by either button.
     */
    public interface OnDismissListener {
        void onDismiss();
    }
}
