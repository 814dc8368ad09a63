/*
 * Packs a directory tree into a zip archive and unpacks an archive back. zipFolder walks the tree
 * recursively through addToZip, writing one entry per file under a path that starts with the
 * folder's own name. unZipIt replays the entries in stream order, creating folders and copying
 * file contents.
 */
package com.telvozo.pos.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Backup helpers: zips a folder and unzips an archive.
 */
public class JPanelConfigBack {

    /**
     * Writes the folder srcFolder, its name included, into the zip file destZipFile.
     */
    public static void zipFolder(String srcFolder, String destZipFile) throws IOException {
        File folder = new File(srcFolder);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(destZipFile))) {
            // The root's name prefixes every entry, so zipping /data/backup stores
            // /data/backup/a.txt as backup/a.txt.
            addToZip(folder, folder.getName(), zip);
        }
    }

    private static void addToZip(File file, String name, ZipOutputStream zip) throws IOException {
        if (file.isDirectory()) {
            // Nested folders extend the entry name with '/', the separator zip entries use on
            // every platform; an empty folder adds no entry.
            for (File child : file.listFiles()) {
                addToZip(child, name + "/" + child.getName(), zip);
            }
        } else {
            zip.putNextEntry(new ZipEntry(name));
            try (InputStream in = new FileInputStream(file)) {
                // Copies the file bytes into the open entry, and closeEntry ends it before the
                // next entry begins.
                IOUtils.copy(in, zip);
            }
            zip.closeEntry();
        }
    }

    /**
     * Extracts every entry of the zip file into outputFolder.
     */
    public static void unZipIt(String zipFile, String outputFolder) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                // Entry names resolve against outputFolder, so backup/a.txt is written to
                // outputFolder/backup/a.txt.
                File file = new File(outputFolder, entry.getName());
                if (entry.isDirectory()) {
                    FileUtils.forceMkdir(file);
                } else {
                    // copyToFile reads the stream only to the end of the current entry, creates
                    // missing parent folders and leaves the stream open, so the loop can move on
                    // to the next entry.
                    FileUtils.copyToFile(zip, file);
                }
            }
        }
    }
}
