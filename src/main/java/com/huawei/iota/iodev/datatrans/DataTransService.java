/*
 * Sends device data reports and MQTT publish requests to the iodev layer as UspMessages, and turns
 * the responses and incoming commands passed in by IodevService's callback into IotaMessages for
 * registered observers. The static send methods check the cookie range, build a message addressed
 * to the cached iodev object id using IODEV_IE keys, and send it. The receive handlers copy
 * selected fields from IODEV_IE keys to DATATRANS_IE keys and tag the message with a message code
 * and topic string. They then hand it to notify, which calls each observer in one static list
 * shared by all instances.
 */
package com.huawei.iota.iodev.datatrans;

import static com.huawei.iota.iodev.IodevService.IODEV_IE_CMDCONTENT;
import static com.huawei.iota.iodev.IodevService.IODEV_IE_COOKIE;
import static com.huawei.iota.iodev.IodevService.IODEV_IE_DEVICEID;
import static com.huawei.iota.iodev.IodevService.IODEV_IE_METHOD;
import static com.huawei.iota.iodev.IodevService.IODEV_IE_PROPERTIES;
import static com.huawei.iota.iodev.IodevService.IODEV_IE_QOS;
import static com.huawei.iota.iodev.IodevService.IODEV_IE_REQUESTID;
import static com.huawei.iota.iodev.IodevService.IODEV_IE_RESULT;
import static com.huawei.iota.iodev.IodevService.IODEV_IE_SERVICEDATA;
import static com.huawei.iota.iodev.IodevService.IODEV_IE_SERVICEID;
import static com.huawei.iota.iodev.IodevService.IODEV_IE_TOPIC;
import static com.huawei.iota.iodev.IodevService.IODEV_MSG_DATA_REPORT_REQ;
import static com.huawei.iota.iodev.IodevService.IODEV_MSG_DATA_REPORT_RSP;
import static com.huawei.iota.iodev.IodevService.IODEV_MSG_MQTT_PUB_REQ;
import static com.huawei.iota.iodev.IodevService.IODEV_MSG_MQTT_PUB_RSP;
import static com.huawei.iota.iodev.IodevService.IODEV_MSG_RECEIVE_CMD;

import com.huawei.iota.iodev.IodevService;
import com.huawei.iota.util.IotaMessage;
import com.huawei.iota.util.MyObserver;
import com.huawei.iota.util.MyObserverable;
import com.huawei.usp.UspLog;
import com.huawei.usp.UspMessage;
import com.huawei.usp.UspSys;

import java.util.ArrayList;
import java.util.List;

public class DataTransService implements MyObserverable
{
    /**
     * 设备上报消息的应答主题
     */
    public static final String TOPIC_DATA_REPORT_RSP=" TOPIC/DATATRANS/REPORT/RSP";

    /**
     *APP下发给设备的命令主题
     */
    public static final String TOPIC_COMMAND_RECEIVE = " TOPIC/DATATRANS/CMD/RECEIVE";
    
    /**
     * 设备以MQTT发送数据请求的应答主题
     */
    public static final String TOPIC_MQTT_PUB_RSP = " TOPIC/DATATRANS/MQTT/PUB/RSP";
    /**
     * 广播消息主题
     */
    public static final String DATATRANS_BROADCAST_IE_IOTAMSG = " DATATRANS /BROADCAST/MSG/IOTMSG";
    
    /**
     * These keys index fields in the IotaMessages given to observers and are numbered separately
     * from IODEV_IE_*. For example, the result read from IODEV_IE_RESULT (5) is stored under
     * DATATRANS_IE_RESULT (0).
     */
    public static final int DATATRANS_IE_RESULT = 0;
    
    public static final int DATATRANS_IE_COOKIE = 1;
    
    public static final int DATATRANS_IE_DEVICEID = 2;
    
    public static final int DATATRANS_IE_REQUSTID = 3;
    
    public static final int DATATRANS_IE_SERVICEID = 4;
    
    public static final int DATATRANS_IE_METHOD = 5;
    
    public static final int DATATRANS_IE_CMDCONTENT = 6;
    
    /**
     * 主题标识
     */
    public static final int DATATRANS_IE_TOPIC = 7;
        
    /**
     * IodevService's callback creates its own instances instead of using this singleton, but they
     * all share the static observer list.
     */
    private static DataTransService instance = new DataTransService(); 

    /**
     * The list is static, so observers registered through any instance receive messages that any
     * other instance notifies.
     */
    private static List<MyObserver> myObserverlist =new ArrayList<MyObserver>();
    
    private static final String LOG_TAG = "DataTransService";
    
    /**
     * This per-instance holder is only read and written through its accessors, and the send and
     * receive paths never touch it.
     */
    private IotaMessage iotaMessage;
        
    public static final DataTransService getInstance()
    {
        return instance;
    }
    
    /**
     * @return Returns the iotaMessage.
     */
    public IotaMessage getIotaMessage()
    {
        return iotaMessage;
    }
    
    /**
     * @param iotaMessage The iotaMessage to set.
     */
    public void setIotaMessage(IotaMessage iotaMessage)
    {
        this.iotaMessage = iotaMessage;
    }

    /**
     * APP上报设备数据
     * 
     * @param cookie ：唯一标识一个报文请求，取值1~65535
     * @param requestId：APP标识本次请求
     * @param deviceId：设备ID
     * @param serviceId：服务ID
     * @param properties：服务属性信息串
     * @return boolean 消息是否发送成功
     */
    public static boolean dataReport(int cookie,String requestId,String deviceId,String serviceId,
                                  String properties)
    {
        // Cookies outside 1..65535 are rejected before anything is built. For example, 0 or 70000
        // returns false with nothing sent, while 1 and 65535 pass.
        if ((cookie < 1) || (cookie > 65535))
        {
            UspLog.i(LOG_TAG, "cookie is must be 1~65535");
            return false;
        }
        try
        {
            int instId = UspSys.getInitialInstanceId();        
            // The first report allocates the iodev object id if no earlier call already did.
            int iodevobjid = IodevService.getIodevId();        
            // The arguments are the instance id, the fixed values 93 and 0, the iodev object id
            // and the request code.
            UspMessage uspmessage = new UspMessage(instId, 93, 0, iodevobjid, IODEV_MSG_DATA_REPORT_REQ);    
            uspmessage.addUint(IODEV_IE_COOKIE, cookie);        
            uspmessage.addString(IODEV_IE_REQUESTID, requestId);    
            uspmessage.addString(IODEV_IE_DEVICEID, deviceId);
            uspmessage.addString(IODEV_IE_SERVICEID, serviceId);
            uspmessage.addString(IODEV_IE_PROPERTIES, properties);    
            // A true result only means no exception was thrown while building and sending. The
            // reply arrives later as IODEV_MSG_DATA_REPORT_RSP through onRecvDataReportRsp.
            uspmessage.send();    
        }
        catch (Throwable e)
        {
            UspLog.e(LOG_TAG, "dataReport err.");
            return false;
        }
        return true;
    }     
    /*
     * @Description : 接收Iota发来的数据上报响应
     */
    public void onRecvDataReportRsp(UspMessage uspMsg)
    {  
        // Result and cookie default to 0 when absent. An observer can match this reply to the
        // dataReport call that used the same cookie.
        IotaMessage iotaMsg = new IotaMessage(IODEV_MSG_DATA_REPORT_RSP,TOPIC_DATA_REPORT_RSP);
        
        iotaMsg.addUint(DATATRANS_IE_RESULT, uspMsg.getUint(IODEV_IE_RESULT,0));        
        iotaMsg.addUint(DATATRANS_IE_COOKIE,uspMsg.getUint(IODEV_IE_COOKIE, 0));
        iotaMsg.addString(DATATRANS_IE_DEVICEID, uspMsg.getString(IODEV_IE_DEVICEID));                
        notify(iotaMsg);

    }
    /**
     * @Description :设备接收APP命令
     */
    public void onRecvCmdReceive(UspMessage uspMsg)
    {   
        IotaMessage iotaMsg = new IotaMessage(IODEV_MSG_RECEIVE_CMD,TOPIC_COMMAND_RECEIVE);
        iotaMsg.addString(DATATRANS_IE_DEVICEID, uspMsg.getString(IODEV_IE_DEVICEID));
        iotaMsg.addString(DATATRANS_IE_REQUSTID, uspMsg.getString(IODEV_IE_REQUESTID));
        iotaMsg.addString(DATATRANS_IE_SERVICEID, uspMsg.getString(IODEV_IE_SERVICEID));
        iotaMsg.addString(DATATRANS_IE_METHOD, uspMsg.getString(IODEV_IE_METHOD));
                         
        // The command body arrives as bytes, and the new String(data) below decodes it with the
        // platform default charset.
        byte[] data = uspMsg.getByteArray(IODEV_IE_CMDCONTENT);     
        
        //将cmdContent由字节数组转为String
        iotaMsg.addString(DATATRANS_IE_CMDCONTENT, new String(data)); 
        
        notify(iotaMsg); 
        
    }
    /**
     * mqtt_data_pub数据传送功能，提供APP通过MQTT传送数据
     * 
     * @param cookie 唯一标识一个报文请求，取值1~65535
     * @param topic 自定义topic
     * @param qos 服务质量等级
     * @param serviceData 上报数据   
     * @return boolean 消息是否发送成功
     */
    public static boolean mqttDataPub(int cookie, String topic, int qos, byte[] serviceData)
    {
        // This is the same 1..65535 cookie check as dataReport, so out-of-range values return
        // false without sending.
        if ((cookie < 1) || (cookie > 65535))
        {
            UspLog.i(LOG_TAG, "cookie is must be 1~65535");
            return false;
        }
        try
        {
            int instId = UspSys.getInitialInstanceId();        
            int iodevobjid = IodevService.getIodevId();        
            UspMessage uspmessage = new UspMessage(instId, 93, 0, iodevobjid, IODEV_MSG_MQTT_PUB_REQ);    
            uspmessage.addUint(IODEV_IE_COOKIE, cookie);        
            uspmessage.addString(IODEV_IE_TOPIC, topic);    
            // qos is added as an unsigned int with no range check here, and serviceData goes out
            // as raw bytes rather than a string.
            uspmessage.addUint(IODEV_IE_QOS, qos);
            uspmessage.addByteArray(IODEV_IE_SERVICEDATA, serviceData);    
            uspmessage.send();    
        }
        catch (Throwable e)
        {
            UspLog.e(LOG_TAG, "mqttDataPub err.");
            return false;
        }
        return true;
    }     
    
    public void onRecvMqttDataPubRsp(UspMessage uspMsg)
    {
        // Result, topic and cookie are forwarded, with result and cookie defaulting to 0, so an
        // observer can tie the reply back to its mqttDataPub call by cookie.
        IotaMessage iotaMsg =new IotaMessage(IODEV_MSG_MQTT_PUB_RSP,TOPIC_MQTT_PUB_RSP);
        iotaMsg.addUint(DATATRANS_IE_RESULT, uspMsg.getUint(IODEV_IE_RESULT,0));        
        iotaMsg.addString(DATATRANS_IE_TOPIC, uspMsg.getString(IODEV_IE_TOPIC));
        iotaMsg.addUint(DATATRANS_IE_COOKIE,uspMsg.getUint(IODEV_IE_COOKIE,0));        
        this.notify(iotaMsg);
    }

    @Override
    public void registerObserver(MyObserver myObserver)
    {
        // contains() compares with equals, so registering an equal observer again is ignored and
        // each observer is called once per message.
        if(!myObserverlist.contains(myObserver))
        {
            myObserverlist.add(myObserver);
            UspLog.i(LOG_TAG,"register agentLiteBind success, myObserver = "+myObserver+"myObserverlist.lenth is"+myObserverlist.size());
            
        }
        
    }

    @Override
    public void removeObserver(MyObserver myObserver)
    {
        // Removing an observer that was never registered does nothing.
        if(myObserverlist.contains(myObserver))
        {
            myObserverlist.remove(myObserver);
        }
        
    }

    @Override
    public void notify(IotaMessage iotaMessage)
    {
        UspLog.i(LOG_TAG,"ready to publish DataTrans mes,myObserverlist.lenth is : "+myObserverlist.size());
        // Observers are called in registration order on the caller's thread, which for incoming
        // messages is the thread running IodevService's callback.
        for(MyObserver myObserver : myObserverlist)
        {
            UspLog.i(LOG_TAG,"notify DataTrans success, myObserver = "+myObserver+"iotaMsg = "+iotaMessage);
            myObserver.update( iotaMessage);
        }
    }

}
