package interceptor

import coil.annotation.ExperimentalCoilApi as Marker
import coil.request.ImageRequest as Request
import coil.request.ImageResult as Response
import coil.size.Size

/**
 * [Interceptor] 相关接口, 用于对[Request]进行拦截
 */
interface Interceptor {
    /**
     * 拦截请求
     */
    suspend fun intercept(chain: Chain): Response

    /**
     * 拦截链相关接口, 用于对[Request]进行拦截
     */
    interface Chain {
        val request: Request

        val size: Size

        /**
         * Passes the request to the rest of the chain and suspends until that chain returns a
         * Response.
         */
        suspend fun proceed(request: Request): Response

        @Marker
        fun withRequest(request: Request): Chain

        fun withSize(size: Size): Chain
    }
}
