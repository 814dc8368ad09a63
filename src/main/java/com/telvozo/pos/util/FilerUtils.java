package com.telvozo.pos.util;

import java.io.File;

/** Files of the program, relative to the user's home folder. */
public class FilerUtils {

    private static final FilerUtils INSTANCE = new FilerUtils();

    public static FilerUtils getInstance() {
        return INSTANCE;
    }

    public File getFileFullPath(String relative) {
        return new File(System.getProperty("user.home"), relative);
    }
}
