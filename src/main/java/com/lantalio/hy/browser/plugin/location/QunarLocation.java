/*
 * Wraps one shared location client behind a lazily created singleton. The order of calls is
 * setLocationParameters, then init, then startLocation; startLocation posts its work to the
 * handler given to init. The posted work stops any running client, starts a new one with the
 * chosen accuracy mode and bd09ll coordinates, and schedules a timeout. The listener stores each
 * fix and, unless a coordinate is a tiny positive value, cancels the timeout and sends
 * Location_GPS_SUCCESS. Otherwise the timeout sends MSG_TIME_OUT, and stopLocation releases the
 * client and the pending timeout.
 */
package com.lantalio.hy.browser.plugin.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lantalio.hy.util.GenerateRequestCode;
import com.lantalio.hy.util.LogUtil;

/**
 * 定位类
 *
 */
public class QunarLocation {
	private static QunarLocation mLocation = null;
	private Context mContext = null;

	private Handler mHandler = null;
	private LocationManager locationManager = null;
	/**
	 * Message codes taken from GenerateRequestCode and matched against msg.what in the handler
	 * passed to init.
	 */
	public static final int Location_GPS_SUCCESS = GenerateRequestCode.getRequestCode();// gps定位成功 
	public static final int MSG_TIME_OUT = GenerateRequestCode.getRequestCode();  // msg timeout
	
	/**
	 * Milliseconds. A value of zero or below schedules no timeout, so the client runs until a fix
	 * or stopLocation.
	 */
	private long timeout;
	private boolean enableHighAccuracy;
	private TimeOutRunnable mRunnable;
	private BDLocation location = null;
	
	private final String TAG = "QunarLocation";
	
	private LocationClient locationClient = null;
	private BDLocationListener locationListener = null;
	// 经纬度小于该值且大于0时视为无效定位
	private double locationError = 1e-30;
	
	private QunarLocation() {
	}
	
	/**
	 * Every caller shares this one instance, and with it the client, handler and last fix.
	 */
	public static QunarLocation getInstance() {
		if (mLocation == null)
			mLocation = new QunarLocation();
		return mLocation;
	}
	
	/**
	 * 初始化数据
	 * @param context
	 * @param handler
	 */
	public void init(Context context, Handler handler) {
	
		mContext = context;
		mHandler = handler;
		locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
	}
	
	public BDLocation getLocation() {
		return location;
	}
	
	/**
	 * 关闭定位
	 */
	public void stopLocation() {
		// Safe to call with no client running, but init must have set mHandler first.
		if (locationClient != null) {
			locationClient.unRegisterLocationListener(locationListener);
			locationClient.stop();
			locationClient = null;
		}
		mHandler.removeCallbacks(mRunnable);
	}
	
	/**
	 * 设置定位方式和超时
	 * @param enableHighAccuracy
	 * @param timeout
	 */
	public void setLocationParameters(boolean enableHighAccuracy, long timeout) {
		this.enableHighAccuracy = enableHighAccuracy;
		this.timeout = timeout;
	}
	
	/**
	 * 开始定位
	 */
	public void startLocation( ) {		
			// Runs later on the handler's thread, so the accuracy and timeout values are those set
			// when the runnable runs.
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					LocationClientOption option = new LocationClientOption();
					LogUtil.i("TEST", "enableHighAccuracy:" + enableHighAccuracy);
					if (enableHighAccuracy)	option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);	//可选，设置定位模式，默认高精度 LocationMode.Hight_Accuracy：高精度；LocationMode. Battery_Saving：低功耗；LocationMode. Device_Sensors：仅使用设备；
					else option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
					option.setCoorType("bd09ll");	//可选，设置返回经纬度坐标类型，默认gcj02 gcj02：国测局坐标；bd09ll：百度经纬度坐标；bd09：百度墨卡托坐标；海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
					// A client still running for an earlier request is stopped, and its timeout removed.
					stopLocation();
					locationClient = new LocationClient(mContext);
					locationClient.setLocOption(option);
					locationListener = new MyBDLocationListener();
					locationClient.registerLocationListener(locationListener);
					locationClient.start();
					// 判断是否要设置超时Runnable
					boolean isSet = (mHandler != null) & (timeout > 0);
					if (isSet) {
					  mRunnable = new TimeOutRunnable();
					  mHandler.postDelayed(mRunnable, timeout);
					}
				}
			});
				
	}
	
	/**
	 * 定位类设置超时runnable
	 */
	private class TimeOutRunnable implements Runnable{
		@Override
		public void run() {
		  mHandler.sendEmptyMessage(MSG_TIME_OUT);
		}
	}
	
	/**
	 * 实现BDLocationListener接口，定位完成的时候会回调这个函数
	 *
	 */
	class MyBDLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			
			// Stored before the check below, so getLocation can return a fix that sent no message.
			QunarLocation.this.location = location;
			
			if ((location.getLatitude()<locationError&&location.getLatitude()>0) || 
					(location.getLongitude()<locationError&&location.getLongitude()>0)) {
				return;
			}
			// Removing the timeout first keeps a success from being followed by a timeout for the
			// same run.
			mHandler.removeCallbacks(mRunnable);
			mHandler.sendEmptyMessage(Location_GPS_SUCCESS);
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

}
