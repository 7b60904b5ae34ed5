/*
 * Binder interface with a single call, onNotify(cmd, msg), which AgentService uses to push
 * notifications to a bound client. On the receiving side Stub unpacks each transaction and calls
 * onNotify; on the calling side Proxy writes the descriptor and both strings into a Parcel and
 * transacts. asInterface returns the local object when the binder lives in the same process and a
 * Proxy otherwise, and Default ignores every call.
 */
package com.qiniu.upd.core;

import android.os.IInterface;
import android.os.RemoteException;

public interface JarvisClient extends IInterface {

  public static abstract class Stub extends android.os.Binder implements JarvisClient
  {
    private static final java.lang.String DESCRIPTOR = "com.qiniu.upd.core.JarvisClient";

    /**
     * Construct the stub at attach it to the interface.
     */
    public Stub()
    {
      // Registering under DESCRIPTOR lets queryLocalInterface in asInterface find this object in
      // the same process.
      this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Cast an IBinder object into an com.qiniu.upd.core.JarvisClient interface,
     * generating a proxy if needed.
     */
    public static JarvisClient asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // A local match skips parceling entirely; any other binder is wrapped in a Proxy.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof JarvisClient))) {
        return ((JarvisClient)iin);
      }
      return new Proxy(obj);
    }

    @Override public android.os.IBinder asBinder()
    {
      return this;
    }

    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      switch (code)
      {
        // Answers descriptor queries with DESCRIPTOR.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_onNotify:
        {
          // Checks the token written by writeInterfaceToken; the strings are read in the order
          // Proxy writes them, cmd then msg.
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.lang.String _arg1;
          _arg1 = data.readString();
          this.onNotify(_arg0, _arg1);
          // Pairs with readException in Proxy, which rethrows any exception written here.
          reply.writeNoException();
          return true;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }

    private static class Proxy implements JarvisClient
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

      @Override public void onNotify(java.lang.String cmd, java.lang.String msg) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(cmd);
          _data.writeString(msg);
          // Flag 0 makes a blocking call that waits for the reply.
          boolean _status = mRemote.transact(Stub.TRANSACTION_onNotify, _data, _reply, 0);
          // If the transaction is not handled and a default implementation is set, the call goes
          // to it locally instead.
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onNotify(cmd, msg);
            return;
          }
          _reply.readException();
        }
        finally {
          // Both parcels return to the pool even when transact or readException throws.
          _reply.recycle();
          _data.recycle();
        }
      }

      public static JarvisClient sDefaultImpl;
    }

    static final int TRANSACTION_onNotify = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

    /**
     * Can be set once: any call after a default is stored throws; a null argument stores nothing
     * and returns false.
     */
    public static boolean setDefaultImpl(JarvisClient impl) {
      // Only one user of this interface can use this function
      // at a time. This is a heuristic to detect if two different
      // users in the same process use this function.
      if (Proxy.sDefaultImpl != null) {
        throw new IllegalStateException("setDefaultImpl() called twice");
      }
      if (impl != null) {
        Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }

    public static JarvisClient getDefaultImpl() {
      return Proxy.sDefaultImpl;
    }
  }

  void onNotify(java.lang.String cmd, java.lang.String msg) throws RemoteException;

  /**
   * Implementation that ignores notifications and has no binder.
   */
  class Default implements com.qiniu.upd.core.JarvisClient
  {
    @Override public void onNotify(java.lang.String cmd, java.lang.String msg) throws android.os.RemoteException
    {
    }
    @Override public android.os.IBinder asBinder() {
      return null;
    }
  }
}
