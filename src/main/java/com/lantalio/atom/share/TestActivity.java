/*
 * A test screen that builds share requests from preset data or from text fields, then either
 * launches a share activity looked up by class name or passes JSON to ShareCustomUtils.setData.
 * Preset buttons put a share-type key and a "params" JSON string into a Bundle for
 * startShareActivity. The custom button collects eleven text fields into one JSON object.
 * Depending on the isMoreJson and isBitmap flags, which the two radio groups set, it calls setData
 * directly or runs NetWorkAsyncTask, which then starts bmpNetWorkAsyncTask. A receiver registered
 * in onCreate shows share results as toasts, and onResume restarts screenshot detection.
 */
package com.lantalio.atom.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.atom.share.comm.model.CustomShareListInfo;
import com.lantalio.atom.share.comm.model.ShareListInfo;
import com.lantalio.atom.share.custom.ShareCustomUtils;
import com.lantalio.atom.share.screenshot.MakeBitmapTools;
import com.lantalio.atom.share.screenshot.ScreenshotDetector;
import com.lantalio.framework.utils.ShareUtils;
import com.lantalio.json.JsonUtils;
import com.lantalio.tools.log.QLog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class TestActivity extends BaseActivity {

	private EditText edit1;
	private EditText edit2;
	private EditText edit3;
	private EditText edit4;
	private EditText edit5;
	private EditText edit6;
	private EditText edit7;
	private EditText edit8;
	private EditText edit9;
	private EditText edit10;
	private EditText edit11;
	/**
	 * Decides whether a bitmap or null reaches setData. The custom click reads it, and so does
	 * bmpNetWorkAsyncTask.onPostExecute, so a radio change before the download finishes changes
	 * that result.
	 */
	boolean isBitmap = true;
    /**
     * When true, the custom click goes through the two network tasks instead of calling setData
     * directly.
     */
    boolean isMoreJson =true;
	/**
	 * group sets isBitmap and group1 sets isMoreJson, through the listeners attached below.
	 */
	RadioGroup group;
	RadioGroup group1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atom_share_activity_main);

		// The lookups come after setContentView because findViewById returns null before a layout
		// is set, and the setOnClickListener calls below would then throw.
		btn = (Button) findViewById(R.id.atom_share_btn);

		listBtn = (Button) findViewById(R.id.atom_share_list_btn);

		bigGiftShareBtn = (Button) findViewById(R.id.atom_share_big_gift_btn);

		promotionShareBtn = (Button) findViewById(R.id.atom_share_promotion);

		miniProgramShareBtn = (Button) findViewById(R.id.atom_share_mini_program);

		customBtn = (Button) findViewById(R.id.atom_share_custom);

		wxBtn = (Button) findViewById(R.id.atom_share_wx);

		otherBtn = (Button) findViewById(R.id.atom_share_other);


		edit1 = (EditText) findViewById(R.id.edit1);
		edit2 = (EditText) findViewById(R.id.edit2);
		edit3 = (EditText) findViewById(R.id.edit3);
		edit4 = (EditText) findViewById(R.id.edit4);
		edit5 = (EditText) findViewById(R.id.edit5);
		edit6 = (EditText) findViewById(R.id.edit6);
		edit7 = (EditText) findViewById(R.id.edit7);
		edit8 = (EditText) findViewById(R.id.edit8);
		edit9 = (EditText) findViewById(R.id.edit9);
		edit10 = (EditText) findViewById(R.id.edit10);
		edit11 = (EditText) findViewById(R.id.edit11);

		group = (RadioGroup) findViewById(R.id.radio_group);
		group1 = (RadioGroup) findViewById(R.id.radio_group_json);

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Bundle bundle = new Bundle();
				// The decoded resource travels in the Bundle as a Parcelable under
				// BUNDLE_KEY_SHAREBMP, together with the share type and the params JSON.
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.atom_share_wechart_friend);

				bundle.putParcelable(ShareConstent.BUNDLE_KEY_SHAREBMP, bitmap);
				bundle.putString(ShareConstent.BUNDLE_KEY_SHARETYPE,
						"wx_sendImageBitmapToSession");
				bundle.putString(
						"params",
						" {\"title\":\"畅游旅行\",\"content\":\"聪明你的旅行\",\"shareUrl\":"
                                + "\"http://m.travel.example\"}");
				// startShareActivity resolves the target class by name. If the class is not found,
				// the stack trace is printed and the click has no other effect.
				try {
					startShareActivity(TestActivity.this, bundle);

				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		});

		// Built once per onCreate and captured by the list listener, so every click serializes the
		// same four items.
		final ShareListInfo shareListInfo = new ShareListInfo();

		ShareListInfo.ShareListItem normalItem = new ShareListInfo.ShareListItem();
		normalItem.key = "normal";
		normalItem.content = "默认分享内容";
		normalItem.shareUrl = "http://m.travel.example";
		normalItem.title = "默认";
		// Each item points to an image by shareBmpKey. mmsItem sets no shareBmpKey.
		normalItem.shareBmpKey = "bmp1";

		ShareListInfo.ShareListItem wxFriendItem = new ShareListInfo.ShareListItem();
		wxFriendItem.key = "wxfriend";
		wxFriendItem.content = "微信朋友分享内容";
		wxFriendItem.shareUrl = "http://m.travel.example";
		wxFriendItem.title = "微信朋友";
		wxFriendItem.shareBmpKey = "bmp2";

		ShareListInfo.ShareListItem wxTimelineItem = new ShareListInfo.ShareListItem();
		wxTimelineItem.key = "wxtimeline";
		wxTimelineItem.content = "微信朋友圈分享内容";
		wxTimelineItem.shareUrl = "http://m.travel.example";
		wxTimelineItem.title = "微信朋友圈";
		wxTimelineItem.shareBmpKey = "bmp3";

		ShareListInfo.ShareListItem mmsItem = new ShareListInfo.ShareListItem();
		mmsItem.key = "mms";
		mmsItem.content = "我要分享的内容";
		mmsItem.shareUrl = "http://m.travel.example/h5/hotel/";
		mmsItem.title = "定制的短信分享";

		ArrayList<ShareListInfo.ShareListItem> list = new ArrayList<ShareListInfo.ShareListItem>();
		list.add(normalItem);
		list.add(wxFriendItem);
		list.add(wxTimelineItem);
		list.add(mmsItem);

		shareListInfo.shareListInfo = list;
		QLog.e("fuck", JSON.toJSONString(shareListInfo));
		listBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Bundle bundle = new Bundle();
				bundle.putString(ShareConstent.BUNDLE_KEY_SHARETYPE,
						"comm_shareList");
				// Serialization happens on each click, so any change to shareListInfo made before
				// the click is included.
				bundle.putString("params", JSON.toJSONString(shareListInfo));
				try {
					startShareActivity(TestActivity.this, bundle);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		});

		bigGiftShareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString(ShareConstent.BUNDLE_KEY_SHARETYPE, "comm_biggiftshare");
				// The "\\n" in the Java literal becomes the two characters backslash and n in the
				// JSON text, which a JSON parser reads as a line break inside the detail value.
				bundle.putString(
						"params",
						"{\"from\":\"1\",\"detailFontAndroid\":\"14\",\"titleFontAndroid\":\"35\",\"title\":\"分享领礼包\",\"detail\":\"分享给好友，一起领礼包吧。\\n 酒店，机票，度假，啥啥都能用！\",\"amount\":\"550\",\"amountSign\":\"¥\",\"amountTip\":\"最高\",\"bgImgUrl\":\"http://static.travel.example/site/images/wap/hotelbook/giftPacketBookShare_android.png\",\"bgColor\":-5973,\"shareActionTxt\":\"立即分享\",\"cancelActionTxt\":\"给钱也不要>\",\"sharedTitle\":\"畅游礼包限时放送，呼唤小伙伴，还有5元现金拿不停！\",\"sharedMsg\":\"畅游礼包限时放送，呼唤小伙伴，还有5元现金拿不停！\",\"sharedImgUrl\":\"http://static.travel.example/site/images/wap/redenvolope/giftpk_share_icon_v1.1.png\",\"sharedUrl\":\"http://promo.travel.example/h5/red/secondversionvipred37654?bd_source=dalibao_gongxiang\"}");
				try {
					startShareActivity(TestActivity.this, bundle);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		});

		findViewById(R.id.atom_share_show_code).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A new QR bitmap for the fixed text is generated on every click and replaces the
				// image in the view.
				ImageView view1 = (ImageView) findViewById(R.id.atom_share_qrcode);
				Bitmap bitmap = MakeBitmapTools.makeQrCodeAndLogo(TestActivity.this, "http://www.baidu.com");
				view1.setImageBitmap(bitmap);
			}
		});

		miniProgramShareBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Bundle bundle = new Bundle();
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.atom_share_wechart_friend);

				bundle.putParcelable(ShareConstent.BUNDLE_KEY_SHAREBMP, bitmap);
				bundle.putString(ShareConstent.BUNDLE_KEY_SHARETYPE,
						"comm_share");
				// The miniProgramPath value keeps its percent-encoded navigateTo part as-is in the
				// JSON, since nothing here decodes it.
				bundle.putString(
						"params",
						" {\"title\":\"畅游旅行\",\"content\":\"聪明你的旅行\",\"shareUrl\":"
								+ "\"http://m.travel.example\",\"miniProgramUserName\"" +
								":\"YOUR_MINI_PROGRAM_USERNAME\",\"miniProgramPath\":\"home/pages/index?bd_origin=hc-offline-others-paper01" +
								"&navigateTo=%2Fcommon%2Fpages%2Fsearch%2Findex%3FbizType%3Dtrain\"}");
				try {
					startShareActivity(TestActivity.this, bundle);

				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		});

		// These listeners are attached when the screen is created, so radio choices change the
		// flags before any click. Both flags start as true.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 点击某个RadioButton发生
				int radioButtonId = group.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton)findViewById(radioButtonId);
				if("传图片".equals(rb.getText())){
					isBitmap = true;
				}else{
					isBitmap = false;
				}
			}
		});

		group1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId = group.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton)findViewById(radioButtonId);
				// Only the button with text "自定义多渠道" sets isMoreJson. Any other checked button
				// clears it.
				if("自定义多渠道".equals(rb.getText())){
					isMoreJson = true;
				}else{
					isMoreJson = false;
				}
			}
		});

		customBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JSONObject jsonObject = new JSONObject();

				// An empty field becomes "", with two exceptions: edit10 falls back to
				// "测试-devuser" and edit11 to "0". For example, leaving edit11 blank gives
				// channelKey "0".
				final String shareHead = !edit1.getText().toString().isEmpty()? edit1.getText().toString() : "";
				String shareImgUrl = !edit2.getText().toString().isEmpty()? edit2.getText().toString() : "";
				String shareContent = !edit3.getText().toString().isEmpty()? edit3.getText().toString() : "";
				String shareCardTitle = !edit4.getText().toString().isEmpty()? edit4.getText().toString() : "";
				final String shareCardMsg = !edit5.getText().toString().isEmpty()? edit5.getText().toString() : "";
				String shareCardImgUrl = !edit6.getText().toString().isEmpty()? edit6.getText().toString() : "";
				final String shareCardUrl = !edit7.getText().toString().isEmpty()? edit7.getText().toString() : "";
				String shareMiniProgramUserName = !edit8.getText().toString().isEmpty()? edit8.getText().toString() : "";
				String shareMiniProgramPath = !edit9.getText().toString().isEmpty()? edit9.getText().toString() : "";
				final String fromBizPage = !edit10.getText().toString().isEmpty()? edit10.getText().toString() : "测试-devuser";
				String channelKey = !edit11.getText().toString().isEmpty()? edit11.getText().toString() : "0";

				// The list holds exactly one item and is converted to JSON under
				// customShareListItems.
				List list = new ArrayList();
				CustomShareListInfo.CustomShareListItem customShareListItem = new
						CustomShareListInfo.CustomShareListItem();

				customShareListItem.channelKey = channelKey;
				customShareListItem.shareCardTitle = shareCardTitle;
				customShareListItem.shareCardimgUrl = shareCardImgUrl;
				customShareListItem.shareCardUrl = shareCardUrl;
				customShareListItem.shareCardMsg = shareCardMsg;
				customShareListItem.shareMiniProgramUserName = shareMiniProgramUserName;
				customShareListItem.shareMiniProgramPath = shareMiniProgramPath;
				// The item records isBitmap as it is at click time. A later radio change does not
				// alter this copy.
				customShareListItem.isBitmap = isBitmap;
				list.add(customShareListItem);

				jsonObject.put("customShareListItems",JSON.toJSON(list));
				jsonObject.put("shareHead", shareHead);
				jsonObject.put("shareImgUrl", shareImgUrl);
				jsonObject.put("shareContent", shareContent);
				jsonObject.put("fromBizPage", fromBizPage);

				// Stored in the jsonString field, which each click overwrites.
				jsonString = jsonObject.toJSONString();
				Bundle bundle = new Bundle();
				bundle.putString(ShareUtils.BUNDLE_KEY_PARAMS, jsonString);

				// In the network path, this JSON goes to NetWorkAsyncTask as the fallback text.
				// Otherwise, isBitmap picks between the rendered default icon and null.
				if(isMoreJson){
					new NetWorkAsyncTask().execute(jsonString);
				}else {
					if(isBitmap){
						Bitmap bitmap = drawableToBitmap(getResources().getDrawable(R.drawable.atom_share_icon_share_dialog_default));
						ShareCustomUtils.setData(TestActivity.this,bitmap,jsonString);
					}else {
						ShareCustomUtils.setData(TestActivity.this,null,jsonString);
					}
				}
			}
		});

		// A new receiver for this action is registered each time onCreate runs. It handles both
		// the custom-share and the wx result extras.
		IntentFilter my = new IntentFilter();
		my.addAction("com.qunar.share.response");
		ShareBroadcastReciver broadcastReciver = new ShareBroadcastReciver();
		registerReceiver(broadcastReciver, my);
		wxBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Bundle bundle = new Bundle();
				// This request carries only the share type, with no params string and no bitmap.
				bundle.putString(ShareUtils.BUNDLE_KEY_SHARETYPE, "comm_oneChannel");
				try {
					startShareActivity(TestActivity.this, bundle);

				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		});

		otherBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra(Intent.EXTRA_TEXT, "safjagj");
				intent.putExtra(Intent.EXTRA_SUBJECT, "ahsufhwbfuwe");

			}
		});
	}
	private Button btn;
	private Button listBtn;
	private Button bigGiftShareBtn;
	private Button promotionShareBtn;
	private Button miniProgramShareBtn;
	private Button customBtn;
	private Button wxBtn;
	private Button otherBtn;
	private String jsonString;
	/**
	 * Static so that the static startShareActivity can read it, and resolved through reflection at
	 * each call.
	 */
	private static String shareMainActivity = "com.lantalio.atom.share.MainActivity";



    /**
     * Renders a drawable into a new bitmap of its intrinsic size. Non-opaque drawables get
     * ARGB_8888 to keep alpha, while opaque ones get RGB_565 at half the bytes per pixel: a 48x48
     * opaque icon takes 4608 bytes instead of 9216. A drawable without an intrinsic size reports
     * -1, and createBitmap throws IllegalArgumentException for a non-positive size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // 取 drawable 的长宽
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();

        // 取 drawable 的颜色格式
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;
        // 建立对应 bitmap
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
        // 建立对应 bitmap 的画布
        Canvas canvas = new Canvas(bitmap);
        // Without bounds the drawable would draw into an empty rectangle and leave the bitmap
        // blank, so bounds are set to the full bitmap size before draw.
        drawable.setBounds(0, 0, w, h);
        // 把 drawable 内容画到画布中
        drawable.draw(canvas);
        return bitmap;
    }

	private Bitmap bitmap = null;

	/**
	 * Reads the image URL from defaultDatas in the given JSON, downloads it and decodes it. Any
	 * exception, including a parse failure or missing defaultDatas, ends with null.
	 */
	class bmpNetWorkAsyncTask extends AsyncTask<String, Integer, Bitmap> {

		/**
		 * Kept so that onPostExecute passes the same JSON to setData as the one the image URL was
		 * read from.
		 */
		private String json;

		@Override
		protected Bitmap doInBackground(String... strings) {
			json = strings[0];
			Bitmap bitmap = null;
			HttpClient client = new DefaultHttpClient();
			try {
				CustomShareListInfo info = JsonUtils.parseObject(json, CustomShareListInfo.class);
				String shareCardimgUrl = info.defaultDatas.shareCardimgUrl;
				HttpGet httpGet = new HttpGet(shareCardimgUrl);
				HttpResponse response = client.execute(httpGet);
				int statusCode = response.getStatusLine().getStatusCode();
				if(statusCode == 200) {
					byte[] buf = EntityUtils.toByteArray(response.getEntity());
					// decodeByteArray returns null when the body is not a decodable image, so a
					// 200 response with another kind of content also leads to the logo fallback.
					bitmap = BitmapFactory.decodeByteArray(buf, 0, buf.length);
					QLog.d("devuser", shareCardimgUrl, new Object[0]);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				// The shutdown runs on every path, including the early return null after an
				// exception.
				client.getConnectionManager().shutdown();
			}
			// On a non-200 status the result stays null.
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// isBitmap is read when the download completes, not when the click happened. When it
			// is true and the result is null, atom_share_logo is rendered and sent instead.
			if(isBitmap){
				Bitmap bitmap0 = drawableToBitmap(getResources().getDrawable(R.drawable.atom_share_logo));
				if(bitmap == null){
					ShareCustomUtils.setData(TestActivity.this,bitmap0,json);
				}else {
					ShareCustomUtils.setData(TestActivity.this,bitmap,json);
				}
			}else {
				ShareCustomUtils.setData(TestActivity.this,null,json);
			}
		}
	}

	/**
	 * Fetches the share JSON and then passes it to the image task. That task parses it, so it
	 * has to run second.
	 */
	class NetWorkAsyncTask extends AsyncTask<String, Integer, String>{

		/**
		 * Starts as the JSON from the custom click and is replaced only when the server answers
		 * with status 200.
		 */
		private String json;

		@Override
		protected String doInBackground(String... strings) {
			json = strings[0];
			HttpClient client = new DefaultHttpClient();
			try {
				HttpGet httpGet = new HttpGet("http://mock.travel.example/appShare");
				HttpResponse response = client.execute(httpGet);
				// 已经和服务器成功的建立了连接
				int statusCode = response.getStatusLine().getStatusCode();
				if(statusCode == 200) {
					// On a non-200 status json keeps the value passed in, and that value is
					// what gets returned.
					json = EntityUtils.toString(response.getEntity());
					QLog.d("devuser", json, new Object[0]);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// onPostExecute ignores this result and reads the json field, so after a failed
				// request the image task still receives the text that was passed in.
				return null;
			} finally {
				client.getConnectionManager().shutdown();
			}
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			// onPostExecute runs on the main thread, so it can start the next AsyncTask here. This
			// orders the image download after the JSON fetch.
			new bmpNetWorkAsyncTask().execute(json);
		}
	}


	/**
	 * 接收分享结果的 broadcast reciver
	 */
	private class ShareBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int result;
			String channel;
			// The two checks are independent, so a single intent carrying both extras produces two
			// toasts.
			if(intent.hasExtra("SHARE_CUSTOM_RESULT")) {
				result = intent.getIntExtra("SHARE_CUSTOM_RESULT",
                        1);
				channel = intent.getStringExtra("SHARE_CUSTOM_CHANNEL");
				String fromSource = intent.getStringExtra("SHARE_CUSTOM_FROM");

				Toast.makeText(context,
						"result = " + result + ",channel = " + channel + ",fromSource = " + fromSource,
						 Toast.LENGTH_LONG).show();
				QLog.d("CustomShare",
                        "result = " + result + ",channel = " + channel + ",fromSource = " + fromSource
                        , 1);
			}

			if(intent.hasExtra("share.wx.response")) {
				// The default 2 is returned only if the extra holds a non-int value, because the
				// key has just been checked.
				result = intent.getIntExtra("share.wx.response", 2);
				channel = intent.getStringExtra("SHARE_CHANNEL");
				String channel1 = intent.getStringExtra("SHARE_WX_CHANNEL");
				Toast.makeText(context,
						"微信 or 朋友圈 result = " + result + ",channel = " + channel + "channel1=" + channel1,
						 Toast.LENGTH_LONG).show();
				QLog.d("CustomShare",
                        "微信 or 朋友圈 result = " + result + ",channel = " + channel + "channel1=" + channel1
                        , 1);
			}
		}

	}

	class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra yields 1, which is then shown as the toast text.
			int result = intent.getIntExtra("share.wx.response",
                    1);
			onRespComplete(result);

		}

	}

	/**
	 * The code is turned into a string by concatenation and shown for the short duration.
	 */
	public void onRespComplete(int errCode) {
		Toast.makeText(this, errCode + "", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Resolves the activity class from shareMainActivity and starts it with the given extras,
	 * copying them only when extras is not null. Every caller shown passes this activity as the
	 * context, so no new-task flag is set.
	 */
	public static void startShareActivity(Context context, Bundle extras)
			throws ClassNotFoundException {

		Class<?> myMainActivity = Class.forName(shareMainActivity);

		Intent intent = new Intent();
		intent.setClass(context, myMainActivity);
		if (extras != null) {
			intent.putExtras(extras);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Detection is started again each time the screen resumes. The callback receives the path
		// of the detected screenshot.
		ScreenshotDetector.detector(this, new ScreenshotDetector.ScreenshotCallback() {
			@Override
			public void onCompleted(String imagePath) {
				// The whole feedback URL, including imagePath and the fragment, is percent-encoded
				// so it can sit inside the url parameter of the scheme link. For example, "/"
				// becomes "%2F" and "#" becomes "%23". The type parameter is appended after
				// encoding, so it stays a parameter of the outer link.
				String schemeUrl = URLEncoder.encode("http://account.travel.example/mobile/feedback/feedback.jsp?typeid=86&imagePath=" + imagePath + "#/feedback.input");
				schemeUrl = "travelappphone://hy?url=" + schemeUrl;
				schemeUrl = schemeUrl + "&type=navibar-none";
				ScreenshotDetector.startShareLayer(TestActivity.this, imagePath, "hotel/main", true,
						schemeUrl);
			}

			@Override
			public void onError(Throwable t) {

			}
		});
	}
}
