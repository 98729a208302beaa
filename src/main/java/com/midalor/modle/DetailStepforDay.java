/*
 * A data holder for one day's steps with an hourly breakdown: it inherits the date, the day total
 * and the device id from Step and adds twenty-four int fields, one per hour, each with a plain
 * getter and setter. The hours are separate named fields, not an array, so code going from an hour
 * number to its count must name the field, and nothing here ties the hourly values to the
 * inherited total.
 */
package com.midalor.modle;

/**
 * 一天的步数和每小时的步数，对应 stepsdetail 表的一行
 * time0 to time23 hold the steps of each hour, 0:00 to 23:00.
 */
public class DetailStepforDay extends Step {

	/**
	 * Hours that are never set stay at the int default of 0, so a missing hour reads the same as
	 * an hour with no steps.
	 */
	public int time0;
	public int time1;
	public int time2;
	public int time3;
	public int time4;
	public int time5;
	public int time6;
	public int time7;
	public int time8;
	public int time9;
	public int time10;
	public int time11;
	public int time12;
	public int time13;
	public int time14;
	public int time15;
	public int time16;
	public int time17;
	public int time18;
	public int time19;
	public int time20;
	public int time21;
	public int time22;
	/**
	 * The last hour, 23:00 to midnight; there is no field past 23, so an hour number of 24 has no
	 * place here.
	 */
	public int time23;

	/**
	 * The fields are public as well, so callers may read or write them directly; the accessors add
	 * nothing beyond that.
	 */
	public int getTime0() {
		return time0;
	}

	/**
	 * Setters store the value as given, with no range check, so a negative count is kept.
	 */
	public void setTime0(int time0) {
		this.time0 = time0;
	}

	public int getTime1() {
		return time1;
	}

	public void setTime1(int time1) {
		this.time1 = time1;
	}

	public int getTime2() {
		return time2;
	}

	public void setTime2(int time2) {
		this.time2 = time2;
	}

	public int getTime3() {
		return time3;
	}

	public void setTime3(int time3) {
		this.time3 = time3;
	}

	public int getTime4() {
		return time4;
	}

	public void setTime4(int time4) {
		this.time4 = time4;
	}

	public int getTime5() {
		return time5;
	}

	public void setTime5(int time5) {
		this.time5 = time5;
	}

	public int getTime6() {
		return time6;
	}

	public void setTime6(int time6) {
		this.time6 = time6;
	}

	public int getTime7() {
		return time7;
	}

	public void setTime7(int time7) {
		this.time7 = time7;
	}

	public int getTime8() {
		return time8;
	}

	public void setTime8(int time8) {
		this.time8 = time8;
	}

	public int getTime9() {
		return time9;
	}

	public void setTime9(int time9) {
		this.time9 = time9;
	}

	public int getTime10() {
		return time10;
	}

	public void setTime10(int time10) {
		this.time10 = time10;
	}

	public int getTime11() {
		return time11;
	}

	public void setTime11(int time11) {
		this.time11 = time11;
	}

	public int getTime12() {
		return time12;
	}

	public void setTime12(int time12) {
		this.time12 = time12;
	}

	public int getTime13() {
		return time13;
	}

	public void setTime13(int time13) {
		this.time13 = time13;
	}

	public int getTime14() {
		return time14;
	}

	public void setTime14(int time14) {
		this.time14 = time14;
	}

	public int getTime15() {
		return time15;
	}

	public void setTime15(int time15) {
		this.time15 = time15;
	}

	public int getTime16() {
		return time16;
	}

	public void setTime16(int time16) {
		this.time16 = time16;
	}

	public int getTime17() {
		return time17;
	}

	public void setTime17(int time17) {
		this.time17 = time17;
	}

	public int getTime18() {
		return time18;
	}

	public void setTime18(int time18) {
		this.time18 = time18;
	}

	public int getTime19() {
		return time19;
	}

	public void setTime19(int time19) {
		this.time19 = time19;
	}

	public int getTime20() {
		return time20;
	}

	public void setTime20(int time20) {
		this.time20 = time20;
	}

	public int getTime21() {
		return time21;
	}

	public void setTime21(int time21) {
		this.time21 = time21;
	}

	public int getTime22() {
		return time22;
	}

	public void setTime22(int time22) {
		this.time22 = time22;
	}

	public int getTime23() {
		return time23;
	}

	public void setTime23(int time23) {
		this.time23 = time23;
	}
}
