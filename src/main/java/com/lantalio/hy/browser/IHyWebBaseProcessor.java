package com.lantalio.hy.browser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;

/**
 * Builds and runs the page that HyWebBaseActivity shows; the activity forwards its lifecycle and
 * the page calls to it.
 */
public interface IHyWebBaseProcessor {

    void onCreate(Bundle savedInstanceState, Activity activity);

    void onSaveInstanceState(Bundle outState);

    void onNewIntent(Intent intent);

    void onDestroy();

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void hideSoftInput();

    /**
     * Closes the page, handing params back to the page that opened it; show plays the exit
     * animation.
     */
    void goBack(JSONObject params, boolean show);

    /**
     * Opens a new page from the page attributes in openInfo (JSON).
     */
    void openFromApi(String openInfo);

    void onBackPressed();

    void onBackPressed(boolean isFromPlugin);

    HyActivityManager.ActivityItem getActivityItem();

    /**
     * Closes the pages opened after the page showing backToUrl; that page then gets callBackId
     * through routerHandler.
     */
    void backTo(String callBackId, String backToUrl);

    void routerHandler(Object o);
}
