package example.smartbar;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * This class is used to serialize/unserialize many objects to/from string.
 *
 */
public class ObjectSerializer {
    /**
     * Serialize an object to a string.
     * @param o Object to serialize.
     * @return String containing serialized object.
     * @throws IOException thrown from ObjectOutputStream.
     */
    public static String serialize(Serializable o) throws IOException {
        // null becomes "", and deserialize turns "" back into null, so a null survives the round
        // trip.
        if (o == null) return "";
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(o);
        oos.close();
        return encodeBytes(baos.toByteArray());
    }

    /**
     * Deserialize a string into an object.
     * @param s String to deserialize. Must be in the format of a string
     * created by the serialize method.
     * @return Object created from the string.
     * @throws IOException for IO errors.
     * @throws ClassNotFoundException thrown by ObjectInputStream.
     */
    public static Object deserialize(String s) throws IOException, ClassNotFoundException {
        if (s == null || s.length() == 0) return null;
        ByteArrayInputStream bais = new ByteArrayInputStream(decodeBytes(s));
        ObjectInputStream ois = new ObjectInputStream(bais);
        return ois.readObject();
    }

    /**
     * Encode an array of bytes as a string of lowercase alphabetic characters.
     * @param b An array of bytes to encode.
     * @return String containing only lowercase ascii characters.
     */
    public static String encodeBytes(byte[] b) {
        StringBuffer sb = new StringBuffer();
        for (int i=0; i<b.length; i++) {
            // Each byte becomes two letters, high nibble first, with each nibble mapped to
            // 'a'..'p'. Example: 0x3C gives "dm". The mask drops the sign bits, so (byte)0xF0
            // gives "pa".
            sb.append((char) ((0x0f & (b[i]>>4)) + 'a'));
            sb.append((char) ((0x0f & b[i]) + 'a'));
        }
        return sb.toString();
    }

    /**
     * Decode a string of lowercase alphabetic characters produced by the
     * encodeBytes method.
     * @param s Input string.
     * @return Array of bytes.
     */
    public static byte[] decodeBytes(String s) {
        // Expects an even length; an odd length throws StringIndexOutOfBoundsException at the last
        // pair. Example: "dm" gives 0x3C.
        byte[] b = new byte[s.length()/2];
        for (int i=0; i<s.length(); i+=2) {
            char c = s.charAt(i);
            b[i/2] = (byte) ((c - 'a') << 4);
            c = s.charAt(i+1);
            b[i/2] += (c - 'a');
        }
        return b;
    }
}
