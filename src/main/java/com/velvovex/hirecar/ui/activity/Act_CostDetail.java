/*
 * Builds the cost-detail screen for one order, which is received as a Serializable OrderEntity.
 * initData assembles a flat list of CostDetailAdapter.ICostDetail rows in display order: a car
 * section, a usage-time section and a cost section. Each row is an anonymous implementation:
 * getType selects the row layout, getTitle and getContent give its text, and isShowLine asks for a
 * divider. The row getters read mOrder whenever the adapter asks for them, so mOrder must stay set
 * for the life of the screen. Some rows appear only when their field is non-empty, and the payment
 * breakdown depends on the order status.
 */
package com.velvovex.hirecar.ui.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovex.hirecar.R;
import com.velvovex.hirecar.adapter.CostDetailAdapter;
import com.velvovex.hirecar.bean.OrderEntity;
import com.velvovex.hirecar.ui.BaseActivity;
import com.velvovex.hirecar.utils.CommonConst;

import java.util.ArrayList;

/**
 * 订单详情-费用详情
 */
public class Act_CostDetail extends BaseActivity implements View.OnClickListener {

	/**
	 * The caller must supply the order under this key. initData uses mOrder without a null check.
	 */
	public static final String KEY_ORDER_INFO = "key_orderinfo";

	private TextView tv_topTitle;
	private ListView listView;
	private OrderEntity mOrder;
	/**
	 * The order of this list is the order on screen; it is handed to the adapter once, at the end
	 * of initData.
	 */
	private ArrayList<CostDetailAdapter.ICostDetail> list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_costdetail);

		tv_topTitle = (TextView) findViewById(R.id.top_title_title);
		tv_topTitle.setText(R.string.title_costdetail);

		listView = (ListView) findViewById(R.id.list_costdetail);
		findViewById(R.id.top_title_back).setOnClickListener(this);

		// Runs after listView is found, because initData ends by setting the adapter on it.
		initData();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.top_title_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void initData() {
		mOrder = (OrderEntity) getIntent().getSerializableExtra(KEY_ORDER_INFO);

		// The TYPE_* constants used by the rows below come from the ICostDetail interface.
		list = new ArrayList<CostDetailAdapter.ICostDetail>();
		/**
		 * 车辆系
		 */
		list.add(new CostDetailAdapter.ICostDetail() {

			@Override
			public int getType() {
				return TYPE_TITLE;
			}

			@Override
			public CharSequence getTitle() {
				return getString(R.string.costdetail_cartitle);
			}

			@Override
			public CharSequence getContent() {
				return null;
			}

			@Override
			public boolean isShowLine() {
				return false;
			}
		});
		list.add(new CostDetailAdapter.ICostDetail() {

			@Override
			public int getType() {
				return TYPE_CONTENT;
			}

			@Override
			public CharSequence getTitle() {
				return "车牌";
			}

			@Override
			public CharSequence getContent() {
				return mOrder.getCarNo();
			}

			@Override
			public boolean isShowLine() {
				return false;
			}
		});
		list.add(new CostDetailAdapter.ICostDetail() {

			@Override
			public int getType() {
				return TYPE_CONTENT;
			}

			@Override
			public CharSequence getTitle() {
				return "车型";
			}

			@Override
			public CharSequence getContent() {
				return mOrder.getCarType();
			}

			@Override
			public boolean isShowLine() {
				return false;
			}
		});

		list.add(new CostDetailAdapter.ICostDetail() {
			
			@Override
			public int getType() {
				return TYPE_CONTENT;
			}
			
			@Override
			public CharSequence getTitle() {
				return "取车点";
			}
			
			@Override
			public CharSequence getContent() {
				return mOrder.getPickUpRentalStationName();
			}
			
			@Override
			public boolean isShowLine() {
				return false;
			}
		});
		
		list.add(new CostDetailAdapter.ICostDetail() {
			
			@Override
			public int getType() {
				return TYPE_CONTENT;
			}
			
			@Override
			public CharSequence getTitle() {
				return "还车点";
			}
			
			@Override
			public CharSequence getContent() {
				return mOrder.getReturnRentalName();
			}
			
			@Override
			public boolean isShowLine() {
				return false;
			}
		});
		
		list.add(new CostDetailAdapter.ICostDetail() {

			@Override
			public int getType() {
				return TYPE_CONTENT;
			}

			@Override
			public CharSequence getTitle() {
				return getString(R.string.use_mileage);
			}

			@Override
			public CharSequence getContent() {
				return mOrder.getOrderMileageString();
			}

			@Override
			public boolean isShowLine() {
				// A divider is drawn under the last row of each section: mileage here, and the
				// night-time row further down.
				return true;
			}
		});
		/**
		 * 用车系
		 */

		list.add(new CostDetailAdapter.ICostDetail() {

			@Override
			public int getType() {
				return TYPE_TITLE;
			}

			@Override
			public CharSequence getTitle() {
				return getString(R.string.costdetail_usecartitle);
			}

			@Override
			public CharSequence getContent() {
				return null;
			}

			@Override
			public boolean isShowLine() {
				return false;
			}
		});
		list.add(new CostDetailAdapter.ICostDetail() {

			@Override
			public int getType() {
				return TYPE_CONTENT;
			}

			@Override
			public CharSequence getTitle() {
				return getString(R.string.create_time);
			}

			@Override
			public CharSequence getContent() {
				return mOrder.getCreateTime();
			}

			@Override
			public boolean isShowLine() {
				return false;
			}
		});

		// 当用车时间为空时，不显示该条item
		if (!TextUtils.isEmpty(mOrder.getUseTime())) {
			list.add(new CostDetailAdapter.ICostDetail() {

				@Override
				public int getType() {
					return TYPE_CONTENT;
				}

				@Override
				public CharSequence getTitle() {
					return getString(R.string.take_car_time);
				}

				@Override
				public CharSequence getContent() {
					return mOrder.getUseTime();
				}

				@Override
				public boolean isShowLine() {
					return false;
				}
			});
		}

		list.add(new CostDetailAdapter.ICostDetail() {

			@Override
			public int getType() {
				return TYPE_CONTENT;
			}

			@Override
			public CharSequence getTitle() {
				// The label depends on the use time and the value depends on the cancel time,
				// chosen separately. With a use time and no cancel time, the row shows the
				// end_time label and getEndTime(). With no use time and a cancel time, it shows
				// the cancel_time label and getCancelTime().
				return getString(!TextUtils.isEmpty(mOrder.getUseTime()) ? R.string.end_time : R.string.cancel_time);
			}

			@Override
			public CharSequence getContent() {
				return TextUtils.isEmpty(mOrder.getCancelTime()) ? mOrder.getEndTime() : mOrder.getCancelTime();
			}

			@Override
			public boolean isShowLine() {
				return false;
			}
		});
		// The pay-time row is added only when the order carries a pay time.
		if (!TextUtils.isEmpty(mOrder.getPayTime())) {
			list.add(new CostDetailAdapter.ICostDetail() {

				@Override
				public int getType() {
					return TYPE_CONTENT;
				}

				@Override
				public CharSequence getTitle() {
					return getString(R.string.pay_time);
				}

				@Override
				public CharSequence getContent() {
					return mOrder.getPayTime();
				}

				@Override
				public boolean isShowLine() {
					return false;
				}
			});
		}
		list.add(new CostDetailAdapter.ICostDetail() {

			@Override
			public int getType() {
				return TYPE_CONTENT;
			}

			@Override
			public CharSequence getTitle() {
				String dayName = mOrder.getDayCostName();
				// If the server gives no day period name, a fixed default label is used. The
				// cost-section row below derives its own label from the same name.
				if (TextUtils.isEmpty(dayName)) {
					dayName = "日间";
				}
				return dayName;
			}

			@Override
			public CharSequence getContent() {
				return mOrder.getDayCostTimeString();
			}

			@Override
			public boolean isShowLine() {
				return false;
			}
		});
		list.add(new CostDetailAdapter.ICostDetail() {

			@Override
			public int getType() {
				return TYPE_CONTENT;
			}

			@Override
			public CharSequence getTitle() {
				String nightName = mOrder.getNightCostName();
				if (TextUtils.isEmpty(nightName)) {
					nightName = "夜间";
				}
				return nightName;
			}

			@Override
			public CharSequence getContent() {
				return mOrder.getNightCostTimeString();
			}

			@Override
			public boolean isShowLine() {
				return true;
			}
		});
		
		/**
		 * 费用系
		 */

		list.add(new CostDetailAdapter.ICostDetail() {

			@Override
			public int getType() {
				return TYPE_TITLE;
			}

			@Override
			public CharSequence getTitle() {
				return getString(R.string.costdetail_costtitle);
			}

			@Override
			public CharSequence getContent() {
				return null;
			}

			@Override
			public boolean isShowLine() {
				return false;
			}
		});
		
		list.add(new CostDetailAdapter.ICostDetail() {
			
			@Override
			public int getType() {
				return TYPE_CONTENT;
			}
			
			@Override
			public CharSequence getTitle() {
				String dayName = mOrder.getDayCostName();
				if(TextUtils.isEmpty(dayName)){
					dayName = "日间费用";
				}else{
					// The fee label is the period name plus a fixed suffix. An empty name falls
					// back to a complete default label instead, so the suffix is never attached to
					// an empty string.
					dayName = dayName+"费用";
				}
				return dayName;
			}
			
			@Override
			public CharSequence getContent() {
				return mOrder.getDayCostAmount();
			}
			
			@Override
			public boolean isShowLine() {
				return false;
			}
		});
		
		list.add(new CostDetailAdapter.ICostDetail() {
			
			@Override
			public int getType() {
				return TYPE_CONTENT;
			}
			
			@Override
			public CharSequence getTitle() {
				String nightName = mOrder.getNightCostName();
				if(TextUtils.isEmpty(nightName)){
					nightName = "夜间费用";
				}else{
					nightName = nightName+"费用";
				}
				return nightName;
			}
			
			@Override
			public CharSequence getContent() {
				return mOrder.getNightCostAmount();
			}
			
			@Override
			public boolean isShowLine() {
				return false;
			}
		});
		
		list.add(new CostDetailAdapter.ICostDetail() {
			
			@Override
			public int getType() {
				return TYPE_CONTENT;
			}
			
			@Override
			public CharSequence getTitle() {
				return "租赁费用";
			}
			
			@Override
			public CharSequence getContent() {
				// A prefix is added to the cost string, and the whole text is made bold.
				// SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge from taking the bold
				// style. A new span is built on each call.
				SpannableStringBuilder span = new SpannableStringBuilder("总计"+mOrder.getCostString());
				span.setSpan(new StyleSpan(Typeface.BOLD), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				return span;
			}
			
			@Override
			public boolean isShowLine() {
				// With the not-paid status, the rows below are skipped and this total is the last
				// row, so it takes the closing divider.
				return CommonConst.ORDER_STATUS_NOT_PAYED.equals(mOrder.getStatus());
			}
		});
		
		// payment details are only listed for orders whose status is not "103"
		if(!CommonConst.ORDER_STATUS_NOT_PAYED.equals(mOrder.getStatus())){
		// A TYPE_SUMMARIZE row with no title, placed between the total and the deductions.
		list.add(new CostDetailAdapter.ICostDetail() {
			
			@Override
			public int getType() {
				return TYPE_SUMMARIZE;
			}
			
			@Override
			public CharSequence getTitle() {
				return null;
			}
			
			@Override
			public CharSequence getContent() {
				return "增加下间距用的";
			}
			
			@Override
			public boolean isShowLine() {
				return false;
			}
		});
		
		list.add(new CostDetailAdapter.ICostDetail() {
			
			@Override
			public int getType() {
				return TYPE_CONTENT;
			}
			
			@Override
			public CharSequence getTitle() {
				return getString(R.string.coupon);
			}
			
			@Override
			public CharSequence getContent() {
				// The "- " prefix marks the coupon as an amount subtracted from the total; the
				// balance row below uses the same form.
				return "- "+mOrder.getCouponAmountString();
			}
			
			@Override
			public boolean isShowLine() {
				return false;
			}
		});
		
		list.add(new CostDetailAdapter.ICostDetail() {
			
			@Override
			public int getType() {
				return TYPE_CONTENT;
			}
			
			@Override
			public CharSequence getTitle() {
				return "余额支付";
			}
			
			@Override
			public CharSequence getContent() {
				return "- "+mOrder.getWalletAmountString();
			}
			
			@Override
			public boolean isShowLine() {
				return false;
			}
		});
		// The relief row appears only when the order reports that it should be shown.
		if (mOrder.isShowReliefAmount()) {
			list.add(new CostDetailAdapter.ICostDetail() {

				@Override
				public int getType() {
					return TYPE_CONTENT;
				}

				@Override
				public CharSequence getTitle() {
					return "减免";
				}

				@Override
				public CharSequence getContent() {
					return mOrder.getReliefAmountString();
				}

				@Override
				public boolean isShowLine() {
					return false;
				}
			});
		}
		// A second summarize row with neither title nor content separates the deductions from the
		// amount paid.
		list.add(new CostDetailAdapter.ICostDetail() {
			
			@Override
			public int getType() {
				return TYPE_SUMMARIZE;
			}
			
			@Override
			public CharSequence getTitle() {
				return null;
			}
			
			@Override
			public CharSequence getContent() {
				return null;
			}
			
			@Override
			public boolean isShowLine() {
				return false;
			}
		});
		list.add(new CostDetailAdapter.ICostDetail() {
			
			@Override
			public int getType() {
				return TYPE_PAY;
			}
			
			@Override
			public CharSequence getTitle() {
				return "实付";
			}
			
			@Override
			public CharSequence getContent() {
				// The paid amount is made bold over its full length, in the same way as the total.
				SpannableStringBuilder span = new SpannableStringBuilder(mOrder.getAmountString());
                span.setSpan(new StyleSpan(Typeface.BOLD), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				return span;
			}
			
			@Override
			public boolean isShowLine() {
				return false;
			}
		});
		list.add(new CostDetailAdapter.ICostDetail() {
			
			@Override
			public int getType() {
				return TYPE_PS;
			}
			
			@Override
			public CharSequence getTitle() {
				// The string resource is formatted with the day and night price descriptions as
				// its two arguments.
				return getString(R.string.tips_costdetail_price_info, mOrder.getDayPriceDescription(), mOrder.getNightPriceDescription());
			}
			
			@Override
			public CharSequence getContent() {
				return null;
			}
			
			@Override
			public boolean isShowLine() {
				return false;
			}
		});
		}
		
		// The adapter receives the finished list once; the list is not changed afterwards.
		CostDetailAdapter adapter = new CostDetailAdapter(this, list);
		listView.setAdapter(adapter);
	}
}
