/*
 * Encrypts and decrypts strings with a 256-bit AES key in CBC mode plus an HMAC-SHA256 tag,
 * producing text made of a prefix letter, a version tag and a Base64 blob. The AES key is stored
 * on disk in the app's private directory only in wrapped form, wrapped by an RSA key pair kept in
 * the AndroidKeyStore. The lazy values build on each other: loading or creating the AES key first
 * loads or generates the key pair, and the HMAC key is a SHA-256 hash of the AES key. A security
 * error while unwrapping the stored key deletes the key file and replaces it with a new key.
 */
package com.prilavik.one.utils

import android.annotation.SuppressLint
import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import com.prilavik.one.PrilavikOne
import com.prilavik.one.logging.AppLogger
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.math.BigInteger
import java.security.DigestException
import java.security.GeneralSecurityException
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.spec.AlgorithmParameterSpec
import java.util.Calendar
import java.util.Date
import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.Mac
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.security.auth.x500.X500Principal
import kotlin.experimental.or
import kotlin.experimental.xor

object CryptoUtils {
    /**
     * The version tag written after the prefix letter; decrypt accepts only this exact tag.
     */
    private const val ENCRYPTION_VERSION = "E1"
    private const val KEY_ALIAS = "Prilavik.One"
    private const val KEYSTORE_PROVIDER = "AndroidKeyStore"
    private const val TAG = "CipherTools"

    private val app = PrilavikOne.app
    /**
     * Encodes the tag's length as an offset from 'a': 'c' - 'a' = 2, the length of "E1", which
     * decrypt uses to slice the tag back out.
     */
    private var keyPrefix = 'c'

    /**
     * Loads the stored AES key (unwrapped with the key pair from the AndroidKeyStore).
     * If no key could be loaded, a new one is generated, wrapped and stored.
     */
    private val lazySecretKey by lazy {
        // A read error is rethrown and leaves the lazy value unset, so the next access tries
        // again. A security error, or a missing key file (loadStoredSecretKey returns null), falls
        // through to a new key, which is wrapped with the key pair's public key and written to
        // disk.
        try {
            loadStoredSecretKey()
        } catch (e: IOException) {
            AppLogger.logInfo("Could not read stored encryption key.", e, TAG)
            throw e
        } catch (e: GeneralSecurityException) {
            AppLogger.logInfo("Could not load stored encryption key. Trying to generate a new one.", e, TAG)
            null
        } ?: generateSecretKey().also { rsaWrap(it).also { k -> writeKeyFile(k) } }
    }

    // HMAC key derived from the AES key via SHA-256
    private val lazyWrappedKey by lazy { hashKey(secretKey) }
    /**
     * A missing alias (null) or a KeyStoreException both lead to a freshly generated RSA pair. A
     * fresh pair cannot unwrap a key file wrapped by an earlier pair, so the next key load fails
     * and the file is replaced.
     */
    private val lazyKeyPair by lazy {
        try {
            loadKeyPairFromStore()
        } catch (kse: KeyStoreException) {
            AppLogger.logWarning("Couldn't access previously stored key information from KeyStore. Trying to regenerate.", kse, TAG)
            null
        } ?: generateKeyPair()
    }

    /**
     * First access runs the whole chain: key pair, then key file, then possibly a new AES key.
     */
    val secretKey: SecretKey
        get() = lazySecretKey

    private val wrappedKey: SecretKey
        get() = lazyWrappedKey

    private val keyPair: KeyPair
        get() = lazyKeyPair

    /**
     * Shared by IV creation in encrypt and by AES key generation.
     */
    private val random = SecureRandom()


    /**
     * Compares expectedHmac with input[startInclusive, endExclusive) by ORing the XOR of every
     * byte pair, so every byte is visited wherever the first mismatch lies; any nonzero result
     * throws DigestException. In decrypt both ranges are 32 bytes.
     */
    private fun verifyHmac(input: ByteArray,
                           startInclusive: Int,
                           endExclusive: Int,
                           expectedHmac: ByteArray) {
        require(expectedHmac.size == endExclusive - startInclusive) { "Unexpected HMAC length" }
        var result: Byte = 0

        for (i in startInclusive until endExclusive) {
            result = result or (expectedHmac[i - startInclusive] xor input[i])
        }
        if (result.toInt() != 0) {
            throw DigestException()
        }
    }

    @JvmStatic
    fun decrypt(input: String?): String {
        require(!input.isNullOrEmpty()) { "Input is empty or null" }
        // With the 'c' prefix from encrypt, versionLength is 2 and codeVersion is input[1..2] =
        // "E1", so the Base64 payload starts at index 3.
        val versionLength = input[0].minus('a')
        require(versionLength > 0) { "Encode version length: '$versionLength' is not valid, it must be greater or equal to 0" }

        val codeVersion = input.substring(1, versionLength + 1)
        require(codeVersion == ENCRYPTION_VERSION) { "Encode version received was: '$input', " +
                "Encode version supported is: '$ENCRYPTION_VERSION'" }
        val finalInput = input.substring(versionLength + 1)
        // DEFAULT decoding also accepts line breaks, while encrypt emits NO_WRAP output.
        val encryptedBytes = Base64.decode(finalInput, Base64.DEFAULT);

        val ivSize = 16
        val hmacSize = 32
        val messageSizeLength = 4
        // Layout: 4-byte header | encrypted message | 16-byte IV | 32-byte HMAC

        //Calculate the size of the fragments in bytes
        val encryptedMessageSize = encryptedBytes.size //All the data contained in the decoded Base64 string
        val ivHmacStart = encryptedMessageSize - hmacSize //The last 32 bytes are HMAC
        val ivStart = ivHmacStart - ivSize //The second last 16 bytes are the IV

        // Requires at least 4 + 16 + 32 = 52 decoded bytes. For example, a 2-byte plaintext pads
        // to one 16-byte block and gives 4 + 16 + 16 + 32 = 68 bytes.
        if (ivStart < 0 || ivHmacStart < 0 || ivStart - messageSizeLength < 0) {
            throw IOException("Invalid byte array input for decryption.")
        }

        val aesCipher = Cipher.getInstance("AES/CBC/PKCS5Padding")

        // The HMAC is recomputed over header, ciphertext and IV (everything before the last 32
        // bytes) and checked before any decryption. The 4-byte header is never compared to a value
        // here; it is only covered by the HMAC.
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(wrappedKey)
        mac.update(encryptedBytes, /*off*/0, /*len*/ivHmacStart)
        val expectedHmac = mac.doFinal()
        verifyHmac(encryptedBytes, ivHmacStart, encryptedBytes.size, expectedHmac)

        val iv = encryptedBytes.copyOfRange(ivStart, ivStart + ivSize)

        aesCipher.init(Cipher.DECRYPT_MODE, secretKey, IvParameterSpec(iv))
        // Decrypts only the bytes between the 4-byte header and the IV; Kotlin's String(ByteArray)
        // decodes them as UTF-8, matching toByteArray in encrypt.
        val decrypted = aesCipher.doFinal(encryptedBytes, messageSizeLength, ivStart - messageSizeLength)

        return String(decrypted)
    }

    /**
     * Removes the wrapped key file so the next key creation writes a fresh one; a failed delete is
     * only logged.
     */
    private fun deleteKeyFile() {
        val keyPath = File(app.getDir(app.packageName, Context.MODE_PRIVATE), "prilavik.one.ks")

        if (keyPath.exists()) {
            AppLogger.logError("Deleting encryption key", tag = TAG)
            if (!keyPath.delete()) {
                AppLogger.logError("Deleting encryption key failed", tag = TAG)
            }
        }
    }

    @Synchronized
    @Throws(KeyStoreException::class)
    private fun containsKeyAlias(store: KeyStore): Boolean {
        return store.containsAlias(KEY_ALIAS)
    }

    @JvmStatic
    fun encrypt(input: String?): String? {
        // Null and empty input come back unchanged and unencrypted, while decrypt rejects both.
        if (input.isNullOrEmpty()) {
            return input
        }

        // 4-byte blob header, covered by the HMAC
        val hipaaConfigsVersion: ByteArray = "A001".toByteArray()
        val inputBytes: ByteArray = input.toByteArray()

        // A fresh random IV per call, so equal plaintexts give different outputs.
        val iv = ByteArray(16)
        random.nextBytes(iv)
        val ivSpec = IvParameterSpec(iv)

        val aesCipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        val mac = Mac.getInstance("HmacSHA256")

        aesCipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec)

        val encrypted = aesCipher.doFinal(inputBytes)
        // The MAC is fed in blob order (header, ciphertext, IV), so decrypt can verify it over one
        // contiguous range.
        mac.init(wrappedKey)
        mac.update(hipaaConfigsVersion)
        mac.update(encrypted)
        mac.update(iv)

        val hmac = mac.doFinal()

        // Assembles header | ciphertext | IV | HMAC, the layout decrypt slices by fixed sizes
        // counted from the end.
        val outputBytes = ByteArray(hipaaConfigsVersion.size + encrypted.size + iv.size + hmac.size)
        System.arraycopy(hipaaConfigsVersion, 0, outputBytes, 0, hipaaConfigsVersion.size)
        System.arraycopy(encrypted, 0, outputBytes, hipaaConfigsVersion.size, encrypted.size)
        System.arraycopy(iv, 0, outputBytes, hipaaConfigsVersion.size + encrypted.size, iv.size)
        System.arraycopy(hmac, 0, outputBytes, hipaaConfigsVersion.size + encrypted.size + iv.size, hmac.size)

        val finalBytes = Base64.encode(outputBytes, Base64.NO_WRAP)
        val final = String(finalBytes)

        // For example "cE1" followed by the Base64 text.
        return "$keyPrefix$ENCRYPTION_VERSION$final"
    }

    /**
     * Creates an RSA pair inside the AndroidKeyStore under KEY_ALIAS, valid for 100 years from
     * now; an IllegalStateException from generation becomes a KeyStoreException.
     */
    @Synchronized
    private fun generateKeyPair(): KeyPair {
        val store = KeyStore.getInstance(KEYSTORE_PROVIDER)
        store.load(null)

        AppLogger.logError("Generating key information from AndroidKeyStore.", tag = TAG)

        val start = Calendar.getInstance()
        val end = Calendar.getInstance()
        end.add(Calendar.YEAR, 100)

        val generator = KeyPairGenerator.getInstance("RSA", KEYSTORE_PROVIDER)

        val spec = createKeySpec(app, start.time, end.time)
        generator.initialize(spec)

        return try {
            generator.generateKeyPair()
        } catch (e: IllegalStateException) {
            throw KeyStoreException(e)
        }
    }

    /**
     * 256-bit AES key drawn from the shared SecureRandom.
     */
    private fun generateSecretKey(): SecretKey {
        val keyGen = KeyGenerator.getInstance("AES")
        keyGen.init(256, random)
        return keyGen.generateKey()
    }

    /**
     * Derives the HMAC key as SHA-256 of the raw AES bytes, 32 bytes in and 32 out. If the key has
     * no encoded form, the key itself is returned and used for the HMAC.
     */
    private fun hashKey(key: SecretKey): SecretKey {
        val digest = key.encoded?.let {
            val messageDigest = MessageDigest.getInstance("SHA256")
            messageDigest.digest(it)
        } ?: return key

        return SecretKeySpec(digest, "AES")
    }

    private fun createKeySpec(
        context: Context, start: Date,
        end: Date
    ): AlgorithmParameterSpec {
        val subject = String.format(Locale.ROOT, "CN=%s, OU=%s", KEY_ALIAS, context.packageName)

        // The encrypt/decrypt purposes and PKCS1 padding match the RSA/ECB/PKCS1Padding cipher
        // used by rsaWrap and unwrapSecretKey.
        return KeyGenParameterSpec.Builder(
            KEY_ALIAS,
            KeyProperties.PURPOSE_ENCRYPT
                    or KeyProperties.PURPOSE_DECRYPT)
            .setCertificateSubject(X500Principal(subject))
            .setCertificateSerialNumber(BigInteger.ONE)
            .setKeyValidityStart(start)
            .setKeyValidityEnd(end)
            .setEncryptionPaddings("PKCS1Padding").build()
    }

    /**
     * Returns null when no file exists, which the caller treats as needing a new key; read errors
     * are logged and rethrown.
     */
    private fun readKeyFile(): ByteArray? {
        val keyPath = File(app.getDir(app.packageName, Context.MODE_PRIVATE), "prilavik.one.ks")
        if (!keyPath.exists()) {
            AppLogger.logError("Key file to read does not exist", tag = TAG)
            return null
        }

        val bytes = ByteArrayOutputStream()
        try {
            keyPath.forEachBlock(1024) { buffer, size ->
                bytes.write(buffer, 0, size)
            }
        } catch (ioe: IOException) {
            AppLogger.logInfo("There was an error while trying to load the encryption key.", ioe, TAG)
            throw ioe
        }

        return bytes.toByteArray()
    }

    /**
     * The return inside apply leaves the whole function, because apply is inline. A missing entry
     * or one of another type fails the cast with a RuntimeException, which is rethrown as
     * KeyStoreException so the lazy caller regenerates the pair.
     */
    @Synchronized
    @Throws(KeyStoreException::class)
    private fun loadKeyPairFromStore(): KeyPair? {
        val keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER).apply {
            load(null)

            if (!containsKeyAlias(this)) {
                AppLogger.logError("KeyPair entry does not exist.", tag = TAG)
                return null
            }
        }

        AppLogger.logError("Reading key information from KeyStore.", tag = TAG)

        val entry = try {
            keyStore.getEntry(KEY_ALIAS, null) as KeyStore.PrivateKeyEntry
        } catch (e: RuntimeException) {
            throw KeyStoreException(e)
        }

        val publicKey = entry.certificate.publicKey
        val privateKey = entry.privateKey

        return KeyPair(publicKey, privateKey)
    }

    /**
     * Decrypts the wrapped bytes with the private key into an AES SecretKey; an
     * IllegalArgumentException becomes a KeyStoreException so it is handled as a
     * GeneralSecurityException.
     */
    @SuppressLint("GetInstance")
    private fun unwrapSecretKey(data: ByteArray): SecretKey {
        val rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        rsaCipher.init(Cipher.UNWRAP_MODE, keyPair.private)

        return try {
            rsaCipher.unwrap(data, "AES", Cipher.SECRET_KEY) as SecretKey
        } catch (iae: IllegalArgumentException) {
            throw KeyStoreException(iae)
        }
    }

    /**
     * Null means no key file. On a security error the file is deleted before rethrowing, so the
     * replacement key created by the caller is the only one written.
     */
    @Synchronized
    @Throws(GeneralSecurityException::class)
    private fun loadStoredSecretKey(): SecretKey? {
        AppLogger.logError("Trying to load encryption key", tag = TAG)

        return try {
            readKeyFile()?.let {
                unwrapSecretKey(it).also {
                    AppLogger.logError("Encryption key loaded successfully", tag = TAG)
                }
            }
        } catch (gse: GeneralSecurityException) {
            AppLogger.logInfo("Could not access encryption key.", gse, TAG)
            deleteKeyFile()
            throw gse
        }
    }

    /**
     * Encrypts the AES key with the public key; these bytes are what writeKeyFile stores and
     * unwrapSecretKey reads back.
     */
    private fun rsaWrap(key: SecretKey): ByteArray {
        val rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        rsaCipher.init(Cipher.WRAP_MODE, keyPair.public)
        return rsaCipher.wrap(key)
    }

    /**
     * Overwrites any existing file. A write error is only logged, so the new key is then held only
     * in memory, and a later start finds no file and generates another.
     */
    private fun writeKeyFile(data: ByteArray) {
        try {
            AppLogger.logError("Storing encryption key", tag = TAG)

            val keyPath = File(app.getDir(app.packageName, Context.MODE_PRIVATE), "prilavik.one.ks")
            keyPath.writeBytes(data)
        } catch (ioe: IOException) {
            AppLogger.logInfo("Could not write encryption key to storage.", ioe, TAG)
        }
    }
}
