package com.obrevik.digitalsakshar.custom;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's format for offline videos: the whole file encrypted with AES under the app's fixed
 * key, stored beside the original with the ".axds" extension.
 */
public class EncryptDecryptAlgo {

    private static final byte[] KEY = "DsOfflineVideo16".getBytes(StandardCharsets.US_ASCII);
    private static final String ENCRYPTED_EXTENSION = ".axds";

    /**
     * Writes the encrypted copy of path to path + ".axds"; the original stays where it was.
     */
    public void encryptfile(String path) throws IOException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
        crypt(Cipher.ENCRYPT_MODE, path, path + ENCRYPTED_EXTENSION);
    }

    /**
     * Writes the clear content of the encrypted file inPath to outPath.
     */
    public void decryptfile(String inPath, String outPath) throws IOException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
        crypt(Cipher.DECRYPT_MODE, inPath, outPath);
    }

    private void crypt(int mode, String inPath, String outPath) throws IOException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"));
        try (InputStream in = new FileInputStream(inPath);
             OutputStream out = new CipherOutputStream(new FileOutputStream(outPath), cipher)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
