/*
 * Holds identity-document verification data parsed from a response and derives the display state
 * of each document from it. There are three document slots: license, ID and hand-held ID. Each
 * slot draws its image from authImage and its error text from authImageMessage, and getImageStatus
 * combines these with the overall code from getStatus. initIdAuthImageInfo builds or refreshes the
 * IdAuthImageInfo list in slot order 0, 1, 2, and getIdAuthImageInfo hands that list out. The
 * codes "200", "201", "202", "203" and "299" map to display strings and to the isVerify checks.
 */
package com.velvovex.hirecar.bean;

import android.content.Context;
import android.text.TextUtils;

import com.velvovex.hirecar.R;
import com.velvovex.hirecar.network.BaseEntity;

import java.util.ArrayList;

/**
 * 上传证件资料时需要的entity
 */
public class AuthLicenseEntity extends BaseEntity {

    /**
     * Either nested object may be absent. When one is, the getters below return an empty string
     * instead of reading it.
     */
    private AuthImage authImage;
    private AuthImageMessage authImageMessage;
    private String validateError;
    private String mobileCallError;

    private ArrayList<IdAuthImageInfo> idAuthImageInfos;

    /**
     * Until initIdAuthImageInfo has run, this returns a new empty list that is not stored, so
     * items added to it are lost.
     */
    public ArrayList<IdAuthImageInfo> getIdAuthImageInfo() {
        return idAuthImageInfos != null ? idAuthImageInfos : new ArrayList<IdAuthImageInfo>();
    }

    /*是否是老用户*/
    public boolean isOldAuth() {
        // True only when neither the ID image nor the hand-held ID image (slots 1 and 2) is set.
        return TextUtils.isEmpty(getIdImage()) && TextUtils.isEmpty(getIdHandImage());
    }

    /**
     * Prefers mobileCallError. It falls back to validateError only when mobileCallError is null or
     * empty, and can then return null.
     */
    public String getFailReason() {
        return TextUtils.isEmpty(mobileCallError) ? validateError : mobileCallError;
    }

    /**
     * When isOldUser is true or no list is passed, this builds a new three-item list in fixed
     * order: license at index 0, ID at 1 and hand-held ID at 2, each with its placeholder drawable
     * and key. Otherwise it keeps the passed list itself and updates indexes 0, 1 and 2 in place.
     * That list must already hold at least three items in the same order, or get throws
     * IndexOutOfBoundsException.
     */
    public void initIdAuthImageInfo(ArrayList<IdAuthImageInfo> idAuthImageInfos, boolean isOldUser) {
        if (isOldUser || idAuthImageInfos == null) {
            this.idAuthImageInfos = new ArrayList<>();

            IdAuthImageInfo idAuthImageInfo = new IdAuthImageInfo(getLicenseImage(), getImageStatus(getLicenseImage(), getLicenseErrorMsg()), getLicenseErrorMsg(), R.drawable.pic_passport, 0, "license");
            this.idAuthImageInfos.add(idAuthImageInfo);
            idAuthImageInfo = new IdAuthImageInfo(getIdImage(), getImageStatus(getIdImage(), getIdErrorMsg()), getIdErrorMsg(), R.drawable.pic_id, 1, "id");
            this.idAuthImageInfos.add(idAuthImageInfo);
            idAuthImageInfo = new IdAuthImageInfo(getIdHandImage(), getImageStatus(getIdHandImage(), getidHandErrorMsg()), getidHandErrorMsg(), R.drawable.pic_id_hand, 2, "id_hand");
            this.idAuthImageInfos.add(idAuthImageInfo);
        } else {
            this.idAuthImageInfos = idAuthImageInfos;

            IdAuthImageInfo idAuthImageInfo = this.idAuthImageInfos.get(0);
            idAuthImageInfo.updateInfo(getLicenseImage(), getImageStatus(getLicenseImage(), getLicenseErrorMsg()), getLicenseErrorMsg());
            idAuthImageInfo = this.idAuthImageInfos.get(1);
            idAuthImageInfo.updateInfo(getIdImage(), getImageStatus(getIdImage(), getIdErrorMsg()), getIdErrorMsg());
            idAuthImageInfo = this.idAuthImageInfos.get(2);
            idAuthImageInfo.updateInfo(getIdHandImage(), getImageStatus(getIdHandImage(), getidHandErrorMsg()), getidHandErrorMsg());
        }
    }

    /**
     * Returns an empty string only when authImage is absent. When authImage is present, the inner
     * field is returned as is and may be null; the other five getters follow the same rule.
     */
    public String getLicenseImage() {
        return authImage != null ? authImage.getLicenseImage() : "";
    }

    public String getLicenseErrorMsg() {
        return authImageMessage != null ? authImageMessage.getLicenseAuthError() : "";
    }

    public String getIdImage() {
        return authImage != null ? authImage.getIdImage() : "";
    }

    public String getIdErrorMsg() {
        return authImageMessage != null ? authImageMessage.getIdImageAuthError() : "";
    }

    public String getIdHandImage() {
        return authImage != null ? authImage.getIdHandImage() : "";
    }

    public String getidHandErrorMsg() {
        return authImageMessage != null ? authImageMessage.getIdHandImageAuthError() : "";
    }

    /**
     * 获取图片状态 如上传，识别中，识别失败，识别成功
     * @return
     */
    private String getImageStatus(String idImage, String errorMessage) {
        // While the status is "201", every slot reports IDENTIFING, whatever its image or error
        // text.
        if (isVerifying()) {
            return IdAuthImageInfo.IDENTIFING;
        }

        // Otherwise no image gives IDENTIFY_INIT, an image with error text gives IDENTIFY_FAIL,
        // and an image without error text gives IDENTIFY_SUCCESS. Example: status "202", image
        // "a.jpg" and error "blurry" give IDENTIFY_FAIL.
        return TextUtils.isEmpty(idImage) ? IdAuthImageInfo.IDENTIFY_INIT :
                (!TextUtils.isEmpty(errorMessage) ? IdAuthImageInfo.IDENTIFY_FAIL : IdAuthImageInfo.IDENTIFY_SUCCESS);
    }

    /**
     * 获取对应的状态文本，以下返回的文本可以用做页面title，如身份证信息
     *
     * @return
     */
    public String getStatusResultString(Context context) {
        String resultText = "";
        // A null or empty status gets the same text as "200".
        if (TextUtils.isEmpty(getStatus())) {
            return context.getString(R.string.identify_status_unconfirm);
        }
        // Status codes outside these five cases leave resultText as an empty string.
        switch (getStatus()) {
            case "200":
                resultText = context.getString(R.string.identify_status_unconfirm); // 未认证
                break;
            case "299":
                resultText = context.getString(R.string.identify_status_success); // 认证成功
                break;
            case "202":
                resultText = context.getString(R.string.identify_status_failed); // 认证失败
                break;
            case "201":
                resultText = context.getString(R.string.identify_status_confirming); // 认证中
                break;
            case "203":
                resultText = context.getString(R.string.identify_status_expire); // 已过期
                break;
        }
        return resultText;
    }

    /**
     * 获取对应的status 文本，反馈理由使用
     */
    public String getStatusString(Context context) {
        String statusString = "";
        // As in getStatusResultString, a missing status falls back to the "200" text, and unknown
        // codes return an empty string.
        if (TextUtils.isEmpty(getStatus())) {
            return context.getString(R.string.tips_identify_upload);
        }
        switch (getStatus()) {
            case "200":
                statusString = context.getString(R.string.tips_identify_upload); //请上传
                break;
            case "299":
                statusString = context.getString(R.string.tips_identify_confirm_success); // 认证成功
                break;
            case "202":
                statusString = context.getString(R.string.tips_identify_confirm_fail); // 认证失败
                break;
            case "201":
                statusString = context.getString(R.string.tips_identify_confirming); // 温馨提示：认证中
                break;
            case "203":
                statusString = context.getString(R.string.tips_identify_confirm_expire); // 已过期，请重新上传
                break;
        }

        return statusString;
    }

    /**
     * 认证成功
     */
    public boolean isVerifySucesse() {
        // Calling equals on the constant keeps these four checks false, without throwing, when the
        // status is null.
        return "299".equals(getStatus());
    }

    /**
     * 认证失败
     *
     * @return
     */
    public boolean isVerifyFail() {
        return "202".equals(getStatus());
    }

    /**
     * 正在认证中
     *
     * @return
     */
    public boolean isVerifying() {
        return "201".equals(getStatus());
    }

    /**
     * 未认证
     *
     * @return
     */
    public boolean isUnverify() {
        return "200".equals(getStatus());
    }


    public class AuthImage {
        private String licenseImage; //驾驶证照片
        private String idImage; //身份证照片
        private String idHandImage; //证件照片

        public String getLicenseImage() {
            return licenseImage;
        }

        public String getIdImage() {
            return idImage;
        }

        public String getIdHandImage() {
            return idHandImage;
        }
    }

    public class AuthImageMessage {
        private String licenseAuthError; //认证驾驶证照片的错误信息
        private String idImageAuthError; //认证身份证照片的错误信息
        private String idHandImageAuthError; //认证证件照片的出错的信息

        public String getLicenseAuthError() {
            return licenseAuthError;
        }

        public String getIdImageAuthError() {
            return idImageAuthError;
        }

        public String getIdHandImageAuthError() {
            return idHandImageAuthError;
        }
    }
}
