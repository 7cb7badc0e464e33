/*
 * Process-wide static state for positioning: the last coordinates, the selected resort id and the
 * shared location client. startLocation stops any running client, then reconfigures it for
 * high-accuracy GPS with address results and a 5000 ms scan interval, and restarts it. Both
 * methods do nothing while locationClient is null, so it must be assigned first.
 */
package com.pelrenor.app.common;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class GlobalData {
	//广播语音播放容忍度
	public static double BROADCAST_VOICE_TOLERANCE=20;
	public static double longitude = 0;
	public static double latitude = 0;
	public static boolean china = true;
	public static LocationClient locationClient = null;
	public static final int UPDATE_TIME = 5000;
	public static boolean isFisrtTabInDetailPage = false;
	public static String centX = "";
	public static String centY = "";
	public static long resortid=-1; //初始景区ID



	public static void startLocation(boolean rturnBdCoor) {
		stopLocation();
		if (locationClient != null) {
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
			option.setOpenGps(true);// 打开gps
			option.setAddrType("all");// 返回的定位结果包含地址信息
			// true returns bd09ll coordinates and false returns gcj02, matching the coordinate
			// system the map expects.
			if (rturnBdCoor) {
				//地图使用的是百度经纬度
				option.setCoorType("bd09ll");
			} else {
				//地图使用的是国测经纬度
				option.setCoorType("gcj02");
			}

			option.setProdName("pelrenor_nav_location_to_resort");
			option.setScanSpan(UPDATE_TIME);
			locationClient.setLocOption(option);
			locationClient.start();
			locationClient.requestLocation();
		}
	}

	public static void stopLocation() {
		if (locationClient != null) {
			locationClient.stop();
		}
	}
}
