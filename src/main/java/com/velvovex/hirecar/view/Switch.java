/*
 * Provides a two-state toggle drawn as a thumb image over a track background, with drawables taken
 * from styled attributes. A click calls toggle, which records the new state and slides the thumb
 * across half of this view's width. When the slide ends, setChecked runs with the state already
 * held, which swaps in the matching thumb and track drawables and notifies the listener. If a
 * thumb drawable is given, measurement fixes the size to two thumbs wide plus padding. A missing
 * default or checked drawable falls back to the other one.
 */
package com.velvovex.hirecar.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velvovex.hirecar.R;

public class Switch extends RelativeLayout implements Checkable,
        View.OnClickListener {
    /*
     * 私有的区域变量。
     */
    private ImageView mSwitchBtn;

    private OnCheckedChangeListener mCheckedChangeListener;

    /**
     * Padding, in pixels, used on all four sides and counted in the fixed size computed by
     * onMeasure.
     */
    private int mPaddingDimen;

    /**
     * Used only for its intrinsic size in onMeasure; it is never drawn by this class.
     */
    private Drawable mThumb;
    private int mThumbDefaultResource;
    private int mThumbCheckedResource;
    private int mTrackDefaultResource;
    private int mTrackCheckedResource;
    private boolean mChecked;

    private Context mContext;

    public Switch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Switch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView(attrs);
    }

    @SuppressWarnings("deprecation")
    private void initView(AttributeSet attrs) {
        inflate(mContext, R.layout.view_switch, this);
        mSwitchBtn = (ImageView) findViewById(R.id.switch_btn);

        // Values are read by position in the styleable array, so the attribute order in
        // R.styleable.Switch must match indexes 0 to 5.
        TypedArray tArray = mContext.obtainStyledAttributes(attrs, R.styleable.Switch);
        mThumbDefaultResource = tArray.getResourceId(0, 0);
        mThumbCheckedResource = tArray.getResourceId(1, 0);
        mTrackDefaultResource = tArray.getResourceId(2, 0);
        mTrackCheckedResource = tArray.getResourceId(3, 0);
        mChecked = tArray.getBoolean(4, false);
        mPaddingDimen = tArray.getDimensionPixelOffset(5, 0);
        tArray.recycle();

        // The default thumb is preferred and the checked one is used when it is missing. With
        // neither set, mThumb stays null and onMeasure leaves the measure specs as given.
        if (mThumbDefaultResource != 0 || mThumbCheckedResource != 0) {
            if (Build.VERSION.SDK_INT >= 21) {
                mThumb = getResources().getDrawable(
                        mThumbDefaultResource == 0 ? mThumbCheckedResource : mThumbDefaultResource,
                        mContext.getTheme());
            } else {
                mThumb = getResources().getDrawable(
                        mThumbDefaultResource == 0 ? mThumbCheckedResource : mThumbDefaultResource);
            }
        }

        setOnClickListener(this);
        RelativeLayout.LayoutParams lp = (LayoutParams) mSwitchBtn.getLayoutParams();
        // The starting side is set by an alignment rule without animation. setChecked then sees an
        // unchanged state and applies the drawables directly.
        lp.addRule(mChecked ? ALIGN_PARENT_RIGHT : ALIGN_PARENT_LEFT);
        setChecked(mChecked);
        mSwitchBtn.setLayoutParams(lp);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mThumb != null) {
            setPadding(mPaddingDimen, mPaddingDimen, mPaddingDimen, mPaddingDimen);
            // Both specs are made EXACTLY regardless of what the parent offered. For example, with
            // padding 4 and a 40x20 thumb, the view is 4*4+40*2 = 96 wide and 4*2+20 = 28 tall.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                    (mPaddingDimen * 4) + (mThumb.getIntrinsicWidth() * 2), MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    (mPaddingDimen * 2) + mThumb.getIntrinsicHeight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setChecked(boolean checked) {
        // A new state slides the thumb through checkedAnimation, which sets mChecked and comes back
        // here when the slide ends; the current state only swaps the drawables and notifies the listener.
        if (mChecked != checked) {
            checkedAnimation(checked);
            return;
        }
        setCheckedView(checked);
        if (mCheckedChangeListener != null) {
            this.mCheckedChangeListener.onCheckedChanged(this, checked);
        }
    }

    private void checkedAnimation(final boolean checked) {
        LayoutParams lp = (LayoutParams) mSwitchBtn.getLayoutParams();
        // Passing 0 removes each alignment rule, so the thumb rests at the left padding edge and
        // only the translation decides where it appears.
        lp.addRule(ALIGN_PARENT_LEFT, 0);
        lp.addRule(ALIGN_PARENT_RIGHT, 0);
        mSwitchBtn.setLayoutParams(lp);

        if (mChecked == checked) {
            return;
        }
        // The state changes at the start of the slide, so isChecked already reports the new value
        // while the thumb is still moving.
        mChecked = checked;

        mSwitchBtn.clearAnimation();

        // These offsets are fractions of this view's width. With the 96-pixel example, 0.5 moves
        // the thumb 48 pixels from x=4 to x=52, leaving 4 pixels of padding on the right.
        float fromOffset = checked ? 0f : 0.5f;
        float toOffset = checked ? 0.5f : 0f;
        TranslateAnimation translateAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT, fromOffset,
                TranslateAnimation.RELATIVE_TO_PARENT, toOffset,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        translateAnimation.setDuration(300);
        // Fill-after keeps the thumb at its end offset, because no alignment rule holds it there
        // any more.
        translateAnimation.setFillAfter(true);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // mChecked already holds the new value, so the old state's drawables stay visible
                // during the slide.
                setCheckedView(!mChecked);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The state passed in equals mChecked, so setChecked takes its direct path: it
                // shows the new drawables and calls the listener.
                setChecked(mChecked);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mSwitchBtn.setAnimation(translateAnimation);
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        // The requested state always differs from the current one, so each toggle starts a slide.
        checkedAnimation(!mChecked);
    }

    @Override
    public void onClick(View v) {
        toggle();
    }

    private void setCheckedView(boolean check) {
        setBackgroundResource(getTrackResource(check));
        mSwitchBtn.setImageResource(getThumbResource(check));
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.mCheckedChangeListener = listener;
    }

    public int getTrackResource(boolean check) {
        return check ? getTrackCheckedResource() : getTrackDefaultResource();
    }

    public int getThumbResource(boolean check) {
        return check ? getThumbCheckedResource() : getThumbDefaultResource();
    }

    public int getTrackCheckedResource() {
        // If only one track resource is set, both states use it. If neither is set, the result is
        // 0.
        return mTrackCheckedResource != 0 ? mTrackCheckedResource : mTrackDefaultResource;
    }

    public int getTrackDefaultResource() {
        return mTrackDefaultResource != 0 ? mTrackDefaultResource : mTrackCheckedResource;
    }

    public int getThumbCheckedResource() {
        return mThumbCheckedResource != 0 ? mThumbCheckedResource : mThumbDefaultResource;
    }

    public int getThumbDefaultResource() {
        return mThumbDefaultResource != 0 ? mThumbDefaultResource : mThumbCheckedResource;

    }

    public interface OnCheckedChangeListener {
        /**
         * Called when the checked state of the switch has changed.
         *
         * @param switch1   The switch view whose state has changed.
         * @param isChecked The new checked state.true or false
         */
        void onCheckedChanged(Switch switch1, boolean isChecked);
    }
}
