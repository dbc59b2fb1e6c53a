// Stand-in for the platform's decryption: holds no cipher, so passwords are given plain.
package kd.bos.encrypt;

public class Encrypters {

    public static String decode(String value) {
        return value;
    }
}
