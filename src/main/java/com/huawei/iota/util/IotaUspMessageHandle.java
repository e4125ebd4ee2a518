/*
 * Copies the int, String and byte-array values it receives through UspBundle.GetRunner callbacks
 * into the wrapped IotaMessage, under the same tag and index.
 */
package com.huawei.iota.util;

import com.huawei.usp.UspBundle;

public class IotaUspMessageHandle implements UspBundle.GetRunner {
	
	private IotaMessage mIotaMsg = null;
	
    public IotaUspMessageHandle(IotaMessage iotaMsg) 
    {
    	mIotaMsg = iotaMsg;
	}
    
    /**
     * The cookie argument is ignored in every callback here.
     */
    public int doUint(Object cookie, int uiTag, int uiIdx, int uiVal) 
    {
        return mIotaMsg.addUint(uiTag, uiIdx, uiVal);
    }
    public int doString(Object cookie, int uiTag, int uiIdx, String strVal) 
    {
        return mIotaMsg.addString(uiTag, uiIdx, strVal);
    }
    public int doByteArray(Object cookie, int uiTag, int uiIdx, byte[] bstrVal) 
    {
        return mIotaMsg.addByteArray(uiTag, uiIdx, bstrVal);
    }
    /**
     * Handle and nested bundle values are dropped rather than stored, and 0 is returned.
     */
    public int doHandle(Object cookie, int uiTag, int uiIdx, long hVal)
    {
        return 0;
    }
    public int doBundle(Object cookie, int uiTag, int uiIdx, UspBundle bund) 
    {
        return 0;
    }

}
