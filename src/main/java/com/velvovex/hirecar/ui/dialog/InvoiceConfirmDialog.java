package com.velvovex.hirecar.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvovex.hirecar.R;

import java.util.List;

/**
 * Lists the invoice fields for a last look before the application is sent. The confirm button
 * runs the caller's listener; the other button only closes the dialog.
 */
public class InvoiceConfirmDialog extends AlertDialog {

    private List<InvoiceConfirmItem> mData;
    private View.OnClickListener onClickConfirmBtnListener;
    private LinearLayout layout_items;

    public InvoiceConfirmDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Must be called before show; the rows are rebuilt on every show.
     */
    public void setData(List<InvoiceConfirmItem> data) {
        this.mData = data;
    }

    public void setOnClickConfirmBtnListener(View.OnClickListener listener) {
        this.onClickConfirmBtnListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_invoice_confirm);
        layout_items = (LinearLayout) findViewById(R.id.layout_invoice_confirm_items);
        findViewById(R.id.btn_invoice_confirm).setOnClickListener(onClickConfirmBtnListener);
        findViewById(R.id.btn_invoice_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        layout_items.removeAllViews();
        for (InvoiceConfirmItem item : mData) {
            View row = getLayoutInflater().inflate(R.layout.item_invoice_confirm, layout_items, false);
            ((TextView) row.findViewById(R.id.tv_invoice_confirm_name)).setText(item.name);
            ((TextView) row.findViewById(R.id.tv_invoice_confirm_content)).setText(item.content);
            layout_items.addView(row);
        }
    }

    /**
     * One line of the dialog: the field's name and what was entered.
     */
    public static class InvoiceConfirmItem {
        private String name;
        private String content;

        public InvoiceConfirmItem(String name, String content) {
            this.name = name;
            this.content = content;
        }
    }
}
