package com.lantalio.hy.browser.patch.schemeparse;

import android.net.Uri;
import android.os.Bundle;

/**
 * A <scheme>://wagonpay link: its query describes a page as a hy scheme's does, so the page is
 * opened from it.
 */
public class PayScheme {

    public PayScheme(Uri uri, Bundle bundle) {
        bundle.putString("params", uri.toString());
    }
}
