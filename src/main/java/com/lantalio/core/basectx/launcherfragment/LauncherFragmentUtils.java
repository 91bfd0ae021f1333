/*
 * Every launcher builds its intent with intent() and sends it through start(), differing only in
 * the host class (QFragmentActivity or its Transparent or Dialog subclass), the request code and
 * whether the caller finishes. The host reads the fragment class name under KEY_FRAGMENT and
 * passes the intent's extras to the fragment as its arguments. A request code below zero means no
 * result is wanted; the non-result methods pass -1. The two back methods instead reuse a screen
 * already in the task.
 */
package com.lantalio.core.basectx.launcherfragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lantalio.core.basectx.fragment.QFragment;

/**
 * Starts a QFragment as a screen of its own (QFragmentActivity), plain, transparent or as a
 * dialog, optionally for a result and optionally finishing the calling activity.
 */
public class LauncherFragmentUtils {

    private static Intent intent(Activity from, Class<? extends Activity> host, Class<? extends QFragment> fragmentClass,
            Bundle bundle) {
        Intent intent = new Intent(from, host);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // The class name goes in after the caller's bundle, so a bundle entry under the same key
        // is overwritten and cannot change which fragment is shown.
        return intent.putExtra(QFragmentActivity.KEY_FRAGMENT, fragmentClass.getName());
    }

    private static void start(Activity from, Intent intent, int requestCode, boolean finishSelf) {
        // Example: requestCode -1 takes startActivity; 0 or more takes startActivityForResult,
        // whose result returns to the caller's onActivityResult.
        if (requestCode < 0) {
            from.startActivity(intent);
        } else {
            from.startActivityForResult(intent, requestCode);
        }
        // With finishSelf the caller is finished right after the start is requested, so when a
        // result was asked for it will no longer be there to receive it.
        if (finishSelf) {
            from.finish();
        }
    }

    public static void startFragmentForResult(Activity from, Class<? extends QFragment> fragmentClass, Bundle bundle,
            int requestCode) {
        startFragmentForResult(from, fragmentClass, bundle, requestCode, false);
    }

    public static void startFragmentForResult(Activity from, Class<? extends QFragment> fragmentClass, Bundle bundle,
            int requestCode, boolean finishSelf) {
        start(from, intent(from, QFragmentActivity.class, fragmentClass, bundle), requestCode, finishSelf);
    }

    public static void startFragmentForResult(Activity from, Class<? extends QFragment> fragmentClass, int requestCode,
            boolean finishSelf) {
        startFragmentForResult(from, fragmentClass, null, requestCode, finishSelf);
    }

    public static void startFragment(Activity from, Class<? extends QFragment> fragmentClass, Bundle bundle) {
        startFragment(from, fragmentClass, bundle, false);
    }

    public static void startFragment(Activity from, Class<? extends QFragment> fragmentClass, boolean finishSelf) {
        startFragment(from, fragmentClass, null, finishSelf);
    }

    public static void startFragment(Activity from, Class<? extends QFragment> fragmentClass, Bundle bundle,
            boolean finishSelf) {
        start(from, intent(from, QFragmentActivity.class, fragmentClass, bundle), -1, finishSelf);
    }

    public static void startTransparentFragmentForResult(Activity from, Class<? extends QFragment> fragmentClass,
            Bundle bundle, int requestCode) {
        // Transparent and dialog screens never finish the caller: finishSelf is fixed to false
        // here.
        start(from, intent(from, QFragmentActivity.Transparent.class, fragmentClass, bundle), requestCode, false);
    }

    public static void startTransparentFragment(Activity from, Class<? extends QFragment> fragmentClass, Bundle bundle) {
        startTransparentFragmentForResult(from, fragmentClass, bundle, -1);
    }

    public static void startDialogFragmentForResult(Activity from, Class<? extends QFragment> fragmentClass,
            Bundle bundle, int requestCode) {
        start(from, intent(from, QFragmentActivity.Dialog.class, fragmentClass, bundle), requestCode, false);
    }

    public static void startDialogFragment(Activity from, Class<? extends QFragment> fragmentClass, Bundle bundle) {
        startDialogFragmentForResult(from, fragmentClass, bundle, -1);
    }

    /** Goes back to the nearest fragment screen, closing those above it, and shows the fragment there. */
    public static void backToFragment(Activity from, Class<? extends QFragment> fragmentClass, Bundle bundle) {
        Intent intent = intent(from, QFragmentActivity.class, fragmentClass, bundle);
        // If a QFragmentActivity is in the task, CLEAR_TOP closes the screens above it and
        // SINGLE_TOP delivers this intent to its onNewIntent, which replaces the shown fragment;
        // otherwise a new one starts. Transparent and Dialog screens are other classes and are not
        // matched.
        from.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    /** Goes back to an activity below in the task, closing those above it. */
    public static void backToActivity(Activity from, Class<? extends Activity> activityClass, Bundle bundle) {
        Intent intent = new Intent(from, activityClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // If activityClass is not in the task, a new instance is simply started on top.
        from.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }
}
