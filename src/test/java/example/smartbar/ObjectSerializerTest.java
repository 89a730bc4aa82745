/*
 * Checks ObjectSerializer's text form: a map comes back equal after a serialize and deserialize
 * round trip, the text uses only the letters a to p, and null and the empty string map to each
 * other.
 */
package example.smartbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;

public class ObjectSerializerTest {

    @Test
    public void roundTripGivesAnEqualObject() throws Exception {
        HashMap<String, String> decoded = new HashMap<String, String>();
        decoded.put("gtin", "8851234567897");
        decoded.put("serial", "SN42");
        String text = ObjectSerializer.serialize(decoded);
        assertTrue(text.matches("[a-p]+"));
        assertEquals(decoded, ObjectSerializer.deserialize(text));
    }

    @Test
    public void nullAndEmptyMapToEachOther() throws Exception {
        assertEquals("", ObjectSerializer.serialize(null));
        assertNull(ObjectSerializer.deserialize(""));
    }
}
