/*
 * Encrypts and decrypts strings with AES-GCM using one random key per installation. key() creates
 * a 16-byte key on first use, stores it Base64-encoded in private SharedPreferences and returns it
 * on every later call. Encrypt and Decrypt both fetch this key, so data encrypted before the
 * stored key is lost can no longer be decrypted.
 */
package com.mivinia.common_module.utils

import android.content.Context
import android.util.Base64
import com.mivinia.common_module.config.APPApplication
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * 描述: AES加解密（AES/GCM，密钥在本次安装首次使用时随机生成，存于应用私有目录），密文为 Base64(iv + 密文)
 */
class AESUtil {
    companion object {
        private const val TRANSFORMATION = "AES/GCM/NoPadding"
        private const val IV_LENGTH = 12
        private const val TAG_BITS = 128
        private const val KEY_SP_NAME = "aes_key"

        /**
         * 本次安装的密钥：没有时随机生成并保存
         */
        @Synchronized
        private fun key(): SecretKeySpec {
            val sp = APPApplication.getMyApplicationContext().getSharedPreferences(KEY_SP_NAME, Context.MODE_PRIVATE)
            var key = sp.getString("key", null)
            if (key == null) {
                val bytes = ByteArray(16)
                SecureRandom().nextBytes(bytes)
                key = Base64.encodeToString(bytes, Base64.NO_WRAP)
                // commit writes synchronously, so the key is saved before anything is encrypted
                // with it; @Synchronized keeps two threads from each generating a different key.
                sp.edit().putString("key", key).commit()
            }
            return SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES")
        }

        /**
         * 加密
         */
        @JvmStatic
        fun Encrypt(sSrc: String): String {
            val iv = ByteArray(IV_LENGTH)
            SecureRandom().nextBytes(iv)
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.ENCRYPT_MODE, key(), GCMParameterSpec(TAG_BITS, iv))
            val encrypted = cipher.doFinal(sSrc.toByteArray(Charsets.UTF_8))
            // Output is the 12-byte IV followed by the ciphertext and the 16-byte GCM tag; "abc"
            // gives 12+3+16 = 31 bytes, which is 44 Base64 characters.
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
                // Input shorter than 12 bytes, bad Base64 and a failed tag check all throw, and
                // each ends in the empty result.
                cipher.init(Cipher.DECRYPT_MODE, key(), GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH))
                String(cipher.doFinal(data, IV_LENGTH, data.size - IV_LENGTH), Charsets.UTF_8)
            } catch (e: Exception) {
                ""
            }
        }
    }
}
