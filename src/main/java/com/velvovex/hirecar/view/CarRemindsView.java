/*
 * Reminder row with a message and one button whose meaning depends on a state: unset, set at the
 * current station, or set at another station. updateLayout takes the state and an end time, fills
 * the message and button text from string resources, and stores the state. A button tap then asks
 * the listener to cancel the reminder in the current-station state, or to set one in the other two
 * states.
 */
package com.velvovex.hirecar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvovex.hirecar.R;

/**
 * 车辆相关的提醒layout
 */

public class CarRemindsView extends RelativeLayout{

    public static final int STATE_UNSET = 0;
    public static final int STATE_SET_CURRTNTSTATION = 1;
    public static final int STATE_SET_OTHERSTATION = 2;

    private TextView tv_content;
    private TextView btn_tips;
    private Context mContext;
    private RemindBtnClickListener mRemindBtnClickListner;
    /**
     * Starts unset, so a tap before any updateLayout call asks the listener to set a reminder.
     */
    private int mCurrentState = STATE_UNSET;

    public CarRemindsView(Context context) {
        this(context, null);
    }

    public CarRemindsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarRemindsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initViews();
    }

    private void initViews() {
        // attachToRoot true makes the layout's views children of this RelativeLayout itself.
        LayoutInflater.from(mContext).inflate(R.layout.carremain_remind_item,this,true);
        onFinishInflate();
    }

    /**
     * Finds the children and sets the button's handler. initViews calls it too, so a view built in
     * code has them as well as one inflated from XML.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tv_content= (TextView) this.findViewById(R.id.tv_reminder_time_content);
        btn_tips= (TextView) this.findViewById(R.id.btn_tip);
        btn_tips.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mRemindBtnClickListner != null){
                    if(mCurrentState == STATE_SET_CURRTNTSTATION){
                        mRemindBtnClickListner.cancelRemind();
                    }else if(mCurrentState == STATE_SET_OTHERSTATION ||mCurrentState == STATE_UNSET ){
                        mRemindBtnClickListner.setRemind();
                    }
                }
            }
        });
    }

    public void setOnRemindBtnClickListener(RemindBtnClickListener listenner){
        mRemindBtnClickListner = listenner;
    }

    /**
     * endtime is used only for STATE_SET_CURRTNTSTATION, where it fills the tips_remind_cancel
     * format. A state outside 0 to 2 leaves both texts unchanged but is still stored, and later
     * taps then call neither listener method.
     */
    public void updateLayout(int state,String endtime){

        if(state == STATE_UNSET){
            tv_content.setText(R.string.tips_remind_normal);
            btn_tips.setText(R.string.tips_btn_set_remind);
        }else if(state == STATE_SET_CURRTNTSTATION){
            String cancelTime = mContext.getString(R.string.tips_remind_cancel,endtime);
            tv_content.setText(cancelTime);
            btn_tips.setText(R.string.tips_btn_cancel_remind);
        }else if(state == STATE_SET_OTHERSTATION){
            tv_content.setText(R.string.tips_remind_other);
            btn_tips.setText(R.string.tips_btn_change_remind);
        }

        mCurrentState = state;
    }

    public interface RemindBtnClickListener{
        void cancelRemind();
        void setRemind();
    }
}
