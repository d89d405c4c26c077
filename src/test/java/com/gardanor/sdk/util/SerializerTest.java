/*
 * Checks that Serializer's two string methods undo each other, and how each one fails: serialize
 * returns null for a graph it cannot write, and deserialize throws on text that is not Base64.
 */
package com.gardanor.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SerializerTest {

    @Test
    public void serializedObjectComesBackEqual() {
        HashMap<String, Integer> map = new HashMap<>();
        map.put("clicks", 3);

        assertEquals(map, Serializer.deserialize(Serializer.serialize(map)));
    }

    @Test
    public void unserializableGraphGivesNull() {
        // The list itself is serializable, but its plain Object element is not.
        assertNull(Serializer.serialize(new ArrayList<>(Arrays.asList(new Object()))));
    }

    @Test(expected = IllegalArgumentException.class)
    public void malformedBase64Throws() {
        Serializer.deserialize("not base64!");
    }
}
