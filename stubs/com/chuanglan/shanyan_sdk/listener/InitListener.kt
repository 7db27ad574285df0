// Stand-in for the Shanyan one-key sign-in SDK (com.chuanglan.shanyan_sdk, a sign-in service, not
// served): receives the SDK's code and result text.
package com.chuanglan.shanyan_sdk.listener

interface InitListener {
    fun getInitStatus(code: Int, result: String?)
}
