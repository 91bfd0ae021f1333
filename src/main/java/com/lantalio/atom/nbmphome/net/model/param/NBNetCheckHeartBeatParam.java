/*
 * Carries a network-check heartbeat: on top of the inherited device info, it records the user
 * number, network type and Wi-Fi strength at construction, plus a list of NetStateItem samples.
 * Each NetStateItem stamps its creation time and device IP, then collects MyPingResult entries and
 * TCP loss and delay figures. MyPingResult setters return the object itself, so they chain.
 * FinalHeartbeatParam pairs the base device info with a single heartbeatNew string.
 */
package com.lantalio.atom.nbmphome.net.model.param;

import com.lantalio.atom.nbmphome.utils.HyUtils;
import com.lantalio.atom.nbmphome.utils.InfoUtils;
import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.tools.log.QLog;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NBNetCheckHeartBeatParam extends NBBaseParam {

    public String userNo = HyUtils.getUserNo();
    /**
     * Starts empty; addNetStateItem appends in call order with no duplicate check.
     */
    public List<NetStateItem> netStateResult = new ArrayList<NetStateItem>();
    /**
     * Read once, when this object is built, separately from deviceInfo.netType.
     */
    public String netType = InfoUtils.getNetType();
    /**
     * 传入信号强度： -50< , -60-70<, -70 -80<, -80-90 <, <- 90
     */
    public String wifiStrength = InfoUtils.getWifiStrength();

    public void addNetStateItem(NetStateItem item) {
        netStateResult.add(item);
    }

    public static class FinalHeartbeatParam extends NBBaseParam implements Serializable {
        public String heartbeatNew;
    }

    public static class MyPingResult implements Serializable {
        private static final long serialVersionUID = 1l;
        public String domain;
        public String avg; // 2064,
        public String max; // 4115,
        public String min; // 34,
        public String dev; //941,
        public String loss; // "0.0"

        /**
         * Returns this, so a result can be built in one chain, such as new
         * MyPingResult().setDomain(d).setAvg(a).setLoss(l).
         */
        public MyPingResult setAvg(String avg) {
            this.avg = avg;
            return this;
        }

        public MyPingResult setMax(String max) {
            this.max = max;
            return this;
        }

        public MyPingResult setMin(String min) {
            this.min = min;
            return this;
        }

        public MyPingResult setDev(String dev) {
            this.dev = dev;
            return this;
        }

        public MyPingResult setLoss(String loss) {
            this.loss = loss;
            return this;
        }

        public MyPingResult setDomain(String domain) {
            this.domain = domain;
            return this;
        }
    }

    public static class NetStateItem {
        public String logTimestamp;
        public String formatTime;
        public String deviceIp;
        public List<MyPingResult> ping = new ArrayList<>();
        public int tcpPktLoss;
        public int tcpTimeDelay;

        public NetStateItem() {
            SimpleDateFormat fullFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss zzz");
            try {
                // One clock reading feeds both logTimestamp and formatTime, so they name the same
                // instant.
                long now = System.currentTimeMillis();
                logTimestamp = String.valueOf(now);
                formatTime = fullFormat.format(new Date(now));
                deviceIp = InfoUtils.getIPAddress(QApplication.getContext());
            } catch (Throwable e) {
                QLog.e(e);
            }
        }

        /**
         * Appends to ping rather than replacing it, so repeated calls build up a list of results.
         */
        public void setPingResult(MyPingResult result) {
            ping.add(result);
        }

        public void setTcpPktLoss(int i) {
            tcpPktLoss =  i;
        }

        public void setTcpTimeDelay(int time) {
            tcpTimeDelay = time;
        }
    }

}
