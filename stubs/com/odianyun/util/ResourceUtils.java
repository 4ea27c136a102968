// Stand-in for the maker's com.odianyun util library, which cannot be had: only the members this project calls.
package com.odianyun.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.springframework.util.ClassUtils;

public class ResourceUtils {

    private static final String CLASSPATH = "classpath:";
    private static final String FILE = "file:";

    /**
     * "classpath:x" gives the file system path of x on the class path, or, when x does not exist
     * yet, x under the class path's first folder; "file:x" gives x; any other path is kept.
     */
    public static String getResourcePath(String path) {
        if (path.startsWith(CLASSPATH)) {
            String name = path.substring(CLASSPATH.length());
            while (name.startsWith("/")) {
                name = name.substring(1);
            }
            ClassLoader loader = ClassUtils.getDefaultClassLoader();
            URL url = loader.getResource(name);
            try {
                if (url != null) {
                    return org.springframework.util.ResourceUtils.getFile(url).getPath();
                }
                return org.springframework.util.ResourceUtils.getFile(loader.getResource("")).getPath() + "/" + name;
            } catch (FileNotFoundException e) {
                throw new IllegalArgumentException(path + " is not on the file system", e);
            }
        }
        if (path.startsWith(FILE)) {
            return path.substring(FILE.length());
        }
        return path;
    }

    public static InputStream getInputStream(String path) throws IOException {
        if (path.startsWith(CLASSPATH)) {
            InputStream is = ClassUtils.getDefaultClassLoader().getResourceAsStream(path.substring(CLASSPATH.length()));
            if (is == null) {
                throw new FileNotFoundException(path);
            }
            return is;
        }
        return new FileInputStream(getResourcePath(path));
    }
}
