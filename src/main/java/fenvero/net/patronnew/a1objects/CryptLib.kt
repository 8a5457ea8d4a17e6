package fenvero.net.patronnew.a1objects

import android.util.Base64

import java.security.MessageDigest
import java.security.SecureRandom

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES/CBC/PKCS5Padding with a key of SHA-256(key) and 16 random IV bytes. The result is the Base64
 * text (no line breaks) of the IV followed by the cipher text.
 */
class CryptLib {

    fun encryptPlainTextWithRandomIV(plainText: String, key: String): String {
        val iv = ByteArray(16)
        SecureRandom().nextBytes(iv)
        val aesKey = MessageDigest.getInstance("SHA-256").digest(key.toByteArray(Charsets.UTF_8))
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(aesKey, "AES"), IvParameterSpec(iv))
        return Base64.encodeToString(iv + cipher.doFinal(plainText.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }
}
