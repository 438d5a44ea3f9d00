/*
 * Stand-in for AMap's com.amap.api.location.AMapLocation (the 1.x location API, which no registry
 * serves): a platform Location. The address fields come from AMap's server, which is not rebuilt,
 * so they are null here.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	public AMapLocation(Location location) {
		super(location);
	}

	public String getProvince() {
		return null;
	}

	public String getCity() {
		return null;
	}

	public String getCityCode() {
		return null;
	}

	public String getDistrict() {
		return null;
	}

	public String getAdCode() {
		return null;
	}

	public String getPoiId() {
		return null;
	}
}
