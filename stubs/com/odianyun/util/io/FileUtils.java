// Stand-in for the maker's com.odianyun util library, which cannot be had: only the members this project calls.
package com.odianyun.util.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.springframework.util.FileSystemUtils;

public class FileUtils {

    /**
     * "a/b" gives "a/b/"; a path that already ends with a separator, or an empty path, is kept.
     */
    public static String appendSeparatorSuffix(String path) {
        if (path.isEmpty() || path.endsWith("/") || path.endsWith("\\")) {
            return path;
        }
        return path + File.separator;
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static void delete(File file) {
        FileSystemUtils.deleteRecursively(file);
    }

    /**
     * "a/b/c.txt" gives "c.txt".
     */
    public static String getFilename(String path) {
        return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
    }

    /**
     * "a/b/c.txt" gives "c".
     */
    public static String getFilenameWithoutExtName(String path) {
        String filename = getFilename(path);
        int idx = filename.lastIndexOf('.');
        return idx == -1 ? filename : filename.substring(0, idx);
    }

    /**
     * The parent folder; a bare file name gives the current folder.
     */
    public static String getParent(String path) {
        return new File(path).getAbsoluteFile().getParent();
    }

    public static void mkdir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static void pipeStream(InputStream is, OutputStream os) throws IOException {
        is.transferTo(os);
        os.flush();
    }

    /**
     * Turns every '/' and '\' into the separator of this system.
     */
    public static String switchPathSeparator(String path) {
        return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
    }
}
