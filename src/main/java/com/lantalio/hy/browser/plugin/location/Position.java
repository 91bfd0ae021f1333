/*
 * Serves the JS call "geolocation.getCurrentPosition". It reads the options, then either answers
 * at once from the fix held by the shared QunarLocation when the stored fix time is recent enough,
 * or queues the response and starts a fix. QunarLocation reports through locationHandler, which
 * answers every queued response with one success or one timeout error and then stops the client.
 * createPositionJsonData builds the JSON in both cases, and storage keeps the time of the last
 * successful fix.
 */
package com.lantalio.hy.browser.plugin.location;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.lantalio.hy.data.PositionEnum;
import com.lantalio.hy.plugin.ContextParam;
import com.lantalio.hy.plugin.HyPlugin;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.plugin.PluginAnnotation;
import com.lantalio.hy.storage.IHyStorage;
import com.lantalio.hy.storage.StorageManager;
import com.lantalio.hy.util.LogUtil;

/**
 * js插件：位置定位
 */
public class Position implements HyPlugin {

	/**
	 * Refreshed on each request from QunarLocation.getInstance, so every plugin call drives the
	 * same client.
	 */
	private QunarLocation qunarLocation = null;
	/**
	 * Responses waiting for the next fix or timeout. One result answers all of them, and the list
	 * is locked because it is filled from the call path and drained in the handler.
	 */
	private final List<JSResponse> pendingResponses = new ArrayList<JSResponse>();
/**
 * "geolocation.getCurrentPosition"
 * 这个实现要求支持js对它的调用
 * data是json的数据格式：
 * data 为如下所示
 * {"enableHighAccuracy":false, "timeout":5000, "maximumAge":3000}
 * enableHighAccuracy 是否启用高准确度
 * timeout 超时
 * maximumAge 上次定位结果的最长有效时间
 */

	private IHyStorage storage = null;
	
	/**
	 * 开始定位 
	 */
	private void startLocation(JSONObject jsonObject, JSResponse response) {
		// Each missing key falls back on its own: accuracy false, timeout 5000 ms, maximumAge 3000
		// ms. Null data instead uses high accuracy true with the same numbers.
		if (jsonObject != null) {
			boolean isHighAccuracy = jsonObject.containsKey("enableHighAccuracy") ? jsonObject.getBoolean("enableHighAccuracy") : false;
			long timeout = jsonObject.containsKey("timeout") ? jsonObject.getLong("timeout") : 5000;
			long maximumAge = jsonObject.containsKey("maximumAge") ? jsonObject.getLong("maximumAge") : 3000;

			startLocation(isHighAccuracy, timeout, maximumAge, response);
		} else {
			startLocation(true, 5000, 3000, response);
		}
		
	}

	/**
	 * init rebinds the shared instance's context and handler to this plugin, and
	 * setLocationParameters must run first because the posted start reads both values.
	 */
	private void startLocation(boolean isHighAccuracy, long timeout, long maximumAge, JSResponse response) {
		qunarLocation = QunarLocation.getInstance();
		qunarLocation.setLocationParameters(isHighAccuracy, timeout);
		qunarLocation.init(response.getContextParam().hyView.getContext(), locationHandler);

		long lastDate = storage.getLong("location_time");
		long currentDate = System.currentTimeMillis();
		// A stored time not above zero is treated as no earlier fix, so a new fix is always
		// requested.
		if (lastDate > 0) {
			long chazhi = currentDate - lastDate;
			// Example: last fix at 10000, now 12000, difference 2000 <= 3000, so the stored fix is
			// returned and the client is not started. After a restart no fix is held, so one is asked.
			if (chazhi <= maximumAge && qunarLocation.getLocation() != null) {
				JSONObject object = createPositionJsonData(qunarLocation.getLocation());
				response.success(object);
			} else {
				addPendingResponse(response);
				qunarLocation.startLocation();
			}
		} else {
			addPendingResponse(response);
			qunarLocation.startLocation();
		}
	}

	private void addPendingResponse(JSResponse response) {
		synchronized (pendingResponses) {
			pendingResponses.add(response);
		}
	}

	/**
	 * Copies and clears under the lock, so callbacks run outside it. A response added during
	 * delivery waits for the next result.
	 */
	private List<JSResponse> takePendingResponses() {
		synchronized (pendingResponses) {
			List<JSResponse> taken = new ArrayList<JSResponse>(pendingResponses);
			pendingResponses.clear();
			return taken;
		}
	}

	/**
	 * Yields type "baidu", a timestamp and a coords object. Accuracy, altitude accuracy, heading
	 * and velocity are always "-", and a null location leaves the remaining fields as empty
	 * strings. Returns null if building throws.
	 */
	private JSONObject createPositionJsonData(BDLocation location) {
		JSONObject returnJsonObject = null;
		try {
			// 最外层
			returnJsonObject = new JSONObject();
			returnJsonObject.put("type", "baidu");

			// coords
			JSONObject coordsJsonObject = new JSONObject();

			coordsJsonObject.put(PositionEnum.ALTITUDEACCURACY.getName(), "-");
			coordsJsonObject.put(PositionEnum.HEADING.getName(), "-");
			coordsJsonObject.put(PositionEnum.VELOCITY.getName(), "-");

			if (location != null) {
				// The fix time is written both at the top level and inside coords.
				returnJsonObject.put(PositionEnum.TIMESTAPS.getName(), location.getTime());
				coordsJsonObject.put(PositionEnum.LATITUDE.getName(), location.getLatitude());
				coordsJsonObject.put(PositionEnum.LONGITUDE.getName(), location.getLongitude());
				coordsJsonObject.put(PositionEnum.ALTITUDE.getName(), location.getAltitude());// 海拔
				coordsJsonObject.put(PositionEnum.ACCURACY.getName(), "-");
				coordsJsonObject.put(PositionEnum.SPEED.getName(), location.getSpeed());// 速度
				coordsJsonObject.put(PositionEnum.TIMESTAPS.getName(), location.getTime());
				returnJsonObject.put("coords", coordsJsonObject);
				LogUtil.i("TEST", "Location json:" + coordsJsonObject.toString());
			} else {
				returnJsonObject.put(PositionEnum.TIMESTAPS.getName(), "");
				coordsJsonObject.put(PositionEnum.LATITUDE.getName(), "");
				coordsJsonObject.put(PositionEnum.LONGITUDE.getName(), "");
				coordsJsonObject.put(PositionEnum.ALTITUDE.getName(), "");// 海拔
				coordsJsonObject.put(PositionEnum.ACCURACY.getName(), "-");
				coordsJsonObject.put(PositionEnum.SPEED.getName(), "");// 速度
				coordsJsonObject.put(PositionEnum.TIMESTAPS.getName(), "");
				returnJsonObject.put("coords", coordsJsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return returnJsonObject;
	}

	@Override
	@PluginAnnotation(name="geolocation.getCurrentPosition")
	public void receiveJsMsg(final JSResponse jsResponse, String callBackId) {
		// Fetched on each call, before startLocation reads it.
		storage = StorageManager.getInstance().getStorage("hy_location_info");

		ContextParam param = jsResponse.getContextParam();
		
		// Without data the default options are used. startLocation only posts work to the handler, so
		// the handler answers every pending request on a later message.
		if (param != null) {
			startLocation(param.data, jsResponse);
		}

	}
	
	@Override
	public void onCreate() {
		
	}
	
	@Override
	public void onDestory() {
		
	}

	/**
	 * Created with the no-argument constructor, so it handles messages on the looper of the thread
	 * that builds the plugin. Message codes other than the two below pass through unhandled.
	 */
	Handler locationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LogUtil.i("TEST", "msg:" + msg.what);
			// The success time is stored before replying, which is what the maximumAge check later
			// compares against.
			if (msg.what == QunarLocation.Location_GPS_SUCCESS) {	
				BDLocation location = qunarLocation.getLocation();
				storage.putLong("location_time", System.currentTimeMillis());
				JSONObject object = createPositionJsonData(location);
				for (JSResponse pending : takePendingResponses()) {
					pending.success(object);
				}
				qunarLocation.stopLocation();
				LogUtil.i("TEST", "\u7ecf\u5ea6\uff1a" + location.getLatitude() + "; \u7eac\u5ea6\uff1a" + location.getLongitude());
			} else if (msg.what == QunarLocation.MSG_TIME_OUT) {
				JSONObject object = createPositionJsonData(null);
				for (JSResponse pending : takePendingResponses()) {
					pending.error(1, "location timeout", object);
				}
				qunarLocation.stopLocation();
			}
			super.handleMessage(msg);
		}
	};
}
