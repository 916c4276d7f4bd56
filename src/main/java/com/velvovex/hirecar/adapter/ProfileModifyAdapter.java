/*
 * Backs a list of IProfileModify rows. These are either checkable options that addItems builds
 * from a string array, or Act_Profile.ProfileInfo entries with a description, an avatar and an
 * arrow. Both go through one ViewHolder whose bindData switches on the runtime class. Row type 0
 * or 1 picks which divider line shows, and type 2 yields a plain divider strip. The checked option
 * lives in indexSelected on the adapter, and each generated item reads it on demand, so changing
 * it alters every row's check state without rebuilding the items.
 */
package com.velvovex.hirecar.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velvovex.hirecar.R;
import com.velvovex.hirecar.bean.IProfileModify;
import com.velvovex.hirecar.ui.activity.Act_Profile;
import com.velvovex.hirecar.utils.AccountManager;
import com.velvovex.hirecar.utils.GlideRoundTransform;

import java.util.ArrayList;

public class ProfileModifyAdapter extends BaseListAdapter<IProfileModify> {

    /**
     * Position of the checked option among the current items; items compare against it each time
     * isCheck is called.
     */
    private int indexSelected;

    public ProfileModifyAdapter(Context context) {
        super(context);
    }

    /**
     * Replaces the whole list rather than appending to it. For datas {"A","B","C"} and
     * indexSelected 1, the rows are A with type 0, B with type 0 and checked, and C with type 1 so
     * that it shows the group divider.
     */
    public void addItems(final String[] datas, int indexSelected) {
        this.indexSelected = indexSelected;
        mArrayList = new ArrayList<IProfileModify>();
        for (int i = 0; i < datas.length; i++) {
            final String data = datas[i];
            // The anonymous item captures these per-iteration copies, since the changing loop
            // counter itself cannot be captured.
            final int index = i;
            IProfileModify mData = new IProfileModify() {

                @Override
                public String getTitle() {
                    return data;
                }

                @Override
                public boolean isCheck() {
                    // Reads the adapter's field live rather than a copy taken at creation, so
                    // setSelectedIndex moves the check at the next bind.
                    return ProfileModifyAdapter.this.indexSelected == index;
                }

                @Override
                public int getType() {
                    return index == datas.length - 1 ? 1 : 0;
                }
            };
            mArrayList.add(mData);
        }
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (convertView == null) {
            switch (type) {
                case 0:
                case 1:
                    convertView = mInflater.inflate(R.layout.listitem_profile, null);
                    ViewHolder holder = new ViewHolder(convertView);
                    holder.bindData(getItem(position), type == 0);
                    convertView.setTag(holder);
                    break;
                case 2:
                    LinearLayout layout_group = new LinearLayout(mContext);
                    layout_group.setPadding(0, mContext.getResources().getDimensionPixelOffset(R.dimen.default_padding_15dp), 0, 0);
                    View view = new View(mContext);
                    view.setMinimumHeight(mContext.getResources().getDimensionPixelOffset(R.dimen.default_divider_line));
                    view.setBackgroundColor(mContext.getResources().getColor(R.color.gray_divider));
                    layout_group.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    convertView = layout_group;
                    break;
            }
        } else {

            // Divider rows of type 2 need no rebinding when recycled.
            switch (type) {
                case 0:
                case 1:
                    ViewHolder holder = (ViewHolder) convertView.getTag();
                    holder.bindData(getItem(position), type == 0);
                    break;
            }
        }
        return convertView;
    }

    public class ViewHolder {

        private TextView tv_title;
        private TextView tv_description;
        private ImageView img_description;
        private View line_group;
        private View line_item;
        private ImageView img_right_tag;

        public ViewHolder(View layout) {
            tv_title = (TextView) layout.findViewById(R.id.tv_title);
            tv_description = (TextView) layout.findViewById(R.id.tv_description);
            img_description = (ImageView) layout.findViewById(R.id.img_description);
            img_right_tag = (ImageView) layout.findViewById(R.id.img_right_tag);
            line_group = layout.findViewById(R.id.line_group_divider);
            line_item = layout.findViewById(R.id.line_item_divider);
        }

        /**
         * Java picks an overload by the static type, so a ProfileInfo passed as an IProfileModify
         * lands here; this check forwards it to the ProfileInfo version.
         */
        public void bindData(IProfileModify data, boolean withItemLine) {
            if (data instanceof Act_Profile.ProfileInfo) {
                bindData((Act_Profile.ProfileInfo) data, withItemLine);
                return;
            }
            tv_title.setText(data.getTitle());
            // Unchecked rows get the white drawable in place of the check mark.
            img_right_tag.setImageResource(data.isCheck() ? R.drawable.ic_selected : R.drawable.white);
            line_group.setVisibility(withItemLine ? View.GONE : View.VISIBLE);
            line_item.setVisibility(withItemLine ? View.VISIBLE : View.GONE);
        }

        public void bindData(Act_Profile.ProfileInfo data, boolean withItemLine) {
            tv_title.setText(data.getTitle());
            // Resource 0 clears the image, so rows that are not clickable show no arrow.
            img_right_tag.setImageResource(data.isClickable() ? R.drawable.ic_right_arrow : 0);
            line_group.setVisibility(withItemLine ? View.GONE : View.VISIBLE);
            line_item.setVisibility(withItemLine ? View.VISIBLE : View.GONE);
            tv_description.setText(data.getDescription());
            // An empty image URL leaves the avatar view untouched. Logged-out users get
            // ic_profile_head, and the literal "default" maps to a fixed drawable. Any other value
            // is loaded by Glide with the rounded transform, showing ic_profile_head while loading
            // and on error.
            if (!TextUtils.isEmpty(data.getUrlImage())) {
                if (!AccountManager.getInstance().isLoined()) {
                    img_description.setImageResource(R.drawable.ic_profile_head);
                } else if ("default".equals(data.getUrlImage())) {
                    img_description.setImageResource(R.drawable.ic_loginwithout_head);
                } else {
                    Glide.with(mContext).load(data.getUrlImage()).error(R.drawable.ic_profile_head).placeholder(R.drawable.ic_profile_head).transform(new GlideRoundTransform(mContext, 35, 1, mContext.getResources().getColor(R.color.gray_divider))).into(img_description);
                }
            }
        }
    }

    /**
     * Only stores the index; rows show the new check once they are bound again.
     */
    public void setSelectedIndex(int index) {
        indexSelected = index;
    }
}
