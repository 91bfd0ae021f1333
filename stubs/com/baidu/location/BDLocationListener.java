// Stand-in for the Baidu location SDK (not served; a device service): the fix callback.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
