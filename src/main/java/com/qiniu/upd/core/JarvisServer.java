package com.qiniu.upd.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Binder contract used between the app and this process, and between this process and the agent.
 * Both sides must agree on the descriptor and on the transaction codes below.
 */
public interface JarvisServer extends IInterface {
    public static abstract class Stub extends Binder implements JarvisServer {
        private static final String DESCRIPTOR = "com.qiniu.upd.core.JarvisServer";
        /**
         * Proxy writes these codes and onTransact dispatches on them. Renumbering only one side
         * routes calls to the wrong method.
         */
        static final int TRANSACTION_bindLocal = 1;
        static final int TRANSACTION_sendCMD = 2;

        private static class Proxy implements JarvisServer {
            /**
             * Fallback used only when transact reports that the code was not handled. It can be
             * set at most once, through setDefaultImpl.
             */
            public static JarvisServer sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public boolean bindLocal(JarvisClient jarvisClient) throws RemoteException {
                boolean z = false;
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.qiniu.upd.core.JarvisServer");
                    obtain.writeStrongBinder(jarvisClient != null ? jarvisClient.asBinder() : null);
                    boolean transact = this.mRemote.transact(1, obtain, obtain2, 0);
                    // A false return means the remote side did not recognise the code. If a
                    // default implementation is set, it answers the call locally.
                    if (!transact && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().bindLocal(jarvisClient);
                    }
                    // Rethrows any exception the remote method reported through writeException,
                    // before the result is read.
                    obtain2.readException();
                    // Any non-zero int counts as true; onTransact writes 1 or 0.
                    if (obtain2.readInt() != 0) {
                        z = true;
                    }
                    return z;
                } finally {
                    // Both parcels go back to the pool on every path, including the early fallback
                    // return.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return "com.qiniu.upd.core.JarvisServer";
            }

            public String sendCMD(String str, Map map) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.qiniu.upd.core.JarvisServer");
                    obtain.writeString(str);
                    // The map is written with writeMap and read back with readHashMap, so its
                    // values must be types that Parcel can write.
                    obtain.writeMap(map);
                    boolean transact = this.mRemote.transact(2, obtain, obtain2, 0);
                    if (!transact && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().sendCMD(str, map);
                    }
                    obtain2.readException();
                    // This is null when the remote implementation returned null.
                    String readString = obtain2.readString();
                    return readString;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * In the same process the local object is returned directly, so calls skip marshalling.
         * Across processes a Proxy wraps the binder. A null binder gives null.
         */
        public static JarvisServer asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            return (queryLocalInterface == null || !(queryLocalInterface instanceof JarvisServer)) ? new Proxy(iBinder) : (JarvisServer) queryLocalInterface;
        }

        public static JarvisServer getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Throws if a fallback is already set. A null argument returns false and leaves the slot
         * empty.
         */
        public static boolean setDefaultImpl(JarvisServer jarvisServer) {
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

        /**
         * Reads must follow the order Proxy wrote: interface token first, then the arguments.
         * enforceInterface throws if the token names a different descriptor.
         */
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            switch (i) {
                case 1:
                    parcel.enforceInterface("com.qiniu.upd.core.JarvisServer");
                    boolean bindLocal = bindLocal(com.qiniu.upd.core.JarvisClient.Stub.asInterface(parcel.readStrongBinder()));
                    parcel2.writeNoException();
                    parcel2.writeInt(bindLocal ? 1 : 0);
                    return true;
                case 2:
                    parcel.enforceInterface("com.qiniu.upd.core.JarvisServer");
                    // The class loader is needed to unmarshal custom Parcelable values inside the
                    // map.
                    String sendCMD = sendCMD(parcel.readString(), parcel.readHashMap(getClass().getClassLoader()));
                    parcel2.writeNoException();
                    parcel2.writeString(sendCMD);
                    return true;
                // IBinder.INTERFACE_TRANSACTION answers a descriptor query without any token
                // check.
                case 1598968902:
                    parcel2.writeString("com.qiniu.upd.core.JarvisServer");
                    return true;
                default:
                    return super.onTransact(i, parcel, parcel2, i2);
            }
        }
    }

    /**
     * No-op implementation that returns false and null and has no binder.
     */
    public static class Default implements JarvisServer {
        public IBinder asBinder() {
            return null;
        }

        public boolean bindLocal(JarvisClient jarvisClient) throws RemoteException {
            return false;
        }

        public String sendCMD(String str, Map map) throws RemoteException {
            return null;
        }
    }

    IBinder asBinder();

    boolean bindLocal(JarvisClient jarvisClient) throws RemoteException;

    String sendCMD(String str, Map map) throws RemoteException;
}
