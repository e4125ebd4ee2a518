/*
 * Sets up the native iodev layer through UspIodev, registers one static callback with it, and
 * routes incoming UspMessages by their message code to a new HubService or DataTransService
 * handler. The IODEV_IE_* constants are the field keys and the IODEV_MSG_* constants are the
 * message codes that the datatrans code uses to build requests and read replies. init() has to run
 * first, because incoming messages only reach this class once it has registered the callback.
 * getIodevId() allocates one object id when it is first needed, caches it in a static field, and
 * returns it for every outgoing request that DataTransService builds.
 */
package com.huawei.iota.iodev;

import com.huawei.iota.iodev.datatrans.DataTransService;
import com.huawei.iota.iodev.hub.HubService;
import com.huawei.usp.UspIodev;
import com.huawei.usp.UspLog;
import com.huawei.usp.UspMessage;
import com.huawei.usp.UspSys;
import com.huawei.usp.UspSysCb;

public class IodevService
{
    /**
     * Zero means no iodev object id has been allocated yet, and getIodevId compares against this
     * value to decide whether to allocate one.
     */
    private final static int OBJ_INVALID_ID = 0;
    
    /**
     * The singleton is created when the class loads. Only init() needs it, because destroy,
     * getIodevId and the callback are static.
     */
    private static IodevService instance = new IodevService();
    
    /**
     * These are field keys used with addUint, addString and getString on UspMessage.
     * DataTransService imports them to build requests and read responses, so renumbering a key
     * changes which field a message carries.
     */
    public static final int IODEV_IE_COOKIE = 0;    
    public static final int IODEV_IE_REQUESTID = 1;
    public static final int IODEV_IE_DEVICEID= 2;
    public static final int IODEV_IE_SERVICEID = 3;
    public static final int IODEV_IE_PROPERTIES= 4;
    public static final int IODEV_IE_RESULT = 5;
    public static final int IODEV_IE_NODE_ID = 6;
    public static final int IODEV_IE_TYPE = 7;
    public static final int IODEV_IE_MANU_ID = 8;
    public static final int IODEV_IE_MODEL = 9;
    public static final int IODEV_IE_PROTO_TYPE = 10;
    public static final int IODEV_IE_NAME = 11;
    public static final int IODEV_IE_DESC = 12;
    public static final int IODEV_IE_MANU_NAME = 13;
    public static final int IODEV_IE_MAC = 14;
    public static final int IODEV_IE_LOCATION = 15;
    public static final int IODEV_IE_SW_VER = 16;
    public static final int IODEV_IE_FW_VER = 17;
    public static final int IODEV_IE_HW_VER = 18;
    public static final int IODEV_IE_BRIDGE_ID = 19;
    public static final int IODEV_IE_STATUS = 20;
    public static final int IODEV_IE_STATUS_DETAIL = 21;
    public static final int IODEV_IE_MUTE = 22;
    public static final int IODEV_IE_ADDRESULT = 23;
    public static final int IODEV_IE_DELRESULT = 24;
    public static final int IODEV_IE_METHOD = 25;
    public static final int IODEV_IE_CMDCONTENT = 26;
    public static final int IODEV_IE_DEVUPDATE = 27;
    public static final int IODEV_IE_TOPIC = 28;
    public static final int IODEV_IE_QOS = 29;
    public static final int IODEV_IE_SERVICEDATA = 30;
    /**
     * Request codes are sent out by DataTransService. The callback's switch handles every _RSP
     * code plus RECEIVE_CMD and RCV_RMV_GATEWAY.
     */
    public static final int IODEV_MSG_DATA_REPORT_REQ = 0;
    public static final int IODEV_MSG_DATA_REPORT_RSP = 1;
    public static final int IODEV_MSG_ADD_DEVICE_REQ = 2;
    public static final int IODEV_MSG_ADD_DEVICE_RSP = 3;
    public static final int IODEV_MSG_RMV_DEVICE_REQ = 4;
    public static final int IODEV_MSG_RMV_DEVICE_RSP = 5;
    public static final int IODEV_MSG_RECEIVE_CMD = 6;
    public static final int IODEV_MSG_RCV_RMV_GATEWAY = 7;    
    public static final int IODEV_MSG_UPDATE_DEVSTATUS_REQ = 8;
    public static final int IODEV_MSG_UPDATE_DEVSTATUS_RSP = 9;
    public static final int IODEV_MSG_MQTT_PUB_REQ = 10;
    public static final int IODEV_MSG_MQTT_PUB_RSP = 11;
    /**
     * The cached object id stays at OBJ_INVALID_ID until the first getIodevId call, and every
     * instance and thread shares it.
     */
    private static int iodevId = OBJ_INVALID_ID;
    
    private static final String LOG_TAG = "IodevService";
    
    public static final IodevService getInstance()
    {
        return instance;
    }
    
    /**
     * 初始化并注册消息回调
     * 
     * @return boolean
     */
    public boolean init()
    {
        try
        {
            int ret = UspIodev.initial();
            // A non-zero code from initial() or an exception makes this return false.
            if (0 != ret)
            {
                UspLog.e(LOG_TAG, "UspIodev init err.");
                return false;
            }
            
            // The callback is registered only after initial() returns zero, so a failed init
            // leaves nothing to dispatch incoming messages.
            UspIodev.setCallback(iodevOnRecvMsg);
        }
        catch (Throwable e)
        {
            // Catching Throwable rather than Exception means an Error thrown by the USP calls also
            // becomes a logged false return.
            UspLog.e(LOG_TAG, "Error iodev init : " + e);
            return false;
        }
        return true;
    }
    
    /**
     * 去初始化
     */
    public static void destroy()
    {        
        try
        {
            // The result code only decides whether to return early, and nothing is reported to the
            // caller. iodevId is not reset, so a later getIodevId returns the old cached id.
            int ret = UspIodev.deactivate();
            if (0 != ret)
            {            
                return;
            }

        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }
    
    public static int getIodevId()
    {
        int instId = UspSys.getInitialInstanceId();  
        // The instance id is read on every call but used only here. If objAlloc itself returns 0,
        // the id stays invalid and the next call tries again.
        if (iodevId == OBJ_INVALID_ID)
        {
            iodevId = UspIodev.objAlloc(instId, 0);
        }
        return iodevId;
    }
    
    /**
     * Each call creates a new HubService and DataTransService. DataTransService's notify walks its
     * static observer list, so even these short-lived instances reach observers registered
     * elsewhere.
     */
    private static UspSysCb iodevOnRecvMsg = new UspSysCb()
    {
        @Override
        public int onRecvMsg(UspMessage uspMsg)
        {
            HubService hubService = new HubService();
            DataTransService dataTransService = new DataTransService();
            
            // A null message returns 1, while every other message returns 0, whether or not its
            // code is handled.
            if (null == uspMsg)
            {
                return 1;
            }
            
            UspLog.i(LOG_TAG, "receive iodev msg = " + uspMsg.getMsg());
            switch (uspMsg.getMsg())//根据接收到的消息类型进行分别处理
            {
                case IODEV_MSG_DATA_REPORT_RSP:
                    dataTransService.onRecvDataReportRsp(uspMsg);
                    break;
                case IODEV_MSG_MQTT_PUB_RSP:
                    dataTransService.onRecvMqttDataPubRsp(uspMsg);
                    break;
                case IODEV_MSG_ADD_DEVICE_RSP:
                    hubService.onRecvAddDeviceRsp(uspMsg);
                    break;
                case IODEV_MSG_RECEIVE_CMD:
                    dataTransService.onRecvCmdReceive(uspMsg);
                    break;
                case IODEV_MSG_RMV_DEVICE_RSP:
                    hubService.onRecvDelDeviceRsp(uspMsg);
                    break;
                case IODEV_MSG_RCV_RMV_GATEWAY:
                    hubService.onRecvRmvGateway(uspMsg);
                    break;
                case IODEV_MSG_UPDATE_DEVSTATUS_RSP:
                    hubService.onRecvDeviceStatusRsp(uspMsg);
                    break;
                // Request codes and unknown codes are dropped without handling or logging beyond
                // the receive log above.
                default:
                    break;    
            }
            return 0;  
        }
    };
}
