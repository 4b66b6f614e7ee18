/*
 * Implements the shadowsocks AES-CFB stream cipher with a 16, 24 or 32 byte key derived from the
 * password. Encryption puts a fresh random 16-byte IV in front of the first output, then XORs each
 * byte with the keystream. Decryption first collects the peer's 16-byte IV, possibly over several
 * calls, before it produces plaintext. Each direction keeps its own CfbStream state, so one
 * instance serves one connection, and data must be passed in stream order.
 */
package hotspot.hotspotvpn.tunnel.shadowsocks;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * shadowsocks的流加密 aes-128-cfb / aes-192-cfb / aes-256-cfb。
 * 密钥由密码按 EVP_BytesToKey(MD5) 得出；每个方向先传一个随机IV，之后是CFB128密文流。
 * javax.crypto的CFB会把不满一块的数据留到下一次，所以这里用ECB自己做CFB。
 */
public class AesCfbCrypt implements ICrypt {
    /**
     * AES block size; the IV and each CFB segment are one block long.
     */
    private static final int IV_LENGTH = 16;

    private final SecretKeySpec m_Key;
    private final int m_KeyLength;
    private CfbStream m_Encryptor;
    private CfbStream m_Decryptor;
    private final byte[] m_DecryptIV = new byte[IV_LENGTH];
    /**
     * Count of peer IV bytes received so far; the decryptor is created when it reaches 16.
     */
    private int m_DecryptIVLength;

    public AesCfbCrypt(String method, String password) throws Exception {
        m_KeyLength = getKeyLength(method);
        m_Key = new SecretKeySpec(bytesToKey(password, m_KeyLength), "AES");
    }

    /**
     * Also called by the shadowsocks config parser, so an unsupported method fails when the URL is
     * parsed.
     */
    public static int getKeyLength(String method) {
        if ("aes-128-cfb".equals(method)) {
            return 16;
        } else if ("aes-192-cfb".equals(method)) {
            return 24;
        } else if ("aes-256-cfb".equals(method)) {
            return 32;
        }
        throw new IllegalArgumentException("Unsupported encrypt method: " + method);
    }

    /**
     * OpenSSL EVP_BytesToKey，MD5，一次迭代，无盐
     */
    private static byte[] bytesToKey(String password, int keyLength) throws Exception {
        // Each round hashes the previous digest followed by the password, and the digests are
        // joined and cut to length. Example: a 24-byte key takes two rounds. Bytes 0 to 15 are
        // MD5(password), and bytes 16 to 23 are the first 8 bytes of MD5(first digest plus
        // password).
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] key = new byte[keyLength];
        byte[] digest = new byte[0];
        for (int i = 0; i < keyLength; i += digest.length) {
            md5.update(digest);
            digest = md5.digest(password.getBytes("UTF-8"));
            System.arraycopy(digest, 0, key, i, Math.min(digest.length, keyLength - i));
        }
        return key;
    }

    @Override
    public void encrypt(byte[] data, ByteArrayOutputStream output) {
        encrypt(data, data.length, output);
    }

    @Override
    public void encrypt(byte[] data, int length, ByteArrayOutputStream output) {
        try {
            // The IV goes out only once, ahead of the first ciphertext byte of this direction.
            if (m_Encryptor == null) {
                byte[] iv = new byte[IV_LENGTH];
                new SecureRandom().nextBytes(iv);
                output.write(iv, 0, iv.length);
                m_Encryptor = new CfbStream(m_Key, iv, false);
            }
            m_Encryptor.update(data, 0, length, output);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void decrypt(byte[] data, ByteArrayOutputStream output) {
        decrypt(data, data.length, output);
    }

    @Override
    public void decrypt(byte[] data, int length, ByteArrayOutputStream output) {
        try {
            int offset = 0;
            if (m_Decryptor == null) {
                // IV可能分几次收到
                offset = Math.min(IV_LENGTH - m_DecryptIVLength, length);
                System.arraycopy(data, 0, m_DecryptIV, m_DecryptIVLength, offset);
                m_DecryptIVLength += offset;
                if (m_DecryptIVLength < IV_LENGTH) {
                    return;
                }
                m_Decryptor = new CfbStream(m_Key, m_DecryptIV, true);
            }
            m_Decryptor.update(data, offset, length - offset, output);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns a new array; the first call's result is 16 bytes longer than its input because of
     * the IV.
     */
    @Override
    public byte[] encrypt(byte[] data) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        encrypt(data, output);
        return output.toByteArray();
    }

    /**
     * Can return an empty array while the IV is still incomplete.
     */
    @Override
    public byte[] decrypt(byte[] data) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        decrypt(data, output);
        return output.toByteArray();
    }

    @Override
    public int getIVLength() {
        return IV_LENGTH;
    }

    @Override
    public int getKeyLength() {
        return m_KeyLength;
    }

    /**
     * 一个方向的CFB128状态：反馈寄存器里放的是密文
     */
    private static class CfbStream {
        private final Cipher m_Cipher;
        private final byte[] m_Register;
        /**
         * Last encrypted register block; each byte of it is used once before the next refill.
         */
        private byte[] m_KeyStream;
        /**
         * Starts at 16, so the first byte processed triggers encryption of the IV.
         */
        private int m_Position = IV_LENGTH;
        private final boolean m_Decrypt;

        CfbStream(SecretKeySpec key, byte[] iv, boolean decrypt) throws GeneralSecurityException {
            // CFB needs only the forward block function, so both directions use ECB in encrypt
            // mode.
            m_Cipher = Cipher.getInstance("AES/ECB/NoPadding");
            m_Cipher.init(Cipher.ENCRYPT_MODE, key);
            m_Register = iv.clone();
            m_Decrypt = decrypt;
        }

        /**
         * Refills the keystream every 16 bytes by encrypting the register, then XORs byte by byte.
         * The register is overwritten in place with ciphertext, which is the input when decrypting
         * and the output when encrypting, so the next keystream block depends on the last 16
         * ciphertext bytes.
         */
        void update(byte[] data, int offset, int length, ByteArrayOutputStream output) throws GeneralSecurityException {
            for (int i = offset; i < offset + length; i++) {
                if (m_Position == IV_LENGTH) {
                    m_KeyStream = m_Cipher.doFinal(m_Register);
                    m_Position = 0;
                }
                byte result = (byte) (data[i] ^ m_KeyStream[m_Position]);
                m_Register[m_Position++] = m_Decrypt ? data[i] : result;
                output.write(result);
            }
        }
    }
}
