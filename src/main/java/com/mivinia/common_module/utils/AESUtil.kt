package com.mivinia.common_module.utils

import android.util.Base64
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * 描述: AES加解密（AES/GCM，应用固定密钥），密文为 Base64(iv + 密文)
 */
class AESUtil {
    companion object {
        private const val TRANSFORMATION = "AES/GCM/NoPadding"
        private const val IV_LENGTH = 12
        private const val TAG_BITS = 128
        private val KEY = SecretKeySpec("mivinia@commonMd".toByteArray(Charsets.UTF_8), "AES")

        /**
         * 加密
         */
        @JvmStatic
        fun Encrypt(sSrc: String): String {
            val iv = ByteArray(IV_LENGTH)
            SecureRandom().nextBytes(iv)
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.ENCRYPT_MODE, KEY, GCMParameterSpec(TAG_BITS, iv))
            val encrypted = cipher.doFinal(sSrc.toByteArray(Charsets.UTF_8))
            return Base64.encodeToString(iv + encrypted, Base64.NO_WRAP)
        }

        /**
         * 解密，不是本类加密的内容（明文、空串）返回 ""
         */
        @JvmStatic
        fun Decrypt(sSrc: String): String {
            return try {
                val data = Base64.decode(sSrc, Base64.NO_WRAP)
                val cipher = Cipher.getInstance(TRANSFORMATION)
                cipher.init(Cipher.DECRYPT_MODE, KEY, GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH))
                String(cipher.doFinal(data, IV_LENGTH, data.size - IV_LENGTH), Charsets.UTF_8)
            } catch (e: Exception) {
                ""
            }
        }
    }
}
