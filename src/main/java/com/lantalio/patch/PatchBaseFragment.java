/*
 * Base fragment that acts as a network listener: onCreate wraps it in a PatchTaskCallback, and
 * onDestroy asks the ChiefGuard singleton to cancel every task tied to that callback. The network
 * callbacks are empty defaults for subclasses to override.
 */
package com.lantalio.patch;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lantalio.libtask.ChiefGuard;
import com.lantalio.patch.task.NetworkListener;
import com.lantalio.patch.task.NetworkParam;
import com.lantalio.patch.task.PatchTaskCallback;

public abstract class PatchBaseFragment extends Fragment implements NetworkListener {
	
	protected PatchTaskCallback taskCallback;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		taskCallback = new PatchTaskCallback(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ChiefGuard.getInstance().cancelTaskByCallback(taskCallback,forceCancelOnDestory());
	}
	
	/**
	 * Passed to cancelTaskByCallback on destroy; a subclass can override it to return false when
	 * cancellation should not be forced.
	 */
	protected boolean forceCancelOnDestory() {
		return true;
	}

	@Override
	public void onNetStart(NetworkParam param) {

	}

	@Override
    public void onMsgSearchComplete(NetworkParam param) {

    }

	@Override
	public void onNetEnd(NetworkParam param) {

	}

	@Override
	public void onNetError(NetworkParam param) {

	}

	@Override
    public void onNetCancel(NetworkParam param) {

    }
}
