/*
 * Declares a binder interface with bindLocal and sendCMD, plus the stub and proxy pair that
 * carries those calls between processes. Stub.asInterface hands out either the local Stub object
 * or a Proxy. The Proxy writes the interface token and arguments into a Parcel, transacts, and
 * reads the reply. On the receiving side, Stub.onTransact checks the token, reads the arguments in
 * the same order, calls the concrete method and writes the result back. A process-wide default,
 * which can be set only once, answers proxy calls that the remote side does not handle.
 */
package com.qiniu.upd.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface JarvisServer extends IInterface {
    public static abstract class Stub extends Binder implements JarvisServer {
        private static final String DESCRIPTOR = "com.qiniu.upd.core.JarvisServer";
        /**
         * These codes must match between Proxy and onTransact on both sides of the link.
         */
        static final int TRANSACTION_bindLocal = 1;
        static final int TRANSACTION_sendCMD = 2;

        private static class Proxy implements JarvisServer {
            public static JarvisServer sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public boolean bindLocal(JarvisClient jarvisClient) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(jarvisClient != null ? jarvisClient.asBinder() : null);
                    boolean status = this.mRemote.transact(TRANSACTION_bindLocal, data, reply, 0);
                    // transact returns false when the remote side does not handle the code. Only
                    // then, and only when a default is set, is the call served locally instead of
                    // reading the reply.
                    if (!status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().bindLocal(jarvisClient);
                    }
                    // Rethrows any exception the remote side wrote into the reply. A nonzero value
                    // then means true, matching the 1 or 0 that onTransact writes.
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public String sendCMD(String cmd, Map map) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(cmd);
                    // The string and map are written in the order onTransact reads them back, so
                    // reordering either side corrupts the call.
                    data.writeMap(map);
                    boolean status = this.mRemote.transact(TRANSACTION_sendCMD, data, reply, 0);
                    if (!status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().sendCMD(cmd, map);
                    }
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static JarvisServer asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // A binder from the same process yields its own object, so those calls skip parcel
            // marshalling entirely.
            return (localInterface == null || !(localInterface instanceof JarvisServer)) ? new Proxy(iBinder) : (JarvisServer) localInterface;
        }

        public static JarvisServer getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(JarvisServer jarvisServer) {
            // A second call throws, so the first default is never replaced. A null argument is
            // refused with false and leaves the slot empty.
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (jarvisServer == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = jarvisServer;
                return true;
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_bindLocal:
                    // Rejects a parcel that carries another interface token before any argument is
                    // read.
                    data.enforceInterface(DESCRIPTOR);
                    boolean bound = bindLocal(com.qiniu.upd.core.JarvisClient.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(bound ? 1 : 0);
                    return true;
                case TRANSACTION_sendCMD:
                    data.enforceInterface(DESCRIPTOR);
                    // The map is rebuilt with this class's loader, so any custom value types must
                    // be visible to that loader.
                    String result = sendCMD(data.readString(), data.readHashMap(getClass().getClassLoader()));
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * No-op implementation that returns false and null, usable as the fallback passed to
     * setDefaultImpl.
     */
    public static class Default implements JarvisServer {
        public IBinder asBinder() {
            return null;
        }

        public boolean bindLocal(JarvisClient jarvisClient) throws RemoteException {
            return false;
        }

        public String sendCMD(String cmd, Map map) throws RemoteException {
            return null;
        }
    }

    IBinder asBinder();

    boolean bindLocal(JarvisClient jarvisClient) throws RemoteException;

    String sendCMD(String cmd, Map map) throws RemoteException;
}
