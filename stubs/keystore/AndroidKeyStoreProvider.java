// Stand-in for Android's "AndroidKeyStore" JCA provider on the host (Robolectric has none):
// an in-memory KeyStore shared by all instances plus an RSA KeyPairGenerator that reads
// KeyGenParameterSpec and self-signs a certificate carrying the attestation challenge.
// The host (test setup, start runner) installs it; the app never does.
package keystore;

import android.security.keystore.KeyGenParameterSpec;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public final class AndroidKeyStoreProvider extends Provider {
    public static final String NAME = "AndroidKeyStore";
    static final String ATTESTATION_OID = "1.3.6.1.4.1.11129.2.1.17";

    private record Entry(PrivateKey key, Certificate[] chain) {}

    private static final Map<String, Entry> ENTRIES = new ConcurrentHashMap<>();

    public AndroidKeyStoreProvider() {
        super(NAME, "1.0", "Host stand-in for the Android KeyStore");
        put("KeyStore." + NAME, Spi.class.getName());
        put("KeyPairGenerator.RSA", Generator.class.getName());
    }

    /** Replaces any registered "AndroidKeyStore" provider with a fresh one and empties the store. */
    public static void install() {
        Security.removeProvider(NAME);
        ENTRIES.clear();
        Security.addProvider(new AndroidKeyStoreProvider());
    }

    public static final class Generator extends KeyPairGeneratorSpi {
        private KeyGenParameterSpec spec;

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new UnsupportedOperationException("KeyGenParameterSpec required");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("KeyGenParameterSpec required");
            }
            spec = (KeyGenParameterSpec) params;
        }

        /** An RSA pair of the spec's size, self-signed (with the challenge extension when given), kept under its alias. */
        @Override
        public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                // Only the key size is read from the spec. Android also binds the key's purposes,
                // digests and paddings and refuses other uses, and its private key never exposes
                // its material, while this software key does.
                generator.initialize(spec.getKeySize() == -1 ? 2048 : spec.getKeySize());
                KeyPair pair = generator.generateKeyPair();
                long now = System.currentTimeMillis();
                // Subject, serial and validity come from the alias and the clock; the spec's
                // certificate fields, which Android uses, are ignored.
                X500Name subject = new X500Name("CN=" + spec.getKeystoreAlias());
                X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(subject, BigInteger.valueOf(now),
                        new Date(now - 86_400_000L), new Date(now + 3_652L * 86_400_000L), subject, pair.getPublic());
                if (spec.getAttestationChallenge() != null) {
                    // Android wraps the challenge in a structured key description and returns a
                    // chain of attestation certificates. Here the extension holds the bare
                    // challenge and the chain is this single certificate.
                    builder.addExtension(new ASN1ObjectIdentifier(ATTESTATION_OID), false, new DEROctetString(spec.getAttestationChallenge()));
                }
                Certificate cert = new JcaX509CertificateConverter()
                        .getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
                ENTRIES.put(spec.getKeystoreAlias(), new Entry(pair.getPrivate(), new Certificate[] {cert}));
                return pair;
            } catch (Exception e) {
                throw new IllegalStateException("key generation failed", e);
            }
        }
    }

    public static final class Spi extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            Entry e = ENTRIES.get(alias);
            return e == null ? null : e.key();
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            Entry e = ENTRIES.get(alias);
            return e == null ? null : e.chain().clone();
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            Entry e = ENTRIES.get(alias);
            return e == null ? null : e.chain()[0];
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // Returns the current time, not the entry's creation time as Android does.
            return ENTRIES.containsKey(alias) ? new Date() : null;
        }

        /** Accepts a null protection, as Android's key store does. */
        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protParam) {
            Entry e = ENTRIES.get(alias);
            return e == null ? null : new KeyStore.PrivateKeyEntry(e.key(), e.chain().clone());
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            ENTRIES.put(alias, new Entry((PrivateKey) key, chain.clone()));
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineDeleteEntry(String alias) {
            ENTRIES.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(ENTRIES.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return ENTRIES.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException();
        }

        /**
         * The stream is ignored; Android's key store rejects any stream that is not null.
         */
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }
}
