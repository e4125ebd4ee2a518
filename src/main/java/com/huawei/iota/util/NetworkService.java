/*
 * Reports network connectivity to the login layer. onReceive reacts to the connectivity-change
 * broadcast, and notifyNetConnect lets callers push the current state on demand. Both send the
 * same UspLogin.netChange report, tagged with LoginService's instance id. When the active network
 * is available, the report carries connected, the type from NetworkUtil.getNetworkType, the IP,
 * the SSID and the APN. Otherwise it carries disconnected, the unknown type and empty strings.
 */
package com.huawei.iota.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.huawei.iota.login.LoginService;
import com.huawei.usp.UspLog;
import com.huawei.usp.UspLogin;

public class NetworkService extends BroadcastReceiver
{
    private static final String LOG_TAG = "NetworkService";
    
    public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    /**
     * Status codes passed as the second argument of UspLogin.netChange.
     */
    private static final int NETWORK_DISCONNECTED = 0;

    private static final int NETWORK_CONNECTED = 1;

    public void onReceive(final Context context, Intent intent)
    {
        if (null == intent)
        {
            UspLog.e(LOG_TAG, "onReceive intent is null");
            return;
        }

        // Any other action delivered to this receiver is ignored.
        if (TextUtils.equals(intent.getAction(), CONNECTIVITY_CHANGE_ACTION))
        {
            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo();
            // A missing active network, or one that is not available, is reported as disconnected.
            if (null != activeNetInfo && activeNetInfo.isAvailable())
            {
            	UspLogin.netChange(LoginService.getInstanceId(), NETWORK_CONNECTED, NetworkUtil.getNetworkType(context),
                        NetworkUtil.getIP(context),  NetworkUtil.getSSID(context, activeNetInfo), NetworkUtil.getAPN(context), "","");
            	UspLog.i(LOG_TAG, "receive Network Connected!");
            }
            else
            {
            	// The two trailing empty strings are sent in both branches of both methods.
            	UspLogin.netChange(LoginService.getInstanceId(), NETWORK_DISCONNECTED, NetworkUtil.NETWORK_TYPE_UNKNOWN, "", "", "", "","");
            	UspLog.i(LOG_TAG, "receive Network Disonnected!");
            }
        }
    }
    
    public void notifyNetConnect(Context context)
    {
    	if(null == context)
    	{
    		return;
    	}
    	    	    	  
    	ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    	
    	NetworkInfo netInfo = connectivityManager
                .getActiveNetworkInfo();
    
        // Unlike onReceive, this method sends no report at all when there is no active network.
        // The disconnected branch below is reached only for a network that exists but is not
        // available.
        if (null == netInfo)
        {
            return ;
        }

        if (null != netInfo && netInfo.isAvailable())
    	{
        	UspLogin.netChange(LoginService.getInstanceId(), NETWORK_CONNECTED, NetworkUtil.getNetworkType(context),
                    NetworkUtil.getIP(context), NetworkUtil.getSSID(context, netInfo),NetworkUtil.getAPN(context), "","");
        	UspLog.i(LOG_TAG, "update Network Connect.");
        	// getIP is called a second time for this log line, so the logged address is queried
        	// afresh.
        	UspLog.i(LOG_TAG, "IP = " + NetworkUtil.getIP(context));
    	}
    	else
    	{
    		UspLogin.netChange(LoginService.getInstanceId(), NETWORK_DISCONNECTED, NetworkUtil.NETWORK_TYPE_UNKNOWN, "", "", "", "","");
    		UspLog.i(LOG_TAG,"update Network Disonnect.");
    	}
    }

}
