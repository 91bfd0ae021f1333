/*
 * Lets an ActivityGroup that hosts embedded activities use the same base behaviour as the other
 * activity types here. On resume and pause, the group reports itself to Proxy after the framework
 * call. ActivityGroup also forwards resume and pause to its embedded activities during that
 * framework call. Every navigation helper is final and routes through LauncherFragmentUtils with
 * the group as the caller. The helpers without a bundle substitute null, apart from the finishSelf
 * variants, which use dedicated overloads.
 */
package com.lantalio.core.basectx.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.os.Bundle;

import com.lantalio.core.basectx.application.Proxy;
import com.lantalio.core.basectx.fragment.QFragment;
import com.lantalio.core.basectx.launcherfragment.LauncherFragmentUtils;

/**
 * Abstract, so each group screen must extend it. It brings the same final launch helpers as
 * QActivity to a container that manages child activities.
 */
public abstract class QActivityGroup extends ActivityGroup {
    /**
     * ActivityGroup's onResume resumes the current embedded activity, so calling super first lets
     * the children resume before the group itself is reported to Proxy. Skipping super would also
     * trigger SuperNotCalledException.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Proxy.onResume(this);
    }

    /**
     * Pausing follows the same pattern: the base call pauses the embedded activities, and only
     * then is Proxy.onPause called for the group.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Proxy.onPause(this);
    }

    /**
     * ActivityGroup's onCreate creates its LocalActivityManager, so super must run before the
     * window setup is applied.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.initWindowSetting(this);
    }

    /**
     * The group itself, not an embedded child, is passed as the caller, so the launch starts from
     * the group's context.
     */
    public final void startFragmentForResult(Class<? extends QFragment> fragmentClass, Bundle bundle, int requestCode) {
        LauncherFragmentUtils.startFragmentForResult(this, fragmentClass, bundle, requestCode);
    }

    /**
     * Delegates with a null bundle: startFragmentForResult(A.class, 5) becomes
     * startFragmentForResult(A.class, null, 5).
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
     * The transparent result-returning launch passes the arguments through in the same order to
     * its own LauncherFragmentUtils method.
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
     * The dialog result-returning launch: the group, class, bundle and request code go straight to
     * LauncherFragmentUtils.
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
     * Navigates back to the given activity class, starting from the group, with an optional bundle
     * that may be null.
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
     * Uses a dedicated LauncherFragmentUtils overload for the class and finishSelf, rather than
     * the bundle form with null.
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
     * Like the previous finishSelf overload, this one does not delegate with a null bundle but
     * calls LauncherFragmentUtils directly.
     */
    public final void startFragmentForResult(Class<? extends QFragment> fragmentClass, int requestCode,
            boolean finishSelf) {
        LauncherFragmentUtils.startFragmentForResult(this, fragmentClass, requestCode, finishSelf);
    }
	/**
	 * True unless a subclass overrides it. It is the only non-final helper with a return value in
	 * this class.
	 */
	protected boolean needOnCreateSendBroadcast(){
		return true;
	}
}
