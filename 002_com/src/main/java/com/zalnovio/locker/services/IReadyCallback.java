/*
 * Binder interface that carries a single one-way ready(String) call between processes. asInterface
 * gives callers either the local Stub or a Proxy, which packs the string into a Parcel. The Stub's
 * onTransact unpacks the string and calls the implementation's ready.
 */
package com.zalnovio.locker.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IReadyCallback extends IInterface {
	abstract class Stub extends Binder implements IReadyCallback {
		private static final String DESCRIPTOR = "com.zalnovio.locker.services.IReadyCallback";

		static final int TRANSACTION_ready = 1;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IReadyCallback asInterface(IBinder obj) {

			if (obj == null) {
				return null;
			}
			// A non-null local interface means the binder lives in this process, so calls go
			// straight to the object with no marshalling.
			IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);

			if (iin != null && iin instanceof IReadyCallback)
				return (IReadyCallback) iin;

			return new Proxy(obj);
		}	

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {

			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			// The string is read in the same order that Proxy.ready writes it, after the interface
			// token check, and no reply is written because the call is one-way.
			case TRANSACTION_ready: {
				data.enforceInterface(DESCRIPTOR);
				String result = data.readString();
				ready(result);
				return true;
			}
			}		
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IReadyCallback {
			private IBinder mRemote;
			Proxy(IBinder remote) {
				mRemote = remote;
			}
			public IBinder asBinder() {
				return mRemote;
			}
			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}
			public void ready(String result) throws RemoteException {
				Parcel _data = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(result);

					// FLAG_ONEWAY returns without waiting for the remote side, which is why the
					// reply Parcel is null.
					mRemote.transact(Stub.TRANSACTION_ready, _data, null, Binder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
		}
	}

	public void ready(java.lang.String result) throws android.os.RemoteException;
}
