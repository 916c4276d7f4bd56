/*
 * Shows the account screen: a ListView whose header holds the signed-in user's avatar, nickname,
 * masked phone and licence-check status, and whose rows are menu entries built as IPersonCenter
 * objects. bindData is the one refresh path: it takes the cached user from AccountManager,
 * rebuilds the entry list, redraws the header and installs a fresh adapter. It runs once in
 * onCreate and again each time the shared listener reports that a user-info or message-options
 * update has finished, whether it succeeded or failed. onStart asks for a user-info update only
 * when signed in. Most entries pass through a login check before opening another screen.
 */
package com.velvovex.hirecar.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velvovex.hirecar.R;
import com.velvovex.hirecar.adapter.PersonCenterAdapter;
import com.velvovex.hirecar.bean.ConfigurationOptionEntity;
import com.velvovex.hirecar.bean.UserInfoEntity;
import com.velvovex.hirecar.control.JumpControl;
import com.velvovex.hirecar.ui.BaseActivity;
import com.velvovex.hirecar.utils.AccountManager;
import com.velvovex.hirecar.utils.CommonConst;
import com.velvovex.hirecar.utils.CommonUtils;
import com.velvovex.hirecar.utils.GlideRoundTransform;
import com.velvovex.hirecar.network.URLConstant;

import java.util.ArrayList;
import java.util.List;

public class Act_PersonCenter extends BaseActivity implements View.OnClickListener {

    private ListView lv_personCenter;
    /**
     * Inflated apart from the list and added as its header, so every list position is shifted by
     * one relative to list_actionInfo.
     */
    private View view_listHeaderView;
    private View btn_gotoLogin;
    private ImageView img_avatar;
    private TextView tv_nickname;
    private TextView tv_mobile;
    private TextView tv_authStatus;

    /**
     * Snapshot taken at the start of each bindData; it may be null even while signed in, and the
     * entry getters then fall back to their signed-out results.
     */
    private UserInfoEntity.User mUserInfo;

    /**
     * Replaced by a new list on every bindData; its order is both the row order and the index used
     * by the item click listener.
     */
    private List<IPersonCenter> list_actionInfo;

    /**
     * A one-character text whose "*" is drawn as a red circle; the violation and message entries
     * both return this same object as their description to show a dot.
     */
    private Spannable shape_roundRed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_personcenter);

        lv_personCenter = (ListView) findViewById(R.id.listview_personcenter);
        // Inflated with a null parent, which is why layout params are set explicitly below as
        // AbsListView.LayoutParams, the type a list header needs.
        view_listHeaderView = getLayoutInflater().inflate(R.layout.headerview_personcenter, null);
        view_listHeaderView.setClickable(false);
        btn_gotoLogin = view_listHeaderView.findViewById(R.id.btn_login);
        btn_gotoLogin.setOnClickListener(this);
        view_listHeaderView.findViewById(R.id.btn_back).setOnClickListener(this);
        img_avatar = (ImageView) view_listHeaderView.findViewById(R.id.img_avatar);
        img_avatar.setOnClickListener(this);
        tv_nickname = (TextView) view_listHeaderView.findViewById(R.id.tv_nickname);
        tv_mobile = (TextView) view_listHeaderView.findViewById(R.id.tv_mobile);
        tv_authStatus = (TextView) view_listHeaderView.findViewById(R.id.tv_auth_status);

        view_listHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.personcenter_headerview_height_181dp)));
        // Added as not selectable, so the header takes position 0 and the entries occupy positions
        // 1 to the list size.
        lv_personCenter.addHeaderView(view_listHeaderView, null, false);

        shape_roundRed = new SpannableStringBuilder("*");
        // The ImageSpan covers the range 0 to 1, replacing the single "*" with the drawable.
        shape_roundRed.setSpan(new ImageSpan(this, R.drawable.shape_circle_red), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Draws from whatever is already cached so the screen is filled before any update returns.
        bindData();

        // Uses the same listener as onStart, so finishing the message-options update also triggers
        // a full rebind.
        AccountManager.getInstance().updateMessageOptions(listener);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every return to the foreground, for example after the login screen closes; when
        // not signed in, the screen keeps what the last bindData drew.
        if (AccountManager.getInstance().isLoined()) {
            AccountManager.getInstance().updateUserInfo(this, listener);
        }
    }

    /**
     * Both outcomes rebind, so a failed update still refreshes the UI from the cached user.
     */
    private AccountManager.ActionAfterUpdateUserInfo listener = new AccountManager.ActionAfterUpdateUserInfo() {
        @Override
        public void doIfAccountStatusCorrect() {
            bindData();
        }

        @Override
        public void doFailure() {
            // 更新失败，照样刷新UI
            bindData();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login: {
                startActivity(new Intent(this, Act_Login.class));
                break;
            }
            case R.id.btn_back: {
                finish();
                break;
            }
            case R.id.img_avatar: {
                // The profile opens only when JumpControl.checkLoginStatus returns false; the
                // navigation methods below use the same guard.
                if (!JumpControl.checkLoginStatus(this)) {
                    startActivity(new Intent(this, Act_Profile.class));
                }
                break;
            }
        }
    }

    /**
     * 绑定数据到UI上
     */
    private synchronized void bindData() {
        // Activity 销毁后直接返回，不处理
        if (isFinishing())
            return;
        // 更新数据
        mUserInfo = AccountManager.getInstance().getUserInfo();
        // 初始化listview的数据
        initPersonCenterData();
        // 更新头像信息
        updateHeaderview();

        // A new adapter and a new click listener are set on every refresh rather than the old
        // adapter being updated.
        PersonCenterAdapter mAdapter = new PersonCenterAdapter(this);
        mAdapter.addItems(list_actionInfo);
        lv_personCenter.setAdapter(mAdapter);
        lv_personCenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Maps list position to entry index by subtracting the header; e.g. position 1
                // gives index 0, the recharge entry, and position 6 gives index 5, the spacer
                // whose onClick does nothing. Out-of-range positions are ignored.
                if (position > 0 && position <= list_actionInfo.size()) {
                    // -1表示减去Header
                    IPersonCenter iPersonCenter = list_actionInfo.get(position - 1);
                    iPersonCenter.onClick();
                }
            }
        });
    }

    /**
     * 更新headerview
     */
    private void updateHeaderview() {
        if (AccountManager.getInstance().isLoined()) {
            // When signed in but no user is cached, only the login button is hidden and the other
            // header views keep their previous contents.
            if (mUserInfo != null) {
                // An empty or null portrait URL falls back to the launcher icon; both are loaded
                // through the rounding transform.
                Glide.with(this).load(TextUtils.isEmpty(mUserInfo.getPortrait()) ? R.mipmap.ic_launcher : mUserInfo.getPortrait()).transform(new GlideRoundTransform(this, 130)).into(img_avatar);
                tv_nickname.setText(mUserInfo.getNicknameString());
                String mPhone = mUserInfo.getMobile();
                // Only an 11-character number is masked; any other length, and null, goes to the
                // TextView unchanged.
                if (mPhone != null && mPhone.length() == 11) {
                    // The prefix length is 11 minus the length of substring(3), which is 3; e.g.
                    // "13812345678" gives "138" + "****" + "5678" = "138****5678".
                    mPhone = mPhone.substring(0, mPhone.length() - mPhone.substring(3).length()) + "****" + mPhone.substring(7);
                }
                tv_mobile.setText(mPhone);
                String status = mUserInfo.getAuthLicense().getStatus();
                // Blue when the status equals the success or the in-progress constant; any other
                // value, including null, gets the yellow background.
                tv_authStatus.setBackgroundResource(
                        CommonConst.IDENTITY_CONFIRM_SUCCESS.equals(status) || CommonConst.IDENTITY_CONFIRMING.equals(status) ?
                                R.drawable.shape_round_auth_status_blue :
                                R.drawable.shape_round_auth_status_yellow
                );
                tv_authStatus.setText(mUserInfo.getAuthLicense().getStatusResultString(this));
                tv_authStatus.setVisibility(View.VISIBLE);
                tv_mobile.setVisibility(View.VISIBLE);
            }
            btn_gotoLogin.setVisibility(View.INVISIBLE);
        } else {
            // Signed-out state: clears the nickname and image, hides the phone and status, and
            // shows the login button.
            tv_nickname.setText("");
            tv_authStatus.setVisibility(View.INVISIBLE);
            tv_mobile.setVisibility(View.INVISIBLE);
            // Resource id 0 removes the current avatar image.
            img_avatar.setImageResource(0);
            btn_gotoLogin.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 跳转到 充值界面
     */
    public void gotoRechargeActivity() {
        if (!JumpControl.checkLoginStatus(this)) {
            startActivity(new Intent(this, Act_Recharge.class));
        }
    }

    /**
     * 跳转到 优惠券
     */
    public void gotoCouponActivity() {
        if (!JumpControl.checkLoginStatus(this)) {
            startActivity(new Intent(this, Act_CouponList.class));
        }
    }

    /**
     * 跳转到 我的行程
     */
    public void gotoMyTripActivity() {
        if (!JumpControl.checkLoginStatus(this)) {
            startActivity(new Intent(this, Act_MyTourList.class));
        }
    }

    /**
     * 跳转到 违章查询
     */
    public void gotoViolationActivity() {
        if (!JumpControl.checkLoginStatus(this)) {
            startActivity(new Intent(this, Act_PeccancyList.class));
        }
    }

    /**
     * 跳转到 消息中心
     */
    public void gotoMsgActivity() {
        if (!JumpControl.checkLoginStatus(this)) {
            startActivity(new Intent(this, Act_MsgCenter.class));
        }
    }

    /**
     * 推荐网点
     */
    public void gotoRecommendStationActivity() {
        // Opens the search screen in recommend-site mode, with isOriginPlace false and
        // isRecommandSite true; no login check here.
        Intent recommandStationIntent = new Intent(this, Act_Search.class);
        recommandStationIntent.putExtra("isOriginPlace", false);
        recommandStationIntent.putExtra("isRecommandSite", true);
        startActivity(recommandStationIntent);
    }

    /**
     * 客服电话
     */
    public void callServicePhone() {
        CommonUtils.callCustomerServicePhone(this);
    }

    /**
     * 跳转到分享App界面
     */
    public void gotoShareApp() {
        Intent intent = new Intent(this, Act_Web.class);
        // Passes the share page address to the web screen under the "key_url" extra.
        intent.putExtra("key_url", URLConstant.SHARE_APP_WEBURL);
        startActivity(intent);
    }

    /**
     * 跳转到 设置界面
     */
    public void gotoSettingActivity() {
        startActivity(new Intent(this, Act_Setting.class));
    }

    /**
     * 初始化PersonCenter的数据
     */
    public void initPersonCenterData() {
        // Builds nine entries on each call; their getters read mUserInfo and the login state when
        // they are called, not when the entry is created.
        list_actionInfo = new ArrayList<>();
        list_actionInfo.add(new IPersonCenter() {

            @Override
            public int getIcon() {
                // Shows the alternate recharge icon only when the configuration holds a non-empty
                // recharge activity value.
                return TextUtils.isEmpty(ConfigurationOptionEntity.getInstance().getRechargeActivity()) ? R.drawable.ic_personcenter_recharge_default : R.drawable.ic_personcenter_recharge;
            }

            @Override
            public CharSequence getTitle() {
                return getString(R.string.title_recharge);
            }

            @Override
            public CharSequence getDescription() {
                // Shows the wallet value with the 元 suffix when signed in with a cached user;
                // otherwise returns null.
                return (AccountManager.getInstance().isLoined() && mUserInfo != null) ? mUserInfo.getWallet() + "元" : null;
            }

            @Override
            public int getType() {
                return TYPE_ITEM_WITH_ITEMLINE;
            }

            @Override
            public void onClick() {
                gotoRechargeActivity();
            }

        });
        list_actionInfo.add(new IPersonCenter() {

            @Override
            public int getIcon() {
                return R.drawable.ic_personcenter_coupon;
            }

            @Override
            public CharSequence getTitle() {
                return getString(R.string.title_coupon);
            }

            @Override
            public CharSequence getDescription() {
                // Falls back to an empty string, not null, when signed out or when no user is
                // cached.
                return (AccountManager.getInstance().isLoined() && mUserInfo != null) ? mUserInfo.getCouponCount() : "";
            }

            @Override
            public int getType() {
                return TYPE_ITEM_WITH_ITEMLINE;
            }

            @Override
            public void onClick() {
                gotoCouponActivity();
            }

        });
        list_actionInfo.add(new IPersonCenter() {

            @Override
            public int getIcon() {
                return R.drawable.ic_personcenter_mytrip;
            }

            @Override
            public CharSequence getTitle() {
                return getString(R.string.title_tour_list);
            }

            @Override
            public CharSequence getDescription() {
                CharSequence num = "";
                if (AccountManager.getInstance().isLoined() && mUserInfo != null) {
                    // Wraps the user's order text so the whole string is coloured black from index
                    // 0 to its length.
                    SpannableStringBuilder builder = new SpannableStringBuilder(mUserInfo.getPersonCenterOrderString(Act_PersonCenter.this));
                    builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    num = builder;
                }
                return num;

            }

            @Override
            public int getType() {
                return TYPE_ITEM_WITH_ITEMLINE;
            }

            @Override
            public void onClick() {
                gotoMyTripActivity();
            }

        });
        list_actionInfo.add(new IPersonCenter() {

            @Override
            public int getIcon() {
                return R.drawable.ic_personcenter_violation;
            }

            @Override
            public CharSequence getTitle() {
                return getString(R.string.title_peccancy_list);
            }

            @Override
            public CharSequence getDescription() {
                // Returns the shared red dot only when signed in with a cached user that reports
                // hasIllegal; otherwise null.
                return (AccountManager.getInstance().isLoined() && mUserInfo != null && mUserInfo.hasIllegal()) ? shape_roundRed : null;
            }

            @Override
            public int getType() {
                return TYPE_ITEM_WITH_ITEMLINE;
            }

            @Override
            public void onClick() {
                gotoViolationActivity();
            }

        });
        list_actionInfo.add(new IPersonCenter() {

            @Override
            public int getIcon() {
                return R.drawable.ic_personcenter_msg;
            }

            @Override
            public CharSequence getTitle() {
                return getString(R.string.title_msg_center);
            }

            @Override
            public CharSequence getDescription() {
                // Same dot, shown when the cached user reports hasMsg.
                return (AccountManager.getInstance().isLoined() && mUserInfo != null && mUserInfo.hasMsg()) ? shape_roundRed : null;
            }

            @Override
            public int getType() {
                // Closes the first group with a group line; the spacer entry that follows
                // separates it from the second group.
                return TYPE_ITEM_WITH_GROUPLINE;
            }

            @Override
            public void onClick() {
                gotoMsgActivity();
            }

        });
        // Spacer entry: no icon (0), empty title, null description and a no-op click, so tapping
        // its row does nothing.
        list_actionInfo.add(new IPersonCenter() {

            @Override
            public int getIcon() {
                return 0;
            }

            @Override
            public CharSequence getTitle() {
                return "";
            }

            @Override
            public CharSequence getDescription() {
                return null;
            }

            @Override
            public void onClick() {

            }

            @Override
            public int getType() {
                return TYPE_GROUP;
            }

        });
        list_actionInfo.add(new IPersonCenter() {

            @Override
            public int getIcon() {
                return R.drawable.ic_personcenter_recommend_station;
            }

            @Override
            public CharSequence getTitle() {
                return getString(R.string.title_recommend_station);
            }

            @Override
            public CharSequence getDescription() {
                return null;
            }

            @Override
            public int getType() {
                return TYPE_ITEM_WITH_ITEMLINE;
            }

            @Override
            public void onClick() {
                gotoRecommendStationActivity();
            }
        });
        list_actionInfo.add(new IPersonCenter() {

            @Override
            public int getIcon() {
                return R.drawable.ic_personcenter_phone;
            }

            @Override
            public CharSequence getTitle() {
                return getString(R.string.title_service_phone);
            }

            @Override
            public CharSequence getDescription() {
                // The service number comes from resources and is shown in black whether or not the
                // user is signed in.
                SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.service_phone_no));
                builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                return builder;
            }

            @Override
            public int getType() {
                return TYPE_ITEM_WITH_ITEMLINE;
            }

            @Override
            public void onClick() {
                // No login check, unlike the account entries above.
                callServicePhone();
            }

        });
        list_actionInfo.add(new IPersonCenter() {

            @Override
            public int getIcon() {
                return R.drawable.ic_personcenter_setting;
            }

            @Override
            public CharSequence getTitle() {
                return getString(R.string.title_setting);
            }

            @Override
            public CharSequence getDescription() {
                return null;
            }

            @Override
            public int getType() {
                // The last entry ends with a group line, like the message entry that closes the
                // first group.
                return TYPE_ITEM_WITH_GROUPLINE;
            }

            @Override
            public void onClick() {
                gotoSettingActivity();
            }

        });
    }

    /**
     * PersonCenter 条目 实体 接口
     */
    public interface IPersonCenter {

        /**
         * 带分隔线 单个item
         */
        int TYPE_ITEM_WITH_ITEMLINE = 0;
        /**
         * 带组分隔线 单个item
         */
        int TYPE_ITEM_WITH_GROUPLINE = 1;
        /**
         * 用于组的间隔显示
         */
        int TYPE_GROUP = 2;
        /**
         * 底部按钮
         */
        int TYPE_BTN = 3;

        /**
         * Matches the four type constants 0 to 3; TYPE_BTN is not used by any entry built in this
         * activity.
         */
        int TYPE_COUNT = 4;

        /**
         * Returns a drawable resource id, or 0 for no icon, as the spacer does.
         */
        int getIcon();

        CharSequence getTitle();

        /**
         * May return null or an empty string when nothing is to be shown; entries return either,
         * depending on the row.
         */
        CharSequence getDescription();

        /**
         * Called from the list's item click listener after the header offset is removed.
         */
        void onClick();

        /**
         * 条目类型
         */
        int getType();
    }
}
