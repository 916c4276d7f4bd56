/*
 * Response entity holding a list of messages. Each MsgEntity keeps its read state as a string
 * compared with CommonConst values and can be marked read locally.
 */
package com.velvovex.hirecar.bean;

import com.velvovex.hirecar.network.BaseEntity;
import com.velvovex.hirecar.utils.CommonConst;

import java.util.ArrayList;

public class MsgListEntity extends BaseEntity {

	private ArrayList<MsgEntity> messages;

	public ArrayList<MsgEntity> getMsgList() {
		// Unlike the other list entities, the empty list is stored here, so later calls return the
		// same list and any additions persist.
		if (messages == null) {
			messages = new ArrayList<MsgEntity>();
		}
		return messages;
	}

	public static class MsgEntity extends BaseEntity {
		/**
		 * "title": "消息标题", "content": "消息内容", "createTime": "发送时间", "read":
		 * 阅读状态1000-未读，1001-已读
		 */

		private String title;
		private String content;
		private String createTime;

		private String read;

		public String getTitle() {
			return title;
		}

		public String getContent() {
			return content;
		}

		public String getCreateTime() {
			return createTime;
		}

		public boolean isNewMsg() {
			// A null read value, or any value other than MSG_UNREAD, counts as already read.
			return CommonConst.MSG_UNREAD.equals(read);
		}

		public void readMessage() {
			// Changes only this object's flag.
			read = CommonConst.MSG_READ;
		}
	}

}
