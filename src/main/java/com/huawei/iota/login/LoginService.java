/*
 * Logs in to the platform through UspLogin and republishes connection events to observers. init
 * starts UspLogin and sets loginOnRecvMsg as its callback, so it must run before connection events
 * can arrive. login allocates a login object and sends a request for it, and logout sends another
 * request for that same object. The callback turns message 100 into a connected IotaMessage that
 * carries an access token read from configuration. It turns message 101 into a disconnected
 * message that carries a mapped reason, and notify hands each to every registered observer.
 */
package com.huawei.iota.login;

import com.huawei.iota.util.IotaMessage;
import com.huawei.iota.util.IotaUspMessageHandle;
import com.huawei.iota.util.MyObserver;
import com.huawei.iota.util.MyObserverable;
import com.huawei.usp.UspCfg;
import com.huawei.usp.UspLog;
import com.huawei.usp.UspLogin;
import com.huawei.usp.UspMessage;
import com.huawei.usp.UspSys;
import com.huawei.usp.UspSysCb;

import java.util.ArrayList;
import java.util.List;

public class LoginService implements MyObserverable {

	public static final String TOPIC_LOGIN_CONNECTED = "TOPIC/LOGIN/CONNECTED";
	public static final String TOPIC_LOGIN_DISCONNECT = "TOPIC/LOGIN/DISCONNECT";
	public static final String LOGIN_BROADCAST_MSG_IE_IOTAMSG = "LOGIN/BROADCAST/MSG/IOTMSG";

    /**
     * What observers read under LOGIN_IE_REASON; getLoginReason converts the raw USP codes into
     * these values.
     */
    public static final int LOGIN_REASON_NULL = 0;
    public static final int LOGIN_REASON_CONNCET_ERR = 1;
    public static final int LOGIN_REASON_SERVER_BUSY = 2;
    public static final int LOGIN_REASON_AUTH_FAILED = 3;
    public static final int LOGIN_REASON_NET_UNAVAILABLE = 4;
    public static final int LOGIN_REASON_DEVICE_NOEXIST = 5;
    public static final int LOGIN_REASON_DEVICE_REMOVED = 6;
    public static final int LOGIN_REASON_UNKNOWN = 7;

    /**
     * Only CONNECTED and DISCONNECTED are used here, as the message type of the published
     * IotaMessage.
     */
    public static final int LOGIN_STATUS_CONNECTED = 1;
    public static final int LOGIN_STATUS_DISCONNECTED = 2;
    public static final int LOGIN_STATUS_CONNECTING = 3;
    public static final int LOGIN_STATUS_DISCONNECTING = 4;

    public static final int LOGIN_IE_STATUS = 0;
    public static final int LOGIN_IE_REASON = 1;
    public static final int LOGIN_IE_ACCTOKEN = 2;
    /* id of the current login object */
	private static int loginId = 0;
	private static final String LOG_TAG = "LoginService";

	/**
	 * Created when the class loads; getInstance always returns this object, whose loginOnRecvMsg
	 * is the callback init registers.
	 */
	private static LoginService instance = new LoginService();

	public static final LoginService getInstance() {
		return instance;
	}

	private IotaMessage iotaMessage;

	public IotaMessage getIotaMessage() {
		return iotaMessage;
	}

	public void setIotaMessage(IotaMessage iotaMessage) {
		this.iotaMessage = iotaMessage;
	}

    /**
     * Returns false if UspLogin.initial reports nonzero, in which case no callback is set, or if
     * anything is thrown; catching Throwable covers Errors as well as Exceptions.
     */
    public boolean init(){
        try{
            int ret = UspLogin.initial();
            if(ret != 0){
            UspLog.e(LOG_TAG,"UspLogin init err.");
                return false;
            }
            UspLogin.setCallback(loginOnRecvMsg);
            return true;
        }catch(Throwable e){
            UspLog.e(LOG_TAG,"Error login init : "+e);
            return false;
        }
    }

	/**
	 * Static, so every LoginService object shares one set of registrations.
	 */
	private static List<MyObserver> myObserverlist = new ArrayList<MyObserver>();

	/**
	 * Failures are only logged and nothing is returned, so callers cannot tell whether
	 * deactivation worked; loginId is left as it was.
	 */
	public static void destroy() {
		try{
			int ret = UspLogin.deactivate();
			if(ret != 0){
			UspLog.e(LOG_TAG,"UspLogin destroy err.");
			}
		}catch(Throwable e){
			UspLog.e(LOG_TAG,"Error login destroy : "+e);
		}
	}

    /**
     * Returns 1 for a null message and 0 otherwise, including codes other than 100 and 101, which
     * are ignored.
     */
    public UspSysCb loginOnRecvMsg = new UspSysCb() {
        public  int onRecvMsg (UspMessage uspMsg){
            if(null == uspMsg){
                return 1;
            }
            UspLog.i(LOG_TAG, "receive UspLogin msg = " + uspMsg.getMsg());

            switch (uspMsg.getMsg()){
                case 100: // connected
                    onRecvLoginConnect(uspMsg);
                    break;
                case 101: // disconnected
                    onRecvLoginDisconnect(uspMsg);
                    break;
                default:
                    break;

            }
            return 0;
        }
    };




	/**
	 * The token is read from configuration at the moment of notification and added after
	 * loopGetter has copied the USP fields.
	 */
	private void onRecvLoginConnect(UspMessage uspMsg) {
		IotaMessage iotaMsg = new IotaMessage(LOGIN_STATUS_CONNECTED,
				TOPIC_LOGIN_CONNECTED);
		uspMsg.loopGetter(iotaMsg, new IotaUspMessageHandle(iotaMsg));
            iotaMsg.addString(LOGIN_IE_ACCTOKEN, getAccessToken());
		notify(iotaMsg);
	}

    private void onRecvLoginDisconnect(UspMessage uspMsg) {
        IotaMessage iotaMsg = new IotaMessage(LOGIN_STATUS_DISCONNECTED,TOPIC_LOGIN_DISCONNECT);
        // If field 16 is absent and getUint returns the fallback 7, getLoginReason maps 7 to
        // LOGIN_REASON_UNKNOWN through its default branch; a code of 5 becomes
        // LOGIN_REASON_NET_UNAVAILABLE (4).
        int reason = uspMsg.getUint(16, 7);
        iotaMsg.addUint(LOGIN_IE_REASON,getLoginReason(reason));
        notify(iotaMsg);
    }


	/**
	 * Frees the object from an earlier login before allocating a new one, so repeated logins each
	 * start with a fresh loginId. Any throw is logged and gives false.
	 */
	public static boolean login() {
		try {
			int instanceId = UspSys.getInitialInstanceId();
			/* alloc new object once login. */
			if( loginId != 0 ){
				UspLogin.objFree(loginId);
			}
			loginId = UspLogin.objAlloc(instanceId, 0);
			UspMessage uspmessage = new UspMessage(instanceId, 50, 0, loginId, 0);
			uspmessage.addUint(1, 1);
			uspmessage.addUint(2, 1);
			uspmessage.send();

			UspLog.i(LOG_TAG, " Login msg has been send,msg is : " + uspmessage);
		} catch (Throwable e) {

			UspLog.e(LOG_TAG, "login err.");
			return  false;
		}
		return true;
	}


	/**
	 * Addresses whatever loginId the last login stored, which is 0 if login never ran. Unlike
	 * login, this method has no try/catch, so exceptions reach the caller.
	 */
	public static boolean logout() {
		int instanceId = UspSys.getInitialInstanceId();
		UspMessage uspmessage = new UspMessage(instanceId, 50, 0, loginId, 1);
        uspmessage.addUint(254,1);
		uspmessage.send();
		return true;
	}

	/* maps the USP disconnect reason to a LOGIN_REASON_* value */
	private static int getLoginReason(int reason) {

		// Codes 4 and 6 to 11, and any other unlisted code, fall to LOGIN_REASON_UNKNOWN.
		switch(reason){
			case 0:
				return LOGIN_REASON_NULL;
			case 1:
				return LOGIN_REASON_CONNCET_ERR;
			case 2:
				return LOGIN_REASON_SERVER_BUSY;
			case 3:
				return LOGIN_REASON_AUTH_FAILED;
			case 5:
				return LOGIN_REASON_NET_UNAVAILABLE;
			case 12:
				return LOGIN_REASON_DEVICE_NOEXIST;
			case 13:
				return LOGIN_REASON_DEVICE_REMOVED;
			default:
				return LOGIN_REASON_UNKNOWN;
		}
	}

	/* the instance that login reports, such as UspLogin.netChange, are tagged with */
	public static int getInstanceId() {
		return UspSys.getInitialInstanceId();
	}

	/**
	 * Reads field 1 of config group 45, a different slot from field 2, where LoginConfig.setConfig
	 * writes the device id.
	 */
	private static String getAccessToken() {
		int instanceId = UspSys.getInitialInstanceId();
		UspCfg uspCfg = new UspCfg(instanceId, 45);
		return uspCfg.getString(1);
	}

	/**
	 * Duplicate observers, by equals, are ignored, so each is notified at most once per message.
	 */
	public void registerObserver(MyObserver myObserver) {
		if (!myObserverlist.contains(myObserver)) {
			myObserverlist.add(myObserver);
			UspLog.i(LOG_TAG, "register agentLiteLogin success, myObserver = "
					+ myObserver + "myObserverlist.lenth is"
					+ myObserverlist.size());
		}

	}

	public void removeObserver(MyObserver myObserver) {
		if (myObserverlist.contains(myObserver)) {
			myObserverlist.remove(myObserver);
		}
	}

	/**
	 * Runs observers synchronously in registration order; an exception from one update ends the
	 * loop for the rest.
	 */
	public void notify(IotaMessage iotaMessage) {
		UspLog.i(LOG_TAG,
				"ready to publish Login mes,myObserverlist.lenth is : "
						+ myObserverlist.size());
		for (MyObserver myObserver : myObserverlist) {
			UspLog.i(LOG_TAG, "notify Login success, myObserver = "
					+ myObserver + "iotaMsg = " + iotaMessage);
			myObserver.update(iotaMessage);
		}

	}

}
