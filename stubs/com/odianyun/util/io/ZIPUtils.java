// Stand-in for the maker's com.odianyun util library, which cannot be had: only the members this project calls.
package com.odianyun.util.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZIPUtils {

    /**
     * Extracts every entry of the archive into dir, replacing files that exist, except the
     * entries whose names are given in ignores.
     */
    public static void unzip(InputStream is, File dir, String... ignores) throws IOException {
        ZipInputStream zis = new ZipInputStream(is);
        ZipEntry entry;
        while ((entry = zis.getNextEntry()) != null) {
            if (Arrays.asList(ignores).contains(entry.getName())) {
                continue;
            }
            File file = new File(dir, entry.getName());
            if (entry.isDirectory()) {
                FileUtils.mkdir(file);
            } else {
                FileUtils.mkdir(file.getParentFile());
                try (OutputStream os = new FileOutputStream(file)) {
                    zis.transferTo(os);
                }
            }
        }
    }
}
