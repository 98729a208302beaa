/*
 * A family group made of an id and a name, carried between screens either as a Parcelable or by
 * Java serialization; the parcel constructor rebuilds what writeToParcel wrote.
 */
package com.midalor.modle;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 圈子（家庭）
 * Parcelable for putParcelableArrayListExtra, Serializable for the scanner's "result" extra.
 */
public class Group implements Parcelable, Serializable {

	/** 圈子id */
	public String groupId;
	/** 圈子名称 */
	public String groupName;

	public Group() {
	}

	/**
	 * Reads must follow writeToParcel's order, id first and then name.
	 */
	protected Group(Parcel in) {
		groupId = in.readString();
		groupName = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(groupId);
		dest.writeString(groupName);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The platform looks up CREATOR to rebuild a Group from a parcel.
	 */
	public static final Creator<Group> CREATOR = new Creator<Group>() {
		@Override
		public Group createFromParcel(Parcel in) {
			return new Group(in);
		}

		@Override
		public Group[] newArray(int size) {
			return new Group[size];
		}
	};
}
