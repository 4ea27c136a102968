/*
 * Builds a Swing window where the user picks which code generators to run, sets their overwrite
 * flags, can edit the database model provider's patterns, and watches progress in a text area. The
 * constructor sends System.out into a pipe. A reader thread appends every printed line to that
 * area, so generator output shows up in the window. open() then assembles the panels and wires the
 * buttons. buildCodeGeneratorGui returns a live list of checked keys, which the OK button's worker
 * reads when it runs. setRenderModelProviderGui has effect only if it is called before open().
 */
package com.garlavio.util.code;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.garlavio.util.code.generator.FileCodeGenerator;
import com.garlavio.util.code.generator.ICodeGenerator;
import com.garlavio.util.code.model.CachedModelProvider;
import com.garlavio.util.code.model.DatabaseModelProvider;
import com.garlavio.util.code.model.IModelProvider;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.context.ApplicationContext;

/**
 * 代码生成器面板
 *
 */
public class GeneratorGui {

    // Created with the pipe, so that what is printed before open() builds the window is kept.
    private JTextArea statusLine = new JTextArea("准备就绪", 5, 0);
    /**
     * When true, open() adds the model provider's catalog and pattern fields above the generator
     * choices. The flag is read once, while open() builds the window.
     */
    private boolean renderModelProviderGui;

    /**
     * Once this constructor returns, anything printed to System.out anywhere in the JVM goes into
     * the window instead of the console.
     */
    public GeneratorGui() throws Exception {
        PipedInputStream pis = new PipedInputStream();
        PipedOutputStream pos = new PipedOutputStream(pis);
        System.setOut(new PrintStream(pos));

        // The reading side decodes lines as UTF-8. readLine waits for a full line, so text printed
        // without a line end stays in the pipe until one follows.
        BufferedReader br = new BufferedReader(new InputStreamReader(pis, "utf-8"));

        Thread t = new Thread(()->{
            try{
                String line = null;
                while((line = br.readLine()) != null){
                    statusLine.append("\n"+line);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        });
        // The thread is a daemon, so the blocked reader never keeps the JVM alive by itself.
        t.setDaemon(true);
        t.start();
    }

    /**
     * Builds and shows the frame from top to bottom: the optional provider panel, the generator
     * and overwrite choices, the OK and close buttons, then the status area. It returns as soon as
     * the frame is visible, so the caller's context must stay open while the window is in use.
     */
    public void open(Map<String, ICodeGenerator> map, ApplicationContext ctx) throws Exception {
        JFrame.setDefaultLookAndFeelDecorated(true);
        JFrame frame = new JFrame(Const.CODE_GENERATOR_TITLE + Const.VERSION);
        JPanel root = new JPanel();
        root.setLayout(new BoxLayout(root, BoxLayout.PAGE_AXIS));
        root.setBackground(Color.LIGHT_GRAY);
        // The Windows look and feel is applied only when the OS name contains "Window"; on other
        // systems the default stays.
        if (System.getProperty("os.name").contains("Window")) {
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        }

        Toolkit toolkit = Toolkit.getDefaultToolkit();
        // The icon is looked up as logo.png at the root of the classpath, through Main's class
        // loader.
        URL url = Main.class.getClassLoader().getResource("logo.png");
        Image logo = toolkit.createImage(url);
        frame.setIconImage(logo);

        if (renderModelProviderGui) {
            buildModelProviderGui(root, ctx);
        }
        // enableGenerators is the same list the checkbox listeners keep updated, so the OK handler
        // sees the choices as they stand when it runs.
        List<String> enableGenerators = buildCodeGeneratorGui(root, map);
        JPanel btnPanel = new JPanel();
        btnPanel.setBackground(Color.GREEN);
        JButton ok = new JButton("确定");
        // Generation runs on one worker thread, off the event thread, so the window shows the
        // progress as it comes; the worker lives until the window is closed, as the pipe's writer.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        // Each click queues one run. A second click during a run waits behind it on the single
        // worker thread.
        ok.addActionListener(t -> worker.execute(() -> {
            try {
                // Only keys that are both in the map and checked are taken; anything else in
                // enableGenerators is ignored.
                String[] keys = map.keySet().toArray(new String[map.size()]);
                Map<String, ICodeGenerator> checkedGenerators = Maps.newHashMapWithExpectedSize(keys.length);

                for (String key : keys) {
                    if (enableGenerators.contains(key)) {
                        checkedGenerators.put(key, map.get(key));
                    }
                }

                // Always-run generators are added only when at least one generator is checked, and
                // they are added whether hidden or not. Example: with A checked and B marked
                // always, both A and B run; with nothing checked, neither runs.
                if (checkedGenerators.size() > 0) {

                    for (Entry<String, ICodeGenerator> entry : map.entrySet()) {
                        if (entry.getValue().isAlways()) {
                            checkedGenerators.put(entry.getKey(), entry.getValue());
                        }
                    }

                    statusLine.setText("生成中...");

                    // Runs follow the HashMap's iteration order, not the order of the boxes on
                    // screen.
                    for (String key : checkedGenerators.keySet()) {
                        statusLine.append("\n"+key + "进行中...");
                        ICodeGenerator generator = checkedGenerators.get(key);
                        generator.generate();
                        statusLine.append("\n"+key + "完成");
                    }

                } else {
                    statusLine.setText("请选择生成器");
                }

            } catch (Exception e) {
                // A failing generator ends the loop, so the generators after it in this run are
                // skipped. The message goes to the window and the stack trace to System.err, which
                // is not redirected.
                statusLine.append("\nERROR:" + e.getMessage());
                e.printStackTrace();
            }
        }));
        btnPanel.add(ok);
        JButton close = new JButton("关闭");
        // This button hides and disposes the frame and lets the worker finish any queued run. The
        // title bar's close button instead exits the JVM, as set below.
        close.addActionListener(e -> {
            frame.setVisible(false);
            frame.dispose();
            worker.shutdown();
        });
        btnPanel.add(close);
        root.add(btnPanel);

        // Line wrapping keeps long output lines from widening the window.
        statusLine.setLineWrap(true);
        JScrollPane status = new JScrollPane(statusLine);
        status.setBackground(Color.LIGHT_GRAY);
        JSeparator statusSpt = new JSeparator(SwingConstants.HORIZONTAL);
        root.add(statusSpt);
        root.add(status);

        frame.add(root);
        // pack() sizes the frame from its content before the centering below reads getWidth and
        // getHeight.
        frame.pack();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        double screenWidth = Toolkit.getDefaultToolkit().getScreenSize().getWidth();
        double screenHeight = Toolkit.getDefaultToolkit().getScreenSize().getHeight();
        // Centers the frame. For example, on a 1920x1080 screen a 600x400 frame is placed at (660,
        // 340).
        frame.setLocation((int) (screenWidth - frame.getWidth()) / 2,
                (int) (screenHeight - frame.getHeight()) / 2);

        frame.setVisible(true);
    }

    /**
     * Adds editable catalog, schema, table and column pattern fields only when the context's
     * IModelProvider is a DatabaseModelProvider, either directly or inside a CachedModelProvider;
     * other providers add nothing. If there is no such bean, or more than one, getBean throws
     * NoSuchBeanDefinitionException (the non-unique case is a subclass), and the panel is skipped
     * without a message.
     */
    public void buildModelProviderGui(JPanel root, final ApplicationContext ctx) {

        try {
            JPanel providerPanel = new JPanel();
            IModelProvider modelProvider = ctx.getBean(IModelProvider.class);
            if (modelProvider instanceof CachedModelProvider) {
                // Unwraps one level of caching, so the fields edit the provider that holds the
                // patterns.
                modelProvider = ((CachedModelProvider) modelProvider).getModelProvider();
            }
            if (modelProvider instanceof DatabaseModelProvider) {
                final DatabaseModelProvider dbProvider = (DatabaseModelProvider) modelProvider;
                providerPanel.setLayout(new BoxLayout(providerPanel, BoxLayout.PAGE_AXIS));

                JPanel catalogPanel = new JPanel();
                catalogPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
                JLabel catalogLabel = new JLabel("catalog:");
                catalogPanel.add(catalogLabel);
                // Each field starts from the provider's current value and is 50 columns wide.
                JTextField catalogText = new JTextField(dbProvider.getCatalog(), 50);
                // The text is written back to the provider only when the field loses focus; typing
                // alone changes nothing. The other three fields follow the same rule.
                catalogText.addFocusListener(new FocusListener() {

                    @Override
                    public void focusLost(FocusEvent e) {
                        dbProvider.setCatalog(catalogText.getText());
                    }

                    @Override
                    public void focusGained(FocusEvent e) {
                    }
                });
                catalogPanel.add(catalogText);
                providerPanel.add(catalogPanel);

                JPanel schemaPanel = new JPanel();
                schemaPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
                JLabel schemaLabel = new JLabel("schemaPattern:");
                schemaPanel.add(schemaLabel);
                JTextField schemaText = new JTextField(dbProvider.getSchemaPattern(), 50);
                schemaText.addFocusListener(new FocusListener() {

                    @Override
                    public void focusLost(FocusEvent e) {
                        dbProvider.setSchemaPattern(schemaText.getText());
                    }

                    @Override
                    public void focusGained(FocusEvent e) {
                    }
                });
                schemaPanel.add(schemaText);
                providerPanel.add(schemaPanel);

                JPanel tablePanel = new JPanel();
                tablePanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
                // The leading asterisk on the table and column labels is only label text; nothing
                // here checks that those fields are filled.
                JLabel tableLabel = new JLabel("*tablePattern:");
                tablePanel.add(tableLabel);
                JTextField tableText = new JTextField(dbProvider.getTablePattern(), 50);
                tableText.addFocusListener(new FocusListener() {

                    @Override
                    public void focusLost(FocusEvent e) {
                        dbProvider.setTablePattern(tableText.getText());
                    }

                    @Override
                    public void focusGained(FocusEvent e) {
                    }
                });
                tablePanel.add(tableText);
                providerPanel.add(tablePanel);

                JPanel columnPanel = new JPanel();
                columnPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
                JLabel columnLabel = new JLabel("*columnPattern:");
                columnPanel.add(columnLabel);
                JTextField columnText = new JTextField(dbProvider.getColumnPattern(), 50);
                columnText.addFocusListener(new FocusListener() {

                    @Override
                    public void focusLost(FocusEvent e) {
                        dbProvider.setColumnPattern(columnText.getText());
                    }

                    @Override
                    public void focusGained(FocusEvent e) {
                    }
                });
                columnPanel.add(columnText);
                providerPanel.add(columnPanel);

                root.add(providerPanel);
            }

        } catch (NoSuchBeanDefinitionException ignore) {
        }
    }

    /**
     * Lays out one checkbox for each visible generator and one overwrite toggle for each visible,
     * overridable FileCodeGenerator, each group in rows of six with its own select-all box.
     * Returns the list of checked keys, which the listeners keep current: a key is added when its
     * box is selected and removed when it is cleared.
     */
    private static List<String> buildCodeGeneratorGui(JPanel root,
                                                      Map<String, ICodeGenerator> map) {

        List<String> enableGenerators = Lists.newArrayList();

        JPanel codeGeneratorPanel = new JPanel();
        JCheckBox checkAll = new JCheckBox("全选", false);
        checkAll.setBackground(Color.YELLOW);
        JLabel codeGeneratorLabel = new JLabel("*生成器:");
        codeGeneratorPanel.add(codeGeneratorLabel);
        codeGeneratorPanel.add(checkAll);
        JPanel boxPanel = new JPanel();
        boxPanel.setLayout(new BoxLayout(boxPanel, BoxLayout.Y_AXIS));
        List<JCheckBox> boxHolder = Lists.newArrayList();

        JPanel overridePanel = new JPanel();
        JPanel overrideGroup = null;
        JCheckBox overrideAll = new JCheckBox("全选", false);
        overrideAll.setBackground(Color.YELLOW);
        JLabel overrideLabel = new JLabel("覆盖文件:");
        overridePanel.add(overrideLabel);
        overridePanel.add(overrideAll);
        JPanel radioPanel = new JPanel();
        radioPanel.setLayout(new BoxLayout(radioPanel, BoxLayout.Y_AXIS));
        List<JRadioButton> radioHolder = Lists.newArrayList();

        // There are two counters because a generator may get a checkbox, a toggle, both or
        // neither.
        int boxIdx = 0;
        int radioIdx = 0;
        JPanel boxGroup = null;
        for (String key : map.keySet()) {
            ICodeGenerator cg = map.get(key);
            // A new row starts whenever the count is a multiple of six as a key is visited. With 7
            // visible generators, the rows hold 6 and 1. Hidden generators do not advance the
            // count.
            if (boxIdx % 6 == 0) {
                boxGroup = new JPanel();
                boxGroup.setLayout(new FlowLayout(FlowLayout.LEFT));
                boxPanel.add(boxGroup);
            }

            if (radioIdx % 6 == 0) {
                overrideGroup = new JPanel();
                overrideGroup.setLayout(new FlowLayout(FlowLayout.LEFT));
                radioPanel.add(overrideGroup);
            }

            // Hidden generators get no checkbox, so from the window they run only if they are
            // marked always-run.
            if (!cg.isHidden()) {
                JCheckBox box = new JCheckBox(cg.getName(), false);
                box.addItemListener(e -> {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        // Selection events fire only on an actual change, so a key is never added
                        // twice.
                        enableGenerators.add(key);
                    } else if (e.getStateChange() == ItemEvent.DESELECTED) {
                        enableGenerators.remove(key);
                    }
                });
                boxGroup.add(box);
                boxIdx++;
                boxHolder.add(box);
            }
            if (cg instanceof FileCodeGenerator) {
                FileCodeGenerator fcg = (FileCodeGenerator) cg;
                if (!fcg.isHidden() && fcg.isOverridable()) {
                    // Each toggle starts from the generator's current override flag. The toggles
                    // are not in a button group, so each one works on its own.
                    JRadioButton override = new JRadioButton(cg.getName(), fcg.isOverride());
                    // The listener pushes the toggle's state into the generator on every change
                    // event, so the flag is already set before OK is pressed.
                    override.addChangeListener(e -> {
                        JRadioButton b = (JRadioButton) e.getSource();
                        fcg.setOverride(b.isSelected());
                    });
                    overrideGroup.add(override);
                    radioHolder.add(override);
                    radioIdx++;
                }
            }
        }

        // Setting each box fires that box's own item listener, which keeps enableGenerators in
        // step. Clearing select-all clears every box, including boxes checked by hand.
        checkAll.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                for (JCheckBox box : boxHolder) {
                    box.setSelected(true);
                }
            } else if (e.getStateChange() == ItemEvent.DESELECTED) {
                for (JCheckBox box : boxHolder) {
                    box.setSelected(false);
                }
            }
        });

        // Works like the select-all above. Each toggle's change listener then updates its
        // generator's override flag.
        overrideAll.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                for (JRadioButton box : radioHolder) {
                    box.setSelected(true);
                }
            } else if (e.getStateChange() == ItemEvent.DESELECTED) {
                for (JRadioButton box : radioHolder) {
                    box.setSelected(false);
                }
            }
        });

        codeGeneratorPanel.add(boxPanel);
        overridePanel.add(radioPanel);

        root.add(codeGeneratorPanel);
        root.add(overridePanel);

        return enableGenerators;
    }

    /**
     * Must be called before open(), which reads the flag only once.
     */
    public void setRenderModelProviderGui(boolean renderModelProviderGui) {
        this.renderModelProviderGui = renderModelProviderGui;
    }

}
