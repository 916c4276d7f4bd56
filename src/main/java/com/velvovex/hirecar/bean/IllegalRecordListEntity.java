/*
 * Response entity holding a list of IllegalRecordItem.
 */
package com.velvovex.hirecar.bean;

import com.velvovex.hirecar.network.BaseEntity;

import java.util.ArrayList;

public class IllegalRecordListEntity extends BaseEntity {

	private ArrayList<IllegalRecordItem> illegalRecords;

	public ArrayList<IllegalRecordItem> getIllegalRecords() {
		// A missing list gives a new empty list on each call; it is not stored, so adding to it
		// does not change this entity.
		return illegalRecords == null ? new ArrayList<IllegalRecordItem>() : illegalRecords;
	}
}
