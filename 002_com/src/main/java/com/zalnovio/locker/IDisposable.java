package com.zalnovio.locker;

public interface IDisposable {
	
	public void dispose();

}
