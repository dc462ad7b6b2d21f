/*
 * A file's MD5 is computed by streaming its bytes through a MessageDigest and printing the result
 * as hex.
 */
package online.lanvavex.app.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class JavaUtils {
    /**
     * The file's MD5 as 32 lower-case hex digits, or "" when it cannot be read.
     */
    public static String calculateMD5(File file) {
        // try-with-resources closes the stream on success and on failure alike.
        try (InputStream input = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Reading in 8 KB chunks keeps memory flat for large files.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) > 0) digest.update(buffer, 0, read);
            StringBuilder hex = new StringBuilder();
            // %02x keeps leading zeros, so a byte 0x0a gives "0a" and not "a".
            for (byte b : digest.digest()) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            // The error is logged and the method returns "", so callers must treat an empty result
            // as unreadable.
            KotlinUtils.logException(e);
            return "";
        }
    }
}
