/*
 * Maps a server error code from a BaseEntity to the reaction the user sees: toasts, dialogs,
 * navigation through JumpControl, logout or closing the screen. doByErrorCode returns true when it
 * handled the code, so the caller can skip its own error handling. It returns false for the codes
 * it lists without action and for unknown codes. Most dialogs attach to the activity that
 * LeCarShareApplication reports as current, while some dialogs and jumps use the passed context.
 * The three identity codes share one dialog factory, getAuthDialog.
 */
package com.velvovex.hirecar.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.velvovex.hirecar.LeCarShareApplication;
import com.velvovex.hirecar.R;
import com.velvovex.hirecar.network.BaseEntity;
import com.velvovex.hirecar.ui.activity.Act_Login;
import com.velvovex.hirecar.ui.activity.Act_Main;
import com.velvovex.hirecar.ui.activity.Act_ReturnCar;
import com.velvovex.hirecar.ui.activity.Act_TourDetail;
import com.velvovex.hirecar.utils.AccountManager;
import com.velvovex.hirecar.utils.DialogToastUtils;

public class ErrorCodeControl {

    /**
     * Returns true only for the codes that show or start something here; the open-door case also
     * depends on which screen is current.
     */
    public static boolean doByErrorCode(final Context mContext, BaseEntity entity) {
        boolean isError = false;
        switch (entity.getErrorCode()) {
            case ErrorCodeConstant.ERROR_CODE_NO_MEMBER:
                // On the login screen a fixed login-failure text replaces the server message.
                DialogToastUtils.showToast(LeCarShareApplication.getCurrentActivity(),
                        LeCarShareApplication.getCurrentActivity() instanceof Act_Login ? LeCarShareApplication.getCurrentActivity().
                                getString(R.string.toast_login_fail) : entity.getErrorMessage());
                // Outside the login screen the user is sent to login through Act_Main, and only
                // then is the stored account logged out.
                if (!(LeCarShareApplication.getCurrentActivity() instanceof Act_Login)) {
                    JumpControl.jumpActivityFromMainActivity(LeCarShareApplication.getCurrentActivity(),
                            JumpControl.FLAG_LOGIN_ACTIVITY_BY_MAIN_ACTIVITY, null);
                    AccountManager.getInstance().logout();
                }
                isError = true;
                break;
            case ErrorCodeConstant.ERROR_CODE_ORDER_NOT_PAYED:
            case ErrorCodeConstant.ERROR_CODE_ORDER_END_NO_PAY:
                // The dialog button below captures this bundle, so it is filled before the dialog
                // is built.
                Bundle orderBundle = new Bundle();
                orderBundle.putString("order_id", entity.getOrderID());
                // The status string selects the dialog: 101 and 102 open the tour detail screen
                // through Act_Main, and 103 opens the order detail screen with key_no_pay. Any
                // other status shows nothing but still returns true.
                switch (entity.getStatus()) {
                    case "101":
                    case "102":
                        new AlertDialog.Builder(mContext).setMessage(entity.getErrorMessage())
                                .setCancelable(false)
                                .setPositiveButton(R.string.tips_btn_complete_now, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        JumpControl.jumpActivityFromMainActivity(mContext,
                                                JumpControl.FLAG_TOUR_DETAIL_ACTIVITY, orderBundle);
                                    }
                                })
                                .setNegativeButton(R.string.tips_btn_latter, null)
                                .create().show();
                        break;
                    case "103":
                        Bundle bundle = new Bundle();
                        bundle.putString("order_id", entity.getOrderID());
                        bundle.putBoolean("key_no_pay", true);
                        new AlertDialog.Builder(mContext).setMessage(entity.getErrorMessage())
                                .setCancelable(false)
                                .setPositiveButton(ErrorCodeConstant.ERROR_CODE_ORDER_END_NO_PAY == entity.getErrorCode() ?
                                        R.string.tips_btn_pay_now : R.string.tips_btn_complete_now, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        JumpControl.jumpActivity(mContext, JumpControl.FLAG_TOUR_CALCULATE_ACTIVITY, bundle);
                                    }
                                }).setNegativeButton(ErrorCodeConstant.ERROR_CODE_ORDER_END_NO_PAY == entity.getErrorCode() ?
                                R.string.tips_btn_pay_later : R.string.tips_btn_latter, null)
                                .create().show();
                        break;
                }
                isError = true;
                break;
            case ErrorCodeConstant.ERROR_CODE_NO_AUTH:
                // getAuthDialog builds a dialog that cannot be cancelled, whose positive button
                // opens identity verification.
                Dialog dialog = getAuthDialog(ErrorCodeConstant.ERROR_CODE_NO_AUTH);
                dialog.show();
                isError = true;
                break;
            case ErrorCodeConstant.ERROR_CODE_WAIT_AUTH:
                // Only a toast is shown here, with no dialog and no navigation.
                DialogToastUtils.showToast(LeCarShareApplication.getCurrentActivity(),
                        R.string.tips_before_rental_identity_confirming);
                isError = true;
                break;
            case ErrorCodeConstant.ERROR_CODE_AUTH_FAIL:
            case ErrorCodeConstant.ERROR_CODE_AUTH_EXPIRE:
                Dialog authDialog = getAuthDialog(entity.getErrorCode());
                authDialog.show();
                isError = true;
                break;
            case ErrorCodeConstant.ERROR_CODE_BLACK_LIST:
                new AlertDialog.Builder(mContext).setMessage(entity.getErrorMessage())
                        .setCancelable(false)
                        .setNegativeButton(R.string.tips_btn_know, null)
                        .create().show();
                isError = true;
                break;
            case ErrorCodeConstant.ERROR_CODE_CAR_LOGOUT:
                // 账户已被登出
                Activity mActivity = LeCarShareApplication.getCurrentActivity();
                // The logout dialog is shown only while some activity is current.
                if (mActivity != null) {
                    DialogToastUtils.getLogoutDialog(entity.getErrorMessage()).show();
                }
                isError = true;
                break;
            case ErrorCodeConstant.ERROR_CODE_CAR_RENTAL_TYPE:
                // The dialog's only button closes the current screen, except Act_Main, which stays
                // open.
                new AlertDialog.Builder(LeCarShareApplication.getCurrentActivity()).setMessage(entity.getErrorMessage())
                        .setCancelable(false)
                        .setNegativeButton(R.string.tips_btn_good, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //关闭当前界面
                                if (!(LeCarShareApplication.getCurrentActivity() instanceof Act_Main)) {
                                    LeCarShareApplication.getCurrentActivity().finish();
                                }
                            }
                        }).create().show();
                isError = true;
                break;
            case ErrorCodeConstant.ERROR_CODE_HAVING_PAYMENT:
                DialogToastUtils.createHavingPayment(LeCarShareApplication.getCurrentActivity(), entity.getErrorMessage()).show();
                isError = true;
                break;
            case ErrorCodeConstant.ERROR_CODE_NO_RENTAL_TYPE:
                // Handled the same way as -30003.
                new AlertDialog.Builder(LeCarShareApplication.getCurrentActivity()).setMessage(entity.getErrorMessage())
                        .setCancelable(false)
                        .setNegativeButton(R.string.tips_btn_good, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //关闭当前界面
                                if (!(LeCarShareApplication.getCurrentActivity() instanceof Act_Main)) {
                                    LeCarShareApplication.getCurrentActivity().finish();
                                }
                            }
                        }).create().show();
                isError = true;
                break;
            case ErrorCodeConstant.ERROR_CODE_ILLEGAL_RECORD:
                new AlertDialog.Builder(mContext).setMessage(entity.getErrorMessage())
                        .setCancelable(false)
                        .setPositiveButton(R.string.tips_btn_handle, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                JumpControl.jumpActivityFromMainActivity(mContext, JumpControl.FLAG_ILLEGAL_LIST_ACTIVITY, null);
                            }
                        }).setNegativeButton(R.string.tips_btn_latter, null).create().show();
                isError = true;
                break;
            // Codes listed without action fall through to return false and leave the reaction to
            // the caller.
            case ErrorCodeConstant.ERROR_CODE_HAS_EXCHANGE:
                break;
            case ErrorCodeConstant.ERROR_CODE_HAS_EXPIRED:
                break;
            case ErrorCodeConstant.ERROR_CODE_ORDER_CANCEL_MORE_TIMES:
            case ErrorCodeConstant.ERROR_CODE_ORDER_CANCEL_OVERTIME:
                DialogToastUtils.showToast(LeCarShareApplication.getCurrentActivity(), R.string.toast_cancel_order);
                // Uses the same bundle shape as the order-end case: the order id with key_no_pay
                // true, opening Act_MyTourDetail through JumpControl.
                Bundle cancelOrderBundle = new Bundle();
                cancelOrderBundle.putString("order_id", entity.getOrderID());
                cancelOrderBundle.putBoolean("key_no_pay", true);
                JumpControl.jumpActivity(mContext, JumpControl.FLAG_TOUR_CALCULATE_ACTIVITY, cancelOrderBundle);
                // After the jump the calling screen closes; a context that is not an activity is
                // left alone.
                if (mContext instanceof Activity) {
                    ((Activity) mContext).finish();
                }
                isError = true;
                break;
            case ErrorCodeConstant.ERROR_CODE_ORDER_PAYED:
                break;
            case ErrorCodeConstant.ERROR_CODE_ORDER_END:
                DialogToastUtils.showToast(LeCarShareApplication.getCurrentActivity(), entity.getErrorMessage());
                Bundle orderEndBundle = new Bundle();
                orderEndBundle.putString("order_id", entity.getOrderID());
                orderEndBundle.putBoolean("key_no_pay", true);
                JumpControl.jumpActivity(mContext, JumpControl.FLAG_TOUR_CALCULATE_ACTIVITY, orderEndBundle);
                // The result is set before finish so that the screen which started Act_ReturnCar
                // receives RESULT_OK.
                if (mContext instanceof Act_ReturnCar) {
                    ((Act_ReturnCar) mContext).setResult(Activity.RESULT_OK);
                }
                if (mContext instanceof Activity) {
                    ((Activity) mContext).finish();
                }
                isError = true;
                break;
            case ErrorCodeConstant.ERROR_CODE_INVALID_CODE:
                break;
            case ErrorCodeConstant.ERROR_CODE_INVALID_EXCHANGE_CODE:
                break;
            case ErrorCodeConstant.ERROR_CODE_MEMBER_REGISTERED:
                break;
            case ErrorCodeConstant.ERROR_CODE_NO_ORDER:
                break;
            case ErrorCodeConstant.ERROR_CODE_NO_PARKING_SPACE:
                break;

            case ErrorCodeConstant.ERROR_CODE_OPEN_DOOR_FAIL:
                // On Act_TourDetail while no car is in use, the failure is rewritten to
                // ERROR_CODE_OK in the entity and reported as handled. In any other case the
                // method returns false and the code stays unchanged.
                if (LeCarShareApplication.getCurrentActivity() instanceof Act_TourDetail
                        && !Act_TourDetail.isUsingCar()) {
                    entity.updateErrorCode(BaseEntity.ERROR_CODE_OK);
                    isError = true;
                }
                break;
            case ErrorCodeConstant.ERROR_CODE_NO_AREA:
                break;
            case ErrorCodeConstant.ERROR_CODE_PASSWORD_WRONG:
                // Unlike -40001, no logout or navigation follows.
                DialogToastUtils.showToast(LeCarShareApplication.getCurrentActivity(),
                        LeCarShareApplication.getCurrentActivity() instanceof Act_Login ? LeCarShareApplication.getCurrentActivity().
                                getString(R.string.toast_login_fail) : entity.getErrorMessage());
                isError = true;
                break;
            case ErrorCodeConstant.ERROR_CODE_NO_ILLEGAL_RECORD:
                break;
            case ErrorCodeConstant.ERROR_CODE_CLOSE_DOOR_FAIL:
                break;
            case ErrorCodeConstant.ERROR_CODE_FIND_CAR_FAIL:
                break;
            case ErrorCodeConstant.ERROR_CODE_NO_COUPON:
                break;
            case ErrorCodeConstant.ERROR_CODE_NO_RENTAL_CAR:
                break;
            case ErrorCodeConstant.ERROR_CODE_NO_STATION:
                break;
            case ErrorCodeConstant.ERROR_CODE_NO_VOTE:
                break;
            case ErrorCodeConstant.ERROR_CODE_NO_VOTE_OPTION:
                break;
            case ErrorCodeConstant.ERROR_CODE_OTHER_ID_ORDER_NO_PAY:
                break;
            case ErrorCodeConstant.ERROR_CODE_VERIFY_CODE_WRONG:
                break;
            case ErrorCodeConstant.ERROR_CODE_VERIFY_MOBILE_WRONG:
                break;
            case ErrorCodeConstant.ERROR_CODE_VERIFY_NOT_MATCH_MOBILE:
                break;
        }
        return isError;
    }

    /**
     * Turns one of the three identity codes into a dialog; the callers here pass only -40009,
     * -40011 or -40012.
     */
    private static Dialog getAuthDialog(int errorCode) {
        // Both resource ids stay 0 for any other code.
        int message = 0;
        int btnStrId = 0;
        // The status string stored here reaches Act_IdAuth when the positive button is pressed:
        // 200 for -40009, 202 for -40011 and 203 for -40012.
        final Bundle authBundle = new Bundle();

        switch (errorCode) {
            case ErrorCodeConstant.ERROR_CODE_NO_AUTH:
                message = R.string.tips_before_rental_identity_unconfirm;
                btnStrId = R.string.tips_btn_identify;
                authBundle.putString("status", "200");
                break;
            case ErrorCodeConstant.ERROR_CODE_AUTH_FAIL:
                message = R.string.tips_before_rental_identity_confirm_fail;
                btnStrId = R.string.tips_btn_identify;
                authBundle.putString("status", "202");
                break;
            case ErrorCodeConstant.ERROR_CODE_AUTH_EXPIRE:
                message = R.string.tips_before_rental_identity_confirm_expire;
                btnStrId = R.string.tips_btn_identify;
                authBundle.putString("status", "203");
                break;
        }

        // setCancelable(false) means the back key does not dismiss the dialog, so one of its two
        // buttons closes it.
        return new AlertDialog.Builder(LeCarShareApplication.getCurrentActivity()).setMessage(message).setCancelable(false)
                .setNegativeButton(R.string.tips_btn_latter, null)
                .setPositiveButton(btnStrId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The current activity is looked up again at click time, so the jump
                        // starts from whichever screen is current then.
                        JumpControl.jumpActivity(LeCarShareApplication.getCurrentActivity(), JumpControl.FLAG_TOUR_AUTH_ACTIVITY, authBundle);
                    }
                }).create();
    }
}
