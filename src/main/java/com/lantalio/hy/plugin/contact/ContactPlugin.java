/*
 * Answers chooseContact. It first adds a page-status listener to the calling web view, then starts
 * a phone-number picker with startActivityForResult. When a result with this plugin's request code
 * comes back, the listener removes itself, reads the name and number from the returned URI and
 * answers the page once.
 */
package com.lantalio.hy.plugin.contact;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.context.AbstractHyPageStatus;
import com.lantalio.hy.context.IHyWebView;
import com.lantalio.hy.plugin.HyPlugin;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.plugin.PluginAnnotation;
import com.lantalio.hy.util.GenerateRequestCode;

/**
 * The user picks a phone number from the contacts: {name, phoneNumber}.
 */
public class ContactPlugin implements HyPlugin {

    /**
     * Taken from GenerateRequestCode once, when the class loads, so every chooseContact call uses
     * the same code.
     */
    private static final int REQUEST_CODE = GenerateRequestCode.getRequestCode();

    @Override
    @PluginAnnotation(name = "chooseContact")
    public void receiveJsMsg(final JSResponse response, String handlerName) {
        final IHyWebView hyView = response.getContextParam().hyView;
        // The listener is added before the picker starts, so it is already in place when the
        // result arrives.
        hyView.addHyPageStatus(new AbstractHyPageStatus() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Results for other request codes are ignored, and the listener stays registered.
                if (requestCode != REQUEST_CODE) {
                    return;
                }
                // Removed before answering, so this listener answers only one result.
                hyView.removePageStatus(this);
                // A cancelled pick, or a result without a URI, gets error 20501.
                if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
                    response.error(20501, "用户取消！", null);
                    return;
                }
                // The projection fixes the column order: column 0 is the display name and column 1
                // is the number. Only the first row is read.
                Cursor cursor = hyView.getContext().getContentResolver().query(data.getData(), new String[]{
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
                if (cursor == null || !cursor.moveToFirst()) {
                    response.error(-1, "读取联系人失败", null);
                } else {
                    JSONObject result = new JSONObject();
                    result.put("name", cursor.getString(0));
                    result.put("phoneNumber", cursor.getString(1));
                    response.success(result);
                }
                // The cursor is closed after both the error and the success answer.
                if (cursor != null) {
                    cursor.close();
                }
            }
        });
        ((Activity) hyView.getContext()).startActivityForResult(
                new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), REQUEST_CODE);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestory() {

    }
}
