/*
 * Encrypts bytes with an RSA public key loaded from a DER file among the app's internal files.
 * setPublicKey reads and parses the key, and encrypt builds the OAEP cipher on first use and then
 * reuses it.
 */
package net.garrobex;

import com.badlogic.gdx.Gdx;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaCipher {
    private PublicKey publicKey;
    private Cipher cipher;

    private byte[] readResource(String pathToFile){
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Read errors are swallowed and whatever bytes arrived are returned, possibly none.
        // Parsing then fails and the key stays null.
        try (InputStream inputStream = Gdx.files.internal(pathToFile).read()) {
            int nRead;
            byte[] data = new byte[1024];
            try (BufferedInputStream reader = new BufferedInputStream(inputStream)) {
                while ((nRead = reader.read(data)) != -1) {
                    buffer.write(data, 0, nRead);
                }
            }
        } catch (Exception e) {
        }
        return buffer.toByteArray();
    }
    private PublicKey parsePublicKey(String pathToFile){
        byte[] keyBytes = readResource(pathToFile);
        try {
            X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
            return KeyFactory.getInstance("RSA").generatePublic(spec);
        } catch (Exception e) {
            return null;
        }
    }
    /**
     * Returns null on failure. RSA limits input size: with SHA-1 OAEP and a 2048-bit key, for
     * example, at most 214 bytes.
     */
    public byte[] encrypt(byte[] input){
        try {
            if(cipher == null){
                cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA1AndMGF1Padding");
                cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            }
            return cipher.doFinal(input);
        }catch(Exception ex){

            // not kept half made (no key yet): the next call makes it again
            cipher = null;
        }
        return null;
    }
    public synchronized void setPublicKey(String pathToFile){
        // A failed load leaves publicKey null, so a later call tries the file again.
        if(publicKey == null) {
            this.publicKey = parsePublicKey(pathToFile);
        }
    }
}
