package com.draroza.zenfolio.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * BLOB form of the objects kept in the database (users, sign-ins, group elements, EXIF tags):
 * standard Java serialization, so every stored class must be Serializable.
 */
public class DBUtils {

    /**
     * A null object is written too and reads back as null.
     */
    public static byte[] serializeObject(Object object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        try {
            out.writeObject(object);
        } finally {
            out.close();
        }
        return bytes.toByteArray();
    }

    /**
     * A NULL column (null bytes) gives null.
     */
    public static Object deserializeObject(byte[] bytes) throws IOException, ClassNotFoundException {
        if (bytes == null) {
            return null;
        }
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }
}
