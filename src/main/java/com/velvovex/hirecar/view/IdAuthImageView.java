/*
 * Tile for one identity-document photo, whose look and click handling follow an IdAuthImageInfo
 * kept as the view's tag. bindData stores the info and draws one of the init, identifying, fail or
 * success states. Clicks read the tag back and call the matching method of the nested
 * OnClickListener, except while the info reports identifying. setNewImg records a newly picked
 * local file on the same info, then shows it with every status overlay hidden.
 */
package com.velvovex.hirecar.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velvovex.hirecar.R;
import com.velvovex.hirecar.bean.IdAuthImageInfo;
import com.velvovex.hirecar.utils.GlideRoundTransform;

import java.io.File;

/**
 * 证件认证UI
 */

public class IdAuthImageView extends RelativeLayout implements View.OnClickListener {

    private ImageView img_idAuth;
    private ImageView cover_AuthImg;
    private TextView tv_authFailReason;
    private View tv_authing;
    private View img_camera;
    private ImageView img_authStatus;

    /**
     * Holds the nested IdAuthImageView.OnClickListener, not a View.OnClickListener.
     */
    private OnClickListener mClickListener;

    public IdAuthImageView(Context context) {
        super(context);
        initView();
    }

    public IdAuthImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public IdAuthImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_image_id_auth, this);
        img_idAuth = (ImageView) findViewById(R.id.img_id_auth);
        cover_AuthImg = (ImageView) findViewById(R.id.cover_id_auth);
        tv_authFailReason = (TextView) findViewById(R.id.tv_auth_fail_reason);
        tv_authing = findViewById(R.id.tv_authing);
        img_camera = findViewById(R.id.img_camera);
        img_authStatus = (ImageView) findViewById(R.id.img_auth_status);
        // Because this object is a View.OnClickListener, the call resolves to View's
        // setOnClickListener and makes the view handle its own clicks; the public overload below
        // takes the nested interface and only stores it.
        setOnClickListener(this);
    }

    public void setOnClickListener(OnClickListener listener) {
        mClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        Object info = getTag();
        // Does nothing without an IdAuthImageInfo tag or a listener, or while the info reports
        // identifying; otherwise it checks fail first, then init, then success.
        if (info != null && (info instanceof IdAuthImageInfo) && mClickListener != null
                && !((IdAuthImageInfo) info).isIdentifing()) {
            if (((IdAuthImageInfo) info).isIdentifyFail()) {
                mClickListener.onFailClick((IdAuthImageInfo) info);
            } else if (((IdAuthImageInfo) info).isIdentifyInit()) {
                mClickListener.onInitClick((IdAuthImageInfo) info);
            } else if (((IdAuthImageInfo) info).isIdentifySuccess()) {
                mClickListener.onSuccessClick((IdAuthImageInfo) info);
            }
        }
    }

    public void bindData(IdAuthImageInfo info) {
        setTag(info);
        // When the info reports a changed image, no state is drawn and the current display stays
        // as it is.
        if (!info.isChangeImage()) {
            if (info.isIdentifySuccess()) {
                updateSuccessStatus(info);
            } else if (info.isIdentifyInit()) {
                updateInitStatus(info);
            } else if (info.isIdentifyFail()) {
                updateFailStatus(info);
            } else if (info.isIdentifing()) {
                updateAuthingStatus(info);
            }
        }
    }

    public interface OnClickListener {
        /**
         * One method for each clickable state; identifying has none because onClick ignores clicks
         * in that state.
         */
        void onSuccessClick(IdAuthImageInfo info);

        void onInitClick(IdAuthImageInfo info);

        void onFailClick(IdAuthImageInfo info);
    }

    /**
     * Works only after bindData has set a tag; without one, the path is dropped.
     */
    public void setNewImg(String path) {
        Object info = getTag();
        if (info != null && (info instanceof IdAuthImageInfo)) {
            ((IdAuthImageInfo) info).setNewImage(path);
            clearStatus((IdAuthImageInfo) info);
        }
    }

    private void clearStatus(IdAuthImageInfo info) {
        Glide.with(getContext())
                .load(TextUtils.isEmpty(info.getNewImage()) ? info.getImgUrl() : new File(info.getNewImage()))
                .transform(new GlideRoundTransform(getContext(), 4)).into(img_idAuth);
        // Resource id 0 clears the cover overlay.
        cover_AuthImg.setImageResource(0);
        tv_authFailReason.setVisibility(INVISIBLE);
        tv_authing.setVisibility(INVISIBLE);
        img_camera.setVisibility(INVISIBLE);
        img_authStatus.setVisibility(INVISIBLE);
    }

    private void updateInitStatus(IdAuthImageInfo info) {
        // The init state shows a bundled placeholder from the info instead of a loaded image, and
        // is the only state that shows the camera icon.
        img_idAuth.setImageResource(info.getDefaultPicResource());
        cover_AuthImg.setImageResource(R.drawable.cover_auth_img);
        tv_authFailReason.setVisibility(INVISIBLE);
        tv_authing.setVisibility(INVISIBLE);
        img_camera.setVisibility(VISIBLE);
        img_authStatus.setVisibility(INVISIBLE);
    }

    private void updateAuthingStatus(IdAuthImageInfo info) {
        Glide.with(getContext()).load(info.getImgUrl()).transform(new GlideRoundTransform(getContext(), 4))
                .into(img_idAuth);
        cover_AuthImg.setImageResource(R.drawable.cover_auth_img);
        tv_authFailReason.setVisibility(INVISIBLE);
        tv_authing.setVisibility(VISIBLE);
        img_camera.setVisibility(INVISIBLE);
        img_authStatus.setVisibility(INVISIBLE);
    }

    private void updateFailStatus(IdAuthImageInfo info) {
        Glide.with(getContext()).load(info.getImgUrl()).transform(new GlideRoundTransform(getContext(), 4))
                .into(img_idAuth);
        cover_AuthImg.setImageResource(R.drawable.cover_auth_img_fail);
        tv_authFailReason.setVisibility(VISIBLE);
        tv_authing.setVisibility(INVISIBLE);
        img_camera.setVisibility(INVISIBLE);
        img_authStatus.setImageResource(R.drawable.ic_auth_fail);
        img_authStatus.setVisibility(VISIBLE);
        // The fail state is the only one that shows text, using the reason from the info.
        tv_authFailReason.setText(info.getImageFailReason());
    }

    private void updateSuccessStatus(IdAuthImageInfo info) {
        Glide.with(getContext()).load(info.getImgUrl()).transform(new GlideRoundTransform(getContext(), 4))
                .into(img_idAuth);
        cover_AuthImg.setImageResource(R.drawable.cover_auth_img_success);
        tv_authFailReason.setVisibility(INVISIBLE);
        tv_authing.setVisibility(INVISIBLE);
        img_camera.setVisibility(INVISIBLE);
        img_authStatus.setImageResource(R.drawable.ic_auth_success);
        img_authStatus.setVisibility(VISIBLE);
    }
}
