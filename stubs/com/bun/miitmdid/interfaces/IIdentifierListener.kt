// Stand-in for the MSA OAID SDK (com.bun.miitmdid, not served): receives the SDK's answer.
package com.bun.miitmdid.interfaces

interface IIdentifierListener {
    fun onSupport(supplier: IdSupplier?)
}
