/*
 * Checks CryptLib's random-IV encryption with a separate decryption: Base64 text whose first 16
 * bytes are the IV and whose rest is AES-CBC ciphertext, keyed by the SHA-256 of the key string.
 */
package fenvero.net.patronnew.a1objects

import android.util.Base64

import java.security.MessageDigest

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CryptLibTest {

    private fun decrypt(text: String, key: String): String {
        val bytes = Base64.decode(text, Base64.NO_WRAP)
        // SHA-256 gives 32 bytes, so the cipher runs as AES-256.
        val aesKey = MessageDigest.getInstance("SHA-256").digest(key.toByteArray(Charsets.UTF_8))
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(aesKey, "AES"), IvParameterSpec(bytes.copyOfRange(0, 16)))
        return String(cipher.doFinal(bytes.copyOfRange(16, bytes.size)), Charsets.UTF_8)
    }

    @Test
    fun encryptsWithARandomIVThatTheSharedSchemeReverses() {
        // The ë checks that the text round-trips as UTF-8.
        val args = "{\"function\":\"circuitInfo\",\"name\":\"Zoë\"}"
        val key = "id-1" + "2026-01-01 10:00:00" + "FNV"
        val first = CryptLib().encryptPlainTextWithRandomIV(args, key)
        val second = CryptLib().encryptPlainTextWithRandomIV(args, key)
        // The same text and key must still give different output, since the IV changes on each
        // call.
        assertNotEquals(first, second)
        assertEquals(args, decrypt(first, key))
        assertEquals(args, decrypt(second, key))
    }
}
