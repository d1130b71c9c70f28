/*
 * Client side of a Binder interface identified by a fixed descriptor string. asInterface returns
 * the in-process implementation when the binder has one and otherwise wraps the binder in
 * OpenIdProxy. The proxy's getOpenId marshals three strings into one remote transaction and reads
 * back a string.
 */
package openid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OpenIdInterface extends IInterface {

    abstract class OpenIdStub extends Binder implements OpenIdInterface {

        public static OpenIdInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }

            // queryLocalInterface returns non-null only for a binder in this process registered
            // under this descriptor; a result of another type also falls back to the proxy.
            IInterface iface = binder.queryLocalInterface("com.heytap.openid.IOpenID");
            if (iface == null || !(iface instanceof OpenIdInterface)) {
                return new OpenIdProxy(binder);
            }

            return (OpenIdInterface) iface;
        }

        public static class OpenIdProxy implements OpenIdInterface {
            public IBinder remote;

            public OpenIdProxy(IBinder remote) {
                this.remote = remote;
            }

            public String getOpenId(String packageName, String signature, String companyId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    // The descriptor token followed by the three strings in this order is the
                    // request layout, and the receiving side must read them the same way.
                    data.writeInterfaceToken("com.heytap.openid.IOpenID");

                    data.writeString(packageName);
                    data.writeString(signature);
                    data.writeString(companyId);

                    // Code 1 with flags 0 is a synchronous call that blocks until the remote side
                    // replies.
                    remote.transact(1, data, reply, 0);

                    // readException rethrows any exception reported by the remote side before the
                    // result string is read.
                    reply.readException();
                    return reply.readString();
                } finally {
                    // Both parcels are returned to the shared pool even when the call throws.
                    reply.recycle();
                    data.recycle();
                }
            }


            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
