/*
 * One education entry of a device, with public fields and plain accessors; type and ishome are
 * strings, so checks against "1", "2" or "3" must compare text, not numbers.
 */
package com.midalor.modle;

/**
 * 早教内容（单词、儿歌、故事），对应 education 表的一行
 * 
 */
public class Song {

	public int id;
	public int deviceId;
	public String name;
	public String createDate;
	/** "1" 单词, "2" 儿歌, "3" 故事 */
	public String type;
	/** "0" hides the entry from the lists; the server sync stores "1" */
	public String ishome;
	/** 手表正在播放，只在列表里用 */
	public boolean isplaying;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * The getter for ishome is named getisIshome, not getIshome, and callers must use that name.
	 */
	public String getisIshome() {
		return ishome;
	}

	public void setIshome(String ishome) {
		this.ishome = ishome;
	}

	/**
	 * isplaying has a setter but no getter here, so readers use the public field.
	 */
	public void setIsplaying(boolean isplaying) {
		this.isplaying = isplaying;
	}
}
