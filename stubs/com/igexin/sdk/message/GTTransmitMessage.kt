// Stand-in for the Getui push SDK (com.igexin.sdk, a push service, not served): a message the push
// server sent, with its payload bytes (null when it has none).
package com.igexin.sdk.message

class GTTransmitMessage(val payload: ByteArray?)
