/*
 * Stand-in for AMap's com.amap.api.location.AMapLocationListener (the 1.x location API, which no
 * registry serves): a platform LocationListener that also takes AMapLocation fixes.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
