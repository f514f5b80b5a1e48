/*
 * Defines a Binder interface for a service with four calls: register or unregister an
 * IBillingCheckCallback, ask whether it is locked, and check billing for one int argument. Stub
 * maps each incoming transaction code to one of these methods, and Proxy turns each call into a
 * Parcel sent with the matching code. Register and unregister are one-way and get no reply. isLock
 * and checkBilling wait for a reply that holds an exception marker followed by a 1 or 0 boolean.
 */
package jp.co.evrerio.pocketmedicaapps.bindservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBillingCheckService extends IInterface {
	public static abstract class Stub extends Binder implements IBillingCheckService {
		private static final String DESCRIPTOR = "jp.co.evrerio.pocketmedicaapps.bindservice.IBillingCheckService";

		/**
		 * Codes follow declaration order starting at FIRST_CALL_TRANSACTION; the processes on both
		 * ends must use the same numbering, or Stub sends a call to the wrong method.
		 */
		static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_isLock = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_checkBilling = (IBinder.FIRST_CALL_TRANSACTION + 3);

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IBillingCheckService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}

			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if ((iin != null) && (iin instanceof IBillingCheckService)) {
				return (IBillingCheckService) iin;
			}

			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;

			case TRANSACTION_registerCallback:
				data.enforceInterface(DESCRIPTOR);

				// The binder is converted with IBillingCheckCallback.Stub.asInterface, so a
				// callback from another process arrives as a Proxy and one from this process as
				// its own object; a null binder yields a null callback.
				IBillingCheckCallback callback = IBillingCheckCallback.Stub.asInterface(data.readStrongBinder());
				this.registerCallback(callback);

				return true;

			case TRANSACTION_unregisterCallback:
				data.enforceInterface(DESCRIPTOR);

				IBillingCheckCallback callback2 = IBillingCheckCallback.Stub.asInterface(data.readStrongBinder());
				this.unregisterCallback(callback2);

				return true;

			case TRANSACTION_isLock:
				data.enforceInterface(DESCRIPTOR);

				boolean is_lock = this.isLock();
				// The exception marker must come before the result, because Proxy calls
				// readException before it reads the int.
				reply.writeNoException();
				reply.writeInt((is_lock ? 1 : 0));

				return true;

			case TRANSACTION_checkBilling:
				data.enforceInterface(DESCRIPTOR);

				int i = data.readInt();
				boolean ret = this.checkBilling(i);
				reply.writeNoException();
				reply.writeInt((ret ? 1 : 0));

				return true;

			default:
				break;
			}

			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IBillingCheckService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void registerCallback(IBillingCheckCallback callback) throws RemoteException {
				Parcel data = Parcel.obtain();

				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// A null callback is sent as a null binder instead of failing here.
					data.writeStrongBinder(callback != null ? callback.asBinder() : null);

					mRemote.transact(TRANSACTION_registerCallback, data, null, IBinder.FLAG_ONEWAY);

				} finally {
					data.recycle();
				}
			}

			@Override
			public void unregisterCallback(IBillingCheckCallback callback) throws RemoteException {
				Parcel data = Parcel.obtain();

				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeStrongBinder(callback != null ? callback.asBinder() : null);

					mRemote.transact(TRANSACTION_unregisterCallback, data, null, IBinder.FLAG_ONEWAY);

				} finally {
					data.recycle();
				}
			}

			@Override
			public boolean isLock() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean ret = false;

				try {
					data.writeInterfaceToken(DESCRIPTOR);

					// Flags 0 makes the call wait for the reply. readException rethrows any
					// exception the remote side wrote before the boolean is read, and any nonzero
					// int counts as true.
					mRemote.transact(TRANSACTION_isLock, data, reply, 0);
					reply.readException();
					ret = (reply.readInt() != 0);

				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}

			@Override
			public boolean checkBilling(int m_type) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(m_type);

					mRemote.transact(TRANSACTION_checkBilling, _data, _reply, 0);
					_reply.readException();
					_result = (_reply.readInt() != 0);

				} finally {
					_reply.recycle();
					_data.recycle();
				}

				return _result;
			}
		}
	}

	/**
	 * The argument is named pos here but m_type in Proxy; in both it is the single int written to
	 * the parcel.
	 */
	public boolean checkBilling(int pos) throws RemoteException;

	public boolean isLock() throws RemoteException;

	public void registerCallback(IBillingCheckCallback callback) throws RemoteException;

	public void unregisterCallback(IBillingCheckCallback callback) throws RemoteException;
}
