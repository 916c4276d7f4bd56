/*
 * Holds one promotional activity parsed from a response and turns a tap on it into a screen
 * launch. activityJumpControl branches on kind. Kind 2 opens Act_Web with the link, kind 1 maps
 * subject to a fixed app screen, and any other kind does nothing. Subjects 1, 2, 3 and 8 go
 * through isNeedlogin and JumpControl.checkLoginStatus before any screen opens; the other subjects
 * open directly.
 */
package com.velvovex.hirecar.bean;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.velvovex.hirecar.control.JumpControl;
import com.velvovex.hirecar.network.BaseEntity;
import com.velvovex.hirecar.network.URLConstant;
import com.velvovex.hirecar.ui.activity.Act_CarIntroList;
import com.velvovex.hirecar.ui.activity.Act_CouponList;
import com.velvovex.hirecar.ui.activity.Act_Feedback;
import com.velvovex.hirecar.ui.activity.Act_IdAuth;
import com.velvovex.hirecar.ui.activity.Act_Profile;
import com.velvovex.hirecar.ui.activity.Act_Recharge;
import com.velvovex.hirecar.ui.activity.Act_Search;
import com.velvovex.hirecar.ui.activity.Act_Web;
import com.velvovex.hirecar.utils.AccountManager;

public class ActivityEntity extends BaseEntity {
    private String adImage;
    private String link;
    private String thumb;
    private String title;
    private int kind; //活动的类型,1内部,2外部
    private int subject; //活动分主题,1 充值 2优惠券 3身份认证 4下载链接 5意见反馈 6推荐站点搜索 7车型列表 8完善资料

    public String getAdImage() {
        return adImage;
    }

    public String getLink() {
        return link;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }

    public int getKind() {
        return kind;
    }

    public int getSubject() {
        return subject;
    }

    /**
     * Needs a Context that can start activities, since every branch calls startActivity on it
     * directly. Example: kind 1 with subject 7 opens Act_CarIntroList with no extras, while kind 2
     * with a null or empty link starts nothing.
     */
    public void activityJumpControl(Context mContext) {
        if (getKind() == 2) { //外部活动
            if (!TextUtils.isEmpty(getLink())) {
                Intent intent = new Intent(mContext, Act_Web.class);
                intent.putExtra("key_url", getLink());
                mContext.startActivity(intent);
            }
        } else if (getKind() == 1) { //内部活动
            int subject = getSubject();
            // Returns without launching whenever the subject needs login and
            // JumpControl.checkLoginStatus(mContext) returns true. So subjects 1, 2, 3 and 8 reach
            // the switch only when that check returns false, while other subjects always reach it.
            if (isNeedlogin(subject) && JumpControl.checkLoginStatus(mContext)) { //需要检查登录状态的并且状态未登录，则直接返回
                return;
            }
            // Subject values outside 1 to 8 match no case and start nothing.
            switch (subject) {
                case 1: //充值
                    Intent recharge = new Intent(mContext, Act_Recharge.class);
                    mContext.startActivity(recharge);
                    break;
                case 2: //优惠券
                    Intent mineCoupon = new Intent(mContext, Act_CouponList.class);
                    mContext.startActivity(mineCoupon);
                    break;
                case 3: //身份认证
                    // A non-null user from AccountManager lets the identity screen open, passing
                    // the user's isNewUser flag under key_new_user.
                    UserInfoEntity userInfo = AccountManager.getInstance().getmUserInfo();
                    if (null != userInfo) { //已经登录状态，直接进入身份认证
                        Intent idauth = new Intent(mContext, Act_IdAuth.class);
                        idauth.putExtra("key_new_user", AccountManager.getInstance().getmUserInfo().isNewUser());
                        mContext.startActivity(idauth);
                    } else {
                        if (JumpControl.checkLoginStatus(mContext)) {
                        }
                    }
                    break;
                case 4: //应用下载，跳转到wap 页面即可
                    Intent downloadPage = new Intent(mContext, Act_Web.class);
                    downloadPage.putExtra("key_url", URLConstant.SHARE_APP_WEBURL);
                    mContext.startActivity(downloadPage);
                    break;
                case 5: //意见反馈
                    Intent feedback = new Intent(mContext, Act_Feedback.class);
                    mContext.startActivity(feedback);
                    break;
                case 6: //推荐站点搜索
                    Intent search = new Intent(mContext, Act_Search.class);
                    // Act_Search receives two boolean extras: isOriginPlace set to false and
                    // isRecommandSite set to true.
                    search.putExtra("isOriginPlace", false);
                    search.putExtra("isRecommandSite", true);
                    mContext.startActivity(search);
                    break;
                case 7: //车型列表
                    Intent carIntroList = new Intent(mContext, Act_CarIntroList.class);
                    mContext.startActivity(carIntroList);
                    break;
                case 8: //完善资料
                    Intent profile = new Intent(mContext, Act_Profile.class);
                    mContext.startActivity(profile);
                    break;
            }
        }
    }

    /**
     * Only subjects 1, 2, 3 and 8 need a login check, which matches the recharge, coupon, identity
     * and profile branches.
     */
    private boolean isNeedlogin(int subject) {
        return subject == 1 || subject == 2 || subject == 3 || subject == 8;
    }
}
