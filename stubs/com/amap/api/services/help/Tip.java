// Stand-in for Amap search (com.amap.api.services.help.Tip), not served in the form the code calls.
package com.amap.api.services.help;

/**
 * One input tip: a place name and the district it is in.
 */
public class Tip {

	private String name;
	private String district;

	Tip(String name, String district) {
		this.name = name;
		this.district = district;
	}

	public String getName() {
		return name;
	}

	public String getDistrict() {
		return district;
	}
}
