/*
 * Builds a serializable snapshot of device and app details for request parameters. Every
 * NBBaseParam, and so every subclass, gets its own NBBaseParamData when it is constructed. That
 * object's field initializers read Build constants and helper utilities first. Its constructor
 * then fills the channel, gid, atom version and version name, and leaves any of them at "" if a
 * lookup throws.
 */
package com.lantalio.atom.nbmphome.net.model.param;

import android.os.Build;

import com.lantalio.atom.nbmphome.VPApp;
import com.lantalio.atom.nbmphome.utils.HyUtils;
import com.lantalio.atom.nbmphome.utils.InfoUtils;
import com.lantalio.atom.nbmphome.utils.SoundUtils;
import com.lantalio.atomenv.AndroidUtils;
import com.lantalio.atomenv.GlobalEnv;
import com.lantalio.atomenv.version.VersionUtils;
import com.lantalio.core.basectx.application.QApplication;

import java.io.Serializable;

public class NBBaseParam implements Serializable {
    private static final long serialVersionUID = 1l;
    /**
     * Set by the instance initializer below, so it is non-null right after construction; its
     * values are captured once and never refreshed.
     */
    public NBBaseParamData deviceInfo;

    public static class NBBaseParamData implements Serializable {
        private static final long serialVersionUID = 1l;
        /**
         * 操作系统
         */
        public String platform = "android";

        /**
         * 操作系统版本号
         */
        public String systemVersion = String.valueOf(Build.VERSION.RELEASE);

        /**
         * 手机制造商
         */
        public String manufacturer = Build.MANUFACTURER;

        /**
         * client版本表示
         */
        public String ccSDKVersion = "60000046";

        /**
         * 硬件设备型号
         */
        public String model = String.valueOf(Build.MODEL);

        /**
         * client版本表示
         */
        public String appVID = "60000046";

        /**
         * 网络类型
         */
        public String netType = InfoUtils.getNetType();
        /**
         * wifi名称
         */
        public String WifiSSID = InfoUtils.getWifiSSID();
        /**
         * 设备MAC地址
         */
        public String mac = InfoUtils.getMacV2();
        /**
         * appIID 唯一标识
         */
        public String appIID = "";

        /**
         * Android API 版本号
         */
        public String apiLevel = String.valueOf(Build.VERSION.SDK_INT);

        /**
         * IMEI
         */
        public String imei = AndroidUtils.getIMEI();

        /**
         * rom信息
         */
        public String romInfo = Build.PRODUCT + " " + Build.DISPLAY + " " + Build.DEVICE + " " + Build.BRAND + " " + Build.HARDWARE;
        //atom version code
        public String atomVer = "";
        // 运营商
        public String carrier = InfoUtils.getOperatorName();
        //渠道号 : 传channel
        public String cid = "";
        // 代理商标识
        public String agentNo = HyUtils.getAgentNo();
        //guid
        public String gid = "";
        //音量
        public String volume = SoundUtils.getAllVolumeRate();
        public String versionName = "";

        /**
         * Runs after all field initializers. The four lookups share one try block, so a failure
         * stops the rest: if getChannel throws, cid, gid, atomVer and versionName all keep "".
         */
        public NBBaseParamData() {
            try {
                cid = VPApp.getChannel(QApplication.getContext());
                gid = GlobalEnv.getInstance().getGid();
                atomVer = String.valueOf(VersionUtils.getAtomVersionCode("com.lantalio.atom.nbmphome"));
                // Reads the versionName of the app's own package through PackageManager; a failed
                // lookup is swallowed by the catch below.
                versionName = QApplication.getContext().getPackageManager().getPackageInfo(QApplication.getContext().getPackageName(), 0).versionName;
            } catch (Throwable e) {
            }
        }
    }

    {
        // Runs inside the NBBaseParam constructor, so subclasses already see deviceInfo set before
        // their own field initializers run.
        deviceInfo = new NBBaseParamData();
    }
}
