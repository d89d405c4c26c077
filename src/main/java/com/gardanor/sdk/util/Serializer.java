/*
 * Converts a Serializable object to a Base64 string through Java object serialization and back, so
 * objects can be stored as text such as a SharedPreferences value. serialize catches every failure
 * and returns null. deserialize returns null on I/O, class-not-found or cast errors, while an
 * exception from Base64 decoding reaches the caller.
 */
package com.gardanor.sdk.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Serializer {

    public static Object deserialize(String base64) {
        Object res = null;
        // Base64.DEFAULT matches the flag used in serialize; the line breaks that the default
        // encoder adds are accepted when decoding.
        byte[] bytes = Base64.decode(base64.getBytes(), Base64.DEFAULT);
        try {
            ObjectInputStream inputStream = new ObjectInputStream(new ByteArrayInputStream(bytes));
            res = inputStream.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

        return res;
    }

    public static String serialize(Serializable object) {
        String res = null;
        try {

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ObjectOutputStream os = new ObjectOutputStream(out);
            os.writeObject(object);
            os.close();
            byte[] bytes = out.toByteArray();
            res = new String(Base64.encode(bytes, Base64.DEFAULT));
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return res;
    }

}
