/*
 * Sends device bind requests through the USP bind module and turns bind responses into IotaMessage
 * events for registered observers. init starts UspBind and installs bindOnRecvMsg, so responses
 * reach this class only after a successful init. The callback picks out response messages, and
 * onRecvBindRsp converts each one into an IotaMessage that notify passes to every observer. bind
 * checks the device info, replaces the single static bind object id and sends one request carrying
 * the verification code and device fields. The singleton, the bind id and the observer list are
 * static and shared by all callers.
 */
package com.huawei.iota.bind;

import com.huawei.iota.iodev.IotaDeviceInfo;
import com.huawei.iota.util.IotaMessage;
import com.huawei.iota.util.IotaUspMessageHandle;
import com.huawei.iota.util.MyObserver;
import com.huawei.iota.util.MyObserverable;
import com.huawei.usp.UspBind;
import com.huawei.usp.UspLog;
import com.huawei.usp.UspMessage;
import com.huawei.usp.UspSys;
import com.huawei.usp.UspSysCb;

import java.util.ArrayList;
import java.util.List;

/**
 * Normally used through the instance from getInstance. Observers live in a static list, so
 * registrations are shared whichever instance is used.
 */
public class BindService implements MyObserverable{
    public static final String TOPIC_BINDDEVICE_RSP = "TOPIC/REGISTER/REGISTERRSP";
    public static final String BIND_BROADCAST_MSG_IE_IOTAMSG="REGISTER/BROADCAST/MSG/IOTMSG";

    /**
     * Message type given to the IotaMessage built for each bind response.
     */
    public static final int BIND_MSG_RSP = 1;
    /************************************************************************/
    /* REQUEST and RESPONSE MSG */
    /************************************************************************/
    public static final int BIND_IE_RESULT = 0;
    public static final int BIND_IE_DEVICEID = 1;
    public static final int BIND_IE_DEVICESECRET = 2;
    public static final int BIND_IE_APPID = 3;

    public static final int BIND_IE_IOCM_ADDR = 6;
    public static final int BIND_IE_IOCM_PORT = 7;
    public static final int BIND_IE_MQTT_ADDR = 8;
    public static final int BIND_IE_MQTT_PORT = 9;
    public static final int BIND_IE_IODM_ADDR = 10;
    public static final int BIND_IE_IODM_PORT = 11;

    private static final String LOG_TAG = "BindService";

    // 实例
    private static BindService instance = new BindService();

    // 无效的ID
    private static final int OBJ_INVALID_ID = 0;

    // 绑定的ID
    private static int bindId = OBJ_INVALID_ID;
	
    /**
     * Only read and written through the accessors below; onRecvBindRsp builds its own message and
     * does not store it here.
     */
    private IotaMessage iotaMessage;

    /**
     * 获取实例.
     * 
     * @return BindService或者NULL实例
     */
    public static final BindService getInstance() {
        // Never null, because the instance is created when the class is loaded.
        return instance;
    }
    public IotaMessage getIotaMessage() {
        return iotaMessage;
    }
    public void setIotaMessage(IotaMessage iotaMessage) {
        this.iotaMessage = iotaMessage;
    }
       
    public boolean init() {
    	try {
	        // UspBind has to be initialised before the callback is set; a nonzero result returns
	        // false without installing it.
	        int ret = UspBind.initial();
	        if (ret != 0) {
	            UspLog.e(LOG_TAG, "UspBind init err.");
	            return false;
	        }

	        // Installs the instance field bindOnRecvMsg, so bind responses are dispatched to this
	        // object's onRecvBindRsp.
	        UspBind.setCallback(bindOnRecvMsg);
		} catch (Throwable e) {
			UspLog.e(LOG_TAG, "Error bind init : " + e);
			return false;
		}
       return true;
    }

    /**
     * Only deactivates UspBind; the observer list and bindId are left as they are, and a nonzero
     * result is only logged.
     */
    public static void destroy() {
    	try {
	        int ret = UspBind.deactivate();
	        if (ret != 0) {
	            UspLog.e(LOG_TAG, "UspBind destroy err.");
	            return;
	        }
		} catch (Throwable e) {
			UspLog.e(LOG_TAG, "Error bind destroy : " + e);
		}
    }

    /**
     * 发送设备绑定请求.
     * 
     * @param verifyCode
     *            验证码
     * @param deviceInfo
     *            设备信息
     * @return 是否发送成功
     */
    public static boolean bind(String verifyCode, IotaDeviceInfo deviceInfo) {
    	// A null deviceInfo is rejected without logging.
    	if (deviceInfo == null) {
            return false;
        }
        // These five fields are required. verifyCode and the remaining device fields are added to
        // the message even when null.
        if ((deviceInfo.nodeId == null) || (deviceInfo.deviceType == null)
                || (deviceInfo.manufacturerId == null) || (deviceInfo.model == null)
                || (deviceInfo.protocolType == null)) {
            UspLog.i(LOG_TAG, "miss parameter.");
            return false;
        }
        try {
            // 释放原有ID
            if (bindId != OBJ_INVALID_ID) {
                // Only one bind object is kept, so a repeated bind frees the previous id before
                // allocating a new one.
                UspBind.objFree(bindId);
            }

            // 申请ID
            int instId = UspSys.getInitialInstanceId();
            // The new id is kept in the static bindId and is also passed into the message, tying
            // the request to this object.
            bindId = UspBind.objAlloc(instId, 0);

            // 构造注册消息 (83: 绑定请求消息)
            UspMessage uspmessage = new UspMessage(instId,
                    83,
                    0,
                    bindId,0);
            // Tag 0 carries the verification code and tags 1 to 17 each carry one device info
            // field, as paired in the calls below.
            uspmessage.addString(0, verifyCode);
            uspmessage.addString(17, deviceInfo.nodeId);
            uspmessage
                    .addString(7, deviceInfo.deviceType);
            uspmessage.addString(3,
                    deviceInfo.manufacturerId);
            uspmessage.addString(8, deviceInfo.model);
            uspmessage.addString(12,
                    deviceInfo.protocolType);
            uspmessage.addString(1, deviceInfo.name);
            uspmessage.addString(2,
                    deviceInfo.description);
            uspmessage.addString(4,
                    deviceInfo.manufacturerName);
            uspmessage.addString(5, deviceInfo.mac);
            uspmessage
                    .addString(6, deviceInfo.location);
            uspmessage.addString(9,
                    deviceInfo.swVerion);
            uspmessage.addString(10,
                    deviceInfo.fwVerion);
            uspmessage.addString(11,
                    deviceInfo.hwVerion);
            uspmessage.addString(13,
                    deviceInfo.bridgeId);
            uspmessage.addString(14,
                    deviceInfo.status);
            uspmessage.addString(15,
                    deviceInfo.statusDetail);
            uspmessage.addString(16, deviceInfo.mute);

            // 事务ID
            uspmessage.addUint(20, 1);

            // 发送消息
            uspmessage.send();

            UspLog.i(LOG_TAG, " bind msg has been send,msg is : " + uspmessage);
        } catch (Throwable e) {
            // Any Throwable while allocating, building or sending gives false; if allocation had
            // already succeeded, the new id stays in bindId.
            UspLog.e(LOG_TAG, "register err.");
            return false;
        }
        return true;
    }

   
    // 监听
   public  UspSysCb bindOnRecvMsg = new UspSysCb() {
        @Override
        public int onRecvMsg(UspMessage uspMsg) {
            // A null message returns 1. Every other message returns 0, including types the switch
            // ignores.
            if (uspMsg == null) {
                return 1;
            }
            switch (uspMsg.getMsg()) {
            // 100: 绑定响应消息
            case 100:
                // Only type 100 is handled; other message types are dropped.
                onRecvBindRsp(uspMsg);
                break;
            default:
                break;
            }
            return 0;
        }
    };

    // 广播消息
    private void onRecvBindRsp(UspMessage uspMsg) {
		// BIND_MSG_RSP with TOPIC_BINDDEVICE_RSP marks the message as a bind response. Each field
		// of the USP message is handed to IotaUspMessageHandle for iotaMsg.
		IotaMessage iotaMsg = new IotaMessage(BIND_MSG_RSP, TOPIC_BINDDEVICE_RSP);
        // Fills iotaMsg before notify runs, so observers receive the complete response.
        uspMsg.loopGetter(iotaMsg, new IotaUspMessageHandle(iotaMsg));
        notify(iotaMsg);
    }
    /**
     * Static, unsynchronised list shared by every BindService; registerObserver keeps duplicates
     * out.
     */
    private static List<MyObserver> myObserverlist = new ArrayList<MyObserver>();
	@Override
	public void registerObserver(MyObserver o) {
		// contains uses equals, so an observer equal to one already registered is not added again.
		if(!myObserverlist.contains(o)) {
        	myObserverlist.add(o);
        	UspLog.i(LOG_TAG, "register agentLiteBind success, myObserver = " + o 
        			+ "myObserverlist.lenth is" + myObserverlist.size());
        }
	}
	@Override
	public void removeObserver(MyObserver o) {
		// Removing an observer that was never registered does nothing.
		if(myObserverlist.contains(o)) {
			myObserverlist.remove(o);
		} 
	}
	@Override
	public void notify(IotaMessage iotaMsg) {
		UspLog.i(LOG_TAG, "ready to publish bind mes,myObserverlist.lenth is : "+myObserverlist.size());
        // Observers are called in registration order on the calling thread. An observer that
        // registers or removes an observer from inside update changes the list during iteration,
        // which makes this loop throw ConcurrentModificationException.
        for(MyObserver myObserver : myObserverlist) {
        	UspLog.i(LOG_TAG, "notify bind success, myObserver = " + myObserver 
        			+ "iotaMsg = " + iotaMsg);  
            myObserver.update(iotaMsg);
        }
	}

}
