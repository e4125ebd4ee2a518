/*
 * Declares registering and removing MyObserver callbacks and a notify call carrying an
 * IotaMessage.
 */
package com.huawei.iota.util;

public interface MyObserverable {
	public void registerObserver(MyObserver myObserver);
	public void removeObserver(MyObserver myObserver);
	public void notify(IotaMessage msg);

}
