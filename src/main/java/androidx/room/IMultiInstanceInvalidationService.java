/*
 * Binder plumbing for a service that keeps callback registrations and spreads table invalidations
 * between clients in different processes. A client wraps the service binder with Stub.asInterface
 * and calls registerCallback with its callback and a name to get back an int. It passes that int
 * as clientId to broadcastInvalidation with changed table names, and hands the callback and the id
 * to unregisterCallback. Proxy writes each call into a parcel under a transaction code.
 * Stub.onTransact reads the fields in the same order, calls the implementation and writes a reply
 * for the two blocking calls.
 */
package androidx.room;

import android.os.IInterface;
import android.os.RemoteException;

public interface IMultiInstanceInvalidationService extends IInterface {
    /**
     * registerCallback sends a callback and a name and returns an int. unregisterCallback sends a
     * callback and a client id. broadcastInvalidation is one-way and sends a client id and tables.
     */
    int registerCallback(IMultiInstanceInvalidationCallback callback, String name) throws RemoteException;

    /**
     * One-way: the caller does not wait and receives neither a result nor an exception raised on
     * the service side.
     */
    void broadcastInvalidation(int clientId, String[] tables) throws RemoteException;

    void unregisterCallback(IMultiInstanceInvalidationCallback callback, int clientId) throws RemoteException;

    //Stub类，实现自Binder类
    abstract class Stub extends android.os.Binder implements IMultiInstanceInvalidationService {
        /**
         * Must equal the token Proxy writes; enforceInterface compares them on each call.
         */
        private static final String DESCRIPTOR = "androidx.room.IMultiInstanceInvalidationService";

        /**
         * These codes must match on both sides. Their numbering follows registerCallback,
         * unregisterCallback, broadcastInvalidation, not the order the methods are declared.
         */
        static final int TRANSACTION_registerCallback = (FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_unregisterCallback = (FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_broadcastInvalidation = (FIRST_CALL_TRANSACTION + 2);

        public Stub() {
            // Registering the descriptor lets asInterface in the same process return this object
            // instead of a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an androidx.room.IMultiInstanceInvalidationService interface,
         * generating a proxy if needed.
         */
        public static IMultiInstanceInvalidationService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Non-null only when the binder lives in this process and was attached under this
            // descriptor.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IMultiInstanceInvalidationService))) {
                return ((IMultiInstanceInvalidationService) iin);
            }
            return new IMultiInstanceInvalidationService.Stub.Proxy(obj);
        }

        public static IMultiInstanceInvalidationService getDefaultImpl() {
            return IMultiInstanceInvalidationService.Stub.Proxy.sDefaultImpl;
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(descriptor);
                    IMultiInstanceInvalidationCallback _arg0;
                    // The callback arrives as a raw binder and is wrapped the same way: a Proxy if
                    // it belongs to another process, the object itself if local, and null for a
                    // null binder.
                    _arg0 = IMultiInstanceInvalidationCallback.Stub.asInterface(data.readStrongBinder());
                    String _arg1;
                    _arg1 = data.readString();
                    // The id goes into the reply after writeNoException, matching the order Proxy
                    // reads: readException, then readInt.
                    int _result = this.registerCallback(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(descriptor);
                    IMultiInstanceInvalidationCallback _arg0;
                    _arg0 = IMultiInstanceInvalidationCallback.Stub.asInterface(data.readStrongBinder());
                    int _arg1;
                    _arg1 = data.readInt();
                    this.unregisterCallback(_arg0, _arg1);
                    // Writes the marker Proxy's readException expects; the call has no other
                    // result.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_broadcastInvalidation: {
                    data.enforceInterface(descriptor);
                    int _arg0;
                    _arg0 = data.readInt();
                    String[] _arg1;
                    _arg1 = data.createStringArray();
                    this.broadcastInvalidation(_arg0, _arg1);
                    // One-way: no reply is written, unlike registerCallback and unregisterCallback.
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static class Proxy implements IMultiInstanceInvalidationService {
            public static IMultiInstanceInvalidationService sDefaultImpl;

            public Proxy(android.os.IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public int registerCallback(IMultiInstanceInvalidationCallback callback, String name) throws android.os.RemoteException {
                //客户端的序列化器
                android.os.Parcel _data = android.os.Parcel.obtain();
                //反序列化器
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder, which the service side turns back
                    // into null.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    _data.writeString(name);
                    // Flags 0 makes this a blocking two-way call that fills _reply.
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        // The finally block still recycles both parcels before the default's
                        // result is returned.
                        return getDefaultImpl().registerCallback(callback, name);
                    }
                    // Rethrows an exception the service reported, before the int is read.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    // Both parcels come from Parcel.obtain's pool and go back on every path,
                    // including the early return and exceptions.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void unregisterCallback(IMultiInstanceInvalidationCallback callback, int clientId) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    _data.writeInt(clientId);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().unregisterCallback(callback, clientId);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void broadcastInvalidation(int clientId, String[] tables) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(clientId);
                    _data.writeStringArray(tables);
                    // FLAG_ONEWAY with a null reply parcel: the call returns once queued, so
                    // nothing is read back.
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_broadcastInvalidation, _data,
                            null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().broadcastInvalidation(clientId, tables);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }

            public android.os.IBinder mRemote;
        }
    }
}
