/*
 * Stores AES/CBC/PKCS7-encrypted data and its IV as Base64 strings in a NimbusStorage, while the
 * key itself stays in the Android Keystore under a fixed alias. To encrypt, callers create or
 * fetch the key, get an encrypt cipher, and pass its output and IV to saveData. Decryption reads
 * that saved IV back in createDecryptCipher. The data entry is named by storageKey, but the IV
 * entry name is fixed, and clear deletes only the data entry.
 */
package app.biometric

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import com.obvodex.NimbusStorage
import java.security.Key
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec

class BiometricCipherStore(
    private val storage: NimbusStorage,
    private val storageKey: String,
) {
    /**
     * The AndroidKeyStore must be loaded with load(null) before getKey can query it.
     */
    private val keyStore: KeyStore = KeyStore.getInstance("AndroidKeyStore").apply {
        load(null)
    }

    val encryptedData: ByteArray?
        get() = storage[storageKey]?.let { Base64.decode(it, Base64.DEFAULT) }

    val hasEncryptedData: Boolean
        get() = storage[storageKey] != null

    private val initializationVector: ByteArray?
        get() = storage["INITIALIZATION_VECTOR"]?.let { Base64.decode(it, Base64.DEFAULT) }

    /**
     * Returns null until createKey has generated a key under this alias.
     */
    val storedKey: Key?
        get() = keyStore.getKey(KEY_STORE_ALIAS, null)

    fun clear() {
        storage.delete(storageKey)
    }

    /**
     * When allowUnauthenticated is false, the key is usable only after the user authenticates;
     * when it is true, that requirement is dropped.
     */
    fun createKey(allowUnauthenticated: Boolean): SecretKey {
        val keyGenerator = KeyGenerator.getInstance(
            KeyProperties.KEY_ALGORITHM_AES,
            "AndroidKeyStore",
        )
        val builder = KeyGenParameterSpec.Builder(
            KEY_STORE_ALIAS,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
        )
            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
            .setUserAuthenticationRequired(!allowUnauthenticated)

        keyGenerator.init(builder.build())
        return keyGenerator.generateKey()
    }

    /**
     * Depends on saveData having stored an IV, since CBC decryption needs the same IV that
     * encryption produced.
     */
    fun createDecryptCipher(key: Key): Cipher {
        val cipher = Cipher.getInstance(transformation)
        cipher.init(
            Cipher.DECRYPT_MODE,
            key,
            IvParameterSpec(initializationVector),
        )
        return cipher
    }

    /**
     * No IV is passed, so the cipher generates one; callers read it from cipher.iv and hand it to
     * saveData with the ciphertext.
     */
    fun createEncryptCipher(key: Key): Cipher {
        val cipher = Cipher.getInstance(transformation)
        cipher.init(Cipher.ENCRYPT_MODE, key)
        return cipher
    }

    fun saveData(dataEncrypted: ByteArray, initializationVector: ByteArray) {
        storage[storageKey] = Base64.encodeToString(dataEncrypted, Base64.DEFAULT)
        storage["INITIALIZATION_VECTOR"] = Base64.encodeToString(initializationVector, Base64.DEFAULT)
    }

    companion object {
        const val KEY_STORE_ALIAS = "BiometricCypherKey"

        /**
         * Joins to "AES/CBC/PKCS7Padding", matching the block mode and padding set on the key in
         * createKey.
         */
        private val transformation: String
            get() = listOf(
                KeyProperties.KEY_ALGORITHM_AES,
                KeyProperties.BLOCK_MODE_CBC,
                KeyProperties.ENCRYPTION_PADDING_PKCS7,
            ).joinToString("/")
    }
}
