/*
 * Response entity holding a single IllegalRecordItem, which may be null.
 */
package com.velvovex.hirecar.bean;

import com.velvovex.hirecar.network.BaseEntity;

public class IllegalRecordItemEntity extends BaseEntity {

	private IllegalRecordItem illegalRecord;

	public IllegalRecordItem getIllegalRecord() {
		return illegalRecord;
	}

}
