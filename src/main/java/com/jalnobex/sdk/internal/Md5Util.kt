package com.jalnobex.sdk.internal

import java.math.BigInteger
import java.security.MessageDigest

internal object Md5Util {

    /**
     * Computes the MD5 hash of the given input string and returns the lowercase hex digest.
     */
    fun md5Hex(input: String): String {
        val md = MessageDigest.getInstance("MD5")
        val digest = md.digest(input.toByteArray())
        // BigInteger drops leading zeros, so a digest starting 0x0a gives 31 hex digits. padStart
        // restores the 32.
        return BigInteger(1, digest).toString(16).padStart(32, '0')
    }

}
