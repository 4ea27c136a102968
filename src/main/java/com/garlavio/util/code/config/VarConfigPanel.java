/*
 * Builds a Swing form for editing the "var." entries of the config properties plus an output
 * directory, and turns the edits back into properties. The constructor reads the vars in sorted
 * key order and gives each one a label and text field in a GridBagLayout. It then adds a
 * separator, a row of directory buttons and the base directory field. The basePackage field drives
 * the others: each other field shows its raw config value with placeholders filled from a shared
 * map, and is recomputed whenever basePackage changes. getConfig writes the fields back under
 * freshly numbered keys, so the order of varTexts decides the saved order.
 */
package com.garlavio.util.code.config;

import com.odianyun.util.exception.ExceptionUtils;
import com.odianyun.util.io.FileUtils;
import com.garlavio.util.code.PlaceHolderHelper;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

public class VarConfigPanel extends JPanel implements IConfigPanel {

    private static final long serialVersionUID = 5471235329179897180L;

    /**
     * Output directory, filled from the baseDir property and by the three buttons, and saved back
     * as baseDir.
     */
    private JTextField baseDirText;

    /**
     * One field per var name in insertion order, basePackage first and then the other vars in
     * sorted key order; getConfig numbers keys by this order.
     */
    private Map<String, JTextField> varTexts = new LinkedHashMap<>();

    public VarConfigPanel(ConfigProperties configProperties, IConfigLog log) throws Exception {
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints gc = new GridBagConstraints();
        gc.fill = GridBagConstraints.BOTH;
        gc.gridwidth = 1;
        gc.weightx = 1;
        this.setLayout(layout);
        Properties cfgProps = configProperties.getProps();

        Map<String, String> varMap = getConfigMap(cfgProps);
        String varBasePkgKey = "basePackage";
        String varBasePkgValue = varMap.get(varBasePkgKey);
        // varMap keeps the raw values, which may hold placeholders; this map is the lookup used to
        // fill them, holding every raw var plus the live basePackage text.
        Map<String, Object> map = new HashMap<String, Object>();
        map.putAll(varMap);
        map.put(varBasePkgKey, varBasePkgValue);

        // Added first so basePackage is the top row and gets index 01 on save; without a
        // basePackage var the value is null and the field starts empty.
        JTextField varBasePkgTextField = createVarLine(varBasePkgKey, varBasePkgValue, layout, gc);
        varTexts.put(varBasePkgKey, varBasePkgTextField);

        // 监听前面的值发生变化，后面的值也跟着变
        varBasePkgTextField.addKeyListener(new KeyAdapter(){
            @Override
            public void keyReleased(KeyEvent e){
                // Each key release recomputes every other field from its raw template, so text
                // typed into those fields by hand is replaced as soon as basePackage is edited.
                map.put(varBasePkgKey, varBasePkgTextField.getText());
                for (String key : varTexts.keySet()){
                    if (varBasePkgKey.equals(key)){
                        continue;
                    }
                    JTextField text = varTexts.get(key);
                    text.setText(getVarPackageValue(varMap.get(key), map));
                }
            }
        });
        for (String varKey : varMap.keySet()){
            if (varBasePkgKey.equals(varKey)){
                continue;
            }
            String varValue = varMap.get(varKey);
            // The shown value is resolved once here from the raw template, and later only by the
            // basePackage listener.
            JTextField varText = createVarLine(varKey, getVarPackageValue(varValue, map), layout, gc);
            varTexts.put(varKey, varText);
        }

        JSeparator bottomSpt = new JSeparator(JSeparator.HORIZONTAL);
        // REMAINDER makes the separator, and later the button panel, each take a full row.
        gc.gridwidth = GridBagConstraints.REMAINDER;
        layout.addLayoutComponent(bottomSpt, gc);
        this.add(bottomSpt);

        JPanel btnPanel = new JPanel();
        JButton curProjBtn = new JButton("当前项目路径");
        curProjBtn.addActionListener(e -> setCurProjText());
        btnPanel.add(curProjBtn);

        JButton desktopBtn = new JButton("桌面");
        desktopBtn.addActionListener(e -> setDesktopText());
        btnPanel.add(desktopBtn);

        JButton chooseBtn = new JButton("..选择");
        chooseBtn.addActionListener(e -> {
            // The dialog result is not checked; the base directory changes only when a directory
            // is selected, and it gets a trailing separator.
            JFileChooser chooser = new JFileChooser(System.getProperty("user.home") + "/Desktop");
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            chooser.showOpenDialog(null);
            File file = chooser.getSelectedFile();
            if (file != null){
                baseDirText.setText(FileUtils.appendSeparatorSuffix(file.getPath()));
            }
        });
        btnPanel.add(chooseBtn);

        gc.gridwidth = GridBagConstraints.REMAINDER;
        layout.addLayoutComponent(btnPanel, gc);
        this.add(btnPanel);

        JLabel baseDirLabel = new JLabel("存放路径： ", JLabel.RIGHT);
        baseDirText = new JTextField(cfgProps.getProperty("baseDir"), 45);
        gc.gridwidth = 1;
        layout.addLayoutComponent(baseDirLabel, gc);
        gc.gridwidth = GridBagConstraints.REMAINDER;
        layout.addLayoutComponent(baseDirText, gc);
        this.add(baseDirLabel);
        this.add(baseDirText);
    }

    /**
     * gc is shared and mutated: width 1 puts the label in the first cell and REMAINDER makes the
     * field end the row, so each var gets its own row.
     */
    private JTextField createVarLine(String varKey, String varValue,
        GridBagLayout layout, GridBagConstraints gc){
        JLabel label = new JLabel(varKey + "：", JLabel.RIGHT);
        JTextField text = new JTextField(varValue, 45);
        gc.gridwidth = 1;
        layout.addLayoutComponent(label, gc);
        gc.gridwidth = GridBagConstraints.REMAINDER;
        layout.addLayoutComponent(text, gc);
        this.add(label);
        this.add(text);
        return text;
    }

    private String getVarPackageValue(String varValue, Map<String, Object> map){
        return PlaceHolderHelper.replace(varValue, map);
    }

    @Override
    public void onWindowOpened() {
    }

    @Override
    public void onWindowClosed() {
    }

    private void setDesktopText(){
        baseDirText.setText(FileUtils.switchPathSeparator(System.getProperty("user.home") + "/Desktop/"));
    }

    private void setCurProjText(){
        // Stored as text with its classpath: prefix; this panel does not resolve it.
        baseDirText.setText("classpath:../../src/main/java/");
    }

    /**
     * Picks the "var." properties and strips the prefix through the second dot. Example: for
     * "var.01.basePackage", indexOf(".", 4) is 6, so the name is "basePackage"; a key like "var.x"
     * with no second dot gives -1 + 1 = 0 and keeps the whole key.
     */
    private Map<String, String> getConfigMap(Properties props) throws Exception {
        Map<String, String> map = new LinkedHashMap<>();
        // TreeSet sorts keys as strings, which matches numeric order only while the indexes have
        // equal width, hence the zero padding in fillVarIndex.
        Set<String> keySet = new TreeSet<>();
        keySet.addAll(props.stringPropertyNames());
        for (String key : keySet) {
            if (key.startsWith("var.")) {
                String varKey = key.substring(key.indexOf(".", 4) + 1);
                map.put(varKey, props.getProperty(key));
            }
        }
        return map;
    }

    @Override
    public Properties getConfig() {
        Properties cfgs = new Properties();
        // Numbering restarts at 1 on every call, so a saved index reflects field order, not the
        // index the var was loaded with.
        int varIndex = 1;
        try {
            for (Map.Entry<String, JTextField> entry : varTexts.entrySet()){
                String text = entry.getValue().getText().trim();
                cfgs.setProperty("var." + fillVarIndex(varIndex++) + "." + entry.getKey(), text);
            }
        } catch (Exception e) {
            throw ExceptionUtils.wrap2Runtime(e);
        }
        // Stored as typed, unlike the var values, which are trimmed.
        cfgs.put("baseDir", baseDirText.getText());
        return cfgs;
    }

    /**
     * Pads to two digits: 7 gives "07", 12 gives "12". From 100 up the width grows and "var.100"
     * sorts before "var.11", so the loaded order holds only for up to 99 vars.
     */
    private String fillVarIndex(int varIndex){
        return varIndex < 10 ? "0" + varIndex : "" + varIndex;
    }
}
