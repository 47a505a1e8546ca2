package com.zalnovio.locker.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The locker's interface to a partner app, bound through ExternalQuickLaunchService: the ready
 * state, the enabled flag, a theme layout and the settings screen.
 */
public interface IQuickLaunchSDK extends IInterface {
	/**
	 * DESCRIPTOR and the transaction codes must match in both processes, or the call is rejected.
	 */
	abstract class Stub extends Binder implements IQuickLaunchSDK {
		private static final String DESCRIPTOR = "com.zalnovio.locker.services.IQuickLaunchSDK";

		static final int TRANSACTION_registerReadyCallback = 1;
		static final int TRANSACTION_clientConnect = 2;
		static final int TRANSACTION_setEnabled = 3;
		static final int TRANSACTION_isEnabled = 4;
		static final int TRANSACTION_showLayout = 5;
		static final int TRANSACTION_showSettingActivity = 6;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IQuickLaunchSDK asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// A caller in the same process gets the local object directly, with no parcel
			// marshalling.
			IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IQuickLaunchSDK)
				return (IQuickLaunchSDK) iin;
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
			case TRANSACTION_registerReadyCallback:
				data.enforceInterface(DESCRIPTOR);
				registerReadyCallback(IReadyCallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case TRANSACTION_clientConnect:
				data.enforceInterface(DESCRIPTOR);
				clientConnect();
				reply.writeNoException();
				return true;
			case TRANSACTION_setEnabled:
				data.enforceInterface(DESCRIPTOR);
				setEnabled(data.readInt() != 0);
				reply.writeNoException();
				return true;
			case TRANSACTION_isEnabled: {
				data.enforceInterface(DESCRIPTOR);
				boolean result = isEnabled();
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_showLayout:
				data.enforceInterface(DESCRIPTOR);
				showLayout(data.readInt(), data.readInt() != 0);
				reply.writeNoException();
				return true;
			case TRANSACTION_showSettingActivity:
				data.enforceInterface(DESCRIPTOR);
				showSettingActivity();
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IQuickLaunchSDK {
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

			/**
			 * Sends one call and waits for its reply, which the caller reads and recycles.
			 */
			private Parcel call(int code, Parcel data) throws RemoteException {
				Parcel reply = Parcel.obtain();
				try {
					mRemote.transact(code, data, reply, 0);
					reply.readException();
				} finally {
					data.recycle();
				}
				return reply;
			}

			private Parcel obtain() {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				return data;
			}

			public void registerReadyCallback(IReadyCallback callback) throws RemoteException {
				Parcel data = obtain();
				data.writeStrongBinder(callback != null ? callback.asBinder() : null);
				call(Stub.TRANSACTION_registerReadyCallback, data).recycle();
			}
			public void clientConnect() throws RemoteException {
				call(Stub.TRANSACTION_clientConnect, obtain()).recycle();
			}
			public void setEnabled(boolean enabled) throws RemoteException {
				Parcel data = obtain();
				data.writeInt(enabled ? 1 : 0);
				call(Stub.TRANSACTION_setEnabled, data).recycle();
			}
			public boolean isEnabled() throws RemoteException {
				Parcel reply = call(Stub.TRANSACTION_isEnabled, obtain());
				try {
					return reply.readInt() != 0;
				} finally {
					reply.recycle();
				}
			}
			public void showLayout(int layoutId, boolean asDialog) throws RemoteException {
				Parcel data = obtain();
				data.writeInt(layoutId);
				data.writeInt(asDialog ? 1 : 0);
				call(Stub.TRANSACTION_showLayout, data).recycle();
			}
			public void showSettingActivity() throws RemoteException {
				call(Stub.TRANSACTION_showSettingActivity, obtain()).recycle();
			}
		}
	}

	/**
	 * The callback is answered with the name of a QLState once the locker service is ready.
	 */
	public void registerReadyCallback(IReadyCallback callback) throws RemoteException;

	public void clientConnect() throws RemoteException;

	public void setEnabled(boolean enabled) throws RemoteException;

	public boolean isEnabled() throws RemoteException;

	public void showLayout(int layoutId, boolean asDialog) throws RemoteException;

	public void showSettingActivity() throws RemoteException;
}
