/*
 * Wraps callback-based one-key login SDK calls as suspend functions that resume once their
 * listener fires. initSdk must succeed first: it sets isInitialized, and while that is false
 * getPhoneInfo and getLoginToken return an empty map without calling the SDK. Any non-success code
 * or unusable result also becomes an empty map, so callers test for emptiness rather than catching
 * errors.
 */
package identity

import android.content.Context
import app.R
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener
import com.chuanglan.shanyan_sdk.listener.InitListener
import com.chuanglan.shanyan_sdk.listener.LoginAuthListener
import com.google.gson.reflect.TypeToken
import org.json.JSONObject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

@Suppress("SpellCheckingInspection")
object OneKeyLoginHelper {

    private const val TAG = "OneKeyLoginHelper"
    private const val PHONE_INFO_CODE_OK = 1022
    private const val LOGIN_CODE_OK = 1022
    private const val TOKEN_CODE_OK = 1000
    /**
     * JvmStatic gives Java callers static accessors for this flag.
     */
    @JvmStatic
    var isInitialized: Boolean = false

    suspend fun getPhoneInfo(): Map<String, Any> {
        if (!isInitialized) return hashMapOf()
        return suspendCoroutine<Map<String, Any>> { cont ->
            OneKeyLoginManager.getInstance()
                .getPhoneInfo(object : GetPhoneInfoListener {
                    override fun getPhoneInfoStatus(code: Int, result: String?) {
                        // Success needs both PHONE_INFO_CODE_OK and a non-null result; the JSON
                        // result is parsed through GsonHelper with a TypeToken so the generic map
                        // type is kept.
                        val map: HashMap<String, Any>? = if (code == PHONE_INFO_CODE_OK && result != null) {
                            val type = object : TypeToken<HashMap<String, Any>>() {}.type
                            GsonHelper.fromJson(result, type) as HashMap<String, Any>?
                        } else {
                            null
                        }

                        // A null map from a failing code or parse becomes an empty map.
                        val param = map ?: hashMapOf()
                        cont.resume(param)
                    }
                })
        }
    }

    suspend fun getLoginToken(context: Context): Map<String, Any> {
        if (!isInitialized) return hashMapOf()
        return suspendCoroutine<Map<String, Any>> { cont ->
            OneKeyLoginManager.getInstance()
                .loginAuth(object : LoginAuthListener {
                    override fun getLoginTokenStatus(code: Int, result: String?) {
                        // optString returns "" when "token" is absent, which the blank check below
                        // treats like a failure.
                        val token = if (code == TOKEN_CODE_OK && result != null) {
                            try {
                                val json = JSONObject(result)
                                json.optString("token")
                            } catch (_: Throwable) {
                                null
                            }
                        } else {
                            null
                        }
                        // A non-blank token yields three entries: the token, the app ID from
                        // resources and a fixed version string.
                        val param: Map<String, Any> = if (!token.isNullOrBlank()) {
                            hashMapOf(
                                "flash_access_token" to token,
                                "flash_app_id" to context.getString(R.string.app_id),
                                "flash_version" to "2.4.5.1"
                            )
                        } else {
                            hashMapOf()
                        }
                        cont.resume(param)
                    }
                })
        }
    }

    suspend fun initSdk(context: Context): Boolean {
        // An earlier successful init is reused and the SDK is not configured again.
        if (isInitialized) return true
        val appId = context.getString(R.string.app_id)
        return suspendCoroutine<Boolean> { cont ->

            val loginManager = OneKeyLoginManager.getInstance()
            // These switches and the debug flag are applied to the manager before init is called.
            loginManager.getImEnable(false)
            loginManager.getSiEnable(false)
            loginManager.getMaEnable(false)
            loginManager.getIEnable(false)
            loginManager.setDebug(false)
            loginManager.init(context, appId, object : InitListener {
                override fun getInitStatus(code: Int, result: String?) {
                    // Success uses the same 1022 constant as phone info; any other code leaves the
                    // flag false, so a later initSdk call tries again.
                    isInitialized = code == PHONE_INFO_CODE_OK
                    cont.resume(isInitialized)
                }
            })
        }
    }
}
