/*
 * Encrypts a JSON string with an embedded RSA public key and returns d.a applied to the
 * ciphertext. The public method turns the text into bytes and delegates to the private overload,
 * which encrypts fixed-size PKCS#1 blocks and concatenates them.
 */
package com.qq.gdt.action.d;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class i {
  private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDIxHA9yAi16YbRRJqi+UB5jhbb\n"
      + "s3MlTsGxv0eFf3LSzPbIcbc0lIDzRIZQstKo/4oN/drDg5JWqShCmxERA+KM0D4h\n"
      + "pD6CFRNtN1DVvpw+H4tNkF5yB1TwAUlbNNhSuc7hi4YpttiZlSqEnl8UlX+9OWOi\n" + "0L7IU9mCkDdQY4ErLwIDAQAB";

  public static String a(String json) {
    byte[] data = json.getBytes();
    // If encryption throws, the message goes to f.a and d.a gets this zero-length array, so no
    // exception reaches the caller.
    byte[] encrypt = new byte[0];
    try {
      encrypt = a(data, PUBLIC_KEY);
    } catch (Exception e) {
      f.a("Rsa encrypt encounter error: " + e.getMessage());
    }
    return d.a(encrypt);
  }

  private static byte[] a(byte[] data, String publicKeyStr) throws IOException, InvalidKeyException,
      NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
      NoSuchPaddingException {
    // Input is encrypted in separate PKCS#1 blocks of at most 117 bytes (the 1024-bit key's
    // limit), and the ciphertexts are concatenated. For example, 500 bytes become chunks of 117,
    // 117, 117, 117 and 32.
    int MAX_ENCRYPT_BLOCK = 117;
    // The key string is passed through d.b and the resulting bytes are read as an X.509 public key
    // spec.
    byte[] publicKeyBytes = d.b(publicKeyStr);
    X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(publicKeyBytes);
    KeyFactory keyFactory = KeyFactory.getInstance("RSA");
    PublicKey publicKey = keyFactory.generatePublic(x509EncodedKeySpec);

    // PKCS#1 padding makes each output block the size of the key, whatever the input block length.
    Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
    cipher.init(Cipher.ENCRYPT_MODE, publicKey);
    int inputLen = data.length;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    int offSet = 0;
    byte[] cache;
    int i = 0;
    // Encrypt the input block by block and concatenate the results
    while (inputLen - offSet > 0) {
      if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
        cache = cipher.doFinal(data, offSet, MAX_ENCRYPT_BLOCK);
      } else {
        cache = cipher.doFinal(data, offSet, inputLen - offSet);
      }
      out.write(cache, 0, cache.length);
      i++;
      // Offset comes from the block count: for 500 bytes it runs 0, 117, 234, 351, 468, then 585
      // ends the loop. Empty input skips the loop and returns an empty array.
      offSet = i * MAX_ENCRYPT_BLOCK;
    }
    byte[] encryptedData = out.toByteArray();
    out.close();
    return encryptedData;
  }

}
