/*
 * Lets a hub add, remove and update child devices through the USP message layer, and passes the
 * replies on to listeners. The static addDevice, rmvDevice and updateDeviceStatus methods check
 * their input, build a request addressed to the iodev id and send it. Their true result means only
 * that the request went out. Replies are expected through the onRecv* handlers, which copy the
 * reply's fields into an IotaMessage tagged with a topic and pass it to notify. notify then calls
 * update on each registered observer.
 */
package com.huawei.iota.iodev.hub;

import static com.huawei.iota.iodev.IodevService.IODEV_IE_ADDRESULT;
import static com.huawei.iota.iodev.IodevService.IODEV_IE_BRIDGE_ID;
import static com.huawei.iota.iodev.IodevService.IODEV_IE_COOKIE;
import static com.huawei.iota.iodev.IodevService.IODEV_IE_DELRESULT;
import static com.huawei.iota.iodev.IodevService.IODEV_IE_DESC;
import static com.huawei.iota.iodev.IodevService.IODEV_IE_DEVICEID;
import static com.huawei.iota.iodev.IodevService.IODEV_IE_DEVUPDATE;
import static com.huawei.iota.iodev.IodevService.IODEV_IE_FW_VER;
import static com.huawei.iota.iodev.IodevService.IODEV_IE_HW_VER;
import static com.huawei.iota.iodev.IodevService.IODEV_IE_LOCATION;
import static com.huawei.iota.iodev.IodevService.IODEV_IE_MAC;
import static com.huawei.iota.iodev.IodevService.IODEV_IE_MANU_ID;
import static com.huawei.iota.iodev.IodevService.IODEV_IE_MANU_NAME;
import static com.huawei.iota.iodev.IodevService.IODEV_IE_MODEL;
import static com.huawei.iota.iodev.IodevService.IODEV_IE_MUTE;
import static com.huawei.iota.iodev.IodevService.IODEV_IE_NAME;
import static com.huawei.iota.iodev.IodevService.IODEV_IE_NODE_ID;
import static com.huawei.iota.iodev.IodevService.IODEV_IE_PROTO_TYPE;
import static com.huawei.iota.iodev.IodevService.IODEV_IE_STATUS;
import static com.huawei.iota.iodev.IodevService.IODEV_IE_STATUS_DETAIL;
import static com.huawei.iota.iodev.IodevService.IODEV_IE_SW_VER;
import static com.huawei.iota.iodev.IodevService.IODEV_IE_TYPE;
import static com.huawei.iota.iodev.IodevService.IODEV_MSG_ADD_DEVICE_REQ;
import static com.huawei.iota.iodev.IodevService.IODEV_MSG_ADD_DEVICE_RSP;
import static com.huawei.iota.iodev.IodevService.IODEV_MSG_RMV_DEVICE_REQ;
import static com.huawei.iota.iodev.IodevService.IODEV_MSG_RMV_DEVICE_RSP;
import static com.huawei.iota.iodev.IodevService.IODEV_MSG_UPDATE_DEVSTATUS_REQ;
import static com.huawei.iota.iodev.IodevService.IODEV_MSG_UPDATE_DEVSTATUS_RSP;

import com.huawei.iota.iodev.IodevService;
import com.huawei.iota.iodev.IotaDeviceInfo;
import com.huawei.iota.util.IotaMessage;
import com.huawei.iota.util.IotaUspMessageHandle;
import com.huawei.iota.util.MyObserver;
import com.huawei.iota.util.MyObserverable;
import com.huawei.usp.UspLog;
import com.huawei.usp.UspMessage;
import com.huawei.usp.UspSys;

import java.util.ArrayList;
import java.util.List;

public class HubService implements MyObserverable {

    /**
     * Topics stamped on the IotaMessage each handler publishes, so observers can tell the event
     * kinds apart by topic as well as by message type.
     */
    public static final String TOPIC_ADDDEV_RSP = "TOPIC/ADDDEVICE/RSP";
    public static final String TOPIC_RMVDEV_RSP = "TOPIC/DELDEVICE/RSP";
    public static final String TOPIC_DEVSTATUS_RSP = "TOPIC/DELDEVICE/STATUS/RSP";
    public static final String TOPIC_UNBIND_DEVICE = "TOPIC/UNBIND/DEVICE";
    public static final String HUB_BROADCAST_IE_IOTAMSG = "HUB/BROADCAST/MSG/IOTMSG";

    /**
     * Keys inside the published IotaMessage, separate from the IODEV_IE_* keys of the USP message;
     * the handlers translate from one set to the other.
     */
    public static final int HUB_IE_RESULT = 0;
    public static final int HUB_IE_DEVICEID = 1;
    public static final int HUB_IE_COOKIE = 2;

    /**
     * Codes an observer may find under HUB_IE_RESULT. The handlers copy the USP number without
     * mapping it, so if getUint falls back to its second argument 0, the result reads as
     * HUB_RESULT_SUCCESS.
     */
    public static final int HUB_RESULT_SUCCESS = 0;
    public static final int HUB_RESULT_DEVICE_EXIST = 1;
    public static final int HUB_RESULT_DEVICE_NOTEXIST = 2;
    public static final int HUB_RESULT_FAILED = 255;
    private static final String LOG_TAG = "HubService";

    /**
     * Built eagerly when the class loads; getInstance always returns this same object.
     */
    private static HubService instance = new HubService();
    private IotaMessage iotaMessage;

    /**
     * Static, so registrations are shared by every HubService object, not held per instance.
     */
    private static List<MyObserver> myObserverlist = new ArrayList<MyObserver>();

    public static final HubService getInstance() {
        return instance;
    }

    public IotaMessage getIotaMessage() {
        return iotaMessage;
    }

    public void setIotaMessage(IotaMessage iotaMessage) {
        this.iotaMessage = iotaMessage;
    }

    /**
     * Returns false without sending when any of nodeId, deviceType, manufacturerId, model or
     * protocolType is null, or when the cookie is outside 1..65535; the other fields are added as
     * they are, even if null. A null iotaDeviceInfo throws NullPointerException at the first field
     * read. For example, cookie 0 or 70000 returns false, while cookie 1 with the five required
     * fields sends.
     */
    public static boolean addDevice(int cookie, IotaDeviceInfo iotaDeviceInfo) {
        if (iotaDeviceInfo.nodeId == null || iotaDeviceInfo.deviceType == null ||
            iotaDeviceInfo.manufacturerId == null || iotaDeviceInfo.model == null ||
            iotaDeviceInfo.protocolType == null) {
            UspLog.i(LOG_TAG, "miss parameter.");
            return false;
        }
        // 65535 is the largest unsigned 16-bit value, so a valid cookie is any nonzero 16-bit
        // number.
        if (cookie < 1 || cookie > 65535) {
            UspLog.i(LOG_TAG, "cookie is must be 1~65535");
            return false;
        }

        // Instance id and iodev id are looked up on every call rather than cached, so later
        // changes to either are picked up.
        int instId = UspSys.getInitialInstanceId();
        int devId = IodevService.getIodevId();
        // hub message (93), add-device command
        UspMessage uspmessage = new UspMessage(instId, 93, 0, devId, IODEV_MSG_ADD_DEVICE_REQ);

        uspmessage.addUint(IODEV_IE_COOKIE, cookie);
        uspmessage.addString(IODEV_IE_NODE_ID, iotaDeviceInfo.nodeId);
        uspmessage.addString(IODEV_IE_TYPE, iotaDeviceInfo.deviceType);
        uspmessage.addString(IODEV_IE_MANU_ID, iotaDeviceInfo.manufacturerId);
        uspmessage.addString(IODEV_IE_MODEL, iotaDeviceInfo.model);
        uspmessage.addString(IODEV_IE_PROTO_TYPE, iotaDeviceInfo.protocolType);
        uspmessage.addString(IODEV_IE_NAME, iotaDeviceInfo.name);
        uspmessage.addString(IODEV_IE_DESC, iotaDeviceInfo.description);
        uspmessage.addString(IODEV_IE_MANU_NAME, iotaDeviceInfo.manufacturerName);
        uspmessage.addString(IODEV_IE_MAC, iotaDeviceInfo.mac);
        uspmessage.addString(IODEV_IE_LOCATION, iotaDeviceInfo.location);
        uspmessage.addString(IODEV_IE_SW_VER, iotaDeviceInfo.swVerion);
        uspmessage.addString(IODEV_IE_FW_VER, iotaDeviceInfo.fwVerion);
        uspmessage.addString(IODEV_IE_HW_VER, iotaDeviceInfo.hwVerion);
        uspmessage.addString(IODEV_IE_BRIDGE_ID, iotaDeviceInfo.bridgeId);
        uspmessage.addString(IODEV_IE_STATUS, iotaDeviceInfo.status);
        uspmessage.addString(IODEV_IE_STATUS_DETAIL, iotaDeviceInfo.statusDetail);
        uspmessage.addString(IODEV_IE_MUTE, iotaDeviceInfo.mute);
        // The method returns after send() without reading any reply; the outcome is expected later
        // through onRecvAddDeviceRsp.
        uspmessage.send();

        return true;
    }


    /**
     * Only the cookie is checked; a null deviceId is still added and sent.
     */
    public static boolean rmvDevice(int cookie, String deviceId) {
        if (cookie < 1 || cookie > 65535) {
            UspLog.e(LOG_TAG, "cookie is must be 1~65535.");
            return false;
        }
        int instId = UspSys.getInitialInstanceId();
        int devId = IodevService.getIodevId();
        UspMessage uspmessage = new UspMessage(instId, 93, 0, devId, IODEV_MSG_RMV_DEVICE_REQ);

        uspmessage.addUint(IODEV_IE_COOKIE, cookie);
        uspmessage.addString(IODEV_IE_DEVICEID, deviceId);
        uspmessage.send();
        return true;

    }

    /**
     * Like rmvDevice, validates only the cookie; deviceId, status and statusDetail are sent even
     * when null.
     */
    public static boolean updateDeviceStatus(int cookie, String deviceId, String status, String statusDetail){
        if (cookie < 1 || cookie > 65535) {
            UspLog.e(LOG_TAG, "cookie is must be 1~65535.");
            return false;
        }
        int instId = UspSys.getInitialInstanceId();
        int devId = IodevService.getIodevId();
        // Status and detail use the same fields as in addDevice.
        UspMessage uspmessage = new UspMessage(instId, 93, 0, devId, IODEV_MSG_UPDATE_DEVSTATUS_REQ);

        uspmessage.addUint(IODEV_IE_COOKIE, cookie);
        uspmessage.addString(IODEV_IE_DEVICEID, deviceId);
        uspmessage.addString(IODEV_IE_STATUS, status);
        uspmessage.addString(IODEV_IE_STATUS_DETAIL, statusDetail);
        uspmessage.send();
        return  true;
    }



    /**
     * The message type is IODEV_MSG_ADD_DEVICE_RSP and the topic TOPIC_ADDDEV_RSP, and observers
     * receive result, cookie and device id.
     */
    public void onRecvAddDeviceRsp(UspMessage uspMsg) {
        IotaMessage iotaMsg = new IotaMessage(IODEV_MSG_ADD_DEVICE_RSP, TOPIC_ADDDEV_RSP);

        UspLog.i(LOG_TAG, "start notify AddDevice, iotaMsgType = " + iotaMsg.getMsgType());
        // Each response kind reads its result from its own field.
        iotaMsg.addUint(HUB_IE_RESULT, uspMsg.getUint(IODEV_IE_ADDRESULT, 0));
        iotaMsg.addUint(HUB_IE_COOKIE, uspMsg.getUint(IODEV_IE_COOKIE, 0));
        iotaMsg.addString(HUB_IE_DEVICEID, uspMsg.getString(IODEV_IE_DEVICEID));
        notify(iotaMsg);
    }

    /**
     * Unlike the add and status replies, this one publishes no device id, only result and cookie.
     */
    public void onRecvDelDeviceRsp(UspMessage uspMsg) {
        IotaMessage iotaMsg = new IotaMessage(IODEV_MSG_RMV_DEVICE_RSP, TOPIC_RMVDEV_RSP);

        iotaMsg.addUint(HUB_IE_RESULT, uspMsg.getUint(IODEV_IE_DELRESULT, 0));
        iotaMsg.addUint(HUB_IE_COOKIE, uspMsg.getUint(IODEV_IE_COOKIE, 0));
        notify(iotaMsg);
    }

    /**
     * The result comes from IODEV_IE_DEVUPDATE; cookie and device id are forwarded as in the add
     * reply.
     */
    public void onRecvDeviceStatusRsp(UspMessage uspMsg) {
        IotaMessage iotaMsg = new IotaMessage(IODEV_MSG_UPDATE_DEVSTATUS_RSP, TOPIC_DEVSTATUS_RSP);

        iotaMsg.addUint(HUB_IE_RESULT, uspMsg.getUint(IODEV_IE_DEVUPDATE, 0));
        iotaMsg.addUint(HUB_IE_COOKIE, uspMsg.getUint(IODEV_IE_COOKIE, 0));
        iotaMsg.addString(HUB_IE_DEVICEID, uspMsg.getString(IODEV_IE_DEVICEID));
        notify(iotaMsg);
    }

    /**
     * Instead of copying chosen fields as the other handlers do, hands the whole USP message to
     * loopGetter with an IotaUspMessageHandle bound to iotaMsg, then publishes under
     * TOPIC_UNBIND_DEVICE.
     */
    public void onRecvRmvGateway(UspMessage uspMsg) {
        IotaMessage iotaMsg = new IotaMessage(6, TOPIC_UNBIND_DEVICE);
        uspMsg.loopGetter(iotaMsg, new IotaUspMessageHandle(iotaMsg));
        notify(iotaMsg);
    }

    /**
     * contains uses equals, so registering an equal observer twice is ignored and it is notified
     * once.
     */
    public void registerObserver(MyObserver myObserver) {
        if (!myObserverlist.contains(myObserver)) {
            myObserverlist.add(myObserver);
            UspLog.i(LOG_TAG, "register agentLiteHub success, hubservice = "+ HubService.getInstance()+
                    "myObserverlist.lenth is"+myObserverlist.size());
        }
    }

    /**
     * Removing an observer that was never registered does nothing.
     */
    public void removeObserver(MyObserver myObserver) {
        if (myObserverlist.contains(myObserver)) {
            myObserverlist.remove(myObserver);
            UspLog.i(LOG_TAG, "remove agentLiteHub success, myObserver = " + myObserver);
        }
    }




    /**
     * Calls observers one after another on the caller's thread, in registration order. An
     * exception from one update stops the loop, so later observers miss that message. Registering
     * or removing from inside update changes the list during the for-each, which makes ArrayList
     * throw ConcurrentModificationException.
     */
    public void notify(IotaMessage iotaMessage) {
        UspLog.i(LOG_TAG, "ready to publish AddDevice mes,hubservice = " + HubService.getInstance() +  "myObserverlist.lenth is" + myObserverlist.size());
        for (MyObserver myObserver : myObserverlist) {
            UspLog.i(LOG_TAG, "notify AddDevice success, myObserver = " + myObserver + "iotaMsg = " + iotaMessage);
            myObserver.update(iotaMessage);
        }
    }
}
