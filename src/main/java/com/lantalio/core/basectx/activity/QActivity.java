/*
 * Base for plain screens: it ties each activity's resume and pause to Proxy and applies the shared
 * window setup in onCreate. It also offers final shortcuts for opening QFragment screens in
 * normal, transparent or dialog form, with or without a result. Each shortcut passes this activity
 * to LauncherFragmentUtils. The overloads without a bundle substitute null, except the finishSelf
 * variants, which call their own LauncherFragmentUtils overloads.
 */
package com.lantalio.core.basectx.activity;

import android.app.Activity;
import android.os.Bundle;

import com.lantalio.core.basectx.application.Proxy;
import com.lantalio.core.basectx.fragment.QFragment;
import com.lantalio.core.basectx.launcherfragment.LauncherFragmentUtils;

/**
 * Abstract, so each screen subclasses it. The navigation methods are final, so every launch from a
 * subclass takes the LauncherFragmentUtils path.
 */
public abstract class QActivity extends Activity {

    /**
     * The framework requires super.onResume(), and omitting it raises SuperNotCalledException.
     * Proxy is called after it, so Proxy sees the activity only after the platform's resume step.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Proxy.onResume(this);
    }

    /**
     * The same order as onResume: first the framework pause, then Proxy.onPause with this
     * instance.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Proxy.onPause(this);
    }

    /**
     * Window setup waits until super.onCreate has attached the activity's window state. The saved
     * state is handed to super and not inspected here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.initWindowSetting(this);
    }

    /**
     * Pure delegation: the caller, target class, bundle and request code pass through as given.
     * The bundle may be null when this is reached from the two-argument overload.
     */
    public final void startFragmentForResult(Class<? extends QFragment> fragmentClass, Bundle bundle, int requestCode) {
        LauncherFragmentUtils.startFragmentForResult(this, fragmentClass, bundle, requestCode);
    }

    /**
     * Fills in a null bundle. For example, startFragmentForResult(Y.class, 3) ends up as
     * LauncherFragmentUtils.startFragmentForResult(this, Y.class, null, 3).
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
     * Transparent variant: the same pass-through as startFragmentForResult, but a different
     * LauncherFragmentUtils entry point receives the arguments.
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
     * Dialog variant: the arguments reach LauncherFragmentUtils in the same order as the other
     * result-returning launches.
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

    public final void backToActivity(Class<? extends Activity> activityClass, Bundle bundle) {
        LauncherFragmentUtils.backToActivity(this, activityClass, bundle);
    }
    
    /**
     * Shortcut with a null bundle, so backToActivity(Z.class) and backToActivity(Z.class, null)
     * behave the same.
     */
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
     * This overload bypasses startFragment(Class, Bundle, boolean) and calls a separate
     * LauncherFragmentUtils overload that carries only the class and finishSelf.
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
     * Like the overload above, it skips the null-bundle route and hands the request code and
     * finishSelf to their own LauncherFragmentUtils overload.
     */
    public final void startFragmentForResult(Class<? extends QFragment> fragmentClass, int requestCode,
            boolean finishSelf) {
        LauncherFragmentUtils.startFragmentForResult(this, fragmentClass, requestCode, finishSelf);
    }
	/**
	 * Default is true. A subclass may override this protected hook to return false, since it is
	 * not final.
	 */
	protected boolean needOnCreateSendBroadcast(){
		return true;
	}

}
