/*
 * Binder plumbing for a one-method callback that carries a list of table names across processes. A
 * receiving side subclasses Stub and implements onInvalidation. Stub registers itself under the
 * descriptor, so asInterface hands the same object back in its own process and wraps any other
 * binder in a Proxy. Proxy packs the token and the string array into a parcel and sends it
 * one-way. Stub.onTransact checks the token, unpacks the array and calls onInvalidation. When a
 * transaction goes unhandled and a default implementation is stored in Proxy.sDefaultImpl, the
 * call is replayed on it.
 */
package androidx.room;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback for multi-instance invalidation.
 */
public interface IMultiInstanceInvalidationCallback extends IInterface {
    /**
     * Receives the table names carried by one invalidation; through Proxy the call is one-way, so
     * the sender neither waits nor gets a result.
     */
    void onInvalidation(String[] tables) throws RemoteException;

    abstract class Stub extends Binder implements IMultiInstanceInvalidationCallback {
        /**
         * Interface token that Proxy writes and onTransact checks; both sides must use the same
         * string or enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "androidx.room.IMultiInstanceInvalidationCallback";

        public Stub() {
            //该方法在Binder.java中，关联本地调用时使用的接口
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IMultiInstanceInvalidationCallback interface,
         * generating a proxy if needed.
         */
        public static IMultiInstanceInvalidationCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            /**
             * 当进程是同一个的时候会返回本地对象
             * 因为此时binder是在同一个进程内
             */
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Calls on the returned local object run directly, with no parcel in between.
            if (((iin != null) && (iin instanceof IMultiInstanceInvalidationCallback))) {
                return ((IMultiInstanceInvalidationCallback) iin);
            }
            //返回Proxy类的实现
            return new IMultiInstanceInvalidationCallback.Stub.Proxy(obj);
        }

        public static IMultiInstanceInvalidationCallback getDefaultImpl() {
            return IMultiInstanceInvalidationCallback.Stub.Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_onInvalidation: {
                    data.enforceInterface(descriptor);
                    String[] _arg0;
                    // Reads in the same order Proxy wrote: token first, then the array.
                    _arg0 = data.createStringArray();
                    this.onInvalidation(_arg0);
                    return true;
                }
                default: {
                    // Other codes, including the system's own, go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static class Proxy implements IMultiInstanceInvalidationCallback {
            public static IMultiInstanceInvalidationCallback sDefaultImpl;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onInvalidation(String[] tables) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("androidx.room.IMultiInstanceInvalidationCallback");
                    _data.writeStringArray(tables);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onInvalidation, _data,
                            null, FLAG_ONEWAY);
                    // transact returns false when the remote did not handle the code; only then is
                    // the stored default used, otherwise the call ends here.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onInvalidation(tables);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }

            public IBinder mRemote;
        }

        static final int TRANSACTION_onInvalidation = (FIRST_CALL_TRANSACTION + 0);
    }
}
