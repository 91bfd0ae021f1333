/*
 * Serves as the app's start screen: it records a launch time, shows a logo, starts a background
 * service in its own package, and after one second opens the hybrid home page for a result. When
 * that page returns, the activity finishes, so this screen is only visible during startup or
 * through its debug buttons. startHytiveNBMP is the shared entry point for opening a page: it is
 * used by the delayed start, by a button with a typed URL and by a scanned code. Non-dev builds
 * also check for upgrades five seconds after creation.
 */
package com.lantalio.atom.nbmphome;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.atom.nbmphome.act.TestPhoneActivity;
import com.lantalio.atom.nbmphome.act.TestPhoneActivityV2;
import com.lantalio.atom.nbmphome.utils.ActivityUtils;
import com.lantalio.atom.nbmphome.utils.BehaviorLog;
import com.lantalio.atom.nbmphome.utils.DialogUtil;
import com.lantalio.atom.nbmphome.utils.EnvUtils;
import com.lantalio.atom.nbmphome.utils.HyUtils;
import com.lantalio.atom.nbmphome.utils.InfoUtils;
import com.lantalio.atom.nbmphome.utils.ToastUtils;
import com.lantalio.atom.nbmphome.utils.UpgradeUtils;
import com.lantalio.atom.nbmphome.view.dialog.RoundCornerAlertDialog;
import com.lantalio.atomenv.GlobalEnv;
import com.lantalio.atomenv.version.VersionUtils;
import com.lantalio.core.basectx.SchemeDispatcher;
import com.lantalio.framework.utils.inject.From;
import com.lantalio.framework.utils.inject.Injector;
import com.lantalio.tools.log.QLog;
import com.nb.zyt.R;

import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

public class NbmpMainActivity extends AppCompatActivity implements View.OnClickListener{
	@From(R.id.atom_nbmphome_btn_debug_setting)
	Button btnDebugSettings;

	@From(R.id.atom_nbmphome_btn_smokey_phone_test)
	Button btnSmokey;

	@From(R.id.atom_nbmphome_chkb_is_force_call)
	CheckBox ckbForceCall;

	@From(R.id.atom_nbmphome_btn_test)
	Button btnTest;

	@From(R.id.atom_nbmphome_btn_test2)
	Button btnTest2;

	@From(R.id.atom_nbmphome_btn_test3)
	Button btnTest3;

	@From(R.id.atom_nbmphome_btn_hello_hytive)
	Button btnHelloHytive;

	@From(R.id.atom_nbmphome_btn_test_float)
	Button btnTestFloat;

	@From(R.id.atom_nbmphome_btn_scan_code)
	Button btnHelloRn;

	@From(R.id.atom_nbmphome_et_hytive)
	EditText etHytive;

	private static final int REQUEST_CODE_HY_MAIN = 0;
	private static final int REQUEST_CODE_RN_MAIN = 1;
	private static final int REQUEST_CODE_SCAN_CODE = 2;

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// getExtras() returns null when the launching intent has no extras, and the NPE that
			// follows is caught, so a missing start time is only logged.
			BehaviorLog.setCachedValue("adrTimePoint_SpiderStart",
					getIntent().getExtras().getString("adrTimePoint_SpiderStart"));
		} catch (Throwable e) {
			QLog.e(e);
		}

		setContentView(R.layout.atom_nbmphome_activity_nbmp_main);
		mContext = this;

		// Injection must follow setContentView, because the @From fields are looked up in the
		// inflated layout.
		Injector.inject(this);
		// Only these six ids get this activity as their click listener, and each id must exist in
		// the layout, or findViewById returns null and onCreate throws.
		for (int id : new int[]{R.id.atom_nbmphome_btn_debug_setting, R.id.atom_nbmphome_btn_smokey_phone_test,
				R.id.atom_nbmphome_btn_ctrip_phone_test, R.id.atom_nbmphome_btn_hello_hytive,
				R.id.atom_nbmphome_btn_scan_code, R.id.atom_nbmphome_btn_test_float}) {
			findViewById(id).setOnClickListener(this);
		}

		initHome();

		//启动CCPhone服务
		startCCPhoneService();

		// The Handler is created on the main thread, so after 1000 ms the home page opens with the
		// server URL from EnvUtils rather than the edit text's value, and the logo is hidden.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startHytiveNBMP(EnvUtils.getServerUrl());
				NbmpMainActivity.this.findViewById(R.id.image_start_logo).setVisibility(View.GONE);
			}
		}, 1000);

		checkUpgrade();

		InfoUtils.doVersionMark();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press is consumed, so back never closes this screen, while repeat events
		// from a held key fall through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Dev environments skip the check; otherwise the Timer runs both upgrade checks once, on its
	 * own background thread, 5000 ms later.
	 */
	private void checkUpgrade() {
		if (GlobalEnv.getInstance().isDev()) {
			return;
		}
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				UpgradeUtils.getInstance().checkUpgrade(null);
				UpgradeUtils.getInstance().checkAtomUpgrade();
			}
		};
		new Timer().schedule(timerTask, 5000);
	}

	/**
	 * Sets the startup state: the main layout is hidden behind the logo, and the URL field is
	 * prefilled from resources so the button can reopen the default page.
	 */
	private void initHome() {
		findViewById(R.id.atom_nbmphome_layout).setVisibility(View.GONE);
		findViewById(R.id.image_start_logo).setVisibility(View.VISIBLE);
		etHytive.setText(R.string.atom_nbmphome_main_url);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The version lookup is guarded, so a missing version only logs instead of crashing
		// onResume.
		try {
			ToastUtils.showDebugToast("atom=" + VersionUtils.getAtomVersionCode("com.lantalio.atom.nbmphome"));
		} catch (Throwable t) {
			QLog.e(t);
		}
	}

	private void startHytiveNBMP(String url) {
		// The URL is saved under a debug key before dispatch, whatever its source.
		HyUtils.saveToLocalStorage("debug_main_url", url);

		// REQUEST_CODE_HY_MAIN makes onActivityResult finish this activity once the opened page
		// returns.
		SchemeDispatcher.sendSchemeForResult(this, HyUtils.generateHyScheme(url), REQUEST_CODE_HY_MAIN);

		BehaviorLog.doMark(new BehaviorLog.LogBuilder()
				.add("action", "adrTimePoint")
				.add("target", "组件mrvp路由页面启动，开始打开业务首页")
				.add("currentPage", NbmpMainActivity.class.getName())
				.add("value", String.valueOf(System.currentTimeMillis()))
				.add("storageKey", "adrTimePoint_StartingBusinessIndex"));

		// If either cached time is empty or not a number, Long.valueOf throws and the catch only
		// logs, so no duration is marked; for example, times of 1000 and 3500 give a value of 2500
		// ms.
		try {
			String timeSpiderStart = BehaviorLog.getCachedValue("adrTimePoint_SpiderStart");
			String timeBusinessIndex = BehaviorLog.getCachedValue("adrTimePoint_StartingBusinessIndex");

			BehaviorLog.doMark(new BehaviorLog.LogBuilder()
					.add("monitorKey", "adr_start_to_hy_load_time")
					.add("monitorType", "addTime")
					.add("action", "adrLoadTime")
					.add("target", "app启动到touchLoading页面总时长")
					.add("currentPage", NbmpMainActivity.class.getName())
					.add("value", Long.valueOf(timeBusinessIndex) - Long.valueOf(timeSpiderStart)));

			// Clearing both values to empty strings makes later calls, such as the button or a
			// scan, skip the duration mark.
			BehaviorLog.setCachedValue("adrTimePoint_SpiderStart", "");
			BehaviorLog.setCachedValue("adrTimePoint_StartingBusinessIndex", "");
		} catch (Throwable e) {
			QLog.e(e);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}

		switch (v.getId()) {
			case R.id.atom_nbmphome_btn_smokey_phone_test:
				startActivity(new Intent(NbmpMainActivity.this, TestPhoneActivityV2.class));
				break;
			case R.id.atom_nbmphome_btn_ctrip_phone_test:
				startActivity(new Intent(NbmpMainActivity.this, TestPhoneActivity.class));
				break;
			case R.id.atom_nbmphome_btn_debug_setting:
				SchemeDispatcher.sendScheme(NbmpMainActivity.this, "http://scrimmage.qunar.com/lm?pn=com.lantalio.atom.debugsetting");
				break;

			case R.id.atom_nbmphome_btn_hello_hytive:
				startHytiveNBMP(etHytive.getText().toString());
				break;

			case R.id.atom_nbmphome_btn_scan_code:
				SchemeDispatcher.sendSchemeForResult(this, "http://mpay.qunar.com/qr?module=result", REQUEST_CODE_SCAN_CODE);
				break;

			case R.id.atom_nbmphome_btn_test_float:
				// Builds a sample payload with the three keys that showAppointmentAlert reads.
				JSONObject rpl = new JSONObject();
				rpl.put("title", "预约提醒");
				rpl.put("content", "已预约的重点客户【李华】，需要在30分钟后（15:30）回访，请准时处理！");
				rpl.put("jumpUrl", "https://www.qunar.com");
				showAppointmentAlert(rpl);
				break;
			default:
				break;
		}
	}

	private void startCCPhoneService() {
		try {
			// An implicit action limited by setPackage to this app's own package; a failure to
			// start the service is only logged.
			Intent intent = new Intent();
			intent.setAction("com.lantalio.nbmp.ccphone.service");
			intent.setPackage(getPackageName());
			startService(intent);
		} catch (Throwable e) {
			QLog.e(e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result from the hybrid or RN main page, whatever its result code, closes this
		// screen.
		switch (requestCode) {
			case REQUEST_CODE_HY_MAIN:
			case REQUEST_CODE_RN_MAIN:
				finish();
				break;
			case REQUEST_CODE_SCAN_CODE:
				// On success, the scanned string is shown in the field and opened as a hybrid
				// page, which also saves it as the debug URL.
				if (resultCode == RESULT_OK) {
					Bundle bundle = data.getExtras();
					String qrString = bundle.getString("qrresult");
					etHytive.setText(qrString);
					startHytiveNBMP(qrString);
				}
				break;
			default:
				if (requestCode == 999) {
					String[] resultStrArr = data.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
					final int[] resultIntArr = data.getIntArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS");
				}
				break;
		}
	}

	/**
	 * Fields absent from rpl come back as null from getString.
	 */
	private void showAppointmentAlert(JSONObject rpl) {
		String title = rpl.getString("title");
		String msg = rpl.getString("content");
		final String selectedJumpUrl = rpl.getString("jumpUrl");

		DialogUtil.showConfirmDialog(
				title,
				msg,
				"稍后处理",
				"前往查看",
				new RoundCornerAlertDialog.OnDialogBtnClickListener() {

					@Override
					public void onClick(Dialog dialog) {
						try {
							// The jump URL plus a hybridid query is URL-encoded as one parameter
							// of a custom scheme; for example, a jumpUrl of a/b with hybrid id h
							// gives url=a%2Fb%3F%26hybridid%3Dh.
							String schemeUrl = "beeinsuraphone://hy/url?url="
									+ URLEncoder.encode(selectedJumpUrl + "?&hybridid=" + EnvUtils.getHybridId(), "utf-8")
									+ "&type=navibar-normal&name=nb_imall_index";
							// The scheme is sent from the current top activity, not from this one,
							// since the dialog may show over another screen.
							SchemeDispatcher.sendScheme(ActivityUtils.getTopActivity(), schemeUrl);
							dialog.dismiss();
						} catch (Throwable e) {
							QLog.e(e);
						} finally {
							// The finally block dismisses the dialog even when encoding or
							// dispatch throws.
							dialog.dismiss();
						}
					}
				});
	}
}
