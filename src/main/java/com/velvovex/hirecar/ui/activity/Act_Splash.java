/*
 * Starts the app: picks the guide or the splash fragment, registers for push, and on each onStart
 * runs the update check, whose no-update result leads on to the main screen. The guide is chosen
 * when the stored version code does not match the running app's, and while it is in use
 * gotoMainActivity does nothing. For a logged-in account the user info is refreshed first. If that
 * refresh fails, a dialog offers to resend the request or to close this screen.
 */
package com.velvovex.hirecar.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.velvovex.hirecar.LeCarShareApplication;
import com.velvovex.hirecar.R;
import com.velvovex.hirecar.control.ApplicationUpdateController;
import com.velvovex.hirecar.ui.BaseActivity;
import com.velvovex.hirecar.ui.fragment.Fm_Guide;
import com.velvovex.hirecar.ui.fragment.Fm_Splash;
import com.velvovex.hirecar.utils.AccountManager;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

public class Act_Splash extends BaseActivity{

    private boolean showGuidePage;
    private String minVersion;

    private AlertDialog tipResentDialog;
    @Override
    protected void onCreate(Bundle saveInstanceState){
        super.onCreate(saveInstanceState);
        // showGuidePage is true whenever AccountManager's equalsVersionCode returns false for the
        // running version code.
        showGuidePage = !AccountManager.getInstance().equalsVersionCode(LeCarShareApplication.getVersionCode());


        // On Lollipop and later, the content is laid out behind the status and navigation bars,
        // and both bars are made transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.getDecorView().setSystemUiVisibility(option);
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the two transparent bar colors below
            // to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }

        setContentView(R.layout.start_main);
        // Registration completes asynchronously. On success the token is cast to String and
        // stored; a failure is ignored.
        XGPushManager.registerPush(getApplicationContext(), new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flags) {
                String xgToken = (String) data;
                AccountManager.getInstance().storeXGToken(xgToken);
            }
            @Override
            public void onFail(Object data, int errCode, String msg) {
            }
        });

        initViews();
        // A push opened from the push service's own notification is kept for Act_Main to route.
        XGPushClickedResult clickedResult = XGPushManager.onActivityStarted(this);
        if (clickedResult != null) {
            AccountManager.getInstance().storeXGPushMessage(clickedResult.getCustomContent());
        }
		AccountManager.getInstance().updateMessageOptions();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The check runs on every onStart, without the no-update tip. Only dontNeedUpdate moves the user on
        // to the main screen.
        ApplicationUpdateController.getInstance().showNoUpdateTip(false).setUpdateAction(new ApplicationUpdateController.ActionUpdate()
        {

            @Override
            public void dontNeedUpdate()
            {
                didntNeedUpdate();
            }
        }).ckeckUpdate();

    }

    /**
     * Both branches put one new fragment into content_frame, replacing whatever it held.
     */
    private void initViews(){
        if(showGuidePage){
            Fm_Guide leadFragment = new Fm_Guide();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame,
                    leadFragment);
            transaction.commit();
        }
        else{
            Fm_Splash startLogoFragment = new Fm_Splash();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame,
                    startLogoFragment);
            transaction.commit();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Umeng session tracking; each onResume call is paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private boolean isNeedForceUpdate(String minVersion){
        try{
            int min_version = Integer.parseInt(minVersion);
            return LeCarShareApplication.getVersionCode() < min_version ;
        }
        catch (Exception e){
            return true;
        }
    }

    private void didntNeedUpdate(){
        getUserInfo();
    }

    /**
     * A logged-out user goes straight on. A logged-in user goes on only after updateUserInfo
     * reports a correct account; doFailure shows the resend dialog instead.
     */
    private void getUserInfo(){
        if(!AccountManager.getInstance().isLoined()){
            gotoMainActivity();
        }
        else{
            AccountManager.getInstance().updateUserInfo(this, new AccountManager.ActionAfterUpdateUserInfo() {
                @Override
                public void doIfAccountStatusCorrect() {
                    gotoMainActivity();
                }

                @Override
                public void doFailure() {
                    showDialog();
                }
            });
        }
    }


    private void gotoMainActivity(){
        // While the guide page is in use this does nothing, so the splash screen stays open.
        if(!showGuidePage){
            Intent mainIntent = new Intent(this,Act_Main.class);
            startActivity(mainIntent);
            finish();
        }

    }


    private DialogInterface.OnClickListener onDialogClickListener = new DialogInterface.OnClickListener() {
        // The dialog is not cancelable, so these two buttons are its only way out.
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case Dialog.BUTTON_NEGATIVE:
                    // Closes the splash screen without going on to the main screen.
                    finish();
                    break;
                // The positive button sends the user info request again through didntNeedUpdate.
                case Dialog.BUTTON_POSITIVE:

                    didntNeedUpdate();

                    break;
            }
        }
    };


    /**
     * Built on first use and reused afterwards, so repeated failures show the same dialog.
     */
    private Dialog getDialog(){
        if(tipResentDialog != null){
            return tipResentDialog;
        }
        tipResentDialog = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.tips_resent_http_requset))
                .setCancelable(false)
                .setPositiveButton(R.string.tips_btn_resend,onDialogClickListener)
                .setNegativeButton(R.string.tips_btn_dont_send,onDialogClickListener).create();
        return tipResentDialog;
    }

    private void showDialog(){
        if(getDialog() != null){
            // Any exception from show is caught and dropped, which leaves the splash screen as it
            // is.
            try{
                getDialog().show();
            }
            catch (Exception e){
            }
        }
    }
}
