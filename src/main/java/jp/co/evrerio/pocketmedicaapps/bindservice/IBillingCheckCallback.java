/*
 * Defines a Binder callback with a single one-way method, result, that carries a type, two longs,
 * a hash string and a version code across processes. Stub is the receiving side: onTransact checks
 * the interface token, reads the five arguments in the order Proxy writes them, and then calls
 * result. Proxy is the sending side that asInterface returns when the binder is not local.
 */
package jp.co.evrerio.pocketmedicaapps.bindservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBillingCheckCallback extends IInterface {
	public static abstract class Stub extends Binder implements IBillingCheckCallback {
		private static final String DESCRIPTOR = "jp.co.evrerio.pocketmedicaapps.bindservice.IBillingCheckCallback";

		static final int TRANSACTION_result = (IBinder.FIRST_CALL_TRANSACTION + 0);

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns the binder's own local implementation when it lives in this process, so calls
		 * skip parceling; otherwise wraps the binder in a Proxy. A null binder gives null.
		 */
		public static IBillingCheckCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}

			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if ((iin != null) && (iin instanceof IBillingCheckCallback)) {
				return (IBillingCheckCallback) iin;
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

			case TRANSACTION_result:
				// Rejects a parcel whose token is not DESCRIPTOR. The reads below must match
				// Proxy's write order of int, long, long, String, int, or every later value
				// shifts.
				data.enforceInterface(DESCRIPTOR);

				int m_type = data.readInt();
				long u_expiration_date = data.readLong();
				long gmt_time = data.readLong();
				String s_hash = data.readString();
				int version_code = data.readInt();

				this.result(m_type, u_expiration_date, gmt_time, s_hash, version_code);

				return true;

			default:
				break;
			}

			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IBillingCheckCallback {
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
			public void result(int m_type, long u_expiration_date, long gmt_time, String s_hash, int version_code) throws RemoteException {
				Parcel _data = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(m_type);
					_data.writeLong(u_expiration_date);
					_data.writeLong(gmt_time);
					_data.writeString(s_hash);
					_data.writeInt(version_code);
					// FLAG_ONEWAY with a null reply parcel lets the call return without waiting
					// for the receiver, and no exception from the receiver comes back to the
					// caller.
					mRemote.transact(TRANSACTION_result, _data, null, IBinder.FLAG_ONEWAY);

				} finally {
					_data.recycle();
				}
			}
		}
	}

	void result(int m_type, long u_expiration_date, long gmt_time, String s_hash, int version_code) throws RemoteException;
}
