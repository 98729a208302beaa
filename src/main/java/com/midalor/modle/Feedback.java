/*
 * Serializable response wrapper for feedback messages; each Feedbacks entry can nest replies in
 * childrens, which forms a tree.
 */
package com.midalor.modle;

import java.io.Serializable;
import java.util.List;

public class Feedback  implements Serializable{

	/**
	 * A fixed serialization id keeps stored instances readable across builds as long as the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = -3488242244339901226L;
	
	public boolean success;
	public int code;
	public List<Feedbacks> data;
	
	public class  Feedbacks implements Serializable{
		public int id;
		public int parent_id;
		public String user_id;
		public String user_name;
		public String msg_title;
		public String msg_content;
		public String msg_type;
		public String msg_time;
		public String msg_area;
		public int msg_status;
		public int msg_enable;
		/**
		 * Replies nested under this entry, each itself a Feedbacks, so the tree can go to any
		 * depth.
		 */
		public List<Feedbacks> childrens;
		@Override
		public String toString() {
			// childrens is printed through List.toString, which calls each child's toString, so
			// the whole subtree appears in the text.
			return "Feedbacks [id=" + id + ", parent_id=" + parent_id
					+ ", user_id=" + user_id + ", user_name=" + user_name
					+ ", msg_title=" + msg_title + ", msg_content="
					+ msg_content + ", msg_type=" + msg_type + ", msg_time="
					+ msg_time + ", msg_area=" + msg_area + ", msg_status="
					+ msg_status + ", msg_enable=" + msg_enable
					+ ", childrens=" + childrens + "]";
		}
		
		
	}

	@Override
	public String toString() {
		// Printing data recurses in the same way through every entry and its replies.
		return "Feedback [success=" + success + ", code=" + code + ", data="
				+ data + "]";
	}
	
	
}
