/*
 * Keeps one RSA key pair under a fixed alias in the Android Keystore and uses it to produce Base64
 * signatures, a PEM public key and a Base64 certificate chain. sign and getPublicKeyPem create the
 * pair on first use with no attestation challenge, while getCertificateChainBase64 throws if
 * nothing is stored. Calling generateKeyPair first with a challenge lets the stored chain carry
 * it. The keystore entry is the only shared state, and deleteKeyPair removes it so the next sign
 * or getPublicKeyPem makes a new pair.
 */
package fenvatra

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import android.util.Log
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.Signature
import java.security.interfaces.RSAPublicKey

object DeviceKeySigner {

    /**
     * Every method reads or writes the same entry through this alias, so changing it leaves any
     * key already stored unreachable.
     */
    private const val KEY_ALIAS = "PaymentGatewayDeviceKey"

    // Signs a byte array with the RSA private key using SHA256withRSA (PKCS#1 v1.5)
    fun sign(data: ByteArray): String {
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }

        if (!keyStore.containsAlias(KEY_ALIAS)) {
            // Passing null means a key made here carries no attestation challenge. Any failure is
            // rethrown by generateKeyPair, so sign stops rather than signing.
            generateKeyPair(null)
        }

        val keyStore2 = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        val privateKey = keyStore2.getKey(KEY_ALIAS, null)
            ?: throw IllegalStateException("Private key not found in Keystore")

        val signature = Signature.getInstance("SHA256withRSA").apply {
            // The key's purposes include signing, and its digest and padding match SHA256withRSA,
            // so this init succeeds for a key made by generateKeyPair.
            initSign(privateKey as PrivateKey)
            update(data)
        }

        // NO_WRAP gives one line. A 2048-bit key yields a 256-byte signature, which becomes 344
        // Base64 characters.
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP)
    }

    // Returns the public key in PEM format
    fun getPublicKeyPem(): String {
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }

        if (!keyStore.containsAlias(KEY_ALIAS)) {
            generateKeyPair(null)
        }

        val keyStore2 = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        val certificate = keyStore2.getCertificate(KEY_ALIAS)
            ?: throw IllegalStateException("Certificate not found in Keystore")

        val publicKey = certificate.publicKey as RSAPublicKey
        val b64Key = Base64.encodeToString(publicKey.encoded, Base64.NO_WRAP)

        val pem = buildString {
            append("-----BEGIN PUBLIC KEY-----\n")
            // PEM body lines are 64 characters. A 294-byte 2048-bit RSA SubjectPublicKeyInfo
            // encodes to 392 characters, which is six full lines and one line of 8.
            append(b64Key.chunked(64).joinToString("\n"))
            append("\n-----END PUBLIC KEY-----")
        }

        return pem
    }

    /**
     * Returns the certificate chain of the keypair as Base64-encoded DER strings.
     *
     * This does NOT auto-generate a key; it throws if no certificate chain is stored.
     */
    fun getCertificateChainBase64(): ArrayList<String> {
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply {
            load(null)
        }

        // There is no lazy generation here, so a missing entry surfaces as this error instead of
        // as a chain for a newly made key.
        val chain = keyStore.getCertificateChain(KEY_ALIAS)
            ?: throw IllegalStateException(
                "Certificate chain not found in Keystore. Was it generated with a challenge?"
            )

        // Keeps the keystore's order, with the key's own certificate first.
        return chain.mapTo(ArrayList(chain.size)) { cert ->
            Base64.encodeToString(cert.encoded, Base64.NO_WRAP)
        }
    }

    fun hasKeyPair(): Boolean {
        return try {
            val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
            keyStore.containsAlias(KEY_ALIAS)
        } catch (error: Exception) {
            Log.e("DeviceSignatureSigner", "Failed to inspect RSA keypair", error)
            // Any keystore failure is logged and reported as no key pair instead of being thrown.
            false
        }
    }

    /**
     * Deletes the keypair in AndroidKeyStore (forces a new keypair to be generated next time).
     */
    fun deleteKeyPair() {
        try {
            val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
            // If the alias is absent, nothing happens. Errors are logged and swallowed, so callers
            // never see a failure.
            if (keyStore.containsAlias(KEY_ALIAS)) {
                keyStore.deleteEntry(KEY_ALIAS)
                Log.i("DeviceSignatureSigner", "RSA keypair deleted")
            }
        } catch (ex: Exception) {
            Log.e("DeviceSignatureSigner", "Failed to delete RSA keypair", ex)
        }
    }

    /**
     * Generates an RSA keypair for signing and verifying in the AndroidKeyStore.
     * If [challenge] is provided, it is set as the attestation challenge of the key.
     */
    fun generateKeyPair(challenge: ByteArray?) {
        try {
            val keyPairGenerator = KeyPairGenerator.getInstance(
                KeyProperties.KEY_ALGORITHM_RSA,
                "AndroidKeyStore"
            )

            // The key is limited to the SHA-256 digest and PKCS#1 v1.5 padding, which matches what
            // sign requests.
            val builder = KeyGenParameterSpec.Builder(
                KEY_ALIAS,
                KeyProperties.PURPOSE_SIGN or KeyProperties.PURPOSE_VERIFY
            )
                .setDigests(KeyProperties.DIGEST_SHA256)
                .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
                .setKeySize(2048)

            if (challenge != null) {
                // The challenge is embedded in the key's attestation certificate, which is part of
                // the chain returned by getCertificateChainBase64.
                builder.setAttestationChallenge(challenge)
            }

            keyPairGenerator.initialize(builder.build())
            keyPairGenerator.generateKeyPair()
            Log.i("DeviceSignatureSigner", "RSA keypair generated successfully")
        } catch (ex: Exception) {
            Log.e("DeviceSignatureSigner", "Failed to generate RSA keypair", ex)
            // Rethrown after logging, so callers such as sign and getPublicKeyPem fail instead of
            // reading a missing key.
            throw ex
        }
    }
}
