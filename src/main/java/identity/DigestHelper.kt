package identity

import java.security.MessageDigest

object DigestHelper {
    /** The MD5 digest of the text's UTF-8 bytes, as 32 lowercase hex digits. */
    fun digest(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
}
