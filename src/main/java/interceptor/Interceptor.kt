package interceptor

import coil.annotation.ExperimentalCoilApi
import coil.request.ImageRequest
import coil.request.ImageResult
import coil.size.Size

/**
 * [Interceptor] 相关接口, 用于对[ImageRequest]进行拦截
 */
interface Interceptor {
    /**
     * 拦截请求
     */
    suspend fun intercept(chain: Chain): ImageResult

    /**
     * 拦截链相关接口, 用于对[ImageRequest]进行拦截
     */
    interface Chain {
        val request: ImageRequest

        val size: Size

        /**
         * Passes the request to the rest of the chain and suspends until that chain returns an
         * ImageResult.
         */
        suspend fun proceed(request: ImageRequest): ImageResult

        @ExperimentalCoilApi
        fun withRequest(request: ImageRequest): Chain

        fun withSize(size: Size): Chain
    }
}
