/*
 * Seals an object by serializing it and encrypting the bytes with a key derived from two message
 * digests of caller-supplied or random key material. decrypt and getObject reverse the process.
 * The static clear helpers wipe arrays, vectors, hashtables and enumerations, passing each object
 * element to destroy, which reflectively calls a no-argument method named by strings[0]. The
 * algorithm names, the cipher transformation and that method name all come from the strings table
 * and cipherName, which the static initializer fills at class load.
 */
package app.armor;

import app.asn1.Asn1Object;
import app.crypto.CipherConfig;
import app.random.RandomSource;
import app.reflect.MethodLookup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class SealedBox implements Serializable {
   /**
    * Set only by the constructors that generate random key material. getObject relies on it, so
    * boxes built with caller key material need decrypt with the same bytes.
    */
   byte[] key;
   /**
    * Output of seal; decrypt reads it back.
    */
   byte[] cipherText;
   public static SecureRandom random;
   /**
    * Transformation passed to Cipher.getInstance; its prefix also decides the key length in
    * selectKeySize.
    */
   public static String cipherName;
   private static final boolean debugEnabled = false;
   public static boolean tampered;
   /**
    * Index 0 names the method destroy calls, 1 the key algorithm, 2 and 3 the digests, 4 to 8 the
    * cipher prefixes tested by selectKeySize, and 9 the prefix of its error message.
    */
   private static String[] strings;

   /**
    * Uses standard Java serialization, so value and everything it reaches must be Serializable, or
    * writeObject throws.
    */
   protected static byte[] serialize(Object value) throws IOException {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      ObjectOutputStream output = new ObjectOutputStream(buffer);
      output.writeObject(value);
      output.flush();
      output.close();
      return buffer.toByteArray();
   }

   /**
    * Rebuilds exactly the key and IV that seal derives, so the same key material and cipherName
    * reverse seal. A deserialized class that cannot be found yields null rather than an exception.
    */
   public Object decrypt(byte[] keyMaterial) throws IOException {
      boolean skip = ByteUtil.skipChecks;
      try {
         MessageDigest firstDigest = MessageDigest.getInstance(strings[2]);
         MessageDigest secondDigest = MessageDigest.getInstance(strings[3]);
         byte[] firstHash = firstDigest.digest(keyMaterial);
         byte[] keyBytes = new byte[36];
         // keyBytes holds 20 bytes of the second digest followed by 16 bytes of the first, 36 in
         // all. The digests must be at least that long, or arraycopy throws.
         System.arraycopy(secondDigest.digest(keyMaterial), 0, keyBytes, 0, 20);
         System.arraycopy(firstHash, 0, keyBytes, 20, 16);
         CipherConfig keySpec = new CipherConfig(keyBytes, 0, this.selectKeySize(), strings[1]);
         javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(cipherName);
         // The IV is the first 8 bytes of the first digest, so identical key material always gives
         // the same IV.
         cipher.init(javax.crypto.Cipher.DECRYPT_MODE, keySpec, new javax.key.spec.InitVectorSpec(firstHash, 0, 8));
         byte[] plainBytes = cipher.doFinal(this.cipherText);
         Object result = deserialize(plainBytes);
         ArrayOps.clear(plainBytes);
         ArrayOps.clear(firstHash);
         // Zeroes the caller's array, which is why getObject passes a clone of key.
         ArrayOps.clear(keyMaterial);
         keySpec.clear();
         // When Asn1Object.mode is nonzero, the shared flag is set to the opposite of its value on
         // entry.
         if (Asn1Object.mode != 0) {
            ByteUtil.skipChecks = !skip;
         }
         return result;
      } catch (NoSuchAlgorithmException ex) {
         throw new IOException(ex.toString());
      } catch (InvalidKeyException ex) {
         throw new IOException(ex.toString());
      } catch (GeneralSecurityException ex) {
         throw new IOException(ex.toString());
      }
   }

   /**
    * Clones the key because decrypt zeroes its argument, which would otherwise destroy the stored
    * key after one use.
    */
   public Object getObject() throws IOException {
      return this.decrypt(this.key.clone());
   }

   /**
    * Tests the cipherName prefixes in the order strings[5], [6], [4], [8], [7] and returns 16, 8,
    * 24, 16 or 16 for the first match, so order matters when one prefix starts another. No match
    * throws IOException. With skipChecks set it returns 1 or 0 from the first test only.
    */
   private int selectKeySize() throws IOException {
      boolean skip = ByteUtil.skipChecks;
      // with the flag set the first prefix test is returned as is
      int result = cipherName.startsWith(strings[5]) ? 1 : 0;
      if (!skip) {
         if (result != 0) {
            return 16;
         }
         result = cipherName.startsWith(strings[6]) ? 1 : 0;
      }

      if (!skip) {
         if (result != 0) {
            return 8;
         }
         result = cipherName.startsWith(strings[4]) ? 1 : 0;
      }

      if (!skip) {
         if (result != 0) {
            return 24;
         }
         result = cipherName.startsWith(strings[8]) ? 1 : 0;
      }

      if (!skip) {
         if (result != 0) {
            return 16;
         }
         result = cipherName.startsWith(strings[7]) ? 1 : 0;
      }

      if (!skip) {
         if (result == 0) {
            throw new IOException(new StringBuffer(strings[9]).append(cipherName).toString());
         }
         result = 16;
      }

      return result;
   }

   /**
    * Uses the same key and IV derivation as decrypt. It zeroes the plaintext and first digest but
    * not keyMaterial, which the random-key constructor keeps in key for getObject. When
    * invokeAfterSeal is true, the strings[0] method is then invoked on value, and reflection
    * failures become IOException.
    */
   private void seal(Object value, byte[] keyMaterial, boolean invokeAfterSeal) throws IOException {
      try {
         byte[] plainBytes = serialize(value);
         MessageDigest firstDigest = MessageDigest.getInstance(strings[2]);
         MessageDigest secondDigest = MessageDigest.getInstance(strings[3]);
         byte[] firstHash = firstDigest.digest(keyMaterial);
         byte[] keyBytes = new byte[36];
         System.arraycopy(secondDigest.digest(keyMaterial), 0, keyBytes, 0, 20);
         System.arraycopy(firstHash, 0, keyBytes, 20, 16);
         javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(cipherName);
         int keySize = this.selectKeySize();
         CipherConfig keySpec = new CipherConfig(keyBytes, 0, keySize, strings[1]);
         cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, keySpec, new javax.key.spec.InitVectorSpec(firstHash, 0, 8));
         this.cipherText = cipher.doFinal(plainBytes);
         ArrayOps.clear(plainBytes);
         ArrayOps.clear(firstHash);
         // with the flag set the method is looked up on the key's class instead
         Object target = keySpec;
         if (!ByteUtil.skipChecks) {
            keySpec.clear();
            if (!invokeAfterSeal) {
               return;
            }
            target = value;
         }

         try {
            MethodLookup.find(target.getClass(), strings[0], null).invoke(value, null);
         } catch (IllegalAccessException ex) {
            throw new IOException(ex.toString());
         } catch (NoSuchMethodException ex) {
            throw new IOException(ex.toString());
         } catch (InvocationTargetException ex) {
            throw new IOException(ex.toString());
         }
      } catch (NoSuchAlgorithmException ex) {
         throw new IOException(ex.toString());
      } catch (InvalidKeyException ex) {
         throw new IOException(ex.toString());
      } catch (GeneralSecurityException ex) {
         throw new IOException(ex.toString());
      }
   }

   /**
    * Sets every element to false, and a null array is ignored. With skipChecks set, a null or
    * empty array throws instead.
    */
   public static void clearBooleans(boolean[] values) {
      boolean skip = ByteUtil.skipChecks;
      if (!skip && values == null) {
         return;
      }

      int length = values.length;
      int index = 0;
      // with the flag set the first slot is written before the bound is checked
      if (skip) {
         values[index++] = false;
      }
      while (index < length) {
         values[index++] = false;
      }
   }

   /**
    * Passes each element to destroy before nulling its slot, and ignores a null array.
    */
   public static void clearObjects(Object[] values) {
      boolean skip = ByteUtil.skipChecks;
      if (!skip && values == null) {
         return;
      }

      int length = values.length;
      int index = 0;
      // with the flag set the first slot is written before the bound is checked
      if (skip) {
         destroy(values[index]);
         values[index] = null;
         index++;
      }
      while (index < length) {
         destroy(values[index]);
         values[index] = null;
         index++;
      }
   }

   /**
    * Zeroes every element, and ignores a null array.
    */
   public static void clearLongs(long[] values) {
      boolean skip = ByteUtil.skipChecks;
      if (!skip && values == null) {
         return;
      }

      int length = values.length;
      int index = 0;
      // with the flag set the first slot is written before the bound is checked
      if (skip) {
         values[index++] = 0L;
      }
      while (index < length) {
         values[index++] = 0L;
      }
   }

   /**
    * Zeroes every element, and ignores a null array.
    */
   public static void clearInts(int[] values) {
      boolean skip = ByteUtil.skipChecks;
      if (!skip && values == null) {
         return;
      }

      int length = values.length;
      int index = 0;
      // with the flag set the first slot is written before the bound is checked
      if (skip) {
         values[index++] = 0;
      }
      while (index < length) {
         values[index++] = 0;
      }
   }

   /**
    * Zeroes every element, and ignores a null array.
    */
   public static void clearFloats(float[] values) {
      boolean skip = ByteUtil.skipChecks;
      if (!skip && values == null) {
         return;
      }

      int length = values.length;
      int index = 0;
      // with the flag set the first slot is written before the bound is checked
      if (skip) {
         values[index++] = 0.0F;
      }
      while (index < length) {
         values[index++] = 0.0F;
      }
   }

   /**
    * Zeroes every element, and ignores a null array.
    */
   public static void clearDoubles(double[] values) {
      boolean skip = ByteUtil.skipChecks;
      if (!skip && values == null) {
         return;
      }

      int length = values.length;
      int index = 0;
      // with the flag set the first slot is written before the bound is checked
      if (skip) {
         values[index++] = 0.0D;
      }
      while (index < length) {
         values[index++] = 0.0D;
      }
   }

   /**
    * Zeroes every element, and ignores a null array.
    */
   public static void clearBytes(byte[] values) {
      boolean skip = ByteUtil.skipChecks;
      if (!skip && values == null) {
         return;
      }

      int length = values.length;
      int index = 0;
      // with the flag set the first slot is written before the bound is checked
      if (skip) {
         values[index++] = 0;
      }
      while (index < length) {
         values[index++] = 0;
      }
   }

   /**
    * check alternates between testing the bound and processing elementAt(index). For size 2,
    * indexes 0 and 1 are nulled and destroyed, then index 2 fails the bound, and the vector is
    * truncated and trimmed.
    */
   public static void clearVector(Vector vector) {
      boolean skip = ByteUtil.skipChecks;
      if (vector == null) {
         return;
      }

      int index = 0;
      // with the flag set the first bound check is skipped and the loop does not stop after the last element
      boolean check = !skip;
      while (true) {
         Object element;
         if (check) {
            if (index < vector.size()) {
               check = false;
               continue;
            }

            vector.setSize(0);
            element = vector;
            if (!skip) {
               vector.trimToSize();
               return;
            }
         } else {
            element = vector.elementAt(index);
         }

         // Nulled before destroy so the vector drops its reference even though destroy swallows
         // failures.
         vector.setElementAt(null, index);
         destroy(element);
         ++index;
         check = true;
      }
   }

   /**
    * Removes each key from the table, destroys both key and value, then clears the table once the
    * key enumeration reports no more elements. A null table is ignored.
    */
   public static void clearHashtable(Hashtable table) {
      boolean skip = ByteUtil.skipChecks;
      if (!skip && table == null) {
         return;
      }

      Enumeration keys = table.keys();
      // with the flag set the first key check is skipped and the loop does not stop after the last key
      boolean check = !skip;
      while (true) {
         Object entryKey;
         if (check) {
            if (keys.hasMoreElements()) {
               check = false;
               continue;
            }

            entryKey = table;
            if (!skip) {
               table.clear();
               return;
            }
         } else {
            entryKey = keys.nextElement();
         }

         Object entryValue = table.remove(entryKey);
         destroy(entryKey);
         destroy(entryValue);
         check = true;
      }
   }

   /**
    * Consumes the enumeration and destroys every remaining element.
    */
   public static void clearEnumeration(Enumeration elements) {
      if (!ByteUtil.skipChecks && elements == null) {
         return;
      }

      while (elements.hasMoreElements()) {
         destroy(elements.nextElement());
      }
   }

   /**
    * Looks up the no-argument method named strings[0] on the target's class and invokes it. Any
    * exception, including a missing method, is ignored, so such objects are left unchanged.
    */
   public static void destroy(Object target) {
      if (!ByteUtil.skipChecks && target == null) {
         return;
      }

      try {
         MethodLookup.find(target.getClass(), strings[0], null).invoke(target, null);
      } catch (Exception ignored) {
         // failures are ignored
      }
   }

   /**
    * Returns null when a class in the stream cannot be found; other read errors propagate as
    * IOException.
    */
   protected static Object deserialize(byte[] bytes) throws IOException {
      try {
         ObjectInputStream input = new ObjectInputStream(new ByteArrayInputStream(bytes));
         Object value = input.readObject();
         input.close();
         return value;
      } catch (ClassNotFoundException ex) {
         return null;
      }
   }

   /**
    * The caller's key material is neither stored nor cleared, so decrypt needs the same bytes
    * later.
    */
   public SealedBox(Object value, byte[] keyMaterial, boolean invokeAfterSeal) throws IOException {
      this.seal(value, keyMaterial, invokeAfterSeal);
   }

   public SealedBox(Object value, byte[] keyMaterial) throws IOException {
      this.seal(value, keyMaterial, true);
   }

   /**
    * Generates 20 random bytes, keeps them in key, and seals with them so that getObject can
    * decrypt without any argument.
    */
   public SealedBox(Object value, boolean invokeAfterSeal) throws IOException {
      this.key = new byte[20];
      random.nextBytes(this.key);
      this.seal(value, this.key, invokeAfterSeal);
   }

   public SealedBox(Object value) throws IOException {
      this(value, true);
   }

   /**
    * Returns the array unchanged unless it has exactly one character, which is XORed with 0x10.
    * The loop body runs once.
    */
   private static char[] xorChars(String encoded) {
      char[] chars = encoded.toCharArray();
      int length;
      do {
         length = chars.length;
         if (length >= 2 || length == 0) {
            return chars;
         }
      } while (length == 0);

      // a single character gets an extra mask
      chars[0] ^= 0x10;
      return chars;
   }

   /**
    * Masks characters in place with this class's five-entry key and interns the result.
    */
   private static String xorString(char[] chars) {
      int index = 0;
      // each character is masked with a key that repeats every five positions
      while (index < chars.length) {
         int mask;
         switch (index % 5) {
         case 0:
            mask = 21;
            break;
         case 1:
            mask = 43;
            break;
         case 2:
            mask = 79;
            break;
         case 3:
            mask = 111;
            break;
         default:
            mask = 16;
         }
         chars[index] = (char) (chars[index] ^ mask);
         index++;
      }

      return new String(chars).intern();
   }

   static {
      // Runs at class load, so the strings table, cipherName and random are ready before any
      // constructor or helper uses them.
      strings = new String[]{xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")),
              xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")),
              xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")),
              xorString(xorChars(""))};
      cipherName = xorString(xorChars(""));
      random = RandomSource.create();
   }
}
