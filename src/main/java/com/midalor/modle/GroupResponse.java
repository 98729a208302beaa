package com.midalor.modle;

import java.util.ArrayList;

/**
 * 查询圈子列表
 * 
 */
class GroupResponse {

	/**
	 * Package-private class and fields; usable only inside com.midalor.modle.
	 */
	boolean success;

	int code;

	ArrayList<Group> data;

}
