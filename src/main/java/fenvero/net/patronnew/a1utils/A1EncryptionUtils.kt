/*
 * Provides one shared instance that encrypts request arguments with CryptLib and masks card
 * numbers.
 */
package fenvero.net.patronnew.a1utils

import fenvero.net.patronnew.a1objects.CryptLib

class A1EncryptionUtils {
    // Singleton
    private object Holder { val instance = A1EncryptionUtils() }
    companion object {
        val instance: A1EncryptionUtils by lazy { Holder.instance }
    }

    fun encryptArguments(args: String, circuitCode: String, id: String, timestamp: String): String {
        val cipher = CryptLib()
        // The key text joins id, timestamp and circuit code, in that order.
        return cipher.encryptPlainTextWithRandomIV(args, id + timestamp + circuitCode)
    }

    /**
     * Keeps the first six and last four characters: sixteen digits give six stars, and ten or
     * fewer characters come back unchanged.
     */
    fun maskCardNumber(str: String): String {
        var res = ""
        str.forEachIndexed{
            index, ch -> res += if (index in (6 until str.length - 4)) '*' else ch
        }
        return res
    }
}
