/*
 * Holds the user profile returned by the server, with a register flag that marks new users. The
 * nested User turns raw string fields into display values and checks. These cover order state for
 * the personal center, coupon, message and violation badges, wallet text, the free-cancel
 * allowance and 1-based choice indexes for profile pickers. getUser never returns null, because it
 * creates an empty User on first access.
 */
package com.velvovex.hirecar.bean;

import android.content.Context;
import android.text.TextUtils;

import com.velvovex.hirecar.R;
import com.velvovex.hirecar.network.BaseEntity;
import com.velvovex.hirecar.utils.CommonConst;
import com.velvovex.hirecar.utils.CommonUtils;

import java.io.Serializable;

/**
 * 用户信息
 */
public class UserInfoEntity extends BaseEntity {

    // 1=是
    private String register;

    public boolean isNewUser() {
        // Only "1" marks a new user; null and other values do not.
        return "1".equals(register);
    }

    private User user;

    public User getUser() {
        if (user == null) {
            user = new User();
        }
        return user;
    }

    public static class User implements Serializable {

        private String userID;
        private String mobile;
        private String nickname;
        private String name;

        public String getName() {
            return name;
        }

        public void setMessageCount(String messageCount) {
            this.messageCount = messageCount;
        }

        public void setNickName(String nickName) {
            this.nickname = nickName;
        }

        public String getProgressOrderID() {
            return progressOrderID;
        }

        /**
         * @return 用户昵称，为空时返回默认昵称
         */
        public String getNicknameString() {
            return TextUtils.isEmpty(nickname) ? CommonConst.DEFAULT_NICKNAME : nickname;
        }

        public String getNickname() {
            return TextUtils.isEmpty(nickname) ? "" : nickname;
        }

        private String age;
        private String sex;
        private String job;
        private String noPayOrderID;
        private String portrait;
        private String messageCount;
        private AuthLicenseEntity authLicense;

        private String progressOrderID;
        private String progressOrderStatus;

        public boolean hasNoPayId() {
            return !TextUtils.isEmpty(this.noPayOrderID);
        }

        public boolean hasNoGetCarId() {
            // An in-progress order counts only while its status equals the matching constant; the
            // ID alone is not enough.
            return !TextUtils.isEmpty(this.progressOrderID) && CommonConst.ORDER_STATUS_NOT_GETCAR.equals(progressOrderStatus);
        }

        public boolean hasNoReturnCarId() {
            return !TextUtils.isEmpty(this.progressOrderID) && CommonConst.ORDER_STATUS_NOT_RETURNCAR.equals(progressOrderStatus);
        }

        /**
         * 个人中心显示的订单状态
         */
        public String getPersonCenterOrderString(Context context) {
            String str = "";
            // The checks run in a fixed priority: an unpaid order wins over one awaiting return,
            // which wins over one awaiting pickup. With none of these the text is empty.
            if (hasNoPayId()) {
                str = context.getString(R.string.order_status_not_pay);
            } else if (hasNoReturnCarId()) {
                str = context.getString(R.string.order_status_doing);
            } else if (hasNoGetCarId()) {
                str = context.getString(R.string.car_status_not_opendoor);
            }
            return str;
        }

        public String getCouponCount() {
            // Empty or "0" hides the badge with an empty string, while "3" becomes "3张".
            return (TextUtils.isEmpty(this.couponCount) || "0".equals(this.couponCount)) ? ("") : (this.couponCount + "张");
        }

        private String couponCount;

        public boolean hasMsg() {
            // A null, empty or "0" count means no messages. Any other string, even a non-numeric
            // one, counts as having some.
            return !TextUtils.isEmpty(this.messageCount) && !"0".equals(this.messageCount);
        }

        private String illegalCount;

        public boolean hasIllegal() {
            return !TextUtils.isEmpty(this.illegalCount) && !"0".equals(this.illegalCount);
        }

        private String business;
        private String wallet;

        private String orderFreeCancelCount;

        public String getWallet() {
            // A missing balance shows as "0.00" without going through the formatter.
            return TextUtils.isEmpty(wallet) ? "0.00" : CommonUtils
                    .moneyformat(wallet);
        }

        public boolean canFreeCancelCount() {
            int count;
            try {
                // A missing or non-numeric count is read as zero cancellations, which is then
                // compared against the limit like any other count.
                count = Integer.parseInt(orderFreeCancelCount);
            } catch (Exception e) {
                count = 0;
            }
            return count < CommonConst.MAX_FREE_CANCEL_ORDER;
        }

        public void setSexIndex(int index) {
            sex = "" + index;
        }

        public int getJobIndex() {
            return string2Index(job);
        }

        public void setJobIndex(int index) {
            job = "" + index;
        }

        public int getBusinessIndex() {
            return string2Index(business);
        }

        public void setBusinessIndex(int index) {
            business = "" + index;
        }

        /**
         * Converts a stored 1-based choice to a 0-based index, so "3" gives 2. Null, empty or
         * non-numeric values give -1.
         */
        private int string2Index(String value) {
            int index = -1;
            try {
                if (!TextUtils.isEmpty(value)) {
                    index = Integer.parseInt(value) - 1;
                }
            } catch (Exception e) {
            }
            return index;
        }

        public String getPortrait() {
            return TextUtils.isEmpty(portrait) ? "" : portrait;
        }

        public String getUserID() {
            return userID;
        }

        public String getNoPayOrderID() {
            return noPayOrderID;
        }

        public void setAgeIndex(int index) {
            age = "" + index;
        }

        public String getMobile() {
            return TextUtils.isEmpty(mobile) ? "" : mobile;
        }

        public AuthLicenseEntity getAuthLicense() {
            // A missing licence yields a new empty object on each call without storing it, so
            // changes made to that object are not kept. setAuthLicense attaches one.
            return authLicense == null ? new AuthLicenseEntity() : authLicense;
        }

        public void setAuthLicense(AuthLicenseEntity auth) {
            authLicense = auth;
        }
    }
}
