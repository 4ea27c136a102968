/*
 * Drives the three windows of -gui directly through their Swing components: the configuration
 * panel opened by ConfigProperties, the model window opened by annotationContext, and the
 * generator window opened by Main.generate. The first two block their caller until confirmed, so
 * the test opens them on another thread, locates the frame by title and works it from the test
 * thread. find, click and edit change components on the event thread through invokeAndWait, and
 * waitFor polls until a status text or frame appears. @After restores System.out and disposes
 * every frame, so no window carries over to the next test.
 */
package com.garlavio.util.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.PrintStream;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.junit.After;
import org.junit.Test;
import org.springframework.context.support.AbstractApplicationContext;

import com.garlavio.util.code.config.ConfigGuider;
import com.garlavio.util.code.config.ConfigProperties;

/**
 * The three windows of -gui, driven through their components under a (virtual) display.
 */
public class GuiTest extends CodeTestSupport {

    /**
     * Taken when JUnit creates the instance for a test, so it holds the stream from before that
     * test ran.
     */
    private final PrintStream out = System.out;

    @After
    public void closeWindows() {
        System.setOut(out);
        // theme.list lists the themes shown in the configuration panel's menu; clearing it keeps
        // one test's list from reaching the next.
        System.clearProperty("theme.list");
        for (Frame frame : Frame.getFrames()) {
            frame.dispose();
        }
    }

    @Test(timeout = 60000)
    public void configWindowEditsTestsSavesAndHandsOnItsValues() throws Exception {
        File classpathDir = new File(getClass().getResource("/").toURI());
        // Written into the test classes' root, so it is found as theme cgother, next to the t
        // theme in theme.list.
        File other = theme(classpathDir, "cgother", "var.01.basePackage=com.other");
        System.setProperty("theme.list", "t,cgother");
        File theme = theme(tmp.getRoot(), "t");
        ConfigProperties[] result = new ConfigProperties[1];
        // The constructor returns only after the window is confirmed, so it runs on its own thread
        // and hands the result back through the one-element array.
        Thread thread = new Thread(() -> {
            try {
                result[0] = new ConfigProperties("file:" + theme, true);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        thread.start();
        JFrame frame = frame("配置面板");
        // The status label starts as a single space. It is found now and read later for the test
        // and save results.
        JLabel status = find(frame, JLabel.class, l -> " ".equals(l.getText()));

        JTextField basePackage = find(frame, JTextField.class, t -> "com.acme".equals(t.getText()));
        // edit() sends a key release, which makes the window recompute dependent values:
        // modelPackage follows basePackage because the theme defines it as ${basePackage}.model.
        edit(basePackage, "com.gui");
        assertTrue(has(frame, JTextField.class, t -> "com.gui.model".equals(t.getText())));
        click(frame, "当前项目路径");
        assertTrue(has(frame, JTextField.class, t -> "classpath:../../src/main/java/".equals(t.getText())));
        click(frame, "桌面");
        // Kept for later: the desktop button filled it, and it is retyped below so the saved and
        // returned baseDir point into the temporary folder.
        JTextField baseDir = find(frame, JTextField.class, t -> t.getText().endsWith("Desktop" + File.separator));

        click(frame, "测试");
        waitFor(() -> "测试成功".equals(status.getText()));
        JTextField port = find(frame, JTextField.class, t -> "3306".equals(t.getText()));
        // An unreachable port reports the driver's own message in the status label. An empty port
        // fails when parsed as a number, so the label shows the parse error text instead.
        edit(port, "1");
        click(frame, "测试");
        waitFor(() -> status.getText().contains("Communications link failure"));
        edit(port, "");
        click(frame, "测试");
        waitFor(() -> status.getText().contains("For input string"));
        edit(port, "3306");

        edit(baseDir, tmp.getRoot() + "/gui/");
        click(frame, "保存配置");
        assertEquals("保存成功", status.getText());
        Properties saved = new Properties();
        // The saved file is named me.code-t.properties and sits beside the theme file. Its values
        // keep the var.01 key form the theme uses.
        saved.load(new java.io.FileInputStream(new File(tmp.getRoot(), "me.code-t.properties")));
        assertEquals("com.gui", saved.getProperty("var.01.basePackage"));

        click(frame, "确定");
        thread.join();
        Properties props = result[0].getObject();
        // The returned properties have the var keys resolved into plain names, so basePackage and
        // the derived modelPackage are there and var.01.basePackage is not.
        assertEquals("com.gui", props.getProperty("basePackage"));
        assertEquals("com.gui.model", props.getProperty("modelPackage"));
        assertEquals(tmp.getRoot() + "/gui/", props.getProperty("baseDir"));
        assertFalse(props.containsKey("var.01.basePackage"));

        // the theme menu switches the panels to another theme file
        Thread second = new Thread(() -> {
            try {
                new ConfigProperties("file:" + theme, true);
            } catch (Exception ignore) {
            }
        });
        // This window is never confirmed, so its thread is a daemon and cannot keep the JVM
        // running. The window itself is disposed in @After.
        second.setDaemon(true);
        second.start();
        JFrame frame2 = frame("配置面板");
        // The theme names sit in a menu, which find reaches through the menu's own components.
        click(frame2, "cgother");
        assertTrue(has(frame2, JTextField.class, t -> "com.other".equals(t.getText())));
        other.delete();
    }

    @Test(timeout = 60000)
    public void configGuiderMainPrintsTheMergedConfigurationWithoutAWindow() throws Exception {
        // With no window, ConfigGuider.main prints the merged configuration as key : value lines.
        String printed = capture(() -> ConfigGuider.main(new String[0]));
        assertTrue(printed.contains("basePackage : com.example.demo"));
        assertTrue(printed.contains("jdbc.url : jdbc:mysql://127.0.0.1:3306/test"));
        assertFalse(java.util.Arrays.stream(Frame.getFrames()).anyMatch(Frame::isShowing));
    }

    @Test(timeout = 60000)
    public void modelWindowEditsReachTheGeneration() throws Exception {
        // fields[1] is name and fields[2] is age, in the table's column order. The last three
        // lists print the fields ticked in the search, export and import columns.
        String tmpl = template("m.ftl", "${po.title}|${po.fields[1].title}|${po.fields[2].nullable?c}"
                + "|<#list po.searchFields as f>${f.name} </#list>|<#list po.exportFields as f>${f.name} </#list>"
                + "|<#list po.importFields as f>${f.title}:${f.nullable?c} </#list>");
        File theme = theme(tmp.getRoot(), "t", "tablePattern=t_cg_user", "CodeGenerator=c", "c.codeTemplate=" + tmpl);
        AbstractApplicationContext[] ctx = new AbstractApplicationContext[1];
        // The last argument true opens the model window, and annotationContext returns only after
        // it is confirmed.
        Thread thread = new Thread(() -> ctx[0] = Main.annotationContext("file:" + theme, true, false, true));
        thread.start();
        JFrame frame = frame("代码生成面板0.4.0");
        assertEquals("用户", find(frame, JTabbedPane.class, t -> true).getTitleAt(0));
        JTable table = find(frame, JTable.class, t -> true);
        assertEquals(true, table.getValueAt(2, 4));

        JTextField title = find(frame, JTextField.class, t -> "用户".equals(t.getText()));
        edit(title, "会员");
        SwingUtilities.invokeAndWait(() -> {
            // Column 2 holds the title, so name prints as 名字. Ticking row 2 in column 3 makes age
            // print nullable as false.
            table.setValueAt("名字", 1, 2);
            table.setValueAt(true, 2, 3);
            // header off, one cell on, header on: that field stays in the list once
            clickHeader(table, 4);
            table.setValueAt(true, 0, 4);
            clickHeader(table, 4);
            table.setValueAt(false, 2, 4);
            table.setValueAt(true, 2, 4);
            table.setValueAt(false, 1, 4);
            // a header dragged to the front still sets its own column
            table.moveColumn(8, 0);
            // After the move, view column 0 is model column 8. The header click must toggle model
            // column 8, which the assertion reads through getModel(), and the export list then
            // prints empty.
            clickHeader(table, 0);
        });
        assertEquals(false, table.getModel().getValueAt(0, 8));
        click(frame, "确定");
        thread.join();

        // The second flag false generates without the generator window, using the edited models in
        // the context.
        String printed = capture(() -> Main.generate(ctx[0], false, false));
        assertTrue(printed, printed.contains("会员|名字|false|id balance createTime age ||ID:false 名字:false 年龄:false 余额:true 创建时间:false \n"));

        // with ignoreAutoSetFields the lists start empty and are picked by hand
        File picking = theme(tmp.getRoot(), "p", "tablePattern=t_cg_user", "ignoreAutoSetFields=true",
                "CodeGenerator=c", "c.codeTemplate=" + tmpl);
        thread = new Thread(() -> ctx[0] = Main.annotationContext("file:" + picking, true, false, true));
        thread.start();
        frame = frame("代码生成面板0.4.0");
        JTable picked = find(frame, JTable.class, t -> true);
        SwingUtilities.invokeAndWait(() -> {
            // Only balance is ticked in column 4. The two header clicks on column 8 leave all five
            // fields in the export list, while the import list stays empty.
            picked.setValueAt(true, 3, 4);
            clickHeader(picked, 8);
            clickHeader(picked, 8);
        });
        click(frame, "确定");
        thread.join();
        printed = capture(() -> Main.generate(ctx[0], false, false));
        assertTrue(printed, printed.contains("用户|姓名|true|balance |id name age balance createTime |\n"));
    }

    @Test(timeout = 60000)
    public void generatorWindowRunsTheTickedGenerators() throws Exception {
        // shown gets a display name, secret is hidden from the window but marked always, and java
        // may be overridden. The first main() run writes TCgLog.java so that the file can be
        // edited and later overwritten.
        File theme = theme(tmp.getRoot(), "t", "CodeGenerator=java,shown,secret", "java.overridable=true",
                "shown.name=Shown", "shown.codeTemplate=" + template("s.ftl", "shown ${po.table}"),
                "secret.hidden=true", "secret.always=true", "secret.codeTemplate=" + template("h.ftl", "secret ${po.table}"));
        main("file:" + theme);
        File log = out("src/com/acme/TCgLog.java");
        java.nio.file.Files.write(log.toPath(), "edited".getBytes());

        // Unlike the model window, this call returns while the generator window stays open, so the
        // test continues on the same thread.
        Main.generate(Main.annotationContext("file:" + theme, true, false, false), false, true);
        JFrame frame = frame("代码生成面板0.4.0");
        JTextArea status = find(frame, JTextArea.class, t -> true);
        assertFalse(has(frame, AbstractButton.class, b -> "secret".equals(b.getText())));
        // Confirming with no generator ticked puts a prompt in the status area instead of
        // generating.
        click(frame, "确定");
        waitFor(() -> "请选择生成器".equals(status.getText()));

        JTextField tables = find(frame, JTextField.class, t -> "t_cg_*".equals(t.getText()));
        SwingUtilities.invokeAndWait(() -> {
            // As in GeneratorsTest, the new pattern applies on focus loss, narrowing generation
            // from every t_cg_* table to t_cg_log.
            tables.setText("t_cg_log");
            for (java.awt.event.FocusListener l : tables.getFocusListeners()) {
                l.focusLost(new FocusEvent(tables, FocusEvent.FOCUS_LOST));
            }
        });
        click(frame, "全选");
        AbstractButton override = find(frame, javax.swing.JRadioButton.class, b -> "java".equals(b.getText()));
        // Selecting java's radio button allows the overridable java generator to replace the
        // edited file.
        SwingUtilities.invokeAndWait(() -> override.setSelected(true));
        click(frame, "确定");
        // The status area collects the console text of the run: the shown template's line, java's
        // completion message and the hidden secret's line, which runs because of always.
        waitFor(() -> status.getText().contains("shown t_cg_log"));
        assertTrue(status.getText().contains("javaCodeGenerator完成"));
        assertTrue(status.getText().contains("secret t_cg_log"));
        assertFalse(status.getText(), status.getText().contains("t_cg_user"));
        assertTrue(read(log).contains("public class TCgLog"));
        click(frame, "关闭");
        assertFalse(frame.isDisplayable());
    }

    /**
     * Clicks inside the header cell of a view column: 5 pixels right of its left edge and 5 down,
     * with a click count of 1. It is called inside invokeAndWait, so the event is dispatched on
     * the event thread.
     */
    private static void clickHeader(JTable table, int column) {
        JTableHeader header = table.getTableHeader();
        int x = header.getHeaderRect(column).x + 5;
        header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, x, 5, 1, false));
    }

    /**
     * Only showing frames count, so disposed windows from earlier tests are skipped. With several
     * matches, the last one in Frame.getFrames() is returned.
     */
    static JFrame frame(String title) throws Exception {
        JFrame[] found = new JFrame[1];
        waitFor(() -> {
            for (Frame f : Frame.getFrames()) {
                if (f.isShowing() && title.equals(f.getTitle())) {
                    found[0] = (JFrame) f;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Polls every 100 ms with no limit of its own; the 60 second timeouts on the tests end a wait
     * that never succeeds.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        while (!condition.call()) {
            Thread.sleep(100);
        }
    }

    private static <T extends Component> boolean has(Container root, Class<T> type, Predicate<T> p) {
        return find(root, type, p) != null;
    }

    /**
     * Depth-first in component order, returning the first match. A JMenu keeps its items in its
     * popup, not among its children, so its getMenuComponents() is searched instead.
     */
    static <T extends Component> T find(Container root, Class<T> type, Predicate<T> p) {
        for (Component c : root instanceof javax.swing.JMenu ? ((javax.swing.JMenu) root).getMenuComponents() : root.getComponents()) {
            if (type.isInstance(c) && p.test(type.cast(c))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, p);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void click(Container root, String text) throws Exception {
        AbstractButton button = find(root, AbstractButton.class, b -> text.equals(b.getText()));
        // Run on the event thread and waited for, so the button's action has started before the
        // next line reads the window's state.
        SwingUtilities.invokeAndWait(button::doClick);
    }

    /** Types the text: sets it, then the key release that the windows listen to. */
    private static void edit(JTextField field, String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            field.setText(text);
            // Only the key release matters to the window listeners, so any key code and character
            // will do.
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a'));
        });
    }
}
