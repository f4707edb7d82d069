// Stand-in for Android's "AndroidKeyStore" security provider, which Robolectric lacks. It does NOT
// protect keys in hardware: entries live in this JVM's memory and the key pairs are ordinary RSA keys.
package stubs.keystore;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A java.security.Provider named "AndroidKeyStore" with a KeyStore (entries in memory, shared by
 * every KeyStore instance of this provider) and an RSA KeyPairGenerator that takes the spec's
 * alias (KeyGenParameterSpec or KeyPairGeneratorSpec) and stores the new pair under it.
 */
public final class AndroidKeyStoreProvider extends Provider {
    public static final String NAME = "AndroidKeyStore";

    /** alias -> entry; one store for the whole JVM (per class loader), like the device's store. */
    private static final Map<String, StoredEntry> ENTRIES = new LinkedHashMap<>();

    /** Adds the provider once; later calls do nothing. */
    public static synchronized void install() {
        if (Security.getProvider(NAME) == null) {
            Security.addProvider(new AndroidKeyStoreProvider());
        }
    }

    public AndroidKeyStoreProvider() {
        super(NAME, "1.0", "Stand-in AndroidKeyStore (in memory, no hardware protection)");
        // Only a KeyStore and an RSA KeyPairGenerator are registered, so asking this provider for
        // EC key pairs or for AES or HMAC key generation fails here, while Android's
        // AndroidKeyStore provider offers them.
        putService(new Service(this, "KeyStore", NAME, StoreSpi.class.getName(), null, null) {
            @Override
            public Object newInstance(Object constructorParameter) {
                return new StoreSpi();
            }
        });
        putService(new Service(this, "KeyPairGenerator", "RSA", RsaGeneratorSpi.class.getName(), null, null) {
            @Override
            public Object newInstance(Object constructorParameter) {
                return new RsaGeneratorSpi();
            }
        });
    }

    private static final class StoredEntry {
        final Key key;                 // null for a certificate entry
        final Certificate[] chain;     // for a key entry; may be null for a secret key
        final Certificate certificate; // for a certificate entry
        final Date created = new Date();

        StoredEntry(Key key, Certificate[] chain, Certificate certificate) {
            this.key = key;
            this.chain = chain == null ? null : chain.clone();
            this.certificate = certificate;
        }

        Certificate firstCertificate() {
            if (certificate != null) return certificate;
            return chain != null && chain.length > 0 ? chain[0] : null;
        }
    }

    private static StoredEntry entry(String alias) {
        synchronized (ENTRIES) {
            return ENTRIES.get(alias);
        }
    }

    private static void put(String alias, StoredEntry entry) {
        synchronized (ENTRIES) {
            ENTRIES.put(alias, entry);
        }
    }

    /** KeyStore "AndroidKeyStore": load(null) only; store() is not supported, as on Android. */
    public static final class StoreSpi extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            StoredEntry e = entry(alias);
            // Keys come back as the ordinary objects that were stored, so a generated private
            // key's getEncoded gives its key material; on Android, private keys held in
            // AndroidKeyStore return null from getEncoded.
            return e == null ? null : e.key;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            StoredEntry e = entry(alias);
            if (e == null || e.key == null || e.chain == null) return null;
            return e.chain.clone();
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            StoredEntry e = entry(alias);
            return e == null ? null : e.firstCertificate();
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            StoredEntry e = entry(alias);
            return e == null ? null : new Date(e.created.getTime());
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
                throws KeyStoreException {
            if (key instanceof PrivateKey && (chain == null || chain.length == 0)) {
                throw new KeyStoreException("A private key needs a certificate chain");
            }
            put(alias, new StoredEntry(key, chain, null));
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("Encoded keys are not supported");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            StoredEntry e = entry(alias);
            if (e != null && e.key != null) {
                throw new KeyStoreException("Alias " + alias + " holds a key entry");
            }
            put(alias, new StoredEntry(null, null, cert));
        }

        @Override
        public void engineDeleteEntry(String alias) {
            synchronized (ENTRIES) {
                ENTRIES.remove(alias);
            }
        }

        @Override
        public Enumeration<String> engineAliases() {
            synchronized (ENTRIES) {
                return Collections.enumeration(new ArrayList<>(ENTRIES.keySet()));
            }
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return entry(alias) != null;
        }

        @Override
        public int engineSize() {
            synchronized (ENTRIES) {
                return ENTRIES.size();
            }
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            StoredEntry e = entry(alias);
            return e != null && e.key != null;
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            StoredEntry e = entry(alias);
            return e != null && e.key == null;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            synchronized (ENTRIES) {
                for (Map.Entry<String, StoredEntry> e : ENTRIES.entrySet()) {
                    if (cert.equals(e.getValue().firstCertificate())) return e.getKey();
                }
            }
            return null;
        }

        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protParam) {
            StoredEntry e = entry(alias);
            if (e == null) return null;
            if (e.key == null) return new KeyStore.TrustedCertificateEntry(e.certificate);
            if (e.key instanceof PrivateKey) return new KeyStore.PrivateKeyEntry((PrivateKey) e.key, e.chain.clone());
            if (e.key instanceof javax.crypto.SecretKey) return new KeyStore.SecretKeyEntry((javax.crypto.SecretKey) e.key);
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("AndroidKeyStore cannot be stored");
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
            if (stream != null) {
                throw new IllegalArgumentException("AndroidKeyStore takes no InputStream");
            }
        }

        @Override
        public void engineLoad(KeyStore.LoadStoreParameter param) {
            // load(null): nothing to read, the entries are in memory
        }
    }

    /**
     * KeyPairGenerator "RSA" of "AndroidKeyStore": needs a spec with getKeystoreAlias()
     * (android.security.keystore.KeyGenParameterSpec or android.security.KeyPairGeneratorSpec, read
     * by reflection so no Android class is needed); makes an ordinary RSA pair with another
     * provider and stores it under the alias with a stand-in certificate.
     */
    public static final class RsaGeneratorSpi extends KeyPairGeneratorSpi {
        private String alias;
        private int keySize = 2048;
        private SecureRandom random;

        @Override
        public void initialize(int keysize, SecureRandom random) {
            // Android's AndroidKeyStore generator throws IllegalArgumentException for this form
            // because it needs a spec; here it only records size and random, and generateKeyPair
            // then fails for want of an alias.
            this.keySize = keysize;
            this.random = random;
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidAlgorithmParameterException {
            if (params == null) {
                throw new InvalidAlgorithmParameterException("A KeyGenParameterSpec is required");
            }
            Object aliasValue = call(params, "getKeystoreAlias");
            if (!(aliasValue instanceof String) || ((String) aliasValue).isEmpty()) {
                throw new InvalidAlgorithmParameterException("Spec has no keystore alias: " + params.getClass().getName());
            }
            alias = (String) aliasValue;
            // Only the alias and key size are read; the spec's purposes, digests, paddings,
            // certificate subject and validity are ignored here, whereas Android keeps them with
            // the key and enforces its authorized uses.
            Object size = call(params, "getKeySize");
            keySize = size instanceof Integer && (Integer) size > 0 ? (Integer) size : 2048;
            this.random = random;
        }

        @Override
        public KeyPair generateKeyPair() {
            if (alias == null) {
                throw new IllegalStateException("Not initialized with a spec naming an alias");
            }
            KeyPairGenerator generator = plainRsaGenerator();
            if (random != null) {
                generator.initialize(keySize, random);
            } else {
                generator.initialize(keySize);
            }
            KeyPair pair = generator.generateKeyPair();
            put(alias, new StoredEntry(pair.getPrivate(),
                    new Certificate[]{new StandInCertificate(pair.getPublic())}, null));
            return pair;
        }

        private static KeyPairGenerator plainRsaGenerator() {
            for (Provider p : Security.getProviders()) {
                if (!NAME.equals(p.getName()) && p.getService("KeyPairGenerator", "RSA") != null) {
                    try {
                        return KeyPairGenerator.getInstance("RSA", p);
                    } catch (NoSuchAlgorithmException ignored) {
                        // try the next provider
                    }
                }
            }
            throw new IllegalStateException("No RSA KeyPairGenerator besides AndroidKeyStore");
        }

        private static Object call(Object target, String method) {
            try {
                Method m = target.getClass().getMethod(method);
                return m.invoke(target);
            } catch (ReflectiveOperationException e) {
                return null;
            }
        }
    }

    /**
     * The certificate kept with a generated pair: it carries the public key and nothing else (no
     * X.509 encoding, no signature; getEncoded gives the public key's encoding).
     */
    public static final class StandInCertificate extends Certificate {
        private final PublicKey publicKey;

        StandInCertificate(PublicKey publicKey) {
            super("StandIn");
            this.publicKey = publicKey;
        }

        @Override
        public byte[] getEncoded() {
            return publicKey.getEncoded();
        }

        @Override
        public void verify(PublicKey key) throws SignatureException {
            if (!Arrays.equals(key.getEncoded(), publicKey.getEncoded())) {
                throw new SignatureException("Not the key of this stand-in certificate");
            }
        }

        @Override
        public void verify(PublicKey key, String sigProvider) throws SignatureException {
            verify(key);
        }

        @Override
        public PublicKey getPublicKey() {
            return publicKey;
        }

        @Override
        public String toString() {
            return "StandInCertificate[" + publicKey.getAlgorithm() + " public key]";
        }
    }
}
