/*
 * Wraps a single reminder and forwards its station ID, end time and reminder ID; when no reminder
 * was received, each getter reads a new empty RemindEntity and so returns null rather than
 * throwing.
 */
package com.velvovex.hirecar.bean;

import com.velvovex.hirecar.network.BaseEntity;

import java.io.Serializable;

/**
 * 提醒列表类
 *
 */

@SuppressWarnings("serial")
public class RemindListEntity extends BaseEntity{
	private RemindEntity remind;
	
	/**
	 * Builds a fresh empty RemindEntity on every call when none was received; it is never stored.
	 */
	public RemindEntity getRemindEntity() {
		return remind == null ? new RemindEntity() : remind;
	}
	
	public String getRentalStationID() {
		return getRemindEntity().getRentalStationID();
	}
	
	public String getEndTime() {
		return getRemindEntity().getEndTime();
	}
	
	public String getRemindID() {
		return getRemindEntity().getRemindID();
	}

	public class RemindEntity implements Serializable {
		private String rentalStationID;
		private String endTime;
		private String remindID;
		
        public RemindEntity (){}
        
        public String getRentalStationID() {
			return rentalStationID;
		}
		
		public String getEndTime() {
			return endTime;
		}
		
		public String getRemindID() {
			return remindID;
		}
		
	}


}
