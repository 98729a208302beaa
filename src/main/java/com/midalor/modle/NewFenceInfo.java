/*
 * Fence as the server returns it: location text, a radius in meters, a type name and flags for
 * enter and leave notices.
 */
package com.midalor.modle;

/** 新围栏数据
 *
 */
public class NewFenceInfo{
	public String deviceId;
	public String userId;
	public String name;
	public String location;//经纬度坐标
	public Integer radius; //米为单位
	public String type;//home  school 
	public String description;
	public boolean status;
	public int id;
	public String createDate;
	public int createBy;
	public boolean enableEnterNotice;
	public boolean enableLeaveNotice;
	@Override
	public String toString() {
		// The printed text leaves out id, createDate and createBy.
		return "NewFenceInfo [deviceId=" + deviceId + ", userId=" + userId
				+ ", name=" + name + ", location=" + location + ", radius="
				+ radius + ", type=" + type + ", description=" + description
				+ ", status=" + status + ", enableEnterNotice="
				+ enableEnterNotice + ", enableLeaveNotice="
				+ enableLeaveNotice + "]";
	}
	
}
