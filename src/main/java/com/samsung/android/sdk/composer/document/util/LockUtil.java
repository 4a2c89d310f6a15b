/*
 * Locks and unlocks a document file in place with a password. encrypt parses the file with
 * EndTagUtil, encrypts the whole file into a sibling .tmp file with a fresh random AES-256 key in
 * CBC mode, wraps that key with a key derived from the password by PBKDF2, then appends a tag
 * holding the plaintext length, salt, IV and wrapped key and renames the result over the original.
 * decrypt reverses this: it derives the same password key from the stored salt, unwraps the file
 * key, decrypts into a destination, trims the output to the stored length and copies reminder,
 * favorite and time fields from the locked file's tag into the result. The iteration count, key
 * length and cipher transformation are shared constants, so both directions must keep them equal
 * or files locked earlier stop opening.
 */
package com.samsung.android.sdk.composer.document.util;

import android.util.Log;

import com.samsung.android.sdk.composer.document.exception.SpenSDocInvalidPasswordException;
import com.samsung.android.sdk.composer.document.exception.SpenSDocUnsupportedFileException;
import com.samsung.android.sdk.composer.document.exception.SpenSDocUnsupportedVersionException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;

public class LockUtil {

    private static final String TAG = "SpenSDocLockUtil";
    /**
     * Bit length used both for the random AES data key and for the key PBKDF2 derives from the
     * password.
     */
    private static final int CIPHER_KEY_BIT_LENGTH = 256;
    /**
     * PBKDF2 iteration count; encrypt and decrypt must use the same value, otherwise the derived
     * key differs and unwrapping the stored key fails.
     */
    private static final int CIPHER_INTERATION_COUNT = 4000;
    private static final int CIPHER_BUF_SIZE = 4096;

    /**
     * Replaces the file at filepath with its locked form; oldPW becomes the password needed to
     * unlock it. Throws IllegalArgumentException on a null argument, IOException if the file is
     * missing or a stream fails, and IllegalStateException when a JCE algorithm or key setup
     * fails. Temporary files filepath.tmp and filepath.tmp.tag are created beside the original, so
     * its directory must be writable.
     */
    public static void encrypt(String filepath, String oldPW) throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException {
        Log.d(TAG, "encrypt() - [" + LogUtil.logPath(filepath) + "] start");

        if (filepath == null || oldPW == null) {
            throw new IllegalArgumentException("lock() - invalid argument");
        }

        File file = new File(filepath);
        if (file.exists() == false) {
            // there is no file to lock.
            throw new IOException("encrypt() - the file isn't exist");
        }

        // Parsing first loads the tag fields that are written out again below together with the
        // encryption info.
        EndTagUtil et = new EndTagUtil(null);
        et.parse(filepath, true);

        KeyGenerator kg = null;

        try {
            kg = KeyGenerator.getInstance("AES");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("encrypt() - invalid state 1");
        }

        // A new 256-bit key is generated for every lock and only its wrapped form is stored, so
        // the password is needed to recover it.
        kg.init(CIPHER_KEY_BIT_LENGTH);
        Key key = kg.generateKey();
        SecretKey secretKey = (SecretKey) key;

        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("encrypt() - invalid state 2");
        } catch (NoSuchPaddingException e) {
            throw new IllegalStateException("encrypt() - invalid state 3");
        }

        // The IV is one cipher block long, 16 bytes for AES, and random per lock; it is stored in
        // the tag in clear and reused below when wrapping the key.
        SecureRandom randomIV = new SecureRandom();
        byte [] iv = new byte [cipher.getBlockSize()];
        randomIV.nextBytes (iv);
        IvParameterSpec ivParams = new IvParameterSpec (iv);

        try {
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParams);
        } catch (InvalidKeyException e) {
            throw new IllegalStateException("encrypt() - invalid state 4");
        } catch (InvalidAlgorithmParameterException e) {
            throw new IllegalStateException("encrypt() - invalid state 5");
        }

        String encodedFile = filepath + ".tmp";

        File newEncodedFile = new File(encodedFile);
        // A failed delete of a leftover temp file is only logged, since the FileOutputStream
        // opened below truncates it anyway.
        if (newEncodedFile.exists() && !newEncodedFile.delete()) {
            Log.d(TAG, "encrypt() - fail to delete temporary file. [" + LogUtil.logPath(encodedFile) + "]");
        }

        FileInputStream inputFis = null;
        FileOutputStream outputFos = null;

        try {
            inputFis = new FileInputStream(filepath);
            outputFos = new FileOutputStream(newEncodedFile);
        } catch (FileNotFoundException e) {
            // Only opening the output can fail with the input already open, so the input is closed
            // here when it is non-null.
            if (inputFis != null) inputFis.close();
            throw new IllegalStateException("lock() - invalid state 6");
        }

        // Cipher output goes into filepath.tmp; the file at filepath stays untouched until the
        // final rename.
        CipherOutputStream cipherOutputStream = new CipherOutputStream(outputFos, cipher);

        byte[] buffer = new byte[CIPHER_BUF_SIZE];

        int read;
        try {
            while ((read = inputFis.read(buffer)) != -1) {
                cipherOutputStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            // Fail to read original file.
            cipherOutputStream.close();
            inputFis.close();
            outputFos.close();
            throw e;
        } finally {
            // Closing the CipherOutputStream runs the cipher's final step, which writes the last
            // block with PKCS7 padding; without it the ciphertext is incomplete. A failure there
            // is rethrown only after the file streams are closed.
            IOException cipherCloseError = null;
            try {
                cipherOutputStream.close();
            } catch (IOException e) {
                Log.e(TAG, "encrypt() - fail to close lock stream.");
                cipherCloseError = e;
            }
            try {
                inputFis.close();
                outputFos.close();
            } catch (IOException e) {
                Log.e(TAG, "encrypt() - fail to close lock stream.");
            }
            if (cipherCloseError != null) {
                throw cipherCloseError;
            }
        }

        SecureRandom secureStream = new SecureRandom();

        // A new 32-byte random salt per lock is stored in the tag so decrypt can derive the same
        // key from the password.
        byte[] saltBytes = new byte[32];
        secureStream.nextBytes(saltBytes);

        PBEKeySpec pbeKeySpec = new PBEKeySpec(oldPW.toCharArray(), saltBytes, CIPHER_INTERATION_COUNT, CIPHER_KEY_BIT_LENGTH);

        SecretKeyFactory factory = null;
        try {
            factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("encrypt() - invalid state 7");
        }

        SecretKey tmp = null;
        try {
            tmp = factory.generateSecret(pbeKeySpec);
        } catch (InvalidKeySpecException e) {
            throw new IllegalStateException("encrypt() - invalid state 8");
        }

        try {
            // The same cipher object is reinitialized to wrap mode with the password-derived key
            // and the IV already used for the data.
            cipher.init(Cipher.WRAP_MODE, tmp, ivParams);
        } catch (InvalidKeyException e) {
            throw new IllegalStateException("encrypt() - invalid state 9");
        } catch (InvalidAlgorithmParameterException e) {
            throw new IllegalStateException("encrypt() - invalid state 10");
        }

        byte[] cipherKey = null;
        try {
            cipherKey = cipher.wrap(secretKey);
        } catch (IllegalBlockSizeException e) {
            throw new IllegalStateException("encrypt() - invalid state 11");
        } catch (InvalidKeyException e) {
            throw new IllegalStateException("encrypt() - invalid state 12");
        }

        // file.length() is read while filepath still holds the unencrypted original, so the
        // recorded size is the plaintext length decrypt trims to. For example a 10000-byte file
        // gives 10016 bytes of ciphertext, because PKCS7 always adds 1 to 16 bytes, but 10000 is
        // recorded.
        et.setEncryptionInfo((int)file.length(), saltBytes, iv, cipherKey);

        et.setCreatedTime(et.getCreatedTime());
        et.setModifiedTime(et.getModifiedTime());

        // The tag goes to filepath.tmp.tag and is then appended after the ciphertext, so the
        // locked file is ciphertext followed by the tag.
        String tmpEndTagFile = encodedFile + ".tag";
        et.writeBytes(tmpEndTagFile, false);

        concatFile(encodedFile, tmpEndTagFile);

        // Only now is the original replaced; an error in any step before this leaves the original
        // as it was, apart from temp files.
        forceRenameTo(encodedFile, filepath);

        File newTmpEndTagFile = new File(tmpEndTagFile);
        // The tag temp file is removed last; a failure to delete it is only logged.
        if (newTmpEndTagFile.exists() && newTmpEndTagFile.delete() == false) {
            Log.d(TAG, "encrypt() - fail to delete temporary tag file. [" + LogUtil.logPath(tmpEndTagFile) + "]");
        }

        Log.d(TAG, "encrypt end");
    }

    /**
     * Unlocks filepath in place. A file that is not encrypted is left as it is and the method
     * returns without error. Output goes to filepath.tmp, which replaces the original only after
     * it parses as a document.
     */
    public static void decrypt(String filepath, String passwd) throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException, SpenSDocInvalidPasswordException {
        Log.d(TAG, "decrypt() - [" + LogUtil.logPath(filepath) + "] start");
        String decodedFile = filepath + ".tmp";
        EndTagUtil et = new EndTagUtil(null);
        et.parse(filepath, true);

        if (!et.isEncrypted()) {
            return;
        }

        decrypt(filepath, decodedFile, passwd);

        File decFile = new File(decodedFile);
        // A missing decrypted file is reported as a wrong password.
        if (decFile.exists() == false) {
            throw new SpenSDocInvalidPasswordException("decrypt() - Invalid password.");
        }

        EndTagUtil newEt = new EndTagUtil(null);
        // If the decrypted output does not parse, it is deleted and the failure reported as a
        // wrong password, so the locked original stays in place.
        try {
            newEt.parse(decodedFile, true);
        } catch (SpenSDocUnsupportedFileException e) {
            if (decFile.delete() == false) {
                Log.d(TAG, "decrypt() - fail to delete temporary file. [" + LogUtil.logPath(decFile.getPath()) + "]");
            }
            throw new SpenSDocInvalidPasswordException("decrypt() - Invalid password.");
        }

        forceRenameTo(decodedFile, filepath);

        Log.d(TAG, "decrypt end");
    }

    /**
     * Writes the decrypted content of filepath to destFilepath, leaving filepath unchanged. Throws
     * IllegalArgumentException on null filepath or passwd, IOException if the source is missing,
     * IllegalStateException if it is not locked, and SpenSDocInvalidPasswordException when
     * deriving, unwrapping or initializing the key fails. destFilepath is created or overwritten
     * and is left in place if a later step throws.
     */
    public static void decrypt(String filepath, String destFilepath, String passwd) throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException, SpenSDocInvalidPasswordException {
        Log.d(TAG, "decrypt2() - [" + LogUtil.logPath(filepath) + "] start");

        if (filepath == null || passwd == null) {
            throw new IllegalArgumentException("decrypt2() - invalid argument");
        }

        File file = new File(filepath);
        if (file.exists() == false) {
            throw new IOException("decrypt2() - the file isn't exist");
        }

        EndTagUtil et = new EndTagUtil(null);
        et.parse(filepath, true);
        if (et.isEncrypted() == false) {
            throw new IllegalStateException("decrypt2() - this file is not locked");
        }

        // Salt, IV and wrapped key come from the tag written by encrypt; the derivation below must
        // match encrypt's iteration count and key length.
        byte[] saltBytes = et.getEncryptionSalt();
        byte[] iv = et.getEncryptionIv();
        byte[] cipherKey = et.getEncryptionKey();

        PBEKeySpec pbeKeySpec = new PBEKeySpec(passwd.toCharArray(), saltBytes, CIPHER_INTERATION_COUNT, CIPHER_KEY_BIT_LENGTH);

        SecretKeyFactory factory = null;
        // Unlike encrypt, setup failures in this method are reported as
        // SpenSDocInvalidPasswordException rather than IllegalStateException.
        try {
            factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        } catch (NoSuchAlgorithmException e) {
            throw new SpenSDocInvalidPasswordException("decrypt2() - fail1. [" + e.toString() + "]");
        }

        SecretKey tmp = null;
        try {
            tmp = factory.generateSecret(pbeKeySpec);
        } catch (InvalidKeySpecException e) {
            throw new SpenSDocInvalidPasswordException("decrypt2() - fail2. [" + e.toString() + "]");
        }

        Cipher cipher = null;
        try {
            cipher =  Cipher.getInstance("AES/CBC/PKCS7Padding");
        } catch (NoSuchAlgorithmException e) {
            throw new SpenSDocInvalidPasswordException("decrypt2() - fail3. [" + e.toString() + "]");
        } catch (NoSuchPaddingException e) {
            throw new SpenSDocInvalidPasswordException("decrypt2() - fail4. [" + e.toString() + "]");
        }

        IvParameterSpec ivSpec = new IvParameterSpec(iv);

        try {
            cipher.init(Cipher.UNWRAP_MODE, tmp, ivSpec);
        } catch (InvalidAlgorithmParameterException e) {
            throw new SpenSDocInvalidPasswordException("decrypt2() - fail5. [" + e.toString() + "]");
        } catch (InvalidKeyException e) {
            throw new SpenSDocInvalidPasswordException("decrypt2() - fail6. [" + e.toString() + "]");
        }

        Key unwrappedKey = null;
        try {
            // Any failure to unwrap the stored key is reported as an invalid password.
            unwrappedKey = cipher.unwrap(cipherKey, "AES", Cipher.SECRET_KEY);
        } catch (InvalidKeyException e) {
            throw new SpenSDocInvalidPasswordException("decrypt2() - fail7. [" + e.toString() + "]");
        } catch (NoSuchAlgorithmException e) {
            throw new SpenSDocInvalidPasswordException("decrypt2() - fail8. [" + e.toString() + "]");
        }

        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;

        try {
            // One stored IV serves for both unwrapping and data decryption, matching encrypt,
            // which used the same IV for both.
            cipher.init(Cipher.DECRYPT_MODE, unwrappedKey, ivSpec);
        } catch (InvalidKeyException e) {
            throw new SpenSDocInvalidPasswordException("decrypt2() - fail9. [" + e.toString() + "]");
        } catch (InvalidAlgorithmParameterException e) {
            throw new SpenSDocInvalidPasswordException("decrypt2() - fail10. [" + e.toString() + "]");
        }

        try {
            fileInputStream = new FileInputStream(filepath);
            fileOutputStream = new FileOutputStream(destFilepath);
        } catch (FileNotFoundException e) {
            // Only opening the output can fail with the input already open, so the input is closed
            // before rethrowing as IOException.
            if (fileInputStream != null) fileInputStream.close();
            throw new IOException("decrypt2() - fail11. [" + e.toString() + "]");
        }

        int encryptionSize = et.getEncryptionSize();
        Log.d(TAG, "decrypt2() - working.. [" + fileInputStream.available() + "], [" + encryptionSize + "]");

        // The raw file stream is wrapped with the stored plaintext length before the cipher reads
        // from it.
        CipherBlockInputStreamUtil cbis = new CipherBlockInputStreamUtil(fileInputStream, encryptionSize);

        CipherInputStream cipherInputStream = new CipherInputStream(cbis, cipher);
        byte[] buffer = new byte[CIPHER_BUF_SIZE];

        int read;
        int position = 0;
        try {
            // Output is trimmed to the stored plaintext length. For example with a length of
            // 10000, reads of 4096 and 4096 bring position to 8192; a third read of 4096 takes it
            // to 12288, so only 10000 - 8192 = 1808 bytes of that read are written and the loop
            // stops.
            while ((read = cipherInputStream.read(buffer, 0, CIPHER_BUF_SIZE)) != -1) {
                position += read;
                if (position > encryptionSize) {
                    fileOutputStream.write(buffer, 0, encryptionSize - (position - read));
                    break;
                }
                fileOutputStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            throw new IOException("decrypt2() - fail12. [" + e.toString() + "]");
        } finally {
            try {
                // Each stream is closed in its own try so that one failed close does not skip the
                // others; close failures are only logged.
                cipherInputStream.close();
            } catch (IOException e) {
                Log.e(TAG, "decrypt2() - fail to close unlock stream.(CipherInputStream)");
            }
            try {
                cbis.close();
            } catch (IOException e) {
                Log.e(TAG, "decrypt2() - fail to close unlock stream.(SDocCipherBlockInputStream)");
            }
            try {
                fileInputStream.close();
            } catch (IOException e) {
                Log.e(TAG, "decrypt2() - fail to close unlock stream.(FileInputStream)");
            }
            try {
                fileOutputStream.close();
            } catch (IOException e) {
                Log.e(TAG, "decrypt2() - fail to close unlock stream.(FileOutputStream)");
            }
        }

        File destFile = new File(destFilepath);
        if (destFile.exists() == false) {
            throw new IOException("decrypt2() - the destFile isn't exist");
        }

        EndTagUtil newEt = new EndTagUtil(null);
        newEt.parse(destFilepath, true);
        // Reminder data, favorite flag and the created and modified times are taken from the
        // locked file's tag, not from the decrypted content, and update writes them into
        // destFilepath's tag.
        newEt.setReminderData(et.getReminderData());

        newEt.setFavorite(et.isFavorite());

        newEt.setCreatedTime(et.getCreatedTime());
        newEt.setModifiedTime(et.getModifiedTime());

        newEt.update(destFilepath);

        Log.d(TAG, "decrypt2 end");
    }

    /**
     * Moves currentPath to targetPath, replacing whatever is there. Null arguments are logged and
     * ignored, and a missing source or failed rename throws IOException. If both paths are equal
     * as File objects nothing happens. An existing target, even a directory tree, is deleted
     * before the rename, so a failed rename leaves nothing at targetPath.
     */
    private static void forceRenameTo(String currentPath, String targetPath) throws IOException {
        if (currentPath == null || targetPath == null) {
            Log.i(TAG, "forceRenameTo() - Invalid argument.");
            return;
        }

        File currentFile = new File(currentPath);
        if (currentFile.exists() == false) {
            throw new IOException("forceRenameTo() - Fail to get current path File. [" + LogUtil.logPath(currentPath) + "]");
        }

        File targetFile = new File(targetPath);
        if (targetFile.exists()) {
            if (currentFile.equals(targetFile)) {
                return;
            }
            deleteFile(targetFile);
        }

        boolean result = currentFile.renameTo(targetFile);
        if (result == false)
            throw new IOException("forceRenameTo() - Cannot rename temp file [" + LogUtil.logPath(currentPath) + "] to [" + LogUtil.logPath(targetPath) + "]");
    }

    /**
     * Appends the whole content of addFilepath to the end of filepath, one byte per read and write
     * call. Both files must exist, or IOException is thrown before either is opened.
     */
    private static void concatFile(String filepath, String addFilepath) throws IOException {

        if (new File(filepath).exists() == false) {
            throw new IOException("concatFile() - Fail to load base file. [" + LogUtil.logPath(filepath) + "]");
        }

        if (new File(addFilepath).exists() == false) {
            throw new IOException("concatFile() - Fail to load extra file. [" + LogUtil.logPath(addFilepath) + "]");
        }

        RandomAccessFile file = new RandomAccessFile(filepath, "rw");
        RandomAccessFile addFile = new RandomAccessFile(addFilepath, "rw");
        int symbol;

        try {
            // Seeking to the current length turns every write below into an append.
            file.seek(file.length());
            while ((symbol = addFile.read()) != -1) {
                file.write(symbol);
            }
        } finally {
            file.close();
            addFile.close();
        }
    }
    /**
     * Deletes a file, or a directory after deleting its children depth first, since a directory
     * must be empty to be deleted. The first failure throws IOException; when listFiles returns
     * null the children are skipped and the directory delete is tried directly.
     */
    private static void deleteFile(File file) throws IOException {

        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteFile(child);
                }
            }
        }

        if (!file.delete()) {
            throw new IOException("Fail to delete [" + LogUtil.logPath(file.getPath()) + "]");
        }
    }
}
