/*
 * Lets the user edit their nickname, and saves the change when they leave the screen. The current
 * nickname arrives as the KEY_NICKNAME intent extra and fills the field. The title-bar back arrow
 * and the system back key both go through modifyNickname. That method either closes at once,
 * rejects the input with a toast, or posts the new name to the account endpoint and finishes with
 * RESULT_OK on success.
 */
package com.velvovex.hirecar.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvovex.hirecar.R;
import com.velvovex.hirecar.network.BaseEntity;
import com.velvovex.hirecar.network.HttpRequestManager;
import com.velvovex.hirecar.network.NetworkCallBack;
import com.velvovex.hirecar.network.URLConstant;
import com.velvovex.hirecar.ui.BaseActivity;
import com.velvovex.hirecar.ui.dialog.LoadingDialog;
import com.velvovex.hirecar.utils.AccountManager;
import com.velvovex.hirecar.utils.DialogToastUtils;

import java.util.HashMap;

public class Act_Profile_ModifyNic extends BaseActivity implements View.OnClickListener {
    public static final String KEY_NICKNAME = "key_nickname";

    private LoadingDialog loadingView;
    private TextView topTitleView;
    private ImageView topBackView;
    private EditText nicknameView;

    /**
     * Last nickname known to be saved. It is compared with the field text so that an unchanged
     * value closes the screen without a request, and it is replaced after a successful save.
     */
    private String nickname = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_nickname);

        initViews();
        initData();
    }

    private void initViews() {
        loadingView = new LoadingDialog(this, getString(R.string.dialog_loading_modify));
        topTitleView = (TextView) findViewById(R.id.top_title_title);
        topBackView = (ImageView) findViewById(R.id.top_title_back);

        topTitleView.setText(R.string.title_modify_nickname);
        topBackView.setOnClickListener(this);

        nicknameView = (EditText) findViewById(R.id.modify_nickname);
    }

    private void initData() {
        nickname = getIntent().getStringExtra(KEY_NICKNAME);
        // TextUtils.isEmpty also treats a missing extra (null) as empty, so the fixed literal hint
        // is shown whenever no nickname was passed in.
        nicknameView.setHint(TextUtils.isEmpty(nickname) ? "小易达人" : getString(R.string.input_nickname_hint));
        nicknameView.setText(nickname);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_title_back:
                modifyNickname();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The default back behaviour is replaced without calling super, so the screen only closes
        // through the finish calls in modifyNickname.
        modifyNickname();
    }

    private void modifyNickname() {
        String tempNickname = nicknameView.getText().toString();
        // An empty field or unchanged text means there is nothing to save, so the screen just
        // closes.
        if (TextUtils.isEmpty(tempNickname) || tempNickname.equals(nickname)) {
            finish();
            return;
        }

        // Invalid input shows a toast and keeps the screen open, so the back key does nothing
        // until the name is valid, empty or unchanged.
        if (!isRightNickName(tempNickname)) {
            DialogToastUtils.showToast(this, R.string.tips_modify_nickname);
            return;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userID", AccountManager.getInstance().getUserInfo().getUserID());
        params.put("nickname", tempNickname);

        // On failure the screen stays open and shows the server message so the user can retry. The
        // loading dialog is handed to the callback through getDialog.
        HttpRequestManager.postRequest(URLConstant.ACCOUNT_INFO, params, new NetworkCallBack<BaseEntity>(BaseEntity.class) {
            @Override
            public void doSuccess(BaseEntity entity) {
                nickname = tempNickname;
                AccountManager.getInstance().getUserInfo().setNickName(nickname);
                DialogToastUtils.showToast(Act_Profile_ModifyNic.this, R.string.toast_chage_profile_success);

                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void doFailure(int errorType, String msg) {
                DialogToastUtils.showToast(Act_Profile_ModifyNic.this, msg);
            }

            @Override
            public Dialog getDialog() {
                return loadingView;
            }
        });
    }

    private boolean isRightNickName(String nickname) {
        String regexNum = "\\d+";
        String regexNickName = "[\\u4e00-\\u9fa5,a-z,A-Z,0-9]{4,15}";
        // All-digit names are rejected first. The name must then be 4 to 15 characters from the
        // bracketed class: "1234" fails the digit test, "abc" is too short, and "abc1" passes.
        if (nickname.matches(regexNum) || !nickname.matches(regexNickName)) {
            return false;
        }
        return true;
    }
}
