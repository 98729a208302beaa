/*
 * Holds one applicant who scanned a code to join a group; examineStatus holds one of the three
 * string constants declared below.
 */
package com.midalor.modle;

/** 扫码申请人
 *
 */
public class Applicant {

	public String userId;
	public String userName;
	public String coutactId;
	public String mobilePhone;
	public String remarkName;
	public String groupId;
	public String createDate;
	public String examineStatus; //"1" 未审批
	//"2" 同意
	//"3" 不同意
	public final static String NO_CHECK = "1";
	public final static String AGREEN = "2";
	public final static String DIS_AGREEN = "3";

}
