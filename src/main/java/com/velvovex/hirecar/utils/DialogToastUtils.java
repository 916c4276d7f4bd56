/*
 * Shows toasts and builds the confirmation dialogs used before and during renting. showToast drops
 * a repeat of the same text within 2.5 seconds. Most builders return an unshown AlertDialog whose
 * confirm button starts another activity; the two cancel-limit dialogs instead post a new order
 * through createOrder, whose success opens the trip detail page. checkRentCondition runs the
 * pre-rental checks in order and shows at most one of the auth, unpaid-order or violation dialogs,
 * and getLogoutDialog keeps at most one logout dialog live through a static field.
 */
package com.velvovex.hirecar.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.velvovex.hirecar.LeCarShareApplication;
import com.velvovex.hirecar.R;
import com.velvovex.hirecar.bean.OrderItemEntity;
import com.velvovex.hirecar.bean.UserInfoEntity;
import com.velvovex.hirecar.control.JumpControl;
import com.velvovex.hirecar.network.HttpRequestManager;
import com.velvovex.hirecar.network.NetworkCallBack;
import com.velvovex.hirecar.network.URLConstant;
import com.velvovex.hirecar.ui.activity.Act_IdAuth;
import com.velvovex.hirecar.ui.activity.Act_MyTourDetail;
import com.velvovex.hirecar.ui.activity.Act_PaymentList;
import com.velvovex.hirecar.ui.activity.Act_PeccancyList;
import com.velvovex.hirecar.ui.dialog.LoadingDialog;

import java.util.Calendar;
import java.util.HashMap;

public class DialogToastUtils {
    /**
     * Time of the last toast actually shown; suppressed calls leave it unchanged, so repeats
     * cannot stretch the quiet window.
     */
    private static long mShowTime;
    /**
     * Milliseconds during which the same text is not shown again.
     */
    private static final long DURATION_TIME = 2500;
    /**
     * Text of the last shown toast, compared with each new message.
     */
    private static String mText;

    /**
     * Null context or empty text does nothing; otherwise the duplicate filter below decides.
     */
    public static void showToast(Context context, String msg) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }

        // Skips only when the text equals the last shown one and that one appeared at most 2500 ms
        // ago: the same text at t=0 and t=2000 shows once, at t=2600 it shows again; a different
        // text always shows.
        if (!(TextUtils.isEmpty(mText) || !mText.equals(msg)
                || mShowTime + DURATION_TIME < Calendar.getInstance().getTimeInMillis())) {
            return;
        }

        mText = msg;
        // Stamped only when a toast is really displayed, so the window counts from the last
        // visible toast.
        mShowTime = Calendar.getInstance().getTimeInMillis();

        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Resolves the string resource through the context, then applies the same duplicate filter.
     */
    public static void showToast(Context context, int id) {
        String msg = context.getResources().getString(id);
        showToast(context, msg);
    }

    /**
     * Reads the license status once; that captured value picks the message, picks the confirm
     * label, and is passed to Act_IdAuth as the "status" extra.
     */
    public static AlertDialog createAuthDialog(final Context mContext, final UserInfoEntity.User user) {
        final String status = user.getAuthLicense().getStatus();

        int titleRid;

        if (CommonConst.IDENTITY_UNCONFIRM.equals(status))
        {
            titleRid = R.string.tips_before_rental_identity_unconfirm;
        } else if (CommonConst.IDENTITY_CONFIRM_FAILED.equals(status))
        {
            titleRid = R.string.tips_before_rental_identity_confirm_fail;
        } else if (CommonConst.IDENTITY_CONFIRM_EXPIRE.equals(status))
        {
            titleRid = R.string.tips_before_rental_identity_confirm_expire;
        } else
        {
            // Any other status, including 201 and 299, falls here and shows the under-review
            // message.
            titleRid = R.string.tips_before_rental_identity_confirming;
        }

        // Confirm label is identify for 200 or 203, improve for 202 and check for everything else;
        // "later" only closes, and back cannot cancel.
        AlertDialog authDialog = new AlertDialog.Builder(mContext)
                .setMessage(titleRid)
                .setCancelable(false)
                .setNegativeButton(R.string.tips_btn_latter, null)
                .setPositiveButton(CommonConst.IDENTITY_UNCONFIRM.equals(status) || CommonConst.IDENTITY_CONFIRM_EXPIRE.equals(status) ? R.string.tips_btn_identify : CommonConst.IDENTITY_CONFIRM_FAILED.equals(status) ? R.string.tips_btn_improve : R.string.tips_btn_check,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(mContext, Act_IdAuth.class);
                                intent.putExtra("status", status);
                                mContext.startActivity(intent);
                            }
                        })
                .create();

        return authDialog;
    }

    /**
     * Confirm opens Act_MyTourDetail with the user's unpaid order id under ORDER_ID.
     */
    public static AlertDialog createNoPayIdDialog(final Context mContext, final UserInfoEntity.User user) {
        String titleRid = mContext.getString(R.string.tips_no_pay_order);

        AlertDialog noPayDialog = new AlertDialog.Builder(mContext)
                .setMessage(titleRid)
                .setCancelable(false)
                .setNegativeButton(R.string.tips_btn_latter, null)
                .setPositiveButton(mContext.getString(R.string.tips_btn_pay_now), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(mContext, Act_MyTourDetail.class);
                        intent.putExtra(CommonConst.ORDER_ID, user.getNoPayOrderID());
                        mContext.startActivity(intent);
                    }
                })
                .create();

        return noPayDialog;
    }

    /**
     * Confirm opens the violation list without passing any data.
     */
    public static AlertDialog createPeccancyDialog(final Context mContext) {
        String titleRid = mContext.getString(R.string.tips_illegal_record);

        AlertDialog peccancyDialog = new AlertDialog.Builder(mContext)
                .setMessage(titleRid)
                .setCancelable(false)
                .setNegativeButton(R.string.tips_btn_latter, null)
                .setPositiveButton(mContext.getString(R.string.tips_btn_handle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(mContext, Act_PeccancyList.class);
                        mContext.startActivity(intent);
                    }
                })
                .create();

        return peccancyDialog;
    }

    /**
     * Message is formatted with MAX_FREE_CANCEL_ORDER; confirming still creates the order through
     * createOrder with the given car and return station.
     */
    public static AlertDialog createCancelTimeOverDialog(final Context context, final String rentalCarId, final String returnStationID) {
        String titleRid = context.getString(R.string.tips_start_service_without_free, CommonConst.MAX_FREE_CANCEL_ORDER);

        AlertDialog cancelDialog = new AlertDialog.Builder(context)
                .setMessage(titleRid)
                .setCancelable(false)
                .setNegativeButton(R.string.tips_btn_latter, null)
                .setPositiveButton(context.getString(R.string.tips_btn_confirm_use), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        createOrder(context, rentalCarId, returnStationID);
                    }
                })
                .create();

        return cancelDialog;
    }

    /**
     * Same confirm path as createCancelTimeOverDialog, differing only in the message resource.
     */
    public static AlertDialog createCancelTimeBelowDialog(final Context context, final String rentalCarId, final String returnStationID) {
        String titleRid = context.getString(R.string.tips_startservice, CommonConst.MAX_FREE_CANCEL_ORDER);

        AlertDialog cancelDialog = new AlertDialog.Builder(context)
                .setMessage(titleRid)
                .setCancelable(false)
                .setNegativeButton(R.string.tips_btn_latter, null)
                .setPositiveButton(context.getString(R.string.tips_btn_confirm_use), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        createOrder(context, rentalCarId, returnStationID);
                    }
                })
                .create();

        return cancelDialog;
    }

    /**
     * Posts the order request and hands the LoadingDialog to the request through getDialog. On
     * success the returned order id, as a string, goes under ORDER_ID and the trip detail page
     * opens from the main activity; on failure the returned message is toasted.
     */
    private static void createOrder(final Context context, String rentalCarId, String returnStationID) {
        final LoadingDialog loadingDialog = new LoadingDialog(context, context.getString(R.string.dialog_loading_check_car_status));

        HashMap<String, String> params = new HashMap<>();
        params.put("userID", AccountManager.getInstance().getUserId());
        params.put("rentalCarID", rentalCarId);
        params.put("returnStationID", returnStationID);
        params.put("source", "2");

        HttpRequestManager.postRequest(URLConstant.RENTALCAR_ORDER, params, new NetworkCallBack<OrderItemEntity>(OrderItemEntity.class) {
            @Override
            public void doSuccess(OrderItemEntity entity) {
                Bundle bundle = new Bundle();
                bundle.putString(CommonConst.ORDER_ID, String.valueOf(entity.getOrder().getOrderID()));
                JumpControl.jumpActivityFromMainActivity(context, "TourDetailActivity", bundle);
            }

            @Override
            public void doFailure(int errorType, String msg) {
                showToast(context, msg);
            }

            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }
        });
    }

    /**
     * Returns true only when checkLoginStatus returns false and the user passes all three checks;
     * when checkLoginStatus returns true it returns false with no dialog from here. The first
     * failing check shows its dialog and returns false, so later problems only surface once
     * earlier ones are cleared.
     */
    public static boolean checkRentCondition(Context mContext) {
        if (!JumpControl.checkLoginStatus(mContext))
        {
            UserInfoEntity.User user = AccountManager.getInstance().getUserInfo();

            // Auth comes first, so a user with both an unverified license and an unpaid order sees
            // only the auth dialog.
            if (!CommonConst.IDENTITY_CONFIRM_SUCCESS.equals(user.getAuthLicense().getStatus()))
            {
                createAuthDialog(mContext, user).show();

                return false;
            } else if (user.hasNoPayId())
            {
                createNoPayIdDialog(mContext, user).show();

                return false;
            } else if (user.hasIllegal())
            {
                createPeccancyDialog(mContext).show();

                return false;
            }
        } else
        {
            return false;
        }

        return true;
    }

    /**
     * 账号下线提示框，同一时间只保留一个
     */

    private static AlertDialog mLogoutDialog;

    /**
     * Builds the dialog on the current activity, dismisses any earlier one still showing, and
     * stores the new one; the caller must show it.
     */
    public static AlertDialog getLogoutDialog(String msg) {

        AlertDialog dialog = new AlertDialog.Builder(LeCarShareApplication.getCurrentActivity())
                .setTitle(R.string.tips_title_offline)
                .setMessage(msg)
                .setCancelable(false)
                .setNegativeButton(R.string.tips_btn_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The jump to login runs before logout, both against whichever activity is
                        // current when the button is pressed.
                        JumpControl.jumpActivityFromMainActivity(LeCarShareApplication.getCurrentActivity(), "LoginActivityByMainActivity", null);
                        AccountManager.getInstance().logout();
                    }
                })
                .create();

        if (mLogoutDialog != null && mLogoutDialog.isShowing())
        {
            mLogoutDialog.dismiss();
        }

        mLogoutDialog = dialog;

        return mLogoutDialog;
    }

    /**
     * The caller supplies the message; confirm opens Act_PaymentList and dismisses the dialog.
     */
    public static Dialog createHavingPayment(final Context context, String msg) {
        AlertDialog cancelDialog = new AlertDialog.Builder(context)
                .setMessage(msg)
                .setCancelable(false)
                .setNegativeButton(R.string.tips_btn_latter, null)
                .setPositiveButton(context.getString(R.string.tips_btn_handle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent paymentListIntent = new Intent(context, Act_PaymentList.class);
                        context.startActivity(paymentListIntent);
                        dialog.dismiss();
                    }
                })
                .create();

        return cancelDialog;
    }
}
