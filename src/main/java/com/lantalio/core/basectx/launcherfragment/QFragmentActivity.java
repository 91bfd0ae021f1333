package com.lantalio.core.basectx.launcherfragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.lantalio.core.basectx.fragment.QFragment;

/**
 * The screen that shows a QFragment started through LauncherFragmentUtils; the intent's extras are
 * the fragment's arguments. Transparent and Dialog are the same screen in those window styles.
 */
public class QFragmentActivity extends FragmentActivity {

    static final String KEY_FRAGMENT = "pub_fw_fragment_class";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            showFragment(getIntent());
        }
    }

    /** backToFragment comes back here with the fragment to show. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showFragment(intent);
    }

    private void showFragment(Intent intent) {
        Fragment fragment = Fragment.instantiate(this, intent.getStringExtra(KEY_FRAGMENT), intent.getExtras());
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (!(fragment instanceof QFragment) || !((QFragment) fragment).onBackPressed()) {
            super.onBackPressed();
        }
    }

    public static class Transparent extends QFragmentActivity {
    }

    public static class Dialog extends QFragmentActivity {
    }
}
