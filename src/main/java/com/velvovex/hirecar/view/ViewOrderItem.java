/*
 * Shows one order as a card. The view inflates a fixed layout into itself, caches its child views,
 * and fills them from an IBindData source in bindData. Besides text, the source supplies resource
 * ids: one colours every label, one becomes both the rounded card border and the tag line, and one
 * is the tab's background. The description pair and the engine row hide when empty, and the engine
 * row also hides unless the caller asks for it. Each conditional view gets its visibility set on
 * both branches, so binding new data replaces the previous visibility.
 */
package com.velvovex.hirecar.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvovex.hirecar.R;

public class ViewOrderItem extends RelativeLayout {

    private TextView tv_time, tv_status, tv_description, tv_carNo, tv_carType,tv_descriptionName,tv_carNoName,tv_carTypeName,
            tv_engineNo,tv_engineNoName;

    private View img_attention, layout_tab, line_tag, layout, layout_engineNo;

    public ViewOrderItem(Context context) {
        super(context);
        initView();
    }

    public ViewOrderItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ViewOrderItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ViewOrderItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        // Only horizontal padding is set, 15dp on each side. It is applied before inflating, so it
        // frames the whole card.
        int padding_15dp = getResources().getDimensionPixelOffset(R.dimen.default_padding_15dp);
        setPadding(padding_15dp, 0, padding_15dp, 0);
        // The layout is inflated into this view, and every lookup below expects its id to exist in
        // view_order_item.
        inflate(getContext(), R.layout.view_order_item, this);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_descriptionName = (TextView) findViewById(R.id.tv_description_name);
        tv_description = (TextView) findViewById(R.id.tv_description);
        tv_carNo = (TextView) findViewById(R.id.tv_carno);
        tv_carType = (TextView) findViewById(R.id.tv_cartype);
        tv_carNoName = (TextView) findViewById(R.id.tv_carno_name);
        tv_carTypeName = (TextView) findViewById(R.id.tv_cartype_name);
        img_attention = findViewById(R.id.img_attention);
        line_tag = findViewById(R.id.line_tag);
        layout_tab = findViewById(R.id.layout_tab);
        layout = findViewById(R.id.layout);
        layout_engineNo = findViewById(R.id.layout_engineno);
        tv_engineNoName = (TextView) findViewById(R.id.tv_engineno_name);
        tv_engineNo = (TextView) findViewById(R.id.tv_engineno);
    }

    /**
     * isShowEngine only allows the engine row to appear; a non-empty engine number is still
     * required.
     */
    public void bindData(boolean isShowEngine, IBindData data) {
        tv_time.setText(data.getTime());
        tv_status.setText(data.getStatusViewString());
        // The name and value hide together only when both are empty. If either has text, both are
        // shown.
        if(TextUtils.isEmpty(data.getDescriptionName()) && TextUtils.isEmpty(data.getDescription())){
            tv_descriptionName.setVisibility(GONE);
            tv_description.setVisibility(GONE);
        }else{
            tv_descriptionName.setVisibility(VISIBLE);
            tv_description.setVisibility(VISIBLE);
            tv_descriptionName.setText(data.getDescriptionName());
            tv_description.setText(data.getDescription());
        }
        tv_carNo.setText(data.getCarNo());
        tv_carType.setText(data.getCarType());
        tv_carNoName.setText(data.getCarNoName());
        tv_carTypeName.setText(data.getCarTypeName());
        // INVISIBLE rather than GONE, so the icon keeps its space and the other views do not
        // shift.
        img_attention.setVisibility(data.showAttention() ? View.VISIBLE : View.INVISIBLE);
        // The int from the data is a colour resource id resolved here. The same label colour is
        // applied to every name label and, further down, to the engine texts.
        tv_descriptionName.setTextColor(getResources().getColor(data.getDescriptionNameColorResource()));
        tv_carNoName.setTextColor(getResources().getColor(data.getDescriptionNameColorResource()));
        tv_carTypeName.setTextColor(getResources().getColor(data.getDescriptionNameColorResource()));
        // The resolved colour is used both as the card's border stroke and as the tag line fill.
        setViewBackground(getResources().getColor(data.getBackgroundColorResource()));
        // This is a background resource, not a resolved colour, so any drawable or colour resource
        // works.
        setTagBackGroud(data.getTagBackgroundColorResource());
        // For example, isShowEngine true with an empty engine number still hides the row.
        if(isShowEngine && !TextUtils.isEmpty(data.getEngineNo())){
            tv_engineNo.setText(data.getEngineNo());
            tv_engineNo.setTextColor(getResources().getColor(data.getDescriptionNameColorResource()));
            tv_engineNoName.setTextColor(getResources().getColor(data.getDescriptionNameColorResource()));
            layout_engineNo.setVisibility(View.VISIBLE);
        }else{
            layout_engineNo.setVisibility(GONE);
        }
    }

    public void bindData(IBindData data) {
        // A shorthand for callers that never show the engine number.
        bindData(false, data);
    }

    private void setTagBackGroud(int resource){
        layout_tab.setBackgroundResource(resource);
    }

    private void setViewBackground(int color){
        // A new drawable is built on every bind: a white fill, a stroke as wide as the
        // default_divider_line dimension in the given colour, and corners rounded by
        // order_item_radius_5dp.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setStroke(getResources().getDimensionPixelOffset(R.dimen.default_divider_line), color);
        gradientDrawable.setCornerRadius(getResources().getDimensionPixelOffset(R.dimen.order_item_radius_5dp));
        gradientDrawable.setColor(Color.WHITE);
        layout.setBackgroundDrawable(gradientDrawable);
        line_tag.setBackgroundColor(color);
    }

    /**
     * The three int methods must return resource ids, not colour values, because bindData resolves
     * them through Resources.
     */
    public interface IBindData {
        CharSequence getTime();

        CharSequence getStatusViewString();

        CharSequence getCarNo();

        CharSequence getCarNoName();

        CharSequence getCarType();

        CharSequence getCarTypeName();

        CharSequence getEngineNo();

        CharSequence getDescriptionName();

        CharSequence getDescription();

        boolean showAttention();

        int getDescriptionNameColorResource();

        int getBackgroundColorResource();

        int getTagBackgroundColorResource();
    }
}
