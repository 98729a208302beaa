/*
 * A family member of a group, kept in private fields; most fields have only a setter, so apart
 * from userId, remarkName and mobilePhone nothing written here can be read back through this
 * class.
 */
package com.midalor.modle;

/**
 * 家庭成员（圈子联系人）
 * Filled from the childWatchContacts rows of GET hm/group/info/{groupId}.
 */
public class UserInfos {

	/**
	 * userId and groupId are ints here, while Group keeps its groupId as a String, so moving an id
	 * between the two needs a conversion.
	 */
	private int userId;
	private String userName;
	/** 备注名 */
	private String remarkName;
	private String mobilePhone;
	private String birthday;
	private int status;
	/** 1 是管理员 */
	private int role;
	/** 家庭关系 */
	private int userType;
	private int sosSign;
	private int sosStatus;
	private int groupId;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	/**
	 * userName can be set but not read back through this class.
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getRemarkName() {
		return remarkName;
	}

	public void setRemarkName(String remarkName) {
		this.remarkName = remarkName;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public void setSosSign(int sosSign) {
		this.sosSign = sosSign;
	}

	public void setSosStatus(int sosStatus) {
		this.sosStatus = sosStatus;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
}
