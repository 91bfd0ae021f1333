package com.lantalio.atom.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

/**
 * What ShareActivity does with its bundle and with a tapped channel. ShareActivity creates the
 * class named under KEY_PROCESS_CLASS through its no-arg constructor.
 */
public interface IShareActivityHelper {

    HashMap<String, Object> parse(Bundle bundle);

    void onItemClick(ShareActivity.ShareChannel shareChannel, int position, HashMap<String, Object> data,
                     Intent sendIntent, Activity activity);
}
