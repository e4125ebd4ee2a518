/*
 * Holds the descriptive fields of one device as public mutable strings, each matching an IODEV_IE
 * key from NODE_ID to MUTE in IodevService. The constructor fills only nodeId, manufacturerId,
 * deviceType, model and protocolType, and every other field stays null until it is assigned
 * directly.
 */
package com.huawei.iota.iodev;

public class IotaDeviceInfo
{
    public String nodeId;
    
    public String manufacturerId;
    
    public String deviceType;
    
    public String model;
    
    public String protocolType;
    
    public String name;
    
    public String description;
    
    public String manufacturerName;
    
    public String mac;
    
    public String location;   
    
    public String swVerion;
 
    public String fwVerion;
    
    public String hwVerion;
    
    public String bridgeId;
    
    public String status;
    
    public String statusDetail;
    
    public String mute;
    
    public IotaDeviceInfo(String nodeId,
                          String manufacturerId,
                          String deviceType,
                          String model ,
                          String protocolType)
    {
        this.nodeId = nodeId;
        
        this.manufacturerId = manufacturerId;
        
        this.deviceType = deviceType;
        
        this.model = model;
        
        this.protocolType = protocolType;
    }
}
