/*
 * Holds only string constants that name events and data keys, grouped into auth and login,
 * payment, server list, dynamic update downloads, video, OBB and asset pack downloads. The class
 * has no logic. Each constant is a compile-time String, so code compiled against it inlines the
 * literal value.
 */
package com.ixnevio.gamecenter.net;

public class Message {

	public static final String AUTH_SUCCESS = "auth_success";
	public static final String AUTH_FAILED = "auth_failed";
	public static final String AUTH_CANCLE = "auth_cancle";
	public static final String AUTH_LOGOUT = "auth_logout";
	/**
	 * The value is "auth_chage", not the constant's name in lower case; anything that matches on
	 * text must use this value.
	 */
	public static final String AUTH_CHANGE = "auth_chage";
	public static final String AUTH_STATUS = "auth_status";
	public static final String GET_PLATFORM_SUCCESS = "get_platform_success";
	public static final String GET_PLATFORM_USERID_SUCCESS = "get_platform_userid_success";
	/**
	 * The value is "user_session", without the id suffix the constant name carries.
	 */
	public static final String USER_SESSION_ID = "user_session";
	public static final String USER_FRIENDS = "user_friends";
	public static final String USER_INFO = "user_info";
	/**
	 * LOGIN_CANCLE and AUTH_CANCLE use the "cancle" spelling in their values as well.
	 */
	public static final String LOGIN_CANCLE = "login_cancle";
	public static final String LOGIN_SUCCESS = "login_success";
	public static final String LOGIN_FAILED = "login_failed";
	public static final String SHARE_SUCCESS = "share_success";
	/**
	 * The value is "share_fail", which differs from the constant name.
	 */
	public static final String SHARE_FAILED = "share_fail";
	public static final String FEEDBACK = "feedback";
	public static final String PAY_SUCCESS = "pay_success";
	public static final String PAY_FAILED = "pay_failed";
	public static final String PAY_GOODS_LIST = "pay_goods_list";
	public static final String PAY_GOODS_LIST_PRO = "pay_goods_list_pro";
	public static final String GET_SERVER_LIST_SUCCESS = "get_server_list_success";
	public static final String GET_SERVER_LIST_FAILED = "get_server_list_failed";
	public static final String GET_MAINTAINNOTICE = "get_maintainnotice";
	public static final String GET_MEMORY = "get_memory";
	
	//更新按钮
		public static final String GET_DYNAMIC_UPDATE_FAILED= "get_dynamic_update_failed";////下载失败
		public static final String GET_DYNAMIC_UPDATE_SUCCESS="get_dynamic_update_success";////下载成功
		public static final String GET_DYNAMIC_UPDATE_PER= "get_dynamic_update_per";//进度
		public static final String GET_DYNAMIC_UPDATE_TOTAL_SIZE="get_dynamic_update_total_size";///总大小 long 
		public static final String START_PLAYVEDIO="start_playvedio"; //播放视频
		/**
		 * The value starts with "record_" and is spelled "sucess"; VEDIO_FAILED shares the
		 * "record_vedio_" prefix.
		 */
		public static final String VEDIO_SUCCESS="record_vedio_sucess";
		public static final String VEDIO_FAILED="record_vedio_failed";
		public static final String UNOPENED="unopened";
		//zip更新
		public static final String GET_DYNAMIC_UPDATE_FAILED_ZIP= "get_dynamic_update_failed_zip";////下载失败
		/**
		 * The _zip keys mirror the four update keys above with a "_zip" suffix, which keeps zip
		 * progress and results apart from the plain update.
		 */
		public static final String GET_DYNAMIC_UPDATE_SUCCESS_ZIP="get_dynamic_update_success_zip";////下载成功
		public static final String GET_DYNAMIC_UPDATE_PER_ZIP= "get_dynamic_update_per_zip";//进度
		public static final String GET_DYNAMIC_UPDATE_TOTAL_SIZE_ZIP="get_dynamic_update_total_size_zip";///总大小 long 
		
		
		public static final String CURR_BATTERY="current_battery";
		
		public static final String DATA_SUCCESS="data_success";
		
		public static final String GET_CHANGE_ORDER="get_change_order";	
		
		public static final String GET_APP_INFO = "get_app_info";
		
		//Google OBB
		public static final String HAVE_GOOGLE_OBB = "have_google_obb";
		/**
		 * Size, progress, success and failure keys for the OBB download, parallel to the dynamic
		 * update keys.
		 */
		public static final String DOWN_OBB_TOTAL_SIZE = "down_obb_total_size";
		public static final String DOWN_OBB_PER = "down_obb_per";
		public static final String DOWN_OBB_SUCCESS = "down_obb_success";
		public static final String DOWN_OBB_FAILED = "down_obb_failed";
		//Play Asset Delivery
		public static final String HAVE_PAD = "have_pad";
		public static final String PAD_PATH = "pad_path";
		public static final String DOWN_PAD = "down_pad";
		
		public static final String GET_NOTCH_SCREEN = "get_notch_screen";
		
}
