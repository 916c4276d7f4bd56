/*
 * Feeds a list screen from Act_PersonCenter.IPersonCenter items, where each item's getType picks
 * one of four row kinds. Types 0 and 1 inflate a shared row layout, and its ViewHolder fills in
 * the title, the description, an optional icon and one of two divider lines. Type 2 is a built-in
 * divider strip with no data, and type 3 is a full-width button showing the item's title. getView
 * builds each view on first use; on reuse it rebinds only the kinds that carry data, which works
 * because the list hands back views of the same type.
 */
package com.velvovex.hirecar.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvovex.hirecar.R;
import com.velvovex.hirecar.ui.activity.Act_PersonCenter;

public class PersonCenterAdapter extends BaseListAdapter<Act_PersonCenter.IPersonCenter> {

    public PersonCenterAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The type decides both how a fresh view is built and how a recycled one is rebound; a
        // convertView always comes from the same type's pool, so the tag casts below hold.
        int type = getItemViewType(position);
        if (convertView == null) {
            switch (type) {
                case 0:
                case 1:
                    convertView = mInflater.inflate(R.layout.listitem_personcenter, null);
                    ViewHolder holder = new ViewHolder(convertView);
                    // Passing true for type 0 shows the item divider line; false for type 1 shows
                    // the group divider instead.
                    holder.bindData(getItem(position), type == 0);
                    convertView.setTag(holder);
                    break;
                case 2:
                    // Divider row: 15dp of top padding above a thin gray line; it carries no item
                    // data.
                    LinearLayout layout_group = new LinearLayout(mContext);
                    layout_group.setPadding(0, mContext.getResources().getDimensionPixelOffset(R.dimen.default_padding_15dp), 0, 0);
                    View view = new View(mContext);
                    view.setMinimumHeight(mContext.getResources().getDimensionPixelOffset(R.dimen.default_divider_line));
                    view.setBackgroundColor(mContext.getResources().getColor(R.color.gray_divider));
                    layout_group.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    convertView = layout_group;
                    break;
                case 3:
                    int padding15dp = mContext.getResources().getDimensionPixelOffset(R.dimen.default_padding_15dp);
                    layout_group = new LinearLayout(mContext);
                    layout_group.setPadding(padding15dp, padding15dp, padding15dp, 0);
                    TextView btn = new TextView(mContext);
                    btn.setTextColor(mContext.getResources().getColor(R.color.white));
                    btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.button_17sp));
                    btn.setBackgroundResource(R.drawable.btn_blue);
                    btn.setText(getItem(position).getTitle());
                    btn.setGravity(Gravity.CENTER);
                    layout_group.addView(btn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mContext.getResources().getDimensionPixelOffset(R.dimen.default_btn_height_61dp)));
                    convertView = layout_group;
                    // The button is kept under its own id tag, so reuse can reach it without
                    // another lookup. The plain tag holds the item the view shows.
                    convertView.setTag(R.id.tag_personcenter_btn, btn);
                    convertView.setTag(getItem(position));
                    break;
            }
        } else {

            // Type 2 has no case here because a recycled divider already looks right for any item.
            switch (type) {
                case 0:
                case 1:
                    ViewHolder holder = (ViewHolder) convertView.getTag();
                    holder.bindData(getItem(position), type == 0);
                    break;
                case 3:
                    TextView btn = (TextView) convertView.getTag(R.id.tag_personcenter_btn);
                    btn.setText(getItem(position).getTitle());
                    convertView.setTag(getItem(position));
                    break;
            }
        }
        return convertView;
    }

    public class ViewHolder {

        private TextView tv_title;
        private TextView tv_description;
        private ImageView img_icon;
        View line_group;
        View line_item;
        private int titleMarginLeft;

        public ViewHolder(View layout) {
            tv_title = (TextView) layout.findViewById(R.id.tv_title);
            // The XML left margin is saved before any binding, so a row that gains an icon after
            // being reused for an icon-less row can get it back.
            titleMarginLeft = ((RelativeLayout.LayoutParams) tv_title.getLayoutParams()).leftMargin;
            tv_description = (TextView) layout.findViewById(R.id.tv_description);
            img_icon = (ImageView) layout.findViewById(R.id.img_icon);
            line_group = layout.findViewById(R.id.line_group_divider);
            line_item = layout.findViewById(R.id.line_item_divider);
        }

        public void bindData(Act_PersonCenter.IPersonCenter data, boolean withItemLine) {
            tv_title.setText(data.getTitle());
            tv_description.setText(data.getDescription());
            // An icon id of 0 means no icon: the icon is hidden and the title moves to a fixed
            // 25dp left margin. Otherwise the saved margin comes back. Both branches must set the
            // margin, since a recycled view keeps whatever the previous item left.
            if (data.getIcon() == 0) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tv_title.getLayoutParams();
                lp.setMargins(mContext.getResources().getDimensionPixelOffset(R.dimen.profile_item_margin_left_25dp), 0, 0, 0);
                img_icon.setVisibility(View.GONE);
            } else {
                ((RelativeLayout.LayoutParams) tv_title.getLayoutParams()).leftMargin = titleMarginLeft;
                img_icon.setVisibility(View.VISIBLE);
                img_icon.setImageResource(data.getIcon());
            }
            // Exactly one of the two divider lines is visible in each row.
            line_group.setVisibility(withItemLine ? View.GONE : View.VISIBLE);
            line_item.setVisibility(withItemLine ? View.VISIBLE : View.GONE);
        }
    }
}
