/*
 * Writes each rendered template to a file whose directory and name are placeholder patterns
 * resolved against the context. doGenerate first stores the template's file name in the context so
 * those patterns can refer to it. It then resolves the directory, turns package-style dots into
 * slashes, and calls writeFile. writeFile decides whether an existing file may be touched, and
 * doWriteFile, which subclasses replace, does the writing.
 */
package com.garlavio.util.code.generator;

import com.odianyun.util.ResourceUtils;
import com.odianyun.util.io.Closer;
import com.odianyun.util.io.FileUtils;
import com.garlavio.util.code.CodeContext;
import com.garlavio.util.code.PlaceHolderHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class FileCodeGenerator extends AbstractCodeGenerator {

    private String filename;
    private String targetDir;
    private boolean overridable;
    private boolean override;
    private boolean append;

    @Override
    protected void doGenerate(String filename, String content, CodeContext ctx) throws Exception {
        // Set before getFilename and getTargetDir so their patterns can use filename and
        // filenameWithoutExt.
        ctx.set("filename", filename);
        ctx.set("filenameWithoutExt", FileUtils.getFilenameWithoutExtName(filename));
        filename = getFilename(ctx);
        String targetDir = getTargetDir(ctx);
        // A dot becomes '/' only when the next character is neither '.' nor '/'. "com.garlavio.demo"
        // becomes "com/garlavio/demo", while "../src" is left as is.
        targetDir = targetDir.replaceAll("[.](?=[^./])", "/");
        writeFile(targetDir, filename, content);
    }

    protected void writeFile(String targetDir, String filename, String content) throws Exception {
        // The directory is created even when the file is then left alone.
        FileUtils.mkdir(new File(targetDir));
        String file = FileUtils.appendSeparatorSuffix(targetDir) + filename;
        File f = new File(file);
        // Writes when the file is missing, when overridable and override are both true, or when
        // append is true; otherwise an existing file is kept.
        if (!f.exists() || (isOverridable() && isOverride()) || isAppend()) {
            logger.info(getName() + "-Write file [{}] to directory: {}", filename, targetDir);
            doWriteFile(content, targetDir, file);
        }
    }

    protected void doWriteFile(String content, String targetDir, String file) throws Exception {
        // Opens in append mode when append is set, otherwise truncates; the writer is closed even
        // if writing fails.
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, isAppend()), getFileEncoding()));
        try {
            writer.write(content);
        } finally {
            Closer.close(writer);
        }
    }

    public void setTargetDir(String targetDir) {
        this.targetDir = targetDir;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    protected String getTargetDir(CodeContext ctx) throws Exception {
        // targetDir is a pattern resolved per context, then passed through
        // ResourceUtils.getResourcePath.
        String dir = PlaceHolderHelper.replace(targetDir, ctx.getCtxMap());
        return ResourceUtils.getResourcePath(dir);
    }

    protected String getFilename(CodeContext ctx){
        return PlaceHolderHelper.replace(filename, ctx.getCtxMap());
    }

    public boolean isOverride() {
        return override;
    }

    public void setOverride(boolean override) {
        this.override = override;
    }

    public boolean isAppend() {
        return append;
    }

    public void setAppend(boolean append) {
        this.append = append;
    }

    public boolean isOverridable() {
        return overridable;
    }

    public void setOverridable(boolean overridable) {
        this.overridable = overridable;
    }
}
