// Stand-in for the MSA OAID SDK (com.bun.miitmdid, not served): the identifiers the SDK read.
package com.bun.miitmdid.interfaces

interface IdSupplier {
    val oaid: String?
}
