/*
 * Binder interface through which AccountService reports a request result to a client: a status
 * code, the body text and a success flag. Stub is what a receiver extends: onTransact unmarshals
 * the arguments and invokes resultForResponse. Proxy is what a caller holds for a binder in
 * another process: it marshals the same three values, in the same order, into a Parcel and sends
 * them under the transaction code. asInterface chooses between the direct object and a Proxy
 * depending on whether the binder is local.
 */
package com.melrotec.Activity.Guide;

public interface IAccountCallback extends android.os.IInterface
{
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements com.melrotec.Activity.Guide.IAccountCallback
	{
		/**
		 * Written as the interface token by Proxy and checked by enforceInterface in onTransact,
		 * so both sides must use this exact string.
		 */
		private static final java.lang.String DESCRIPTOR = "com.melrotec.Activity.Guide.IAccountCallback";
		/** Construct the stub at attach it to the interface. */
		public Stub()
		{
			// Registers this object as the local implementation, so queryLocalInterface returns it
			// to callers in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}
		/**
		 * Cast an IBinder object into an com.melrotec.Activity.Guide.IAccountCallback interface,
		 * generating a proxy if needed.
		 */
		public static com.melrotec.Activity.Guide.IAccountCallback asInterface(android.os.IBinder obj)
		{
			// A null binder gives null; a local binder is returned as is, with no marshalling; any
			// other binder is wrapped in a Proxy.
			if ((obj==null)) {
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin!=null)&&(iin instanceof com.melrotec.Activity.Guide.IAccountCallback))) {
				return ((com.melrotec.Activity.Guide.IAccountCallback)iin);
			}
			return new com.melrotec.Activity.Guide.IAccountCallback.Stub.Proxy(obj);
			}
		@Override public android.os.IBinder asBinder()
		{
			return this;
		}
		@Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
		{
		switch (code) {
		// Answers descriptor queries from the binder framework.
		case INTERFACE_TRANSACTION:
		{
			reply.writeString(DESCRIPTOR);
			return true;
		}
		case TRANSACTION_resultForResponse:
		{
			// Fields are read in the order Proxy writes them; the boolean travels as an int, with
			// nonzero meaning true.
			data.enforceInterface(DESCRIPTOR);
			int statusCode = data.readInt();
			String result = data.readString();
			boolean isSuccess = (data.readInt()!=0);
			resultForResponse(statusCode, result, isSuccess);
			// Signals success to the caller's readException.
			reply.writeNoException();
			return true;
		}
		}
		// Unknown codes go to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements com.melrotec.Activity.Guide.IAccountCallback
		{
			private android.os.IBinder mRemote;
			Proxy(android.os.IBinder remote)
			{
				mRemote = remote;
			}
			@Override public android.os.IBinder asBinder()
			{
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}
			@Override public void resultForResponse(int code, java.lang.String result, boolean isSuccess) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(code);
					_data.writeString(result);
					_data.writeInt((isSuccess?1:0));
					// Flags 0 make this a blocking call that waits for the receiver's reply.
					mRemote.transact(Stub.TRANSACTION_resultForResponse, _data, _reply, 0);
					// Rethrows on this side any exception the receiver wrote into the reply.
					_reply.readException();
				}
				finally {
					// Parcels come from a pool and go back to it even when transact throws.
					_reply.recycle();
					_data.recycle();
				}
			}
		}
		/**
		 * Code of the only method; onTransact dispatches on it.
		 */
		static final int TRANSACTION_resultForResponse = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
	}
	public void resultForResponse(int code, java.lang.String result, boolean isSuccess) throws android.os.RemoteException;
}
