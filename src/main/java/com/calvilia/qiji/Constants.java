/*
 * Shared constants: the preference file name, an app id, and the default map center and zoom
 * level.
 */
package com.calvilia.qiji;

public class Constants {

	public static final String APP_DATA = "qiji_preference";
	
	//请将 APP_ID 换成你的 appId
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";

	//地图默认位置
	public static double DEFAULT_LONGITUDE = 113.562447;
	public static double DEFAULT_LATITUDE = 22.256915;
	public static float DEFAULT_LEVEL = 13;
	
	public static String SIMPLE_VERSION = "QE";
}
