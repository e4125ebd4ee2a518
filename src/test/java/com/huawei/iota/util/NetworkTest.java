package com.huawei.iota.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.huawei.iota.GatewayTest;
import com.huawei.iota.login.LoginService;

import java.net.InetAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** NetworkService and NetworkUtil on what Robolectric's shadows report. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest extends GatewayTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ConnectivityManager connectivity =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    private final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

    /** The telephony provider's preferred APN, in the columns asked for. */
    public static class ApnProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One row whose columns follow the projection: apn holds cmnet and every other column
            // null.
            MatrixCursor cursor = new MatrixCursor(projection);
            MatrixCursor.RowBuilder row = cursor.newRow();
            for (String column : projection) {
                row.add(column.equals("apn") ? "cmnet" : null);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUpWifi() throws Exception {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The address and SSID that getIP and the netChange log line report.
        shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.1.5"));
        shadowOf(wifi).setSSID("home");
        shadowOf(wifiManager).setConnectionInfo(wifi);
        // Registers ApnProvider under the telephony authority so that getAPN's query reaches it.
        Robolectric.setupContentProvider(ApnProvider.class, "telephony");
    }

    /** Makes a connected network of this type and subtype the active one. */
    private NetworkInfo connect(int type, int subtype) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED);
        // Set both per type and as the active network, so a lookup by type and a lookup of the
        // active network see the same info.
        shadowOf(connectivity).setNetworkInfo(type, info);
        shadowOf(connectivity).setActiveNetworkInfo(info);
        return info;
    }

    private void broadcast(String action) {
        context.sendBroadcast(new Intent(action));
        // Runs the receivers the broadcast queued on the main looper before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNetworkDropLogsOutAndItsReturnLogsInAgain() throws Exception {
        login();
        // With no active network, the change broadcast logs the gateway out with the
        // network-unavailable reason.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        broadcast(NetworkService.CONNECTIVITY_CHANGE_ACTION);
        assertEquals(LoginService.LOGIN_REASON_NET_UNAVAILABLE,
                last(LoginService.TOPIC_LOGIN_DISCONNECT).getUint(LoginService.LOGIN_IE_REASON, -1));

        // Cleared so that the connected message found below comes from the reconnect, not from
        // login().
        got.clear();
        connect(ConnectivityManager.TYPE_WIFI, 0);
        broadcast(NetworkService.CONNECTIVITY_CHANGE_ACTION);
        last(LoginService.TOPIC_LOGIN_CONNECTED);
        // Type 1 is ConnectivityManager.TYPE_WIFI; the SSID keeps its quotes, as getSSID returns
        // it.
        assertTrue(log().contains("netChange state 1, type 1, IP 192.168.1.5, SSID \"home\", APN cmnet"));
    }

    @Test
    public void notifyNetConnectReportsTheNetworkOnDemand() {
        login();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Calls onReceive directly, without a broadcast or the looper, to take the gateway
        // offline.
        new NetworkService().onReceive(context, new Intent(NetworkService.CONNECTIVITY_CHANGE_ACTION));
        got.clear();
        connect(ConnectivityManager.TYPE_WIFI, 0);
        // notifyNetConnect logs in again before it returns, so the connected message is already
        // recorded.
        new NetworkService().notifyNetConnect(context);
        last(LoginService.TOPIC_LOGIN_CONNECTED);
    }

    @Test
    public void aBroadcastWithAnotherActionIsIgnored() {
        login();
        got.clear();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Although there is no active network, an action other than the connectivity change
        // produces no message.
        new NetworkService().onReceive(context, new Intent("android.intent.action.SCREEN_ON"));
        assertTrue(got.isEmpty());
    }

    @Test
    public void getNetworkTypeTellsWifiAndTheMobileGeneration() {
        // No active network gives UNKNOWN; the mobile subtypes then map EDGE to 2G, HSPA to 3G and
        // LTE to 4G.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(NetworkUtil.NETWORK_TYPE_UNKNOWN, NetworkUtil.getNetworkType(context));
        connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        assertEquals(NetworkUtil.NETWORK_TYPE_2G, NetworkUtil.getNetworkType(context));
        connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA);
        assertEquals(NetworkUtil.NETWORK_TYPE_3G, NetworkUtil.getNetworkType(context));
        connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals(NetworkUtil.NETWORK_TYPE_4G, NetworkUtil.getNetworkType(context));
        connect(ConnectivityManager.TYPE_WIFI, 0);
        assertEquals(NetworkUtil.NETWORK_TYPE_WIFI, NetworkUtil.getNetworkType(context));
    }

    @Test
    public void getIPGivesTheWifiAddressOrLoopback() {
        assertEquals("192.168.1.5", NetworkUtil.getIP(context));
        // An empty WifiInfo, and later Wi-Fi turned off, make getIP fall back to 127.0.0.1.
        shadowOf(wifiManager).setConnectionInfo(ShadowWifiInfo.newInstance());
        assertEquals("not connected: no 0.0.0.0", "127.0.0.1", NetworkUtil.getIP(context));
        wifiManager.setWifiEnabled(false);
        assertEquals("127.0.0.1", NetworkUtil.getIP(context));
    }

    @Test
    public void getSSIDGivesTheWifiNameOrTheMobileLabel() {
        assertEquals("\"home\"", NetworkUtil.getSSID(context, connect(ConnectivityManager.TYPE_WIFI, 0)));
        // A mobile LTE network is labelled LTE, while EDGE gives an empty string.
        assertEquals("LTE", NetworkUtil.getSSID(context,
                connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE)));
        assertEquals("", NetworkUtil.getSSID(context,
                connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE)));
    }

    @Test
    public void getAPNGivesThePreferredApn() {
        // cmnet is what ApnProvider puts in the apn column.
        assertEquals("cmnet", NetworkUtil.getAPN(context));
    }
}
