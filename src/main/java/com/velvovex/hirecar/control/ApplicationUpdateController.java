/*
 * Downloads and installs app updates, and asks the server whether one is needed. ckeckUpdate posts
 * the installed version code with platform "2". A positive answer shows an UpdateDialog whose
 * dismissal either leaves the current screen for a forced upgrade or runs the ActionUpdate
 * callback; with no update it runs the callback and may also show a tip dialog. update downloads a
 * package URL to a fixed file on external storage and shows progress in notification id 2.
 * openFile starts the system installer only if hasSameSignature finds the package signed like the
 * installed app. The lazily created singleton keeps mAction and showNoUpdateTip between calls.
 */
package com.velvovex.hirecar.control;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.velvovex.hirecar.LeCarShareApplication;
import com.velvovex.hirecar.R;
import com.velvovex.hirecar.bean.CheckUpdateEntity;
import com.velvovex.hirecar.network.HttpRequestManager;
import com.velvovex.hirecar.network.NetworkCallBack;
import com.velvovex.hirecar.network.URLConstant;
import com.velvovex.hirecar.ui.activity.Act_Main;
import com.velvovex.hirecar.ui.activity.Act_Splash;
import com.velvovex.hirecar.ui.dialog.UpdateDialog;
import com.velvovex.hirecar.utils.CommonUtils;
import com.velvovex.hirecar.utils.DialogToastUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

public class ApplicationUpdateController {

    /**
     * Lazily created shared instance; getInstance is the only place it is assigned.
     */
    public static ApplicationUpdateController mInstance;
    /**
     * When true, a "no update needed" answer also shows the tip dialog; it stays set across
     * getInstance calls until changed.
     */
    private boolean showNoUpdateTip;
    /**
     * Run when the server reports no update or when a non-forced update dialog is dismissed; may
     * be null, and every use checks for that.
     */
    private ActionUpdate mAction;
    /**
     * Kept so that a tip already on screen is not shown a second time.
     */
    private AlertDialog tipDialog;

    /**
     * 获取类的实例化
     */
    public static ApplicationUpdateController getInstance() {
        if (mInstance == null) {
            mInstance = new ApplicationUpdateController();
        }
        // Every getInstance call clears the callback, so setUpdateAction must be chained after it.
        // The showNoUpdateTip flag is not cleared and keeps its last value.
        mInstance.mAction = null;
        return mInstance;
    }

    /**
     * 设置无需更新时是否弹出提示
     */
    public ApplicationUpdateController showNoUpdateTip(boolean showNoUpdateTip) {
        this.showNoUpdateTip = showNoUpdateTip;
        // Returns the singleton so the call can be chained with getInstance and setUpdateAction.
        return mInstance;
    }

    /**
     * 版本更新
     */
    public void update(String versionUrl) {
        // Nothing is downloaded and no notification is shown when the URL is empty or the storage
        // check in CommonUtils returns false.
        if (TextUtils.isEmpty(versionUrl)
                || !CommonUtils.checkExternalStorageState()) {
            return;
        }
        // 获取sdcard的路径：外存目录
        String saveName = Environment.getExternalStorageDirectory().getPath()
                + "/lingpailexiang.apk";
        // 下载安装包
        HttpRequestManager.download(versionUrl, saveName, new RequestCallBack<File>() {

            // On completion the progress notification is removed before the file is handed to
            // openFile, which deletes it if the signature does not match.
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                ((NotificationManager) LeCarShareApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).
                        cancel(2);
                if (responseInfo != null && responseInfo.result != null) {
                    openFile(responseInfo.result);
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // Called repeatedly during the download; each call builds a fresh ongoing
                // notification and reposts it under the same id 2, replacing the previous one, so
                // onSuccess and onFailure can clear it with cancel(2).
                Notification notify = new Notification.Builder(LeCarShareApplication.getInstance())
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setAutoCancel(false)
                        .setOngoing(true)
                        .getNotification();
                notify.contentView = new RemoteViews(LeCarShareApplication
                        .getInstance().getPackageName(),
                        R.layout.notification_progressbar);
                // The percentage is computed in long arithmetic before the int cast; for example,
                // 512 KB of 2048 KB gives 512 * 100 / 2048 = 25.
                notify.contentView.setProgressBar(R.id.pb_notification, 100,
                        (int) (current * 100 / total), false);
                notify.contentView.setTextViewText(R.id.tv_notification,
                        "正在下载\n下载后将自动安装");
                ((NotificationManager) LeCarShareApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE))
                        .notify(2, notify);
            }

            @Override
            public void onStart() {
                DialogToastUtils.showToast(LeCarShareApplication.getCurrentActivity(), "开始下载");
            }

            // A failed download only clears the progress notification; no callback or message
            // reaches the caller.
            @Override
            public void onFailure(HttpException e, String msg) {
                ((NotificationManager) LeCarShareApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).
                        cancel(2);
            }
        });
    }

    /**
     * 打开文件
     */
    private void openFile(File file) {
        // A package that fails the signature check is deleted and the installer is never launched.
        if (!hasSameSignature(file)) {
            file.delete();
            return;
        }
        Intent intent = new Intent();
        // The activity is started from the application context, which Android allows only with
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        LeCarShareApplication.getInstance().startActivity(intent);
    }

    /**
     * 校验安装包签名与当前应用一致
     */
    private boolean hasSameSignature(File file) {
        Context context = LeCarShareApplication.getInstance();
        PackageManager pm = context.getPackageManager();
        // getPackageArchiveInfo returns null when the file cannot be parsed as a package, which
        // counts as a mismatch just like an archive without signatures.
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(),
                PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null
                || archiveInfo.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the two Signature arrays element by element, so they match
            // only with the same count and the same signatures in the same order.
            return installedInfo.signatures != null
                    && Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            // Not finding the app's own package also counts as a mismatch.
            return false;
        }
    }

    /**
     * 检查更新
     */
    public void ckeckUpdate() {
        // The request carries the installed versionCode, or 0 when it cannot be read.
        HashMap<String, String> hashMap = new HashMap<>();
        // 版本号
        hashMap.put("VersionCode",
                getVersionCode(LeCarShareApplication.getInstance()) + "");
        // 平台 2:android
        hashMap.put("platform", "2");
        String url = URLConstant.CHECK_UPDATE;
        HttpRequestManager.postRequest(url, hashMap,
                new NetworkCallBack<CheckUpdateEntity>(
                        CheckUpdateEntity.class) {

                    @Override
                    public Dialog getDialog() {
                        return null;
                    }

                    @Override
                    public void doSuccess(final CheckUpdateEntity entity) {
                        // 有新版本，提示要更新
                        if (entity.hasUpdate()) {
                            final UpdateDialog mUpdateDialog = new UpdateDialog(LeCarShareApplication.getCurrentActivity());
                            mUpdateDialog
                                    .setOnDismissListener(new UpdateDialog.OnDismissListener() {

                                        @Override
                                        public void onDismiss() {
                                            // For a forced upgrade, dismissal leaves the app's
                                            // flow: on the splash screen that screen is finished;
                                            // elsewhere Act_Main is started with CLEAR_TOP and the
                                            // current activity is finished. The callback is not
                                            // called in either case.
                                            if (entity.forceUpgrade()) {
                                                if (LeCarShareApplication.getCurrentActivity() instanceof Act_Splash) {
                                                    LeCarShareApplication.getCurrentActivity().finish();
                                                } else {
                                                    Intent intent = new Intent(LeCarShareApplication.getCurrentActivity(),
                                                            Act_Main.class);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    LeCarShareApplication.getCurrentActivity().startActivity(intent);
                                                    LeCarShareApplication.getCurrentActivity().finish();
                                                }
                                            } else {
                                                // Dismissing an optional update lets the caller
                                                // continue as if no update were needed.
                                                if (mAction != null) {
                                                    mAction.dontNeedUpdate();
                                                }
                                            }
                                        }
                                    });
                            mUpdateDialog.setData(entity);
                            mUpdateDialog.show();
                            // 没有新版本
                        } else {
                            // The callback runs before the tip, whether or not the tip is enabled.
                            if (mAction != null) {
                                mAction.dontNeedUpdate();
                            }
                            if (showNoUpdateTip) {
                                showDialogTip();
                            }
                        }
                    }

                    @Override
                    public void doFailure(int errorType, String msg) {

                    }

                });
    }

    /**
     * 创建弹窗
     */
    private void createDialog() {
        // The tip dialog is created with the activity that is current when it is shown.
        tipDialog = new AlertDialog.Builder(LeCarShareApplication.getCurrentActivity()).
                setMessage(LeCarShareApplication.getInstance().getResources().getString(R.string.tips_dont_need_update))
                .setCancelable(false).setPositiveButton(R.string.tips_btn_confirm, null)
                .create();
    }

    /**
     * 显示弹窗
     */
    private void showDialogTip() {
        // A dialog already on screen is kept and not shown twice; otherwise a new one is built.
        if (tipDialog == null || !tipDialog.isShowing()) {
            createDialog();
        }
        try {
            if (!tipDialog.isShowing()) {
                // 显示这个对话框
                tipDialog.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 获取版本号
     */
    private int getVersionCode(Context context) {
        // Stays 0 if the app's own package cannot be found.
        int versionCode = 0;
        try {
            // 获取软件版本号，对应AndroidManifest.xml下android:versionCode
            versionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 检查更新后无需更新时的回调
     */
    public interface ActionUpdate {

        /**
         * Called when the server reports no update, or when a non-forced update dialog is
         * dismissed; never called after a forced upgrade.
         */
        void dontNeedUpdate();
    }

    public ApplicationUpdateController setUpdateAction(ActionUpdate action) {
        this.mAction = action;
        // Returns the same instance, so the usual order is getInstance(), then setUpdateAction,
        // then ckeckUpdate.
        return this;
    }

}
