package worker.bayar.digital

import fenvatra.DeviceKeySigner
import keystore.AndroidKeyStoreProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import repository.ErrorKind
import repository.RepositoryException
import java.security.Security
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Base64

class RepositoryTest : AppTestBase() {
    private fun failureKind() = runBlocking { (app.repository.updateFcmToken("t").exceptionOrNull() as RepositoryException).error.kind }

    @Test
    fun firstSignedCallRegistersOnceWithTheAttestedKey() = runBlocking {
        app.repository.updateFcmToken("t1").getOrThrow()
        app.repository.updateFcmToken("t2").getOrThrow()
        assertEquals(1, server.registrations())
        val device = server.devices().single()
        assertEquals(DeviceKeySigner.getPublicKeyPem(), device["public_key"].asString)
        val der = Base64.getDecoder().decode(device["certificates"].asJsonArray[0].asString)
        val cert = CertificateFactory.getInstance("X.509").generateCertificate(der.inputStream()) as X509Certificate
        assertNotNull(cert.getExtensionValue("1.3.6.1.4.1.11129.2.1.17"))
    }

    @Test
    fun refusedSignatureIsNotTransientButNoAnswerIs() = runBlocking {
        app.repository.updateFcmToken("t").getOrThrow()
        // A key replaced without registering signs with a key the server doesn't know.
        DeviceKeySigner.generateKeyPair(null)
        assertEquals(ErrorKind.UNAUTHORIZED, failureKind())
        server.stop()
        assertEquals(ErrorKind.TRANSIENT, failureKind())
    }

    @Test
    fun keyPairIsReportedAndDeleted() {
        assertFalse(DeviceKeySigner.hasKeyPair())
        DeviceKeySigner.generateKeyPair(null)
        assertTrue(DeviceKeySigner.hasKeyPair())
        DeviceKeySigner.deleteKeyPair()
        assertFalse(DeviceKeySigner.hasKeyPair())
        // Without a key store: reported as no key pair, and deleting throws nothing.
        Security.removeProvider(AndroidKeyStoreProvider.NAME)
        assertFalse(DeviceKeySigner.hasKeyPair())
        DeviceKeySigner.deleteKeyPair()
    }
}
