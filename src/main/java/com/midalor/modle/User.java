/*
 * Serializable user record in which sex and createBy are ints and every other field is a string.
 */
package com.midalor.modle;

import java.io.Serializable;

/**
 * 用户信息类
 *
 */
public class User implements Serializable{

	public String id;
	public String name;
	public String mobilePhone;
	public String registerDate;
	public String createDate;
	public String status;
	public String birthday;
	public int sex;
	public int createBy;


}
