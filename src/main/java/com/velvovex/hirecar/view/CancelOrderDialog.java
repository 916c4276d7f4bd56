/*
 * Non-cancellable dialog for cancelling an order, with a grid of reasons, an optional warning text
 * and a confirm button. Builder collects the reasons, the warning and the confirm listener and
 * hands them to the dialog through its setters. onCreate inflates the layout and finds the views.
 * onStart then binds the stored values, so setters called before a later show take effect the next
 * time it starts. getSelectCancelReasonString reads the isSelected flags of the list given to
 * setReasons.
 */
package com.velvovex.hirecar.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvovex.hirecar.R;
import com.velvovex.hirecar.adapter.CancelReasonAdapter;
import com.velvovex.hirecar.bean.ConfigurationOptionEntity;

import java.util.List;

public class CancelOrderDialog extends AlertDialog {

    private TextView tv_tips;
    private GridView mGridView;
    private View layout_cancelTips;
    private View tv_title;
    /**
     * Listener for the btn_cancelorder button; Builder fills it from setOnClickConfirmListener.
     */
    private View.OnClickListener onClickCancelListener;
    private CharSequence tipsWarning;

    public void setOnClickCancelListener(View.OnClickListener onClickCancelListener) {
        this.onClickCancelListener = onClickCancelListener;
    }

    public void setTipsWarning(CharSequence tipsWarning) {
        this.tipsWarning = tipsWarning;
    }

    public CancelOrderDialog(Context context) {
        this(context, R.style.dialog);
    }

    public CancelOrderDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Set in the constructor, so the back key never closes the dialog; btn_close or the caller
        // must dismiss it.
        setCancelable(false);
        mContext = context;
    }

    public void setReasons(List<ConfigurationOptionEntity.CancelReasonEntity> reasons) {
        this.reasons = reasons;
    }

    private List<ConfigurationOptionEntity.CancelReasonEntity> reasons;
    public Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cancelorder);
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tv_tips = (TextView) findViewById(R.id.tv_cancelorder_tips);
        mGridView = (GridView) findViewById(R.id.gridview_cancelorder);
        layout_cancelTips = findViewById(R.id.layout_cancel_tips);
        tv_title = findViewById(R.id.tv_dialog_title);
    }

    @Override
    protected void onStart() {
        super.onStart();
        bindData(tipsWarning, reasons, onClickCancelListener);
    }

    private void bindData(CharSequence tips, List<ConfigurationOptionEntity.CancelReasonEntity> data, View.OnClickListener listener) {
        // A new adapter is made on every start, so the grid is rebuilt from the current reason
        // list each time the dialog is shown.
        CancelReasonAdapter mAdapter = new CancelReasonAdapter(mContext);
        mAdapter.addItems(data);
        mGridView.setAdapter(mAdapter);

        tv_tips.setText(tips);
        float density = mContext.getResources().getDisplayMetrics().density;
        // With no warning, the tips block is removed and the title gets 3 dp above and 18 dp
        // below; with a warning it gets 16 dp on both sides. At density 2.0 this gives 6 px and 36
        // px, or 32 px each, and the cast truncates any fraction.
        if (TextUtils.isEmpty(tips)) {
            layout_cancelTips.setVisibility(View.GONE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv_title.getLayoutParams();
            lp.setMargins(0, (int) (3 * density), 0, (int) (18 * density));
        } else {
            layout_cancelTips.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv_title.getLayoutParams();
            lp.setMargins(0, (int) (16 * density), 0, (int) (16 * density));
        }
        // Set again on every start, so the latest listener from setOnClickCancelListener applies.
        findViewById(R.id.btn_cancelorder).setOnClickListener(listener);
    }

    /**
     * Builds a bracketed id list from the selected reasons. Ids 2 and 5 give "[2,5,", and the
     * trailing comma becomes "]", giving "[2,5]"; none selected gives "[]". Requires setReasons with a non-null list.
     */
    public String getSelectCancelReasonString() {
        StringBuilder stringBuilder = new StringBuilder("[");
        for (ConfigurationOptionEntity.CancelReasonEntity reason : reasons) {
            if (reason.isSelected()) {
                stringBuilder.append(reason.getId()).append(",");
            }
        }
        stringBuilder.replace(stringBuilder.length() - 1, stringBuilder.length(), stringBuilder.length() > 1 ? "]" : "[]");
        return stringBuilder.toString();
    }

    /**
     * Any value left unset is passed on as null, and create builds the dialog without showing it.
     */
    public static class Builder {
        private View.OnClickListener onClickListener;
        private CharSequence tips;
        public Context mContext;

        public Builder(Context context) {
            this.mContext = context;
        }

        private List<ConfigurationOptionEntity.CancelReasonEntity> data;

        public Builder setData(List<ConfigurationOptionEntity.CancelReasonEntity> entity) {
            this.data = entity;
            return this;
        }

        public Builder setOnClickConfirmListener(View.OnClickListener listner) {
            this.onClickListener = listner;
            return this;
        }

        public Builder setTipsResource(CharSequence text) {
            tips = text;
            return this;
        }

        public CancelOrderDialog create() {
            CancelOrderDialog cancelOrderDialog = new CancelOrderDialog(this.mContext);
            cancelOrderDialog.setReasons(data);
            cancelOrderDialog.setTipsWarning(tips);
            cancelOrderDialog.setOnClickCancelListener(onClickListener);
            return cancelOrderDialog;
        }
    }
}
