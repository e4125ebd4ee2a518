/*
 * Holds a message type code and topic, plus a set of tagged parameters that are each an int, a
 * String or a byte array, all kept in one hash map keyed by value type, tag and index. The add
 * methods put entries and the get methods look them up by the same triple. loopGetter hands each
 * entry to a GetRunner method chosen by its value type. Overloads without an index use index 0.
 */
package com.huawei.iota.util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class IotaMessage implements Serializable{

	private static final long serialVersionUID = 1L;
	private static final int HASH_MAP_DFT_SIZE = 16;
    
    /**
     * Type codes are part of each key, so one tag and index can hold an int, a String and a byte
     * array at once without overwriting each other.
     */
    private static final int JVAL_TYPE_UINT  = 0x01;
    private static final int JVAL_TYPE_STR   = 0x02;
    private static final int JVAL_TYPE_BSTR  = 0x03;
    
    private int mMsgType = 0;
    
    

    private String topic;
   
    
    public IotaMessage(int msgType, String topic) 
    {
    	mMsgType = msgType;
    	this.topic = topic;
    }
    
    /**
     * Callback for loopGetter: one method runs per stored entry, picked by the entry's value type,
     * and loopGetter ignores the returned ints.
     */
    public static interface GetRunner
    {
        public int doUint(int uiTag, int uiIdx, int uiVal);
        public int doString(int uiTag, int uiIdx, String strVal);
        public int doByteArray(int uiTag, int uiIdx, byte[] bstrVal);
    } 

    // Identifies a stored parameter by its value type, tag and index
    private static final class IotaParaKey implements Serializable{
    	private int uiType;
    	private int uiTag;
    	private int uiIdx;

    	private IotaParaKey(int type, int tag, int idx)
    	{
    		this.uiType =type;
    		this.uiTag = tag;
    		this.uiIdx = idx;
    	}
    	
    	public int getType(){return uiType;}
    	public int getTag(){return uiTag;}
    	public int getIdx(){return uiIdx;}
    	
    	public boolean equals(Object a)
    	{
    		if (a == null) return false;
    		if (a instanceof IotaParaKey)
    		{
    			IotaParaKey cmpPara = (IotaParaKey)a;
    			if (this.uiType == cmpPara.uiType && this.uiTag == cmpPara.uiTag && this.uiIdx == cmpPara.uiIdx)
    			{
    				return true;
    			}else  
    			{
    				return false;
    			}    			    		
    		}
    		else
    		{
    			return false;
    		}    		
    	}
    	
    	public int hashCode()
    	{
    		return uiType<<24 + uiTag<<16 + uiIdx;
    	}
    	
    	public String toString()
    	{
    		return "UspKey@"+uiType + "-" + uiTag + "-" +uiIdx;
    	}
    }
    /**
     * Putting a key equal to an existing one replaces its value, so each type, tag and index
     * triple holds at most one value.
     */
    private HashMap<IotaParaKey, Object> mParaHash = new HashMap<IotaParaKey, Object>(HASH_MAP_DFT_SIZE); 
    
    public int loopGetter(GetRunner runner)
    {    	
        // HashMap iteration order is unspecified, so callbacks arrive in neither insertion nor tag
        // order.
        for (Map.Entry<IotaParaKey, Object> entry : mParaHash.entrySet())
        {
            IotaParaKey para = entry.getKey();           
            switch (para.getType())
            {
                case JVAL_TYPE_UINT:                    
                    runner.doUint(para.getTag(), para.getIdx(), (Integer) entry.getValue());
                    break;
                case JVAL_TYPE_STR:                   
                    runner.doString(para.getTag(), para.getIdx(), (String) entry.getValue());
                    break;
                case JVAL_TYPE_BSTR:                    
                    runner.doByteArray(para.getTag(), para.getIdx(), (byte[]) entry.getValue());
                    break;
                // The add methods only ever store the three type codes above, so entries they add
                // never reach this branch.
                default:
                    break;
            }
        }

        // Returns 0 whatever the callbacks returned.
        return 0;
    }

    public int getMsgType(){return mMsgType;}
    public String getTopic(){return topic;}

    public int addUint(int uiTag, int uiVal)
    {
        return addUint(uiTag, 0, uiVal);
    }
    public int addString(int uiTag, String strVal)
    {
        return addString(uiTag, 0, strVal);
    }
    public int addByteArray(int uiTag, byte[] bstrVal)
    {
        return addByteArray(uiTag, 0, bstrVal);
    }

    /**
     * Returns 0 in every case; an existing int under the same tag and index is replaced.
     */
    public int addUint(int uiTag, int uiIdx, int uiVal)
    {
    	mParaHash.put(new IotaParaKey(JVAL_TYPE_UINT, uiTag, uiIdx), uiVal);
        return 0;
    }
    public int addString(int uiTag, int uiIdx, String strVal) 
    {
    	mParaHash.put(new IotaParaKey(JVAL_TYPE_STR, uiTag, uiIdx), strVal);
        return 0;
    }
    /**
     * Stores the caller's array itself, so later changes to that array show up in the message.
     */
    public int addByteArray(int uiTag, int uiIdx, byte[] bstrVal) 
    {
    	mParaHash.put(new IotaParaKey(JVAL_TYPE_BSTR, uiTag, uiIdx), bstrVal);
        return 0;
    }

    public int getUint(int uiTag, int uiDft)
    {
        return getUint(uiTag, 0, uiDft);
    }
    public String getString(int uiTag)
    {
        return getString(uiTag, 0);
    }    
    public byte[] getByteArray(int uiTag)
    {
        return getByteArray(uiTag, 0);
    }

    /**
     * An absent key yields uiDft. For example, getUint(5, 0, -1) returns -1 when no int was added
     * under tag 5 and index 0, even if a String was.
     */
    public int getUint(int uiTag, int uiIdx, int uiDft)
    {
    	Integer uiVal = (Integer) mParaHash.get(new IotaParaKey(JVAL_TYPE_UINT, uiTag, uiIdx));
        return (uiVal == null) ? uiDft : uiVal.intValue();      
    }
    /**
     * Returns null when nothing is stored, as getByteArray does; getByteArray returns the stored
     * array object, not a copy.
     */
    public String getString(int uiTag, int uiIdx)
    {
    	return (String) mParaHash.get(new IotaParaKey(JVAL_TYPE_STR, uiTag, uiIdx));
    }
    public byte[] getByteArray(int uiTag, int uiIdx)
    {
    	return (byte[]) mParaHash.get(new IotaParaKey(JVAL_TYPE_BSTR, uiTag, uiIdx));
    }
}
