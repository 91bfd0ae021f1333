package com.lantalio.hy.context;

import android.content.Intent;

/**
 * Results the page's activity receives, handed to the plugins that wait for them.
 */
public interface IHyPageStatus {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
