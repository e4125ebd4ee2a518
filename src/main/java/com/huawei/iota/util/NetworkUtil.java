package com.huawei.iota.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;

import com.huawei.usp.UspLog;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.Collection;
import java.util.Iterator;

public class NetworkUtil {
	private static final String LOG_TAG = "NetworkUtil";
    /**
     * APN的Uri
     */
    private static final Uri apnUri = Uri.parse("content://telephony/carriers/preferapn");
	
    /**
     * Coarse codes returned by getNetworkType. NETWORK_TYPE_UNKNOWN is also what NetworkService
     * sends for a disconnected network.
     */
    public static final int NETWORK_TYPE_UNKNOWN = 0;

	public static final int NETWORK_TYPE_WIFI = 1;

	public static final int NETWORK_TYPE_2G = 2;

	public static final int NETWORK_TYPE_3G = 3;

	public static final int NETWORK_TYPE_4G = 4;
	
	/**
	 * Columns requested by the reflective query in getAPN; only "apn" is read back.
	 */
	private static final String[] APN_PROJECTION = {"apn","type","mmsc","mmsproxy","mmsport"};
	

	/**
	 * 获取当前 IP 地址 <br>
	 * 如果是 WIFI 就获取 WIFI 地址，否则就获取活动网络 IP 地址 <br>
	 * 如果无网络，返回"127.0.0.1"
	 * 
	 * @param context
	 *            应用Context
	 * @return 返回当前 IP 地址
	 */
	public static String getIP(Context context) {
		
		if(null == context)
		{
			return "127.0.0.1";
		}
		
		// 判断当前网络是否为 WIFI
		WifiManager wifiMgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi is used when it is enabled and connected, that is, has an address.
		if (null != wifiMgr && wifiMgr.isWifiEnabled() && null != wifiMgr.getConnectionInfo()
				&& 0 != wifiMgr.getConnectionInfo().getIpAddress())
		{
			// 获取当前网络
			WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
			if (null != wifiInfo)
			{
				// Formatter.formatIpAddress turns the int address into dotted-decimal text.
				return Formatter.formatIpAddress(wifiInfo.getIpAddress());
			}
			else
			{
				return "127.0.0.1";
			}
		}
		else // 当前网络为手机默认活动连接
		{
			// Calls ConnectivityManager.getActiveLinkProperties by reflection. If the method is
			// missing or throws, the exception is logged and the loopback default is returned.
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			Class<?> c = connectivityManager.getClass();
			try {				
				Method getActiveLinkPropertiesMethod = c.getMethod("getActiveLinkProperties");
				Object linkProperties = getActiveLinkPropertiesMethod.invoke(connectivityManager);				
			
				if (linkProperties == null) {
					return "127.0.0.1";
				}
			
				Class<?> linkPropertiesClass = Class.forName("android.net.LinkProperties");
				Method methodAddresses = linkPropertiesClass.getMethod("getAddresses", new Class[] {});
				Collection<?> addresses = (Collection<?>)methodAddresses.invoke(linkProperties);				
			
				for (Iterator<?> iterator = addresses.iterator(); iterator.hasNext();)
				{
					InetAddress inetAddress = (InetAddress) iterator.next();
					if (inetAddress instanceof Inet4Address)
					{
						return inetAddress.getHostAddress();
					}
				}
			} catch (Exception e) {
				UspLog.e(LOG_TAG, "getActiveLinkProperties exception:" + e.getMessage());
			}
		}
		return "127.0.0.1";
	}

	/**
	 * 获取当前联网类型<br>
	 * 返回：wifi 或 phone 中的一种
	 * 
	 * @param context
	 * 
	 *            应用Context
	 * @return 返回联网类型
	 */
	public static int getNetworkType(Context context) 
	{
	    if(null== context)
	    {
	    	return NETWORK_TYPE_UNKNOWN;
	    }
	    
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(null == connectivityManager)
		{
			return NETWORK_TYPE_UNKNOWN;
		}
		
		// With no active network the result is UNKNOWN, whatever the per-type infos say.
		if(null == connectivityManager.getActiveNetworkInfo())
		{
			return NETWORK_TYPE_UNKNOWN;
		}
		
		NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		// Wi-Fi is checked first, so when Wi-Fi and mobile are both connected the result is
		// NETWORK_TYPE_WIFI.
		if (null != wifiNetworkInfo && wifiNetworkInfo.getState() == NetworkInfo.State.CONNECTED)
		{
			return NETWORK_TYPE_WIFI;
		}
		
		NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		
		if (null != mobileNetworkInfo && mobileNetworkInfo.getState() == NetworkInfo.State.CONNECTED)
		{
			// 判断移动网络类型
			int mobileType = mobileNetworkInfo.getSubtype();
			// Uses TelephonyManager's subtype numbering: UNKNOWN, GPRS and EDGE are numbered below
			// UMTS and count as 2G. CDMA is numbered above UMTS, so it is added explicitly.
			if (mobileType < TelephonyManager.NETWORK_TYPE_UMTS || mobileType == TelephonyManager.NETWORK_TYPE_CDMA)
			{
				return NETWORK_TYPE_2G;
			}
			
			if (mobileType == TelephonyManager.NETWORK_TYPE_LTE)
			{
				return NETWORK_TYPE_4G;
			}
			
			// Every other connected mobile subtype counts as 3G, for example HSPA or EVDO.
			return NETWORK_TYPE_3G;
		}
		
		// Reached when there is an active network but neither Wi-Fi nor mobile is CONNECTED, for
		// example Ethernet; this path returns NETWORK_TYPE_WIFI.
		return NETWORK_TYPE_WIFI;
	}
	
	public static String getAPN(Context context)
	{
		if(null == context)
		{
			return "";
		}
		
		String apn = "";

		Cursor cr = null;
		
		try
		{
			// From API 17 on, the query goes through SqliteWrapper.query by reflection, using the
			// fixed projection. Older versions query the content resolver directly for all
			// columns.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
			{
				@SuppressWarnings("rawtypes")
				Class cls = Class.forName("android.database.sqlite.SqliteWrapper");
				Method m = cls.getMethod("query", Context.class, ContentResolver.class, Uri.class, String[].class, String.class, String[].class, String.class);
				cr = (Cursor) m.invoke(null, context, context.getContentResolver(), apnUri, APN_PROJECTION, null, null, null);
			}
			else
			{
				cr = context.getContentResolver().query(apnUri, null, null, null, null);
			}
			
			
			// Only the first row is read. An empty cursor or a missing "apn" column leaves the
			// result as "".
			if ((cr != null) && (cr.moveToFirst()))
			{
				int index = cr.getColumnIndex("apn");
				if(index >=0)
				{
					apn = cr.getString(index);
				}
			}
			
            
        }
        catch (Exception e)
        {
            UspLog.e(LOG_TAG, "getAPN(), get Exception: " + e.toString());
        }
        finally
        {
        	// Runs on every path, so the cursor is closed even after an exception.
        	if (cr != null)
                cr.close();
        }

        return apn;
	}
	

	public static String getSSID(Context context,final NetworkInfo networkInfo) {
		// A null or unavailable network gives "" without touching any system service.
		if (networkInfo == null || !networkInfo.isAvailable()) {
			return "";
		}
		
		int netType = networkInfo.getType();
		// All TYPE_MOBILE variants go to the mobile helper. Any other type, Ethernet included, is
		// handled as Wi-Fi.
		switch (netType) {
		case ConnectivityManager.TYPE_MOBILE:
		case ConnectivityManager.TYPE_MOBILE_DUN:
		case ConnectivityManager.TYPE_MOBILE_HIPRI:
		case ConnectivityManager.TYPE_MOBILE_MMS:
		case ConnectivityManager.TYPE_MOBILE_SUPL:
			return getMobileSSID(context,networkInfo);
		default:
			return getWifiSSID(context);
		}
	}

	private static String getWifiSSID(Context context) {
		try {
			WifiManager wifimanager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			String ssid = null;
			
			if (wifimanager.getConnectionInfo() != null)
			{
				ssid = wifimanager.getConnectionInfo().getSSID();
			}
			
			return ssid;
		} catch (Exception e) {
			UspLog.e(LOG_TAG, "getWifiSSID(),get wifi ssid is error.");
			return "";
		}
	}

	private static String getMobileSSID(Context context,NetworkInfo networkInfo) {
		// The 2G subtypes give an empty label.
		switch (networkInfo.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			return "";
		default:
			break;
		}

		String ssid = "";
		
		// From Honeycomb on, only the LTE subtype is labelled "LTE". On older versions the UNKNOWN
		// subtype gets that label instead. Every other subtype gives "".
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
		{
			if (networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE) 
			{
				ssid = "LTE";
			}
		}
		else
		{
			if(networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_UNKNOWN)
			{
				ssid = "LTE";
			}			
		}
		
		return ssid;
	}	

}
