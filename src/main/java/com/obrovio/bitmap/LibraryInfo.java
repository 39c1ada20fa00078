package com.obrovio.bitmap;

public class LibraryInfo {
    public static final int MODE_NONE = 0;

    public static final int FLAG_NONE = 0;

    public static final int VERSION = 1;

    /**
     * The name of the native library
     */
    public static final String LIBRARY_NAME = "qjpegforphotoeditor";

    /**
     * @return the string form of the library version
     */
    public static String getVersion() {
        // This string is not derived from VERSION.
        return "1.0.0";
    }
}
