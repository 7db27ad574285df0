/*
 * Checks that the OpenID proxy marshals getOpenId as transaction 1, with the interface token and
 * then the three strings in order. It also checks that the proxy reads back the string the service
 * writes after the no-exception header.
 */
package app.openid

import android.os.Binder
import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OpenIdInterfaceTest {

    @Test
    fun getOpenIdReturnsTheServiceReply() {
        // Plays the remote OpenID service: transaction 1 answers the three arguments joined.
        val service = object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                // Any other code is left to Binder's own handling.
                if (code != 1) return super.onTransact(code, data, reply, flags)
                // Fails the transaction unless the caller wrote this interface token first.
                data.enforceInterface("com.heytap.openid.IOpenID")
                val args = listOf(data.readString(), data.readString(), data.readString())
                // The proxy reads the no-exception header before the result string.
                reply!!.writeNoException()
                reply.writeString(args.joinToString("|"))
                return true
            }
        }
        val openId = OpenIdInterface.OpenIdStub.asInterface(service).getOpenId("cn.albevex.aistory", "app-1", "OUID")
        assertEquals("cn.albevex.aistory|app-1|OUID", openId)
    }
}
