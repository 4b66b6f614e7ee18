/*
 * Contract for the ciphers the Shadowsocks tunnel uses: encrypt and decrypt either write into a
 * caller's ByteArrayOutputStream, optionally with an explicit length, or return new arrays, and
 * getIVLength and getKeyLength report the cipher's sizes.
 */
package hotspot.hotspotvpn.tunnel.shadowsocks;

import java.io.ByteArrayOutputStream;

public interface ICrypt {
    void encrypt(byte[] data, ByteArrayOutputStream output);

    void encrypt(byte[] data, int length, ByteArrayOutputStream output);

    void decrypt(byte[] data, ByteArrayOutputStream output);

    void decrypt(byte[] data, int length, ByteArrayOutputStream output);

    byte[] encrypt(byte[] data);

    byte[] decrypt(byte[] data);

    int getIVLength();

    int getKeyLength();
}
