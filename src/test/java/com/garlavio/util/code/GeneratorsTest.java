/*
 * Exercises the generator types and their options from theme files against the t_cg_* tables. Each
 * test either runs the whole command line through generate() and checks the files or console text,
 * or builds the Spring context with Main.annotationContext and calls single generator beans, named
 * by their theme key plus CodeGenerator, inside capture(). REL defines a user with a one-to-one
 * profile and a one-to-many order. Several tests compare exact console text, so a generator that
 * prints once per table prints one line per matched table.
 */
package com.garlavio.util.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Frame;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipFile;

import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;
import org.springframework.context.support.AbstractApplicationContext;

import com.garlavio.util.code.generator.ICodeGenerator;
import com.sun.net.httpserver.HttpServer;

import vue.VuePageServer;

/**
 * The generator types and options, table patterns and the shared context, each from a theme file.
 */
public class GeneratorsTest extends CodeTestSupport {

    /**
     * Relation form of tablePattern. As patternsRelationsAndMappers asserts, a single | joins
     * t_cg_profile to TCgUser's one-to-one list and || joins t_cg_order to its one-to-many list.
     * Each table:column pair names the columns that link the two, and the three tables give three
     * models.
     */
    private static final String REL = "tablePattern=t_cg_user:id|t_cg_profile:user_id,t_cg_user:id||t_cg_order:user_id";

    @Test
    public void excelFileWritesTheTitlesAsItsHeaderRow() throws Exception {
        // excelFile writes a workbook, not text. The header row is checked by cell index: 0, 1 and
        // 4 are id, name and create_time in the table's column order, carrying their column
        // comments.
        generate("CodeGenerator=xls", "tablePattern=t_cg_user", "xls.type=excelFile", "xls.targetDir=excel",
                "xls.filename=${po.name}.xlsx", "xls.codeTemplate=classpath:templates/excel.ftl");

        try (XSSFWorkbook book = new XSSFWorkbook(new FileInputStream(out("excel/TCgUser.xlsx")))) {
            Row header = book.getSheetAt(0).getRow(0);
            assertEquals("ID", header.getCell(0).getStringCellValue());
            assertEquals("姓名", header.getCell(1).getStringCellValue());
            assertEquals("创建时间", header.getCell(4).getStringCellValue());
        }
    }

    @Test
    public void vueFileUnzipsThePageOrKeepsTheZip() throws Exception {
        // Binding to port 0 lets the system pick a free port. The socket is closed at once so the
        // local page server can take that port.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        HttpServer server = VuePageServer.start(port);
        try {
            String[] vue = {"CodeGenerator=vue", "tablePattern=t_cg_user", "vue.type=vueFile", "vue.targetDir=web",
                    "vue.filename=${po.name.toLowerCase()}.vue", "vue.codeTemplate=classpath:templates/vue.ftl",
                    "vue.url=http://127.0.0.1:" + port + "/page"};
            // With unzip=true the service's result is unpacked under web/vue. It yields a
            // lower-case .js file named after the model and a .vue file under the model name.
            generate(append(vue, "vue.unzip=true"));
            assertTrue(read(out("web/vue/tcguser.js")).contains("\"title\": \"姓名\""));
            assertTrue(read(out("web/vue/TCgUser.vue")).contains("<el-table-column prop=\"name\" label=\"姓名\"/>"));

            // A separate baseDir keeps the second run's zip apart from the files the first run
            // unpacked.
            generate(append(vue, "vue.unzip=false", "baseDir=" + tmp.getRoot() + "/zip/"));
            try (ZipFile zip = new ZipFile(new File(tmp.getRoot(), "zip/web/vue/tcguser.zip"))) {
                assertTrue(zip.getEntry("TCgUser.vue") != null);
            }

            // a page the service refuses: nothing is written and the generation goes on
            generate(append(vue, "vue.codeTemplate=" + template("bad.ftl", "no json"), "baseDir=" + tmp.getRoot() + "/bad/"));
            // The whole web/vue folder must be absent, so not even an empty folder is created for
            // a refused page.
            assertFalse(new File(tmp.getRoot(), "bad/web/vue").exists());
        } finally {
            // Stopping in finally frees the port even when an assertion fails. The 0 means no
            // grace period for exchanges still open.
            server.stop(0);
        }
    }

    @Test
    public void groupsRunTheirMembersInOrderAndNest() throws Exception {
        // outer lists the group inner and then c, and inner lists a and b. Since only t_cg_log
        // matches, each leaf prints once, and the expected A, B, C order shows a nested group runs
        // fully before the next member of the outer one.
        File theme = theme(tmp.getRoot(), "t", "CodeGenerator=outer", "tablePattern=t_cg_log",
                "outer.type=group", "outer.generators=inner,c", "inner.type=group", "inner.generators=a,b",
                "a.codeTemplate=" + template("a.ftl", "A"), "b.codeTemplate=" + template("b.ftl", "B"),
                "c.codeTemplate=" + template("c.ftl", "C"));
        AbstractApplicationContext ctx = Main.annotationContext("file:" + theme, true, false, false);

        // Templates without line breaks still print one line each, so the console output ends
        // every generation with a newline.
        assertEquals("A\nB\nC\n", capture(ctx.getBean("outerCodeGenerator", ICodeGenerator.class)::generate));
        ctx.close();
    }

    @Test
    public void onceGlobalOnceSkipIgnoreModelsAndRequireModel() throws Exception {
        // With REL three models match: user, profile and order. skip is a template expression that
        // is true for every table except t_cg_order, so only the order prints. ignoreModels
        // accepts both a class name (TCgUser) and a table name (t_cg_order), leaving only the
        // profile. free ignores $rel and TCgUser but has requireModel=false, so it still prints
        // three lines with no po, and the !'-' default shows.
        File theme = theme(tmp.getRoot(), "t", "CodeGenerator=once,global,skip,ignore,free", REL,
                "once.once=true", "once.codeTemplate=" + template("once.ftl", "once ${po.table}"),
                "global.globalOnce=true", "global.codeTemplate=" + template("global.ftl", "global ${po.table}"),
                "skip.skip=${po.table != 't_cg_order'}", "skip.codeTemplate=" + template("skip.ftl", "skip ${po.table}"),
                "ignore.ignoreModels=TCgUser, t_cg_order", "ignore.codeTemplate=" + template("ignore.ftl", "ignore ${po.table}"),
                "free.ignoreModels=$rel,TCgUser", "free.requireModel=false",
                "free.codeTemplate=" + template("free.ftl", "free ${(po.table)!'-'}"));
        AbstractApplicationContext ctx = Main.annotationContext("file:" + theme, true, false, false);

        // once=true prints a single line, although three models match.
        assertEquals(1, capture(ctx.getBean("onceCodeGenerator", ICodeGenerator.class)::generate).split("\n").length);
        ICodeGenerator global = ctx.getBean("globalCodeGenerator", ICodeGenerator.class);
        // The same bean is called twice. globalOnce prints for all three models the first time and
        // nothing the second, so the bean keeps what it already generated between calls.
        assertEquals(3, capture(global::generate).split("\n").length);
        assertEquals("", capture(global::generate));
        assertEquals("skip t_cg_order\n", capture(ctx.getBean("skipCodeGenerator", ICodeGenerator.class)::generate));
        assertEquals("ignore t_cg_profile\n", capture(ctx.getBean("ignoreCodeGenerator", ICodeGenerator.class)::generate));
        assertEquals("free -\nfree -\nfree -\n", capture(ctx.getBean("freeCodeGenerator", ICodeGenerator.class)::generate));
        ctx.close();
    }

    @Test
    public void fileOptionsBaseDirAppendAndTemplateFolder() throws Exception {
        // Both templates go into tmpl/dir. codeTemplate below names that folder, so each template
        // in it makes its own file, and ${filenameWithoutExt} becomes a or b.
        template("dir/a.ftl", "A ${po.name}\n");
        template("dir/b.ftl", "B ${po.name}\n");
        String[] lines = {"CodeGenerator=txt", "tablePattern=t_cg_log", "txt.type=file", "txt.append=true",
                "txt.codeTemplate=file:" + tmp.getRoot() + "/tmpl/dir", "txt.targetDir=txt",
                "txt.filename=${filenameWithoutExt}-${po.table}.txt", "txt.baseDir=" + tmp.getRoot() + "/other"};
        // Two runs with append=true: each file holds its line twice instead of being replaced.
        // txt.baseDir overrides the theme-wide baseDir, so the files land under other/ and not
        // out/.
        generate(lines);
        generate(lines);

        assertEquals("A TCgLog\nA TCgLog\n", read(new File(tmp.getRoot(), "other/txt/a-t_cg_log.txt")));
        assertEquals("B TCgLog\nB TCgLog\n", read(new File(tmp.getRoot(), "other/txt/b-t_cg_log.txt")));
    }

    @Test
    public void patternsRelationsAndMappers() throws Exception {
        // Prints the relation lists and the four field lists by relName, so the prefixes given to
        // related fields show up.
        String fields = template("fields.ftl", "${po.name} one=<#list po.relOneList as r>${r.name}</#list>"
                + " many=<#list po.relManyList as r>${r.name}</#list>"
                + " search=<#list po.searchFields as f>${f.relName} </#list>"
                + " table=<#list po.tableFields as f>${f.relName} </#list>"
                + " edit=<#list po.editFields as f>${f.relName} </#list>"
                + " common=<#list po.commonFields as f>${f.name}</#list>");
        // The - in columnPattern drops balance everywhere. The # marks create_time common: it
        // stays in the search and table lists, is left out of the edit list and is the only
        // commonFields entry. Related fields come before the model's own. A related field whose
        // name is already taken gets its table's prefix: profile id becomes tCgProfileId, and
        // order user_id becomes tCgOrderUserId because the profile already supplied userId. The
        // table and edit lists take only the one-to-one profile's fields, while search also takes
        // the order's.
        String printed = generate("CodeGenerator=c", REL, "columnPattern=*,-balance,#create_time", "c.codeTemplate=" + fields,
                "c.ignoreModels=$rel");
        assertTrue(printed, printed.contains("\nTCgUser one=TCgProfile many=TCgOrder"
                + " search=tCgProfileId userId bio tCgOrderId tCgOrderUserId tCgOrderName amount id name age createTime "
                + " table=tCgProfileId userId bio id name age createTime  edit=tCgProfileId userId bio id name age  common=createTime\n"));

        // + includes t_cg_order and t_cg_l* matches t_cg_log, but -t_cg_log removes it again, and
        // nothing matches t_cg_user. columnPrefix strips user_ before the F suffix, so user_id and
        // id both become idF. With ignoreAutoSetFields, searchFields is left unset, so the !'none'
        // default prints instead of a size.
        printed = generate("CodeGenerator=c", "tablePattern=+t_cg_order,t_cg_l*,-t_cg_log", "columnMapper.columnPrefix=user_",
                "columnMapper.fieldSuffix=F", "ignoreAutoSetFields=true", "c.codeTemplate="
                + template("names.ftl", "${po.table} ${po.fieldNames?join(',')} ${(po.searchFields?size)!'none'}"));
        assertTrue(printed, printed.contains("t_cg_order idF,idF,nameF,amountF none\n"));
        assertFalse(printed.contains("t_cg_log"));
        assertFalse(printed.contains("t_cg_user"));
    }

    @Test
    public void catalogAndRelationErrors() throws Exception {
        try {
            // A catalog without the t_cg_* tables matches no model. Main then stops with an
            // IllegalArgumentException and this message, instead of generating nothing.
            generate("catalog=mysql");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("没有找到任何Model, 请检查配置", e.getMessage());
        }
        try {
            // A relation naming a missing table fails while the pattern is read, with a message
            // naming that table.
            generate("tablePattern=t_cg_user:id|t_cg_missing:user_id");
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("tablePattern配置错误:t_cg_missing"));
        }
    }

    @Test
    public void timeIsOnTheTwentyFourHourClock() throws Exception {
        String printed = generate("CodeGenerator=c", "tablePattern=t_cg_log", "c.codeTemplate=" + template("time.ftl", "time=${time}"));
        // Skips the five characters of time= and compares the next two with the current hour in
        // 24-hour HH form, so an afternoon run shows whether a 12-hour clock was used.
        assertEquals(new SimpleDateFormat("HH").format(new Date()), printed.substring(printed.indexOf("time=") + 5).substring(0, 2));
    }

    @Test(timeout = 60000)
    public void sharedContextUsesTheCallersBeans() throws Exception {
        // port=1 makes the theme's own database unreachable, so a successful run shows the
        // caller's data source was used instead. The caller's table mapper strips t_cg_ and its
        // column mapper adds the prefix f, which is why the java generator writes Log.java with
        // the field fmsg.
        File theme = theme(tmp.getRoot(), "t", "tablePattern=t_cg_log", "port=1", "dataSourceBeanName=callerDataSource",
                "tableMapperBeanName=callerTableMapper", "columnMapperBeanName=callerColumnMapper",
                "CodeGenerator=java,c", "c.name=Console", "c.codeTemplate=" + template("c.ftl", "table ${po.table}"));
        // The context file is written into the test classes' root as
        // spring/applicationContext.xml, where Main.xmlContext reads it. It is deleted in finally
        // so later tests do not load it.
        File xml = new File(new File(getClass().getResource("/").toURI()), "spring/applicationContext.xml");
        xml.getParentFile().mkdirs();
        Files.write(xml.toPath(), ("<beans xmlns='http://www.springframework.org/schema/beans'"
                + " xmlns:context='http://www.springframework.org/schema/context'"
                + " xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xsi:schemaLocation='"
                + "http://www.springframework.org/schema/beans https://www.springframework.org/schema/beans/spring-beans.xsd "
                + "http://www.springframework.org/schema/context https://www.springframework.org/schema/context/spring-context.xsd'>"
                + "<context:annotation-config/>"
                + "<bean class='com.garlavio.util.code.CodeConfiguration'><property name='propertiesFilePath' value='file:" + theme + "'/></bean>"
                + "<bean id='callerDataSource' class='org.apache.commons.dbcp2.BasicDataSource'>"
                + "<property name='url' value='jdbc:mysql://127.0.0.1:3306/test'/><property name='username' value='root'/></bean>"
                + "<bean id='callerTableMapper' class='com.odianyun.db.dao.mapper.CamelCaseTableMapper'><property name='tablePrefix' value='t_cg_'/></bean>"
                + "<bean id='callerColumnMapper' class='com.odianyun.db.dao.mapper.CamelCaseColumnMapper'><property name='fieldPrefix' value='f'/></bean>"
                + "</beans>").getBytes());
        PrintStream out = System.out;
        AbstractApplicationContext ctx = Main.xmlContext();
        try {
            // A second context is built and generated without any window; this run writes the
            // Log.java checked after the finally block.
            Main.generate(Main.xmlContext(), false, false);
            // the generator window, with the pattern fields, works on the caller's open context
            Main.generate(ctx, false, true);
            JFrame frame = GuiTest.frame("代码生成面板0.4.0");
            // The pattern field starts with the theme's t_cg_log. Setting the text alone is not
            // enough: the window takes the new pattern when the field loses focus, so the
            // focusLost listeners are called by hand on the event thread.
            JTextField tables = GuiTest.find(frame, JTextField.class, t -> "t_cg_log".equals(t.getText()));
            SwingUtilities.invokeAndWait(() -> {
                tables.setText("t_cg_u*");
                for (FocusListener l : tables.getFocusListeners()) {
                    l.focusLost(new FocusEvent(tables, FocusEvent.FOCUS_LOST));
                }
            });
            GuiTest.click(frame, "Console");
            GuiTest.click(frame, "确定");
            JTextArea status = GuiTest.find(frame, JTextArea.class, t -> true);
            // Waits for either success or an error, so a failed run ends the wait too and the
            // assertion below reports the status text. The test's 60 second timeout bounds the
            // wait.
            GuiTest.waitFor(() -> status.getText().contains("table t_cg_user") || status.getText().contains("ERROR"));
            // No t_cg_log output proves the edited pattern replaced the theme's, not just added to
            // it.
            assertFalse(status.getText(), status.getText().contains("ERROR") || status.getText().contains("t_cg_log"));
        } finally {
            // Restoring System.out and disposing every frame keeps this test's window and output
            // stream away from later tests, whether or not it passed.
            System.setOut(out);
            for (Frame frame : Frame.getFrames()) {
                frame.dispose();
            }
            ctx.close();
            xml.delete();
        }
        assertTrue(read(out("src/com/acme/Log.java")).contains("private String fmsg;"));
    }

    /**
     * Later lines are written after earlier ones by theme(), so a key in more replaces the same
     * key in lines.
     */
    private static String[] append(String[] lines, String... more) {
        String[] all = java.util.Arrays.copyOf(lines, lines.length + more.length);
        System.arraycopy(more, 0, all, lines.length, more.length);
        return all;
    }
}
