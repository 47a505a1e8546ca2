package com.zalnovio.locker;

import com.zalnovio.locker.activities.HomeActivity;
import com.zalnovio.locker.activities.IntentActivity;
import com.zalnovio.locker.activities.LayoutActivity;
import com.zalnovio.locker.activities.LayoutDialogActivity;
import com.zalnovio.locker.activities.LockerActivity;
import com.zalnovio.locker.activities.LockerSecureActivity;
import com.zalnovio.locker.manager.IClassProvider;
import com.zalnovio.locker.receivers.LifeReceiver;
import com.zalnovio.locker.services.LockerService;

import java.util.HashMap;

public class ClassProvider implements IClassProvider{

	private final HashMap<Integer, Class<?>> customTypes = new HashMap<Integer, Class<?>>();
	
	@Override
	public Class<?> getClass(int typeCode) {
		Class<?> clz = customTypes.get(typeCode);
		if (clz == null)
		{
			switch(typeCode)
			{
				case 0:
					clz = LockerService.class;
					break;
				case 1:
					clz = LockerActivity.class;
					break;
				case 2:
					clz = LayoutActivity.class;
					break;
				case 3:
					clz = IntentActivity.class;
					break;
				case 4:
					clz = HomeActivity.class;
					break;
				case 5:
					clz = LifeReceiver.class;
					break;
				case 6:
					clz = LayoutDialogActivity.class;
					break;
				case 7:
					clz = LockerSecureActivity.class;
					break;
				default:
					return null;
			}
		}
		return clz;
	}

	@Override
	public void registerClass(int typeCode, Class<?> clz)
	{
		customTypes.put(typeCode, clz);
	}

}
