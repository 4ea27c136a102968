/*
 * Shared base for the generator tests. Once per class it rebuilds four empty t_cg_* tables in the
 * local test database, and for each test it provides a temporary folder for theme files, templates
 * and output. A test writes a theme with theme() and, if needed, templates with template(). It
 * then runs Main through main() or generate(), whose console output capture() collects, and
 * reaches the written files through out() and read(). The default theme sets baseDir to out/
 * inside the folder the theme is written to, so out() finds the files only when that folder is the
 * temporary root, as in generate().
 */
package com.garlavio.util.code;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Tables t_cg_user (with a one-to-one t_cg_profile and a one-to-many t_cg_order) and t_cg_log in
 * the MariaDB database test, and theme files written for each test.
 */
public abstract class CodeTestSupport {

    /**
     * JUnit creates a new folder before each test and deletes it afterwards, so files from one
     * test never reach the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Runs once per test class, before any of its tests. The tables are left without rows: the
     * tests only read their structure, and the column and table comments become the titles the
     * templates print.
     */
    @BeforeClass
    public static void createTables() throws Exception {
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/test", "root", "");
             Statement st = conn.createStatement()) {
            // Dropping all four tables first lets a rerun, or the next test class, create them
            // again without a "table exists" error.
            st.execute("DROP TABLE IF EXISTS t_cg_user, t_cg_profile, t_cg_order, t_cg_log");
            st.execute("CREATE TABLE t_cg_user (id BIGINT NOT NULL AUTO_INCREMENT COMMENT 'ID', "
                    + "name VARCHAR(50) NOT NULL COMMENT '姓名', age INT NULL COMMENT '年龄', "
                    + "balance DECIMAL(10,2) NULL COMMENT '余额', create_time DATETIME NOT NULL COMMENT '创建时间', "
                    + "PRIMARY KEY (id)) COMMENT '用户'");
            st.execute("CREATE TABLE t_cg_profile (id BIGINT NOT NULL, user_id BIGINT NOT NULL COMMENT '用户', "
                    + "bio VARCHAR(1000) COMMENT '简介', PRIMARY KEY (id)) COMMENT '资料'");
            st.execute("CREATE TABLE t_cg_order (id BIGINT NOT NULL, user_id BIGINT COMMENT '用户', "
                    + "name VARCHAR(50) COMMENT '订单名', amount DECIMAL(12,2) COMMENT '金额', PRIMARY KEY (id)) COMMENT '订单'");
            // t_cg_log has NOT NULL create_* columns of four different types. MainTest checks
            // these when the columns are marked common, for example the generated default
            // this.createUser = (long) 0.
            st.execute("CREATE TABLE t_cg_log (id INT NOT NULL PRIMARY KEY, msg VARCHAR(200) COMMENT '消息', "
                    + "create_user BIGINT NOT NULL, create_num INT NOT NULL, create_amount DECIMAL(10,2) NOT NULL, "
                    + "create_by VARCHAR(20) NOT NULL, create_at DATETIME NOT NULL) COMMENT '日志'");
        }
    }

    /**
     * Writes dir/code-NAME.properties: the database here, the t_cg_* tables, baseDir out/ beside
     * it and a file generator "java" with the shipped entity template; lines add or replace keys.
     */
    protected File theme(File dir, String name, String... lines) throws Exception {
        // The extra lines are appended after the defaults, so a repeated key such as tablePattern
        // ends with the extra line's value once the file is loaded as properties. var.02 uses
        // ${basePackage}, which var.01 defines; GuiTest shows the loaded result as basePackage and
        // modelPackage without the var prefix.
        StringBuilder buff = new StringBuilder(String.join("\n",
                "theme=" + name, "host=127.0.0.1", "port=3306", "username=root", "password=", "db=test",
                "tablePattern=t_cg_*", "columnPattern=*",
                "var.01.basePackage=com.acme", "var.02.modelPackage=${basePackage}.model",
                "baseDir=" + new File(dir, "out").getPath() + "/",
                "CodeGenerator=java", "java.type=file", "java.codeTemplate=classpath:templates/po.ftl",
                "java.targetDir=src/${basePackage}", "java.filename=${po.name}.java"));
        for (String line : lines) {
            buff.append('\n').append(line);
        }
        File file = new File(dir, "code-" + name + ".properties");
        // Written as ISO-8859-1, the charset in which java.util.Properties reads a byte stream.
        // Any character outside that charset in an extra line would be written as '?'.
        Files.write(file.toPath(), buff.toString().getBytes(StandardCharsets.ISO_8859_1));
        return file;
    }

    /** A template file in the test's folder. */
    protected String template(String name, String text) throws Exception {
        // The name may contain folders, for example dir/a.ftl, hence the mkdirs of the parent. The
        // returned file: path is the form a codeTemplate key accepts.
        File file = new File(tmp.getRoot(), "tmpl/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return "file:" + file.getPath();
    }

    /**
     * Matches the theme's default baseDir only when the theme was written to the temporary root.
     */
    protected File out(String path) {
        return new File(tmp.getRoot(), "out/" + path);
    }

    protected static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Runs Main as the command line does and returns what it printed. */
    protected static String main(String... args) throws Exception {
        return capture(() -> Main.main(args));
    }

    /**
     * Like Runnable, but run() may throw checked exceptions, so method references such as
     * generator::generate and Main.main can be passed directly.
     */
    protected interface Action {
        void run() throws Exception;
    }

    /** What the action prints. */
    protected static String capture(Action action) throws Exception {
        // System.out is swapped globally, so anything any thread prints during the action is
        // captured. The original stream is restored in finally, so an action that throws leaves
        // System.out as it found it and its exception reaches the test, discarding the partial
        // output.
        PrintStream old = System.out;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Auto-flush is on and the same charset is used for encoding and for toString below, so
        // Chinese text in generated output survives the round trip.
        System.setOut(new PrintStream(bos, true, "UTF-8"));
        try {
            action.run();
        } finally {
            System.setOut(old);
        }
        return bos.toString("UTF-8");
    }

    /**
     * Every call overwrites the same code-t.properties in the temporary root, so a test that
     * generates twice with different lines runs against the second theme.
     */
    protected String generate(String... lines) throws Exception {
        return main("file:" + theme(tmp.getRoot(), "t", lines).getPath());
    }
}
