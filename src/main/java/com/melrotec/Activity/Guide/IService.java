/*
 * Binder interface with two calls that register and unregister an IAccountCallback. Stub receives
 * parcels in onTransact, checks the descriptor, unwraps the callback binder and hands it to the
 * abstract methods an implementation supplies. Any other code falls through to Binder's default
 * handling.
 */
package com.melrotec.Activity.Guide;

public interface IService extends android.os.IInterface
{
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements com.melrotec.Activity.Guide.IService
	{
		/**
		 * Written by the caller and checked by enforceInterface, so both sides must use this exact
		 * string.
		 */
		private static final java.lang.String DESCRIPTOR = "com.melrotec.Activity.Guide.IService";
		/** Construct the stub at attach it to the interface. */
		public Stub()
		{
			// Lets queryLocalInterface on this binder return the object itself for in-process
			// callers.
			this.attachInterface(this, DESCRIPTOR);
		}
		@Override public android.os.IBinder asBinder()
		{
			return this;
		}
		@Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
		{
		switch (code) {
		case INTERFACE_TRANSACTION:
		{
			reply.writeString(DESCRIPTOR);
			return true;
		}
		case TRANSACTION_registerCallback:
		{
			data.enforceInterface(DESCRIPTOR);
			// The transmitted binder is wrapped by IAccountCallback.Stub.asInterface before
			// registration.
			registerCallback(com.melrotec.Activity.Guide.IAccountCallback.Stub.asInterface(data.readStrongBinder()));
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_unregisterCallback:
		{
			data.enforceInterface(DESCRIPTOR);
			unregisterCallback(com.melrotec.Activity.Guide.IAccountCallback.Stub.asInterface(data.readStrongBinder()));
			reply.writeNoException();
			return true;
		}
		}
		// Codes other than the two calls and INTERFACE_TRANSACTION are left to Binder.
		return super.onTransact(code, data, reply, flags);
		}
		/**
		 * Callers must send these same codes, which are derived from FIRST_CALL_TRANSACTION in
		 * declaration order.
		 */
		static final int TRANSACTION_registerCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_unregisterCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
	}
	public void registerCallback(com.melrotec.Activity.Guide.IAccountCallback cb) throws android.os.RemoteException;
	public void unregisterCallback(com.melrotec.Activity.Guide.IAccountCallback cb) throws android.os.RemoteException;
}
