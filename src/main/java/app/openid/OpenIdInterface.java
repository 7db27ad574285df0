/*
 * Defines a Binder interface whose one call fetches a string for a package name, app id and key
 * from a remote service. asInterface uses a same-process implementation when one exists, else
 * wraps the binder in a proxy that writes the three strings into a Parcel, transacts, and reads
 * the reply.
 */
package app.openid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OpenIdInterface extends IInterface {
    String getOpenId(String packageName, String appId, String key) throws RemoteException;

    abstract class OpenIdStub extends Binder implements OpenIdInterface {
        public static OpenIdInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                // queryLocalInterface gives null for a binder from another process, which then
                // gets wrapped in the proxy.
                IInterface iInterface = obj.queryLocalInterface("com.heytap.openid.IOpenID");
                return (iInterface != null && iInterface instanceof OpenIdInterface) ? (OpenIdInterface) iInterface : new OpenIdProxy(obj);
            }
        }

        public static class OpenIdProxy implements OpenIdInterface {
            public IBinder remote;

            public OpenIdProxy(IBinder remote) {
                this.remote = remote;
            }

            public String getOpenId(String packageName, String appId, String key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken("com.heytap.openid.IOpenID");
                    _data.writeString(packageName);
                    _data.writeString(appId);
                    _data.writeString(key);
                    // The first transaction code selects this method on the remote side.
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION, _data, _reply, 0);
                    // Rethrows any exception the service wrote into the reply before the result
                    // string is read.
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    // Both parcels come from the shared pool and are recycled even when transact
                    // or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
