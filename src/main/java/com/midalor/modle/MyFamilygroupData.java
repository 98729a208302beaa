/*
 * Family group summary that keeps private fields behind getters and setters, with a toString for
 * logging.
 */
package com.midalor.modle;

public class MyFamilygroupData {

	/*"FamilyName": "北京",
			"createDate": "2015-01-26 16:10:01",
			"groupId": 1,
			"familyMemberNum": 9,
			"managerUserId": 1,*/
	private String FamilyName;
	private String createDate;
	/**
	 * groupId, familyMemberNum and managerUserId are ints here, while other classes in this
	 * package keep user ids as strings.
	 */
	private int groupId;
	private int familyMemberNum;
	private int managerUserId;
	
	public String getFamilyName() {
		return FamilyName;
	}
	/**
	 * Assigns the capitalised field, which matches the FamilyName key in the sample above.
	 */
	public void setFamilyName(String familyName) {
		FamilyName = familyName;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public int getGroupId() {
		return groupId;
	}
	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
	public int getFamilyMemberNum() {
		return familyMemberNum;
	}
	public void setFamilyMemberNum(int familyMemberNum) {
		this.familyMemberNum = familyMemberNum;
	}
	public int getManagerUserId() {
		return managerUserId;
	}
	public void setManagerUserId(int managerUserId) {
		this.managerUserId = managerUserId;
	}
	
	@Override
	public String toString() {
		// Prints all five fields in declaration order.
		return "MyFamilygroupData [FamilyName=" + FamilyName + ", createDate="
				+ createDate + ", groupId=" + groupId + ", familyMemberNum="
				+ familyMemberNum + ", managerUserId=" + managerUserId
				+ "]";
	}
	
	
}
