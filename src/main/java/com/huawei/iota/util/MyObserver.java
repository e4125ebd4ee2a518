/*
 * Callback that receives an IotaMessage through update.
 */
package com.huawei.iota.util;

public interface MyObserver {
	void update(IotaMessage msg);

}
