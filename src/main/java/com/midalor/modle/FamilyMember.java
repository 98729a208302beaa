/*
 * Serializable group member record; userType holds one of the relationship codes declared at the
 * top, and remarkName holds the member's remark name.
 */
package com.midalor.modle;

import java.io.Serializable;

/**
 * 家庭成员信息类
 * 
 */
public class FamilyMember implements Serializable{
	/** 家庭关系 */
	public static String DAD= "1";
	/**
	 * BROTHER is "3" and SISTER is "4", so the codes do not follow declaration order.
	 */
	public static String MUM = "2";
	public static String SISTER = "4";
	public static String BROTHER = "3";
	public static String GRANDPA= "5";
	public static String GRANDMA= "6";
	public static String CUSTOM = "7";
	/** 用户id */
	public String userId;
	/** 用户昵称 */
	public String userName;
	/** 用户头像 */
	public String headImage;
	/** 手机号 */
	public String mobilePhone;
	public String status;
	/** 圈子id */
	public String groupId;
	/**
	 * 家庭关系 
	 */
	public String userType;
	public String role;
	/** 备注名 */
	public String remarkName;
	public String birthday;

	/** sos标识 */
	public String sosSign;
	/** sos触发状态 */
	public String sosStatus;

}
