/*
 * Shows a share picker dialog and sends a title, text, link and image to one platform through the
 * social SDK's ShareAction. The six-argument constructor stores the content, picks the image and
 * builds the dialog at once, and showDialog displays it. Each button in the inflated layout leads
 * to onClick. onClick maps the button id to a SHARE_MEDIA value, checks with isInstall that the
 * client app is present, starts the share and then closes the dialog. Results come back on
 * umShareListener as toasts. The context must be an Activity, because both the share and the QQ
 * check cast it.
 */
package com.velvovex.hirecar.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.velvovex.hirecar.R;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * ShareUtils；分享到第三方
 */

public class SharingUtils implements View.OnClickListener{
    private Context mContext;
    private String mTitle;
    private String mContent;
    private String mTargetUrl;
    private String mImageUrl;
    private int mLayoutId;
    /**
     * Image attached for every platform except SINA; only the six-argument constructor sets it.
     */
    private UMImage mUMImage;
    private Dialog dialog;
    /**
     * One callback serves every share started from onClick: success and error each show a toast,
     * and cancel shows nothing.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            DialogToastUtils.showToast(mContext, R.string.share_success);

        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            DialogToastUtils.showToast(mContext, R.string.share_failed);
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    };

    public SharingUtils(Context context) {
        this.mContext = context;
        // Only the layout is set here; title, text, link and image stay unset, and showDialog
        // builds the dialog later.
        this.mLayoutId = R.layout.umeng_socialize_shareboard;
    }

    public SharingUtils(Context context,int layoutId, String title, String content, String targetUrl, String mImageUrl) {
        this.mContext = context;
        this.mLayoutId =layoutId;
        this.mTitle = title;
        this.mContent = content;
        this.mTargetUrl = targetUrl;
        this.mImageUrl = mImageUrl;
        // A null or empty image URL falls back to the bundled share_icon bitmap, so this path
        // always yields an image object.
        if (!TextUtils.isEmpty(mImageUrl))
            mUMImage = new UMImage(mContext, mImageUrl);
        else
            mUMImage = new UMImage(mContext, BitmapFactory.decodeResource(mContext.getResources(),R.mipmap.share_icon));

        initDialog(layoutId);
    }

    /**
     * 初始化ShareDialog
     */
    private void initDialog(int layoutId) {

        View view = LayoutInflater.from(mContext).inflate(layoutId, null);

        dialog = new Dialog(mContext, R.style.transparentFrameWindowStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // The back key cannot close this dialog, so it closes only through a button click handled
        // in onClick.
        dialog.setCancelable(false);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // The window spans the full width from the left edge; onWindowAttributesChanged applies
        // the changed attributes.
        wl.x = 0;
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;

        dialog.onWindowAttributesChanged(wl);

        view.findViewById(R.id.share_dialog_sina).setOnClickListener(this);
        view.findViewById(R.id.share_dialog_qq).setOnClickListener(this);
        view.findViewById(R.id.share_dialog_qqzone).setOnClickListener(this);
        view.findViewById(R.id.share_dialog_wechat).setOnClickListener(this);
        view.findViewById(R.id.share_dialog_wechatcircle).setOnClickListener(this);
        view.findViewById(R.id.pick_cancle).setOnClickListener(this);
    }

    /**
     * 显示ShareDialog
     */
    public void showDialog() {
        // The dialog is built once and reused. The else branch runs only when the one-argument
        // constructor left it unset; it then uses the share board layout.
        if (null != dialog) {
            dialog.show();
        } else {
            initDialog(mLayoutId);
            dialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        // Config.IsToastTip is a static library flag, so clearing it here also affects every later
        // share in the process.
        Config.IsToastTip = false;
        SHARE_MEDIA share_media = null;
        // Local copies let the SINA branch change the text and image for this one share without
        // touching the fields.
        String content = mContent;
        UMImage umImage =mUMImage;
        switch (v.getId()) {
            case R.id.share_dialog_wechat:
                share_media = SHARE_MEDIA.WEIXIN;
                break;
            case R.id.share_dialog_wechatcircle:
                share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case R.id.share_dialog_sina:
                share_media = SHARE_MEDIA.SINA;
                // SINA gets no image; instead the weibosdk_demo_share_webpage_template string is
                // appended to the text.
                umImage =null;
                content = content.concat(mContext.getResources().getString(R.string.weibosdk_demo_share_webpage_template));
                break;
            case R.id.share_dialog_qq:
                share_media = SHARE_MEDIA.QQ;
                break;
            case R.id.share_dialog_qqzone:
                share_media = SHARE_MEDIA.QZONE;
                break;
            // pick_cancle and any other id leave share_media null, so nothing is shared and only
            // the dismiss below runs.
            default:
                break;

        }
        // If the client app is missing, the share stops here and isInstall has already shown a
        // toast.
        if (null != share_media && isInstall(share_media))
            new ShareAction((Activity) mContext)
                    .setCallback(umShareListener)
                    .withTitle(mTitle)
                    .withText(content)
                    .withTargetUrl(mTargetUrl)
                    .withMedia(umImage)
                    .setPlatform(share_media)
                    .share();
        // Runs after every click, whether or not a share was started.
        if (null != dialog && dialog.isShowing())
            dialog.dismiss();

    }

    /**
     * Returns false, after a toast, only when QQ or QZONE lacks SSO support or when WeChat is not
     * installed for WEIXIN or WEIXIN_CIRCLE; SINA and any other value return true.
     */
    private boolean isInstall(SHARE_MEDIA media) {
        if (SHARE_MEDIA.QQ.equals(media) || SHARE_MEDIA.QZONE.equals(media)) {
            Tencent mTencent = Tencent.createInstance("0", mContext);
            if (!mTencent.isSupportSSOLogin((Activity) mContext)) {
                DialogToastUtils.showToast(mContext, R.string.qq_not_install_tips);
                return false;
            }
        } else if (SHARE_MEDIA.WEIXIN.equals(media) || SHARE_MEDIA.WEIXIN_CIRCLE.equals(media)) {
            if (!WXAPIFactory.createWXAPI(mContext, "0").isWXAppInstalled()) {
                DialogToastUtils.showToast(mContext, R.string.wx_not_install_tips);
                return false;
            }
        }
        return true;
    }

}
