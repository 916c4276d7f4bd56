/*
 * Full-screen, non-cancellable dialog that shows one ad image for an ActivityEntity, loaded with
 * Glide. Tapping the close button or the image dismisses the dialog and passes the tapped view to
 * the optional listener. Tapping the image also runs the entity's own jump action.
 */
package com.velvovex.hirecar.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.velvovex.hirecar.R;
import com.velvovex.hirecar.bean.ActivityEntity;
import com.velvovex.hirecar.utils.ScreenUtils;

public class AdDialog extends AlertDialog implements View.OnClickListener {

    public interface OnClickListener {
        void onClick(View v);
    }

    private OnClickListener mOnClickListener;

    public void setOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
    }

    private Context mContext;
    private ActivityEntity activityEntity;


    /**
     * Only this constructor sets mContext and activityEntity, which initView reads, so the dialog
     * must be built with it before it is shown.
     */
    public AdDialog(Context context, ActivityEntity activity) {
        this(context, R.style.AdDialogStyle);
        mContext = context;
        activityEntity = activity;
    }

    public AdDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public AdDialog(Context context) {
        this(context, R.style.AdDialogStyle);
    }

    private ImageView btn_cancel;
    private ImageView iv_adImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ad);
        setCancelable(false);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initView();
    }

    private void initView() {
        iv_adImage = (ImageView) findViewById(R.id.iv_ad);
        btn_cancel = (ImageView) findViewById(R.id.btn_adcancel);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_adImage.getLayoutParams();
        int margin = mContext.getResources().getDimensionPixelSize(R.dimen.ad_margin);
        layoutParams.width = ScreenUtils.getWidth(mContext) - 2 * margin;
        // Width is the screen width less both margins, and height is width / 3 * 4, dividing
        // first. A 1080 px screen with a 60 px margin gives a width of 960 and a height of 320 * 4
        // = 1280; a width of 1000 would give 1332, not 1333.
        layoutParams.height = (layoutParams.width / 3) * 4;
        layoutParams.setMargins(margin, 0, margin, 0);
        iv_adImage.setLayoutParams(layoutParams);
        btn_cancel.setOnClickListener(this);
        Glide.with(mContext).load(activityEntity.getAdImage()).into(iv_adImage);
        iv_adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjumpControl();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Serves only btn_cancel; the dialog is dismissed before the listener runs.
        dismiss();
        if (mOnClickListener != null) {
            mOnClickListener.onClick(v);
        }
    }

    public void adjumpControl() {
        dismiss();
        if (mOnClickListener != null) {
            // The listener receives the image view, so it can tell an image tap from a close tap.
            mOnClickListener.onClick(iv_adImage);
        }
        // Runs after dismiss, with the dialog's stored context.
        activityEntity.activityJumpControl(mContext);
    }
}
