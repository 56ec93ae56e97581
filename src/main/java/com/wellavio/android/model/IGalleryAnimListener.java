/*
 * Defines a Binder interface that reports page changes and downloaded pictures by position and
 * asks for the view and visible Rect of a position. Stub receives incoming transactions, checks
 * the interface token, reads the position int and calls the implementing method. Proxy does the
 * reverse: it writes the token and the int, sends the call and then reads the reply. Both ends
 * must share the descriptor and the transaction numbering. A Rect travels as a 1 or 0 presence
 * flag, followed by the Rect only when the flag is 1.
 */
package com.wellavio.android.model;

import android.graphics.Rect;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IGalleryAnimListener extends IInterface {
	
	void onPageSelectedChanged(int position) throws RemoteException;
	
	void onOriginPictureDownloaded(int position) throws RemoteException;
	
	Rect getViewRect(int position) throws RemoteException;
	
	Rect getVisibleRect(int position) throws RemoteException;
	
	abstract class Stub extends Binder implements IGalleryAnimListener {
		/**
		 * The Proxy sends this string as the interface token, and the Stub's enforceInterface
		 * rejects any call whose token differs.
		 */
		private static final String DESCRIPTOR = "com.wellavio.android.model.IGalleryAnimListener";
		
		/**
		 * Codes are FIRST_CALL_TRANSACTION plus a fixed offset, so both ends must number the four
		 * methods identically.
		 */
		static final int TRANSACTION_onPageSelectedChanged = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_onOriginPictureDownloaded = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_getViewRect = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_getVisibleRect = (IBinder.FIRST_CALL_TRANSACTION + 3);
		
		public Stub() {
			// Registering the descriptor lets queryLocalInterface return this object, so callers
			// in the same process skip the Proxy.
			attachInterface(this, DESCRIPTOR);
		}
		
		public static IGalleryAnimListener asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// A local match is used directly with no parceling; a null binder gives null, and any
			// other binder is wrapped in a Proxy.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IGalleryAnimListener) {
				return (IGalleryAnimListener) iin;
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
				// Answers the framework's descriptor query, so a peer can check which interface
				// this binder serves.
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				
				case TRANSACTION_onPageSelectedChanged: {
					// The token comes first in the parcel, so it must be consumed before readInt
					// reaches the position.
					data.enforceInterface(DESCRIPTOR);
					int position = data.readInt();
					onPageSelectedChanged(position);
					// The no-exception header must precede any result, because the Proxy calls
					// readException before it reads the Rect flag.
					reply.writeNoException();
					return true;
				}
				
				case TRANSACTION_onOriginPictureDownloaded: {
					data.enforceInterface(DESCRIPTOR);
					int position = data.readInt();
					onOriginPictureDownloaded(position);
					reply.writeNoException();
					return true;
				}
				
				case TRANSACTION_getViewRect: {
					data.enforceInterface(DESCRIPTOR);
					int position = data.readInt();
					Rect _result = getViewRect(position);
					reply.writeNoException();
					// For example, a non-null Rect is sent as 1 then its fields, and null is sent
					// as just 0.
					if (_result != null) {
						reply.writeInt(1);
						_result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
					} else {
						reply.writeInt(0);
					}
					return true;
				}
				
				case TRANSACTION_getVisibleRect: {
					data.enforceInterface(DESCRIPTOR);
					int position = data.readInt();
					Rect _result = getVisibleRect(position);
					reply.writeNoException();
					if (_result != null) {
						reply.writeInt(1);
						_result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
					} else {
						reply.writeInt(0);
					}
					return true;
				}
			}
			// Codes not handled above fall back to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
		
		private static class Proxy implements IGalleryAnimListener {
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
			public void onPageSelectedChanged(int position) throws RemoteException {
				// Both parcels come from the shared pool, and the finally block returns them even
				// if transact or readException throws.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(position);
					// Flags 0 make this a blocking two-way call that waits for the Stub's reply.
					mRemote.transact(Stub.TRANSACTION_onPageSelectedChanged, data, reply, 0);
					// Rethrows an exception that the remote side recorded in the reply.
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public void onOriginPictureDownloaded(int position) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(position);
					mRemote.transact(Stub.TRANSACTION_onOriginPictureDownloaded, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public Rect getViewRect(int position) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				Rect _result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(position);
					mRemote.transact(Stub.TRANSACTION_getViewRect, data, reply, 0);
					reply.readException();
					// A flag of 1 means a Rect follows and is rebuilt from the parcel, while 0
					// returns null.
					if (reply.readInt() != 0) {
						_result = Rect.CREATOR.createFromParcel(reply);
					} else {
						_result = null;
					}
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}
			
			@Override
			public Rect getVisibleRect(int position) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				Rect _result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(position);
					mRemote.transact(Stub.TRANSACTION_getVisibleRect, data, reply, 0);
					reply.readException();
					if (reply.readInt() != 0) {
						_result = Rect.CREATOR.createFromParcel(reply);
					} else {
						_result = null;
					}
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}
		}
	}
}
