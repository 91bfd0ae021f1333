/*
 * Gives IHyPageStatus empty callbacks, so a subclass overrides only the activity result or
 * permission result it waits for.
 */
package com.lantalio.hy.context;

import android.content.Intent;

public abstract class AbstractHyPageStatus implements IHyPageStatus {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
