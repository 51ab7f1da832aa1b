// Stands in for the device's Android Keystore on the JVM: a JCA provider named "AndroidKeyStore"
// with a KeyStore of in-memory entries (one per process, like the device's store), an AES
// KeyGenerator that takes a KeyGenParameterSpec and keeps the key under the spec's alias, and the
// "AES/CBC/PKCS7Padding" cipher the device offers (for AES blocks the same as the JDK's PKCS5Padding).
package devicehost;

import android.security.keystore.KeyGenParameterSpec;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

public final class AndroidKeyStoreProvider extends Provider {
   static final ConcurrentHashMap<String, Key> KEYS = new ConcurrentHashMap<>();

   private AndroidKeyStoreProvider() {
      super("AndroidKeyStore", "1.0", "Android Keystore stand-in");
      put("KeyStore.AndroidKeyStore", Store.class.getName());
      put("KeyGenerator.AES", AesGenerator.class.getName());
      put("Cipher.AES/CBC/PKCS7Padding", AesCbcPkcs7.class.getName());
   }

   /** Registers the provider first in line, once per JVM. */
   public static synchronized void install() {
      if (Security.getProvider("AndroidKeyStore") == null) {
         Security.insertProviderAt(new AndroidKeyStoreProvider(), 1);
      }
   }

   public static final class Store extends KeyStoreSpi {
      @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
      @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
      @Override public Certificate engineGetCertificate(String alias) { return null; }
      @Override public Date engineGetCreationDate(String alias) { return null; }
      @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { KEYS.put(alias, key); }
      @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
      @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
      @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
      @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
      @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
      @Override public int engineSize() { return KEYS.size(); }
      @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
      @Override public boolean engineIsCertificateEntry(String alias) { return false; }
      @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
      @Override public void engineStore(OutputStream stream, char[] password) {}
      @Override public void engineLoad(InputStream stream, char[] password) {}
   }

   public static final class AesGenerator extends KeyGeneratorSpi {
      private String alias;
      private int size = 256;

      @Override protected void engineInit(SecureRandom random) {
         throw new IllegalStateException("A KeyGenParameterSpec is required");
      }

      @Override protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidAlgorithmParameterException {
         if (!(params instanceof KeyGenParameterSpec)) {
            throw new InvalidAlgorithmParameterException("A KeyGenParameterSpec is required");
         }
         KeyGenParameterSpec spec = (KeyGenParameterSpec) params;
         alias = spec.getKeystoreAlias();
         if (spec.getKeySize() > 0) {
            size = spec.getKeySize();
         }
      }

      @Override protected void engineInit(int keySize, SecureRandom random) {
         throw new IllegalStateException("A KeyGenParameterSpec is required");
      }

      @Override protected SecretKey engineGenerateKey() {
         try {
            KeyGenerator jdk = KeyGenerator.getInstance("AES", "SunJCE");
            jdk.init(size);
            SecretKey key = jdk.generateKey();
            KEYS.put(alias, key);
            return key;
         } catch (Exception e) {
            throw new IllegalStateException(e);
         }
      }
   }

   public static final class AesCbcPkcs7 extends CipherSpi {
      private final Cipher jdk;

      public AesCbcPkcs7() throws Exception {
         jdk = Cipher.getInstance("AES/CBC/PKCS5Padding", "SunJCE");
      }

      @Override protected void engineSetMode(String mode) {}
      @Override protected void engineSetPadding(String padding) {}
      @Override protected int engineGetBlockSize() { return jdk.getBlockSize(); }
      @Override protected int engineGetOutputSize(int inputLen) { return jdk.getOutputSize(inputLen); }
      @Override protected byte[] engineGetIV() { return jdk.getIV(); }
      @Override protected AlgorithmParameters engineGetParameters() { return jdk.getParameters(); }

      @Override protected void engineInit(int opmode, Key key, SecureRandom random) {
         try {
            jdk.init(opmode, key, random);
         } catch (Exception e) {
            throw new IllegalStateException(e);
         }
      }

      @Override protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidAlgorithmParameterException {
         try {
            jdk.init(opmode, key, params, random);
         } catch (InvalidAlgorithmParameterException e) {
            throw e;
         } catch (Exception e) {
            throw new IllegalStateException(e);
         }
      }

      @Override protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random) {
         try {
            jdk.init(opmode, key, params, random);
         } catch (Exception e) {
            throw new IllegalStateException(e);
         }
      }

      @Override protected byte[] engineUpdate(byte[] input, int offset, int len) {
         return jdk.update(input, offset, len);
      }

      @Override protected int engineUpdate(byte[] input, int offset, int len, byte[] output, int outOffset) {
         try {
            return jdk.update(input, offset, len, output, outOffset);
         } catch (Exception e) {
            throw new IllegalStateException(e);
         }
      }

      @Override protected byte[] engineDoFinal(byte[] input, int offset, int len)
            throws javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException {
         return jdk.doFinal(input, offset, len);
      }

      @Override protected int engineDoFinal(byte[] input, int offset, int len, byte[] output, int outOffset)
            throws javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException,
                   javax.crypto.ShortBufferException {
         return jdk.doFinal(input, offset, len, output, outOffset);
      }
   }
}
