/*
 * Band position record with numeric coordinates, speed, stop state, a status held as both int and
 * text, and a GPS flag in isGPS.
 */
package com.midalor.modle;

/**
 * 手环位置
 *
 */
public class Position{
	public double lat;
	public double lng;
	public int deviceid;
	public String name;
	public String time;
	public double speed;
	public String course;
	public boolean isStop;
	public String StopTime;
	public int intStatus;
	public String strStatus;
	public String addresstitle;
	public  int isGPS;
}
