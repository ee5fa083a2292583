package com.pelriren.moojiang.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * File helpers: Java-serialized beans (the .bean config files), text and raw bytes.
 */
public class FileUtils {

    /**
     * Reads the one object serialized into the file.
     */
    public static Object readObjectStreamFromFile(String fileName) throws IOException, ClassNotFoundException {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(fileName))) {
            return in.readObject();
        }
    }

    /**
     * Serializes the object into the file, replacing its contents; the parent folder must exist.
     */
    public static void writeObjectStreamIntoFile(String fileName, Object object) throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(fileName))) {
            out.writeObject(object);
        }
    }

    /**
     * The whole file as text in the given charset.
     */
    public static String read(String path, String charsetName) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            return new String(readAll(in), charsetName);
        }
    }

    /**
     * The whole file's bytes, or null if it can't be read.
     */
    public static byte[] readFiletoByteArray(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return readAll(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }
}
