package com.zalnovio.locker;

import com.zalnovio.locker.services.IQuickLaunchSDK;

public interface ISDKStubProvider {
	public IQuickLaunchSDK.Stub getStub();
}
