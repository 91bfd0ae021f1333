/*
 * Wraps AliasActivity so alias entry points share the lifecycle reporting and navigation helpers
 * of the other base activities. AliasActivity's onCreate starts the activity named in its alias
 * meta-data and finishes itself, and Util.initWindowSetting runs after that. Resume and pause
 * report to Proxy after the framework call. Each navigation helper is final and ends in
 * LauncherFragmentUtils, with null filled in when no bundle is given.
 */
package com.lantalio.core.basectx.activity;

import android.app.Activity;
import android.app.AliasActivity;
import android.os.Bundle;

import com.lantalio.core.basectx.application.Proxy;
import com.lantalio.core.basectx.fragment.QFragment;
import com.lantalio.core.basectx.launcherfragment.LauncherFragmentUtils;

/**
 * Abstract, so an alias entry must subclass it to inherit the alias redirect together with the
 * launch helpers.
 */
public abstract class QAliasActivity extends AliasActivity {
    /**
     * The framework onResume must run first to avoid SuperNotCalledException. Proxy is called
     * afterwards with this alias instance.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Proxy.onResume(this);
    }

    /**
     * The framework pause runs before Proxy.onPause, so Proxy is always told after the platform
     * has paused the activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Proxy.onPause(this);
    }

    /**
     * super.onCreate performs the alias redirect and calls finish(). Util.initWindowSetting is
     * still reached afterwards, on an activity that is already finishing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.initWindowSetting(this);
    }

    /**
     * All four values are forwarded unchanged. A null bundle from the shorter overload also passes
     * through untouched.
     */
    public final void startFragmentForResult(Class<? extends QFragment> fragmentClass, Bundle bundle, int requestCode) {
        LauncherFragmentUtils.startFragmentForResult(this, fragmentClass, bundle, requestCode);
    }

    /**
     * Supplies null as the bundle: for example, startFragmentForResult(B.class, 2) turns into
     * startFragmentForResult(B.class, null, 2).
     */
    public final void startFragmentForResult(Class<? extends QFragment> fragmentClass, int requestCode) {
        startFragmentForResult(fragmentClass, null, requestCode);
    }

    public final void startFragment(Class<? extends QFragment> fragmentClass, Bundle bundle) {
        LauncherFragmentUtils.startFragment(this, fragmentClass, bundle);
    }

    public final void startTransparentFragmentForResult(Class<? extends QFragment> fragmentClass, int requestCode) {
        startTransparentFragmentForResult(fragmentClass, null, requestCode);
    }

    /**
     * The transparent form with a result uses the same argument order as the plain form but a
     * distinct LauncherFragmentUtils entry point.
     */
    public final void startTransparentFragmentForResult(Class<? extends QFragment> fragmentClass, Bundle bundle, int requestCode) {
        LauncherFragmentUtils.startTransparentFragmentForResult(this, fragmentClass, bundle, requestCode);
    }

    public final void startTransparentFragment(Class<? extends QFragment> fragmentClass, Bundle bundle) {
        LauncherFragmentUtils.startTransparentFragment(this, fragmentClass, bundle);
    }

    public final void startDialogFragmentForResult(Class<? extends QFragment> fragmentClass, int requestCode) {
        startDialogFragmentForResult(fragmentClass, null, requestCode);
    }

    /**
     * The dialog form with a result: this activity, the class, the bundle and the request code go
     * to LauncherFragmentUtils as given.
     */
    public final void startDialogFragmentForResult(Class<? extends QFragment> fragmentClass, Bundle bundle, int requestCode) {
        LauncherFragmentUtils.startDialogFragmentForResult(this, fragmentClass, bundle, requestCode);
    }

    public final void startDialogFragment(Class<? extends QFragment> fragmentClass, Bundle bundle) {
        LauncherFragmentUtils.startDialogFragment(this, fragmentClass, bundle);
    }

    public final void backToFragment(Class<? extends QFragment> fragmentClass, Bundle bundle) {
        LauncherFragmentUtils.backToFragment(this, fragmentClass, bundle);
    }

    /**
     * Hands the target activity class and the optional bundle to LauncherFragmentUtils, with this
     * alias as the starting point.
     */
    public final void backToActivity(Class<? extends Activity> activityClass, Bundle bundle) {
        LauncherFragmentUtils.backToActivity(this, activityClass, bundle);
    }
    
    public final void backToActivity(Class<? extends Activity> activityClass) {
        backToActivity(activityClass, null);
    }

    public final void startFragment(Class<? extends QFragment> fragmentClass) {
        startFragment(fragmentClass, null);
    }
    
    public final void backToFragment(Class<? extends QFragment> fragmentClass) {
        backToFragment(fragmentClass, null);
    }
    
    public final void startDialogFragment(Class<? extends QFragment> fragmentClass) {
        startDialogFragment(fragmentClass, null);
    }
    
    public final void startTransparentFragment(Class<? extends QFragment> fragmentClass) {
        startTransparentFragment(fragmentClass, null);
    }

    /**
     * Does not route through the bundle overload here. It calls the LauncherFragmentUtils variant
     * that takes only the class and finishSelf.
     */
    public final void startFragment(Class<? extends QFragment> fragmentClass, boolean finishSelf) {
        LauncherFragmentUtils.startFragment(this, fragmentClass, finishSelf);
    }

    public final void startFragment(Class<? extends QFragment> fragmentClass, Bundle bundle, boolean finishSelf) {
        LauncherFragmentUtils.startFragment(this, fragmentClass, bundle, finishSelf);
    }

    public final void startFragmentForResult(Class<? extends QFragment> fragmentClass, Bundle bundle, int requestCode,
            boolean finishSelf) {
        LauncherFragmentUtils.startFragmentForResult(this, fragmentClass, bundle, requestCode, finishSelf);
    }

    /**
     * A separate LauncherFragmentUtils overload receives the request code and finishSelf without a
     * bundle, instead of the four-argument method above.
     */
    public final void startFragmentForResult(Class<? extends QFragment> fragmentClass, int requestCode,
            boolean finishSelf) {
        LauncherFragmentUtils.startFragmentForResult(this, fragmentClass, requestCode, finishSelf);
    }
	/**
	 * Returns true unless a subclass overrides it. It is protected and not final, unlike the
	 * launch helpers.
	 */
	protected boolean needOnCreateSendBroadcast(){
		return true;
	}
}
