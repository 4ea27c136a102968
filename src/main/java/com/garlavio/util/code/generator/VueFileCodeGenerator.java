/*
 * Sends the rendered content to an HTTP service instead of writing it to the target file. On a 200
 * response it saves the content as a .js file, and the response body either unpacked or as a .zip,
 * in a "vue" directory beside the target file. Any other status is printed with its error body to
 * standard error. The target file itself is never created here.
 */
package com.garlavio.util.code.generator;

import com.google.common.io.Files;
import com.odianyun.util.io.Closer;
import com.odianyun.util.io.FileUtils;
import com.odianyun.util.io.ZIPUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import org.springframework.util.Assert;

public class VueFileCodeGenerator extends FileCodeGenerator {

    /**
     * Service address; required, and checked at the start of each write.
     */
    private String url;

    /**
     * True unpacks the response into the vue directory; false saves it as a zip file.
     */
    private boolean unzip;

    /**
     * 将内容POST到url，成功后保存内容为js文件，并解压或保存返回的zip
     */
    @Override
    protected void doWriteFile(String content, String targetDir,
        String file) throws Exception {
        Assert.notNull(url, "Parameter url is required");
        HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.addRequestProperty("content-type", "application/json");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // The body is written and its stream closed by write before the response code is read.
            write(content, conn.getOutputStream());
            conn.connect();
            int code = conn.getResponseCode();
            if (code == 200) {
                System.out.println(conn.getResponseCode() + " " + conn.getResponseMessage());
                InputStream is = conn.getInputStream();
                // The directory is the target file's parent plus "vue"; the js and zip files take
                // the target's name without its extension.
                String vueDirPath = FileUtils.appendSeparatorSuffix(FileUtils.getParent(file)) + "vue";
                File vueDir = new File(vueDirPath);
                FileUtils.mkdir(vueDir);
                String jsFile = FileUtils.getFilenameWithoutExtName(file) + ".js";
                // The js copy is written before the response body is read, so it exists even if
                // unpacking fails.
                Files.write(content.getBytes(Charset.forName("utf-8")), new File(FileUtils.appendSeparatorSuffix(vueDirPath) + jsFile));
                try {
                    if (unzip) {
                        ZIPUtils.unzip(is, vueDir);
                    } else {
                        try (OutputStream os = new FileOutputStream(FileUtils.appendSeparatorSuffix(vueDirPath) + FileUtils.getFilenameWithoutExtName(file) + ".zip")) {
                            FileUtils.pipeStream(is, os);
                        }
                    }
                } finally {
                    // The response stream is closed whether unpacking or copying succeeds or not;
                    // the connection is dropped in the outer finally.
                    Closer.close(is);
                }
            } else {
                System.err.println(conn.getResponseCode() + " " + conn.getResponseMessage());
                if (conn.getErrorStream() != null) {
                    FileUtils.pipeStream(conn.getErrorStream(), System.err);
                    conn.getErrorStream().close();
                }
            }
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Closing the writer also closes the connection's output stream, which ends the request body.
     */
    private void write(String content, OutputStream os) throws Exception {
        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os, "utf-8"));
        bw.write(content);
        bw.close();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isUnzip() {
        return unzip;
    }

    public void setUnzip(boolean unzip) {
        this.unzip = unzip;
    }
}
