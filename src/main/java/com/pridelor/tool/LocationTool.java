/*
 * Requests a location fix once and stores it in the static latitude and longitude fields, which
 * stay 0.0 until the first callback arrives. The listener logs province, city, district and
 * coordinates, then unregisters itself, so each initLocation call yields at most one update.
 */
package com.pridelor.tool;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

/**
 * 定位类
 */
public class LocationTool {
	
	public static double latitude = 0.0;
	public static double longitude = 0.0;
	
	//定位  AMapLocation
	public static void initLocation(Context context) {
		final LocationManagerProxy lmp = LocationManagerProxy.getInstance(context);
		// Only the AMapLocation overload of onLocationChanged does any work; the plain Location
		// callback and the status callbacks are empty.
		lmp.requestLocationUpdates("lbs",-1,1000000.0f, new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation aMapLocation) {
				String str = new StringBuilder().append(aMapLocation.getProvince()).append("-").append(aMapLocation.getPoiId()).append("->")
							.append(aMapLocation.getCity()).append("-").append(aMapLocation.getCityCode()).append("->")
							.append(aMapLocation.getDistrict()).append("-").append(aMapLocation.getAdCode()).append("-->")
							.append(aMapLocation.getLatitude()).append("-").append(aMapLocation.getLongitude()).toString();
				Log.i("onLocationChanged", str);
				latitude = aMapLocation.getLatitude();
				longitude = aMapLocation.getLongitude();
				
				// Removing the listener inside its own callback stops further updates after this
				// first fix.
				lmp.removeUpdates(this);
			}
			
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				
			}
			
			@Override
			public void onProviderEnabled(String provider) {
				
			}
			
			@Override
			public void onProviderDisabled(String provider) {
				
			}
			
			@Override
			public void onLocationChanged(Location location) {
				
			}
		});
   }
}
