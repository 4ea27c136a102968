/*
 * Runs the generator as the command line does, through Main and a theme file, against the t_cg_*
 * tables, then checks the written Java files or the printed text. The tests cover entity content
 * and whether it compiles, the rules for overwriting an existing file, a saved me. file, theme
 * selection by argument, table patterns, the table prefix and a wrong password.
 */
package com.garlavio.util.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.tools.ToolProvider;

import org.junit.Test;
import org.springframework.util.FileSystemUtils;

/**
 * Generation from the command line: Main with a theme file, against the t_cg_* tables.
 */
public class MainTest extends CodeTestSupport {

    @Test
    public void writesAFilePerTableAndPrintsThroughTheConsole() throws Exception {
        // Marking create_* common with # is what makes t_cg_log's NOT NULL create_* columns get
        // defaults in its constructor, as checked before compiling.
        String printed = generate("CodeGenerator=java,console", "console.codeTemplate=classpath:templates/console.ftl",
                "columnPattern=*,#create_*");

        // One Java file per table: four tables, four files.
        assertEquals(4, out("src/com/acme").list().length);
        String user = read(out("src/com/acme/TCgUser.java"));
        assertTrue(user.contains("package com.acme.model;"));
        assertTrue(user.contains("import java.math.BigDecimal;\nimport java.util.Date;"));
        assertTrue(user.contains("用户，表 t_cg_user"));
        assertTrue(user.contains("/** ID，主键，必填 */\n    private Long id;"));
        assertTrue(user.contains("/** 姓名，必填 */\n    private String name;"));
        assertTrue(user.contains("/** 年龄 */\n    private Integer age;"));
        assertTrue(user.contains("private BigDecimal balance;"));
        assertTrue(user.contains("private Date createTime;"));
        assertTrue(printed.contains("t_cg_user -> TCgUser（用户）：id, name, age, balance, createTime"));
        // the entities compile, defaults of not-null common columns (t_cg_log) included
        List<String> javac = new ArrayList<>(Arrays.asList("-d", tmp.newFolder("classes").getPath()));
        for (File source : out("src/com/acme").listFiles()) {
            javac.add(source.getPath());
        }
        assertTrue(read(out("src/com/acme/TCgLog.java")).contains("this.createUser = (long) 0;"));
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, javac.toArray(new String[0])));
    }

    @Test
    public void keepsAnExistingFileUnlessOverridableAndOverride() throws Exception {
        // The first run writes the file, so the later runs meet an existing, edited file.
        generate();
        File file = out("src/com/acme/TCgLog.java");
        Files.write(file.toPath(), "edited".getBytes());

        // override alone, then overridable alone, leave the edit in place. Only with both set,
        // here theme-wide without the java. prefix, is the file rewritten.
        generate("java.override=true");
        assertEquals("edited", read(file));
        generate("java.overridable=true");
        assertEquals("edited", read(file));
        generate("overridable=true", "override=true");
        assertTrue(read(file).contains("public class TCgLog"));
    }

    @Test
    public void savedMeFileOverridesTheTheme() throws Exception {
        // The me. file beside code-t.properties overrides both the package and the table pattern.
        // Only TCgLog.java is written, under com/saved.
        Files.write(new File(tmp.getRoot(), "me.code-t.properties").toPath(),
                "var.01.basePackage=com.saved\ntablePattern=t_cg_log\n".getBytes());
        generate();

        assertEquals("[TCgLog.java]", Arrays.toString(out("src/com/saved").list()));
        assertTrue(read(out("src/com/saved/TCgLog.java")).contains("package com.saved.model;"));
    }

    @Test
    public void argumentsPickTheVersionAndATheme() throws Exception {
        File classpathDir = new File(getClass().getResource("/").toURI());
        File theme = theme(classpathDir, "cgtest", "baseDir=" + tmp.getRoot() + "/out/", "tablePattern=t_cg_log");
        try {
            // -v prints the version line and generation still runs. --theme=cgtest loads
            // code-cgtest.properties from the classpath root, where it was written.
            String printed = main("-v", "--theme=cgtest");
            assertTrue(printed.contains("当前版本：0.4.0"));
            assertTrue(out("src/com/acme/TCgLog.java").exists());
        } finally {
            theme.delete();
        }

        // a theme file named by a plain or file: path in the current folder, its me. file beside it
        File plain = theme(new File("."), "cgplain", "baseDir=" + tmp.getRoot() + "/plain/");
        File me = new File("me.code-cgplain.properties");
        Files.write(me.toPath(), "tablePattern=t_cg_log\n".getBytes());
        try {
            main("code-cgplain.properties");
            assertEquals("[TCgLog.java]", Arrays.toString(new File(tmp.getRoot(), "plain/src/com/acme").list()));
            FileSystemUtils.deleteRecursively(new File(tmp.getRoot(), "plain"));
            main("file:code-cgplain.properties");
            assertEquals("[TCgLog.java]", Arrays.toString(new File(tmp.getRoot(), "plain/src/com/acme").list()));
        } finally {
            plain.delete();
            me.delete();
        }
    }

    @Test
    public void tablePatternStarTakesEveryTable() throws Exception {
        generate("tablePattern=*");
        for (String name : new String[] {"TCgUser", "TCgProfile", "TCgOrder", "TCgLog"}) {
            assertTrue(name, out("src/com/acme/" + name + ".java").exists());
        }
    }

    @Test
    public void tablePrefixIsStrippedFromClassNames() throws Exception {
        generate("tableMapper.tablePrefix=t_", "tableMapper.entitySuffix=PO");
        // tablePrefix strips t_ from t_cg_user before the camel-case name and the PO suffix are
        // applied, giving CgUserPO.
        assertTrue(read(out("src/com/acme/CgUserPO.java")).contains("public class CgUserPO {"));
    }

    @Test(timeout = 60000)
    public void wrongPasswordEndsWithTheDriversError() throws Exception {
        try {
            // The driver's own access-denied message reaches the caller. No src folder is created,
            // so nothing is written before the connection fails.
            generate("password=wrong");
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Access denied"));
        }
        assertFalse(out("src").exists());
    }
}
