/*
 * Gives an account-authenticator screen the same lifecycle hooks and fragment navigation as the
 * other base activities in this package. The resume and pause overrides run the framework method
 * first and then report the activity to Proxy. onCreate applies Util.initWindowSetting once the
 * base class has done its own setup. Every navigation method is final and ends in a
 * LauncherFragmentUtils call that receives this activity as the caller. The shorter overloads fill
 * in a null bundle and defer to the fuller form.
 */
package com.lantalio.core.basectx.activity;

import android.accounts.AccountAuthenticatorActivity;
import android.app.Activity;
import android.os.Bundle;

import com.lantalio.core.basectx.application.Proxy;
import com.lantalio.core.basectx.fragment.QFragment;
import com.lantalio.core.basectx.launcherfragment.LauncherFragmentUtils;

/**
 * Abstract, so a concrete authenticator screen must subclass it. Subclasses keep
 * AccountAuthenticatorActivity's result reporting and gain the final launch helpers below, which
 * they cannot override.
 */
public abstract class QAccountAuthenticatorActivity extends AccountAuthenticatorActivity {
    /**
     * super.onResume() must come first, because Activity throws SuperNotCalledException when an
     * override skips it. Proxy is only notified after the framework's own resume work has
     * returned.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Proxy.onResume(this);
    }

    /**
     * Mirrors onResume: the framework pause runs first, then Proxy.onPause receives the same
     * instance that was passed to Proxy.onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Proxy.onPause(this);
    }

    /**
     * AccountAuthenticatorActivity.onCreate picks up the authenticator response from the launching
     * intent, so super runs before the window settings are applied. savedInstanceState is only
     * forwarded to super and is not read here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.initWindowSetting(this);
    }

    /**
     * The bundle, the request code and this activity go to LauncherFragmentUtils unchanged. This
     * class keeps no record of the request code.
     */
    public final void startFragmentForResult(Class<? extends QFragment> fragmentClass, Bundle bundle, int requestCode) {
        LauncherFragmentUtils.startFragmentForResult(this, fragmentClass, bundle, requestCode);
    }

    /**
     * Same as the three-argument form with a null bundle: for example,
     * startFragmentForResult(X.class, 7) becomes startFragmentForResult(X.class, null, 7).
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

    public final void startTransparentFragmentForResult(Class<? extends QFragment> fragmentClass, Bundle bundle, int requestCode) {
        LauncherFragmentUtils.startTransparentFragmentForResult(this, fragmentClass, bundle, requestCode);
    }

    public final void startTransparentFragment(Class<? extends QFragment> fragmentClass, Bundle bundle) {
        LauncherFragmentUtils.startTransparentFragment(this, fragmentClass, bundle);
    }

    public final void startDialogFragmentForResult(Class<? extends QFragment> fragmentClass, int requestCode) {
        startDialogFragmentForResult(fragmentClass, null, requestCode);
    }

    public final void startDialogFragmentForResult(Class<? extends QFragment> fragmentClass, Bundle bundle, int requestCode) {
        LauncherFragmentUtils.startDialogFragmentForResult(this, fragmentClass, bundle, requestCode);
    }

    public final void startDialogFragment(Class<? extends QFragment> fragmentClass, Bundle bundle) {
        LauncherFragmentUtils.startDialogFragment(this, fragmentClass, bundle);
    }

    public final void backToFragment(Class<? extends QFragment> fragmentClass, Bundle bundle) {
        LauncherFragmentUtils.backToFragment(this, fragmentClass, bundle);
    }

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
     * Unlike the other bundle-less overloads, this one does not pass a null bundle to its sibling.
     * It calls a separate LauncherFragmentUtils overload that takes only the class and the
     * finishSelf flag.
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
     * Also goes straight to a LauncherFragmentUtils overload without a bundle, instead of calling
     * the four-argument method here with null.
     */
    public final void startFragmentForResult(Class<? extends QFragment> fragmentClass, int requestCode,
            boolean finishSelf) {
        LauncherFragmentUtils.startFragmentForResult(this, fragmentClass, requestCode, finishSelf);
    }
	/**
	 * Returns true by default. Unlike the navigation helpers it is neither final nor public, so a
	 * subclass may override it to return false.
	 */
	protected boolean needOnCreateSendBroadcast(){
		return true;
	}
}
