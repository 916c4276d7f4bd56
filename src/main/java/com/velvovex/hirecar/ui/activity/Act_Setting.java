/*
 * Builds the settings screen as a list of row objects, each with a title, an optional description,
 * a type number and a click action, and hands the rows to a PersonCenterAdapter behind the
 * ListView. onCreate runs initViews first, which finds the views and builds the logout and
 * clear-cache dialogs, and then initData, which fills the rows; initData uses listView, so that
 * order is required. A row click goes through the list field to that row's onClick, which starts
 * another screen, shows one of the two dialogs or runs the update check. Clearing the cache runs
 * on a worker thread and then posts back through handler to rebuild the rows, so the cache size
 * shown is refreshed.
 */
package com.velvovex.hirecar.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velvovex.hirecar.R;
import com.velvovex.hirecar.adapter.PersonCenterAdapter;
import com.velvovex.hirecar.control.ApplicationUpdateController;
import com.velvovex.hirecar.ui.BaseActivity;
import com.velvovex.hirecar.utils.AccountManager;
import com.velvovex.hirecar.utils.FileUtils;
import com.velvovex.hirecar.network.URLConstant;

import java.io.File;
import java.util.ArrayList;

public class Act_Setting extends BaseActivity
{
    private TextView topTitleView;
    private ListView listView;
    private PersonCenterAdapter mAdapter;
    /**
     * Rows in display order. Each initData call replaces this with a new list, and the item click
     * listener reads the field at click time, so a click always uses the current rows.
     */
    private ArrayList<Act_PersonCenter.IPersonCenter> list;
    private AlertDialog logoutDialog;
    private AlertDialog tipDialog;

    /**
     * Built once in initViews and reused by onClickClearCache, so it must exist before any row can
     * be clicked.
     */
    private AlertDialog clearCacheDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, whose findViewById calls would otherwise return
        // null.
        setContentView(R.layout.act_setting);

        initViews();
        initData();
    }

    private void onClickInvoice()
    {
        startActivity(new Intent(this, Act_InvoiceList.class));
    }

    private void onClickFeedback()
    {
        Intent intent = new Intent(this, Act_Feedback.class);
        startActivity(intent);
    }

    private void onClickIntroduction()
    {
        Intent indicatorIntent = new Intent(this, Act_CarIntroList.class);
        startActivity(indicatorIntent);
    }


    private void onClickPriceInfo()
    {
        Intent priceInfoIntent = new Intent(this, Act_Web.class);
        // Act_Web receives the page address under the key_url extra; the protocol and about rows
        // use the same key.
        priceInfoIntent.putExtra(
                "key_url",
                URLConstant.SERVER_PRICE_INFO);
        startActivity(priceInfoIntent);
    }

    private void onClickProtocol()
    {
        Intent lawIntent = new Intent(this, Act_Web.class);
        lawIntent.putExtra("key_url", URLConstant.SERVER_USER_PROTOCOL);
        startActivity(lawIntent);
    }


    private void onClickClearCache()
    {
        // The isShowing check keeps a second tap from showing the dialog again while it is already
        // open.
        if (!clearCacheDialog.isShowing())
        {
            clearCacheDialog.show();
        }
    }

    private void onClickPayment(){
        startActivity(new Intent(this,Act_PaymentList.class));
    }

    private void onClickCheckUpdate()
    {

        forceUpdate();
    }

    private void onClickAboutUs()
    {
        Intent aboutIntent = new Intent(this, Act_Web.class);
        aboutIntent.putExtra("key_url", URLConstant.SERVER_ABOUT_ME);
        startActivity(aboutIntent);
    }

    private void logout()
    {
        // Same guard as the clear-cache dialog: a second tap while the dialog is open does
        // nothing.
        if (!logoutDialog.isShowing())
        {
            logoutDialog.show();
        }
    }

    private void initViews()
    {
        topTitleView = (TextView) findViewById(R.id.top_title_title);

        findViewById(R.id.top_title_back).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();

            }
        });
        topTitleView.setText(R.string.title_setting);
        listView = (ListView) findViewById(R.id.lv_setting);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Skips positions with no matching row. A logged-out user has rows 0 to 6, and a
                // logged-in user has rows 0 to 9.
                if (position >= 0 && position < list.size())
                {
                    list.get(position).onClick();
                }
            }
        });


        // Not cancelable, so back or an outside tap cannot close it; only its two buttons do.
        logoutDialog = new AlertDialog.Builder(this).setMessage(R.string.tips_logout)
                .setCancelable(false).setNegativeButton(R.string.tips_btn_dont_click,
                        new DialogInterface.OnClickListener()
                        {

                            public void onClick(DialogInterface dialog, int which)
                            {
                                logoutDialog.dismiss();
                            }
                        }).setPositiveButton(R.string.tips_btn_confirm,
                        new DialogInterface.OnClickListener()
                        {

                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Logs out and clears search history before restarting Act_Main.
                                // FLAG_ACTIVITY_NEW_TASK with FLAG_ACTIVITY_CLEAR_TASK clears the
                                // existing task, including this screen, so back cannot return to
                                // settings.
                                AccountManager.getInstance().logout();
                                AccountManager.getInstance().clearSearchHistory();
                                Intent intent = new Intent(Act_Setting.this, Act_Main.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        }).create();

        // The negative button has no listener, but AlertDialog still dismisses itself on any
        // button press.
        clearCacheDialog = new AlertDialog.Builder(this).setMessage(R.string.tips_clear_cache)
                .setCancelable(false).setNegativeButton(R.string.tips_btn_cancel, null)
                .setPositiveButton(R.string.tips_btn_confirm, new DialogInterface.OnClickListener()
                {


                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Glide's clearDiskCache must run off the main thread, so it runs on a new
                        // thread here.
                        new Thread(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                Glide.get(Act_Setting.this).clearDiskCache();
                                // handler belongs to the main thread, so this message brings
                                // control back there, where initData can touch the views. The
                                // message code 0 is never read.
                                handler.sendEmptyMessage(0);
                            }
                        }).start();
                    }
                }).create();

    }

    /**
     * True only when FileUtils reports a size above 1024.00 for Glide's photo cache directory with
     * 1 as the second argument. The clear-cache row uses this to decide whether to show a size at
     * all.
     */
    private boolean canClearCache(){
        File dir = Glide.getPhotoCacheDir(this);
        if(FileUtils.getFileOrFilesSize(dir.getAbsolutePath(),1)> 1024.00){
            return true;
        }

        return false;
    }
	
	/**
	 * Passes true to showNoUpdateTip, unlike the splash screen, and gives an empty dontNeedUpdate,
	 * so nothing on this screen follows a no-update result.
	 */
	private void forceUpdate()
	{
		ApplicationUpdateController.getInstance().showNoUpdateTip(true).setUpdateAction(new ApplicationUpdateController.ActionUpdate() {
			
			@Override
			public void dontNeedUpdate() {
				
			}
		}).ckeckUpdate();
	}

    /**
     * The field is set while the activity is constructed on the main thread, so the no-argument
     * Handler binds to the main looper. Each message rebuilds the rows.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            initData();
            super.handleMessage(msg);
        }
    };


    /**
     * Reads versionName from the package manager. With isTest true it appends the versionCode, so
     * name 2.1 and code 15 give "2.1   build15". If the lookup throws, the trace is printed and
     * the fixed "0.9.1" is returned.
     */
    private String getVersion(boolean isTest)
    {
        try
        {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            String version = info.versionName;
            int versionCode = info.versionCode;
            if(isTest)
            {
                version = version + "   build" + versionCode;
            }
            return version;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return "0.9.1";
    }

    /**
     * Each call builds a new list and a new adapter instead of updating the old ones, so titles
     * and descriptions, such as the cache size, are read fresh.
     */
    private void initData()
    {
        list = new ArrayList<Act_PersonCenter.IPersonCenter>();


        // Rows for every user, in this order: feedback, car introduction, price detail, protocol,
        // clear cache, check update and about. Every row returns 0 from getIcon.
        list.add(new Act_PersonCenter.IPersonCenter()
        {

            @Override
            public int getIcon()
            {
                return 0;
            }

            @Override
            public CharSequence getTitle()
            {
                return getString(R.string.title_feedback);
            }

            @Override
            public CharSequence getDescription()
            {
                return null;
            }

            @Override
            public void onClick()
            {
                onClickFeedback();
            }

            @Override
            public int getType()
            {
                return 0;
            }
        });
        list.add(new Act_PersonCenter.IPersonCenter()
        {

            @Override
            public int getIcon()
            {
                return 0;
            }

            @Override
            public CharSequence getTitle()
            {
                return getString(R.string.title_car_introduction);
            }

            @Override
            public CharSequence getDescription()
            {
                return null;
            }

            @Override
            public void onClick()
            {
                onClickIntroduction();
            }

            @Override
            public int getType()
            {
                return 0;
            }

        });
        list.add(new Act_PersonCenter.IPersonCenter()
        {

            @Override
            public int getIcon()
            {
                return 0;
            }

            @Override
            public CharSequence getTitle()
            {
                return getString(R.string.title_price_detail);
            }

            @Override
            public CharSequence getDescription()
            {
                return null;
            }

            @Override
            public void onClick()
            {
                onClickPriceInfo();
            }

            @Override
            public int getType()
            {
                return 0;
            }

        });
        list.add(new Act_PersonCenter.IPersonCenter()
        {

            @Override
            public int getIcon()
            {
                return 0;
            }

            @Override
            public CharSequence getTitle()
            {
                return getString(R.string.title_protocol);
            }

            @Override
            public CharSequence getDescription()
            {
                return null;
            }

            @Override
            public void onClick()
            {
                onClickProtocol();
            }

            @Override
            public int getType()
            {
                return 0;
            }

        });

        list.add(new Act_PersonCenter.IPersonCenter()
        {

            @Override
            public int getIcon()
            {
                return 0;
            }

            @Override
            public CharSequence getTitle()
            {
                return getString(R.string.title_clear_cache);
            }

            @Override
            public CharSequence getDescription()
            {
                File dir = Glide.getPhotoCacheDir(Act_Setting.this);
                // Computes the size again with 2 as the second argument and appends "K"; when
                // canClearCache is false the row has no description. Both size calls read the
                // cache directory each time getDescription is called.
                return canClearCache()? FileUtils.getFileOrFilesSize(dir.getAbsolutePath(),2)+"K" : null;
            }

            @Override
            public void onClick()
            {
                onClickClearCache();
            }

            @Override
            public int getType()
            {
                return 0;
            }

        });

        list.add(new Act_PersonCenter.IPersonCenter()
        {

            @Override
            public int getIcon()
            {
                return 0;
            }

            @Override
            public CharSequence getTitle()
            {
                return getString(R.string.title_check_update);
            }

            @Override
            public CharSequence getDescription()
            {
                // Shows the installed versionName, or "0.9.1" if the package lookup fails.
                return getVersion(false);
            }

            @Override
            public void onClick()
            {
                onClickCheckUpdate();
            }

            @Override
            public int getType()
            {
                return 0;
            }

        });

        list.add(new Act_PersonCenter.IPersonCenter()
        {

            @Override
            public int getIcon()
            {
                return 0;
            }

            @Override
            public CharSequence getTitle()
            {
                return getString(R.string.title_about_me);
            }

            @Override
            public CharSequence getDescription()
            {
                return null;
            }

            @Override
            public void onClick()
            {
                onClickAboutUs();
            }

            @Override
            public int getType()
            {
                // About is the only row shared by all users whose type is 1; the other shared rows
                // use 0.
                return 1;
            }

        });
        // Logged-in users get three more rows. Both add(0, ...) calls insert at the front, so
        // invoice, added second, ends up first and payment second. Logout is appended last, giving
        // ten rows in all.
        if(AccountManager.getInstance().isLoined())
        {
            list.add(0, new Act_PersonCenter.IPersonCenter() {

                @Override
                public int getIcon() {
                    return 0;
                }

                @Override
                public CharSequence getTitle() {
                    return getString(R.string.payment);
                }

                @Override
                public CharSequence getDescription() {
                    return null;
                }

                @Override
                public void onClick() {
                    onClickPayment();
                }

                @Override
                public int getType() {
                    return 0;
                }
            });

            list.add(0, new Act_PersonCenter.IPersonCenter() {

                @Override
                public int getIcon() {
                    return 0;
                }

                @Override
                public CharSequence getTitle() {
                    return getString(R.string.title_invoice);
                }

                @Override
                public CharSequence getDescription() {
                    return null;
                }

                @Override
                public void onClick() {
                    onClickInvoice();
                }

                @Override
                public int getType() {
                    return 0;
                }
            });

			list.add(new Act_PersonCenter.IPersonCenter()
			{
			
				@Override
				public int getIcon()
				{
					return 0;
				}
			
				@Override
				public CharSequence getTitle()
				{
					return getString(R.string.logout);
				}
			
				@Override
				public CharSequence getDescription()
				{
					return null;
				}
			
				@Override
				public void onClick()
				{
					logout();
				}
				
				@Override
				public int getType()
				{
					// Logout is the only row with type 3.
					return 3;
				}
			});
        }
        // A new adapter replaces any earlier one on every call, and setAdapter swaps it into the
        // ListView.
        mAdapter = new PersonCenterAdapter(this);

        mAdapter.addItems(list);
        listView.setAdapter(mAdapter);
    }


}
