/*
 * Holds one rental order as received from the server and turns its raw values into display text.
 * Times, money amounts, mileage and offsets are kept as strings and are parsed on demand, either
 * inside try blocks or behind emptiness checks, so missing values fall back to zero amounts such
 * as "0.00元" or to empty text. The status predicates compare the inherited status field with
 * CommonConst codes, and isCancel and isFinish split the finished-pay code by whether useTime is
 * set. getStatusString and the list-item binding methods at the end pick their strings, colours
 * and backgrounds from those predicates, while cost, car and station data are read through
 * null-guarded delegating getters.
 */
package com.velvovex.hirecar.bean;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.velvovex.hirecar.LeCarShareApplication;
import com.velvovex.hirecar.R;
import com.velvovex.hirecar.network.BaseEntity;
import com.velvovex.hirecar.utils.CommonConst;
import com.velvovex.hirecar.utils.CommonUtils;
import com.velvovex.hirecar.view.ViewOrderItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * 订单信息类
 *
 */
public class OrderEntity extends BaseEntity implements ViewOrderItem.IBindData{
    private String   type;
    private String   createOffSeconds;
	private String   payTime;//付款时间
	private String   cancelTime;//关闭时间
	private String   endTime;//关闭时间
	private String   amount;//订单金额
	private String   useTime;//使用时间
	private String   mileage;//公里
	private String 	 offset;//时间
	private String   boxPassword;
	private String   createTime;
	private String   reliefAmount;//减免金额(元费率清零的结果)
	private String   walletAmount;//钱包支付
	private RentalCarEntity  rentalCar;
	private StationEntity pickUpRentalStation;//租赁点
	private StationEntity returnRentalStation;//归还租赁点
	private CostDetail costDetail;
	private CouponItem coupon;
	
	/**
	 * An empty or null password gives an empty string; otherwise the password is filled into the
	 * tips_lock_pwd resource string.
	 */
	public String getBoxPasswordTip(Context context){
		return TextUtils.isEmpty(boxPassword) ? "" :
			context.getString(R.string.tips_lock_pwd, boxPassword);
	}
	
	public String getBoxPassword() {
		return boxPassword;
	}
	
    public StationEntity getPickUpRentalStation() {
		return pickUpRentalStation;
	}

	public StationEntity getReturnRentalStation() {
		return returnRentalStation;
	}
	
	  
	/**
	 * Parses payTime with the pattern yyyy/MM/dd HH:mm in the device's default time zone and
	 * returns epoch milliseconds for that minute; a string that does not match the pattern is
	 * caught and leaves the result at 0.
	 */
	public long getPaytimeMilliseconds() {
		long paytimelong = 0;
		String time = getPayTime();
		
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(new SimpleDateFormat("yyyy/MM/dd HH:mm").parse(time));
			paytimelong = c.getTimeInMillis();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return paytimelong;
	}
    
	public String getCancelTime() {
		return cancelTime;
	}

	public String getEndTime() {
		return endTime;
	}
	
	/**
	 * 是否为0元订单
	 */
	public boolean isFreeOrder() {
		// Any amount that parses to zero, such as "0" or "0.00", counts as free; a null or
		// non-numeric amount makes parseDouble throw, the exception is swallowed, and the order is
		// treated as not free.
		boolean isFree = false;
		try {
			double price = Double.parseDouble(amount);
			if (price == 0) {
				isFree = true;
			}
		} catch (Exception e) {}
		return isFree;
	}
	
	/**
	 * 不能使用优惠券标志
	 */
	public boolean isNotCouponPrice() {
		// Without cost details the order is treated as one that cannot take a coupon.
		if (costDetail == null) {
			return true;
		}
		else {
			return costDetail.isNotCouponPrice();
		}
	}
   
    /**
     * Returns null, not an empty list, when the order has no cost details.
     */
    public List<ChargeRentalPriceItem> getRentalPrice() {
		return costDetail != null ? costDetail.getRentalPrice() : null;
    }
    
    /**
     * 消费金额
     */
    public String getCostString() {
		return costDetail != null ? 
				(CommonUtils.moneyformat(costDetail.getCost()) + "元") : "";
    }
    
    /**
     * 消费金额数字
     */
    public double getRealPayment(double couponPrice) {
		// Subtracts the coupon value from the cost with no lower bound, so a cost of 10 and a
		// coupon of 15 give -5; without cost details the result is 0.
		return costDetail != null ? (costDetail.getCost() - couponPrice) : 0.00f;
    }
    

	public String getPayTime() {
		return payTime;
	}

    public String getCouponAmountString() {
		// Without a coupon the fixed text "0.00元" is returned.
		return coupon != null ? coupon.getAmountString(2) : "0.00元";
    }
    
    /**
     * 是否有费率减免
     */
    public boolean isShowReliefAmount() {
		// Only a reliefAmount that parses to a positive number shows the relief row; null, empty,
		// zero, negative or non-numeric values all give false.
		boolean isShow = false;
		try {
			Double.parseDouble(reliefAmount);
			if (Double.parseDouble(reliefAmount) > 0) {
				isShow = true;
			}
		}
		catch (Exception e) {}
		return isShow;
    }
    
    public String getReliefAmountString() {
		// A null or empty reliefAmount gives "0.00元", and a non-numeric one throws inside the try,
		// which also leaves "0.00元".
		String result = "0.00元";
		try {
			if (TextUtils.isEmpty(reliefAmount)) {
				result = "0.00元";
			}
			else {
				result = (CommonUtils.moneyformat(Double.parseDouble(reliefAmount)) + "元");
			}
		}
		catch (Exception e) {}
		return result;
    }
    
    /**
     * 钱包支付
     */
    public String getWalletAmountString() {
		// Follows the same fallback as the relief amount: null, empty or non-numeric wallet
		// amounts give "0.00元".
		String result = "0.00元";
		try {
			if (TextUtils.isEmpty(walletAmount)) {
				result = "0.00元";
			}
			else {
				result = CommonUtils.moneyformat(Double.parseDouble(walletAmount)) + "元";
			}
		}
		catch (Exception e) {}
		return result;
    }
    
    /**
     * 计算消费金额
     */
   public String getConsumptionAmount() {
		// Adds the wallet payment to the order amount, each falling back to 0 when missing or
		// unparsable, so wallet "20" and amount "5.5" give moneyformat(25.5) followed by 元.
		double walletPaid = 0.00f;
		double amountPaid = 0.00f;
		try {
			walletPaid = Double.parseDouble(walletAmount);
		}
		catch (Exception e) {}
		try {
			amountPaid = Double.parseDouble(amount);
		}
		catch (Exception e) {}
		return CommonUtils.moneyformat(walletPaid + amountPaid) + "元";
    }
   
   public String getDayCostName() {
		// The day variants pass index 0 and the night variants pass index 1 to the cost details;
		// without cost details names and amounts are empty and times read "0分".
		return costDetail != null ? costDetail.getCostName(0) : "";
   }
   
   public String getNightCostName() {
		return costDetail != null ? costDetail.getCostName(1) : "";
   }
   
   public String getDayCostTimeString() {
		return costDetail != null ? costDetail.getCostTimeString(0) : "0分";
  }
  
   public String getNightCostTimeString() {
		return costDetail != null ? costDetail.getCostTimeString(1) : "0分";
  }
   
   public String getDayCostAmount() {
		return costDetail != null ? costDetail.getCostPrice(0) : "";
   }
   
   public String getNightCostAmount() {
		return costDetail != null ? costDetail.getCostPrice(1) : "";
   }
    

	/**
	 * 订单创建时间
	 */
	public String getCreateTime() {
		return createTime;
	}
	
     /**
      * 订单号
      */
	@Override
	public String getOrderID(){
		// orderID is inherited from BaseEntity.
		return orderID;
	}
    
	/**
	 * 还车剩余时间
	 * 单位 秒
	 */
	public String getOffsetTimeString() {
		// A null or non-integer offset makes parseInt throw, which is swallowed, so an empty
		// string is returned instead of a formatted time.
		String result = "";
		try {
			result = CommonUtils.converts2hmString(Integer.parseInt(offset));
		}
		catch (Exception e) {}
		return result;
    }
	
	public boolean moreThan15Min() {
		int m = 0;
		try {
			// Whole minutes: 900 s gives 15 (true), 3700 s gives 61 (true). An unparsable offset
			// gives false.
			m = Integer.parseInt(offset)/60;
		}
		catch (Exception e) {}
		// Integer division truncates, so 899 seconds gives 14 minutes and false; negative offsets
		// also give false.
		return m < 15 ? false : true;
	}

	/**
     * 未支付
     */
	public boolean isNotPayed() {
	   // The constant is the receiver of equals, so a null status gives false instead of throwing.
	   return CommonConst.ORDER_STATUS_NOT_PAYED.equals(status);
    }
    
	/**
     * 进行中 (行程中)
     */
    public boolean isNotReturnCar() {
	   return CommonConst.ORDER_STATUS_NOT_RETURNCAR.equals(status);
     }
    
    /**
     * 进行中 (等待取车)
     */
     public boolean isNotGetCar() {
 	   return CommonConst.ORDER_STATUS_NOT_GETCAR.equals(status);
      }
     
     /**
      * 取消
      */
      public boolean isCancel() {
  	  // The finished-pay status without a useTime counts as cancelled here and not finished, so
  	  // isCancel and isFinish are never both true.
  	  return CommonConst.ORDER_STATUS_CANCEL.equals(status) ||
  			  (CommonConst.ORDER_STATUS_FINISHI_PAY.equals(status) && TextUtils.isEmpty(useTime));//有状态为还车，没有还车时间的订单
       }
      
      /**
       * 完成
       */
       public boolean isFinish() {
   	   return CommonConst.ORDER_STATUS_FINISHI_PAY.equals(status) &&!TextUtils.isEmpty(useTime);
        }
	
	/**
     * 获取订单状态
     */
    public String getStatusString(Context context) {
		String statusString;
		// Checks run in this order and the first match wins; a status that none of the predicates
		// recognises falls through to the same in-progress text as isNotReturnCar.
		if (isNotPayed()) {//"103" 未支付
			statusString = context.getString(R.string.order_status_not_pay);
		}
		else if (isNotReturnCar()) {//"102" 进行中
			statusString = context.getString(R.string.order_status_doing);
		}
		else if (isNotGetCar()) {//"101" 待取车
			statusString = context.getString(R.string.car_status_not_opendoor);
		}
		else if (isCancel()) {//"100" 取消
			statusString = context.getString(R.string.order_status_cancel);
		}
		else if (isFinish()) {//"199" 完成
			statusString = context.getString(R.string.order_status_finish);
		}
		else {
			statusString = context.getString(R.string.order_status_doing);
		}
		return statusString;
	}
	
	/**
	 * 获取订单公里数
	 */
	public String getOrderMileageString(){
		// Null or empty mileage gives "0.00公里"; otherwise the parsed number is formatted and 公里 is
		// appended.
		String result = "0.00公里";
		 if (TextUtils.isEmpty(mileage)) {
			result = "0.00公里";
		}
		else {
			result = CommonUtils.moneyformat(Double.valueOf(mileage)) + "公里";
		}
		return result;
	}
	
	/**
	 * Null or empty amount gives "0.00元"; otherwise the parsed amount is formatted and 元 is
	 * appended.
	 */
	public String getAmountString() {
		String result = "0.00元";
		if (TextUtils.isEmpty(amount)) {
			result = "0.00元";
		}
		else {
			result = CommonUtils.moneyformat(Double.valueOf(amount)) + "元";
		}
		return result;
	}

	/**
	 * Same formatting as getAmountString but without the unit suffix.
	 */
	public String getAmount() {
		String result = "0.00";
		if (TextUtils.isEmpty(amount)) {
			result = "0.00";
		}
		else {
			result = CommonUtils.moneyformat(Double.valueOf(amount));
		}
		return result;
	}

    public String getUseTime() {
		return useTime;
	}

	/**
	 * Private, so callers reach car data only through the getters below, which return an empty
	 * string when no car is attached.
	 */
	private RentalCarEntity getRentalCar() {
		return rentalCar;
	}
    
    public String getDayPriceDescription() {
		return costDetail != null ? costDetail.getDayDescription() : "";
    }
    
    public String getNightPriceDescription() {
		return costDetail != null ? costDetail.getNightDescription() : "";
    }
    
    public String getCarMileageString(Context context) {
		return getRentalCar() != null ? getRentalCar().getMileageString(context) : "";
    }
    
    /**
     * The station getters return an empty string when the pickup or return station is missing.
     */
    public String getPickUpRentalStationAddress() {
		return getPickUpRentalStation() != null ? getPickUpRentalStation().getStreet() : "";
    }
    
    public String getPickUpRentalStationName() {
		return getPickUpRentalStation() != null ? getPickUpRentalStation().getStationName() : "";
    }
    
    public String getCarName() {
		return getRentalCar() != null ? getRentalCar().getCarName() : "";
    }
    
    public String getCarLicense() {
		return getRentalCar() != null ? getRentalCar().getCarLicense() : "";
    }
    
    public String getCarLicenseImage() {
		return getRentalCar() != null ? getRentalCar().getLicenseImage() : "";
    }
    
    public String getCarSeat() {
		return getRentalCar() != null ? getRentalCar().getCarSeat() : "";
    }
    
    public String getCarBodyType() {
		return getRentalCar() != null ? getRentalCar().getCarBodyType() : "";
    }
    
    public String getCarImage() {
		return getRentalCar() != null ? getRentalCar().getCarImage() : "";
    }
    
    public String getPickUpRentalStationID() {
		return getPickUpRentalStation() != null ? getPickUpRentalStation().getStationID() : "";
    }
    
    public String getReturnRentalID() {
		return getReturnRentalStation() != null ? getReturnRentalStation().getStationID() : "";
    }
    
    public String getReturnRentalAddress() {
		return getReturnRentalStation() != null ? getReturnRentalStation().getStreet() : "";
    }
    
    public String getReturnRentalName() {
		return getReturnRentalStation() != null ? getReturnRentalStation().getStationName() : "";
    }
    
    /**
     * 是否能原点取车
     */
    public boolean isOriginPlace() {
		return getPickUpRentalStation().isReturnOriginPlace();
    }
    
    public String getCarKeyLocationImgUrl() {
		return getRentalCar() != null ? getRentalCar().getKeyLocationImgUrl() : "";
    }
    
    public String getUseCarIntroduceUrl() {
		return getRentalCar() != null ? getRentalCar().getUseCarIntroduceUrl() : "";
    }
    
    
   
    /*
     * 以下为实现 ViewOrderItem.IBindData 的方法
     */
    @Override
    public int getTagBackgroundColorResource() {
		// Unpaid orders get the red tag, cancelled or finished ones the white tag, and every other
		// status the green tag.
		return isNotPayed() ? R.drawable.bg_order_item_red: 
			(isCancel() || isFinish()) ? R.drawable.bg_order_item_white : 
				R.drawable.bg_order_item_green;
    }
    
    @Override
    public int getBackgroundColorResource() {
		// Unpaid orders get the dark red background, cancelled or finished ones the gray divider
		// colour, and all others the main blue.
		return isNotPayed() ? R.color.red_drak_version2 :
			(isCancel() || isFinish())? R.color.gray_divider : R.color.blue_main;
    }
    
    @Override
    public CharSequence getTime() {
    	// Colours the whole creation time, black for cancelled or finished orders and white
    	// otherwise, resolving the colour through the activity returned by
    	// LeCarShareApplication.getCurrentActivity.
    	SpannableStringBuilder ssb = new SpannableStringBuilder(getCreateTime());
    	ssb.setSpan(
    			new ForegroundColorSpan(
    					LeCarShareApplication.getCurrentActivity().getResources().getColor(
    							isCancel() | isFinish() ? R.color.black : R.color.white)), 
    					0, 
    					ssb.length(), 
    					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ssb;
	}

	@Override
	public CharSequence getCarNoName() {
		return LeCarShareApplication.getCurrentActivity().getString(R.string.car_no);
	}

	@Override
	public CharSequence getCarNo() {
		return getCarLicense();
	}

	@Override
	public CharSequence getCarTypeName() {
		return LeCarShareApplication.getCurrentActivity().getString(R.string.car_type);
	}

	@Override
	public CharSequence getCarType() {
		return getCarName();
	}

	@Override
	public CharSequence getEngineNo() {
		// Orders carry no engine number, so this slot of the item view is given null.
		return null;
	}

	@Override
	public CharSequence getDescriptionName() {
		return LeCarShareApplication.getCurrentActivity().
				getResources().getString(R.string.consumption_amount);
	}

	@Override
	public CharSequence getDescription() {
		// Unpaid orders show the cost from the cost details in dark red, cancelled or finished
		// orders show wallet plus paid amount in black, and orders still in progress show the
		// not-yet-paid text in blue.
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		int color = 0;
		if (isNotPayed()) {
			ssb.append(getCostString());
			color = R.color.red_drak_version2;
		}
		else if (isFinish() || isCancel()) {
			ssb.append(getConsumptionAmount());
			color = R.color.black;
		}
		else {
			ssb.append(LeCarShareApplication.getCurrentActivity().getString(R.string.order_consumption_not_pay));
			color = R.color.blue_login;
		}
		
		// The span covers the full text, and SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from
		// spreading to text later inserted at either edge.
		ssb.setSpan(
				new ForegroundColorSpan(
						LeCarShareApplication.getCurrentActivity().getResources().getColor(color)), 
						0, 
						ssb.length(), 
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ssb;
	}

	@Override
	public CharSequence getStatusViewString() {
		// Status text is grey for cancelled or finished orders and white for all others, matching
		// the darker backgrounds those others get.
		SpannableStringBuilder ssb = new SpannableStringBuilder (getStatusString(LeCarShareApplication.getCurrentActivity()));
		ssb.setSpan(
				new ForegroundColorSpan(
						LeCarShareApplication.getCurrentActivity().getResources().getColor(
								isCancel() | isFinish() ? R.color.gray_new_version2 : R.color.white)), 
								0, 
								ssb.length(), 
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ssb;
	}

	@Override
	public int getDescriptionNameColorResource() {
		return R.color.gray_new_version2;
	}
	
	@Override
	public boolean showAttention() {
		return false;
	}
}
