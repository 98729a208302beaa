/*
 * Response wrapper for the group list query, with data holding Group entries.
 */
package com.midalor.modle;

import java.util.ArrayList;

/**
 * 查询圈子列表
 * 
 */
public class GroupResponse {

	public boolean success;

	public int code;

	public ArrayList<Group> data;

}
