// Stand-in for the Baidu location SDK's listener (not served): told of each fix.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
