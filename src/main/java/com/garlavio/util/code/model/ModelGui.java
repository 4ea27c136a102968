/*
 * Shows a Swing window in which the user decides, per model and per field, which fields are
 * required, searched, listed, editable, imported and exported, then serves the edited beans as its
 * own model list. The constructor takes the beans from the wrapped provider's first model and
 * gives each a full set of lists. It then builds the window and blocks its calling thread, polling
 * a volatile flag, until the confirm button sets it. Each tab's table reads and writes through
 * FieldTableModel, whose column setters add clones to or remove entries from the bean's lists by
 * field name. After the constructor returns, getPOList hands the same bean instances to the
 * inherited provider code.
 */
package com.garlavio.util.code.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.odianyun.util.exception.ExceptionUtils;
import com.odianyun.util.value.ValueUtils;
import com.garlavio.util.code.Const;
import com.garlavio.util.code.Main;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.logging.log4j.util.TriConsumer;
import org.springframework.util.StringUtils;

public class ModelGui extends POModelProvider {

    /**
     * Beans taken from the wrapped provider; the window edits them in place and getPOList returns
     * this same list.
     */
    private List<POBean> poList;
    /**
     * Written on the Swing event thread by the confirm button and read by the constructor's
     * polling thread, so volatile makes the write visible to the loop.
     */
    private volatile boolean completed;

    @SuppressWarnings("unchecked")
    public ModelGui(POModelProvider target) {
        // The "po" model comes first, its beans with the auto-filled lists that the window edits.
        poList = (List<POBean>) target.provide().get(0).getValue();
        // With ignoreAutoSetFields the lists are null: the user then picks them from empty lists.
        for (POBean po : poList) {
            // Non-null lists let the column setters add to and remove from them directly.
            po.setSearchFields(ValueUtils.ifNull(po.getSearchFields(), Lists.newArrayList()));
            po.setTableFields(ValueUtils.ifNull(po.getTableFields(), Lists.newArrayList()));
            po.setEditFields(ValueUtils.ifNull(po.getEditFields(), Lists.newArrayList()));
            po.setImportFields(ValueUtils.ifNull(po.getImportFields(), Lists.newArrayList()));
            po.setExportFields(ValueUtils.ifNull(po.getExportFields(), Lists.newArrayList()));
        }
        // The lists now hold the window's choices, so provide() must not fill them again.
        setIgnoreAutoSetFields(true);
        // render only builds and shows the frame and returns at once; the loop below keeps the
        // constructor from finishing until confirm, checking every half second.
        try {
            render();
            while (!completed) {
                Thread.sleep(500);
            }
        } catch (Exception e) {
            // Any failure, including look-and-feel setup or an interrupted sleep, is rethrown
            // unchecked.
            throw ExceptionUtils.wrap2Runtime(e);
        }
    }

    /**
     * Hands the edited beans to the inherited code that asks for the bean list.
     */
    @Override
    protected List<POBean> getPOList() {
        return poList;
    }

    private void render() throws Exception {
        JFrame.setDefaultLookAndFeelDecorated(true);
        JFrame frame = new JFrame(Const.CODE_GENERATOR_TITLE + Const.VERSION);
        // Closing the window ends the JVM, so the constructor returns only through the confirm
        // button.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        JPanel root = new JPanel();
        root.setLayout(new BoxLayout(root, BoxLayout.PAGE_AXIS));
        root.setBackground(Color.LIGHT_GRAY);

        // Windows换皮肤
        if (System.getProperty("os.name").contains("Window")) {
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        }

        // 设置logo
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        URL url = Main.class.getClassLoader().getResource("logo.png");
        frame.setIconImage(toolkit.createImage(url));

        JTabbedPane tabs = new JTabbedPane();
        tabs.setBackground(Color.BLUE);
        root.add(tabs);

        // 添加选项卡
        for (POBean po : poList) {
            JComponent tab = renderModelTabPanel(po);
            // The tab label is the bean's title when it has non-whitespace text, otherwise its
            // name.
            tabs.add(StringUtils.hasText(po.getTitle()) ? po.getTitle() : po.getName(), tab);
        }

        JPanel btnPanel = new JPanel();
        btnPanel.setBackground(Color.GREEN);
        JButton confirm = new JButton("确定");
        confirm.setBackground(Color.BLUE);
        confirm.addActionListener(e -> {
            // The lists hold copies of the fields: title and required edits are carried over.
            for (POBean po : poList) {
                for (FieldBean f : po.getFields()) {
                    for (List<FieldBean> list : Lists.newArrayList(po.getSearchFields(), po.getTableFields(),
                            po.getEditFields(), po.getImportFields(), po.getExportFields())) {
                        for (FieldBean copy : list) {
                            // A copy matches when both field name and model name match the field
                            // edited in the table.
                            if (f.getName().equals(copy.getName()) && f.getModelName().equals(copy.getModelName())) {
                                copy.setTitle(f.getTitle());
                                copy.setNullable(f.isNullable());
                            }
                        }
                    }
                }
            }
            // The frame is disposed before the flag is set, so the constructor returns only after
            // the carry-over above has finished.
            frame.dispose();
            completed = true;
        });
        btnPanel.add(confirm);
        root.add(btnPanel);

        frame.add(root);
        frame.pack();

        double screenWidth = Toolkit.getDefaultToolkit().getScreenSize().getWidth();
        double screenHeight = Toolkit.getDefaultToolkit().getScreenSize().getHeight();
        // Centres the frame on screen: a 1200-pixel-wide frame on a 1920-pixel screen gives x =
        // (1920 - 1200) / 2 = 360.
        frame.setLocation(((int) ((screenWidth - frame.getWidth()) / 2)), (((int) ((screenHeight - frame.getHeight()) / 2))));
        frame.setVisible(true);
    }

    /**
     * Builds one tab: a text box for the bean's title above a nine-column table of its fields,
     * whose columns are described by index through maps shared with FieldTableModel and the header
     * renderers.
     */
    private JComponent renderModelTabPanel(POBean po) {
        // Column index to header text; its size is the column count the table model reports, and
        // the linked map keeps the columns in insertion order.
        Map<Integer, String> headerMap = Maps.newLinkedHashMap();
        headerMap.put(0, "字段名");
        headerMap.put(1, "列名");
        headerMap.put(2, "中文");
        headerMap.put(3, "是否必填");
        headerMap.put(4, "是否查询");
        headerMap.put(5, "是否列表显示");
        headerMap.put(6, "是否可编辑");
        headerMap.put(7, "是否导入");
        headerMap.put(8, "是否导出");


        // Preferred pixel widths by column index; a column without an entry would get 100.
        Map<Integer, Integer> sizeMap = new HashMap<>();
        sizeMap.put(0, 120);
        sizeMap.put(1, 120);
        sizeMap.put(2, 220);
        sizeMap.put(3, 130);
        sizeMap.put(4, 150);
        sizeMap.put(5, 200);
        sizeMap.put(6, 180);
        sizeMap.put(7, 180);
        sizeMap.put(8, 180);


        // Boolean columns are drawn as checkboxes in cells, and the header loop below also gives
        // them a toggle-all checkbox.
        Map<Integer, Class<?>> typeMap = Maps.newHashMap();
        typeMap.put(0, String.class);
        typeMap.put(1, String.class);
        typeMap.put(2, String.class);
        typeMap.put(3, Boolean.class);
        typeMap.put(4, Boolean.class);
        typeMap.put(5, Boolean.class);
        typeMap.put(6, Boolean.class);
        typeMap.put(7, Boolean.class);
        typeMap.put(8, Boolean.class);

        // 用于浮动看字段名 列名 中文
        Map<Integer, Function<FieldBean, String>> getterMap = Maps.newHashMap();
        // Only the three text columns show their full cell text as a tooltip; other columns fall
        // back to the table's default tooltip.
        getterMap.put(0, FieldBean::getName);
        getterMap.put(1, FieldBean::getColumn);
        getterMap.put(2, FieldBean::getTitle);

        Map<Integer, TriConsumer<POBean, FieldBean, Object>> setterMap = Maps.newHashMap();
        setterMap.put(0, (p, f, v) -> f.setName(ValueUtils.convert(v, String.class)));
        setterMap.put(1, (p, f, v) -> f.setColumn(ValueUtils.convert(v, String.class)));
        setterMap.put(2, (p, f, v) -> f.setTitle(ValueUtils.convert(v, String.class)));
        // The table shows required, the inverse of nullable, so the checkbox value is negated
        // here, matching case 3 of getValueAt.
        setterMap.put(3, (p, f, v) -> f.setNullable(!ValueUtils.convert(v, boolean.class)));
        // Checking adds a clone of the field to the model's list unless one with the same name is
        // there; confirming carries later title and required edits over to it. Unchecking removes
        // every entry with the same name.
        setterMap.put(4, (p, f, v) -> {
            if (ValueUtils.convert(v, boolean.class)) {
                addOnce(p.getSearchFields(), f);
            } else {
                // Removal goes by name only, through the iterator so removing while iterating does
                // not throw ConcurrentModificationException.
                Iterator<FieldBean> ite = p.getSearchFields().iterator();
                while (ite.hasNext()) {
                    if(ite.next().getName().equals(f.getName())){
                        ite.remove();
                    }
                }
            }
        });
        // Same add-or-remove rule as the search column, applied to the table-display list.
        setterMap.put(5, (p, f, v) -> {
            if (ValueUtils.convert(v, boolean.class)) {
                addOnce(p.getTableFields(), f);
            } else {
                Iterator<FieldBean> ite = p.getTableFields().iterator();
                while (ite.hasNext()) {
                    if(ite.next().getName().equals(f.getName())){
                        ite.remove();
                    }
                }
            }
        });
        // Same rule, applied to the editable list.
        setterMap.put(6, (p, f, v) -> {
            if (ValueUtils.convert(v, boolean.class)) {
                addOnce(p.getEditFields(), f);
            } else {
                Iterator<FieldBean> ite = p.getEditFields().iterator();
                while (ite.hasNext()) {
                    if(ite.next().getName().equals(f.getName())){
                        ite.remove();
                    }
                }
            }
        });
        // Same rule, applied to the import list.
        setterMap.put(7, (p, f, v) -> {
            if (ValueUtils.convert(v, boolean.class)) {
                addOnce(p.getImportFields(), f);
            } else {
                Iterator<FieldBean> ite = p.getImportFields().iterator();
                while (ite.hasNext()) {
                    if(ite.next().getName().equals(f.getName())){
                        ite.remove();
                    }
                }
            }
        });
        // Same rule, applied to the export list.
        setterMap.put(8, (p, f, v) -> {
            if (ValueUtils.convert(v, boolean.class)) {
                addOnce(p.getExportFields(), f);
            } else {
                Iterator<FieldBean> ite = p.getExportFields().iterator();
                while (ite.hasNext()) {
                    if(ite.next().getName().equals(f.getName())){
                        ite.remove();
                    }
                }
            }
        });

        // The model holds the bean's own field list, so row indices here and in the tooltip code
        // refer to the same objects.
        FieldTableModel model = new FieldTableModel(po, po.getFields(), typeMap, headerMap, setterMap);

        JTable table = new JTable(model) {
            public String getToolTipText(MouseEvent event) {
                Point p = event.getPoint();//当前需要显示ToolTip的点
                int rowIndex = rowAtPoint(p);//根据Point获取所在行索引
                // Converting to the model index keeps the tooltip on the right column after the
                // user drags columns around.
                int colIndex = convertColumnIndexToModel(columnAtPoint(p));//根据Point获取所在列的模型索引
                if (getterMap.containsKey(colIndex)) {
                    FieldBean field = po.getFields().get(rowIndex);
                    return getterMap.get(colIndex).apply(field);
                } else {
                    return super.getToolTipText(event);
                }
            }
        };

        //头部重写
        table.setTableHeader(new JTableHeader(table.getTableHeader().getColumnModel()) {

            public String getToolTipText(MouseEvent event) {
                //获得鼠标指向的列。
                int column = table.convertColumnIndexToModel(columnModel.getColumnIndexAtX(event.getX()));
                return headerMap.get(column);
            }
        });

        // 表格高度
        table.setRowHeight(30);


        TableColumn tableColumn = null;
        // Widths and types are looked up by view index i, which equals the model index here
        // because no column has been moved yet.
        for (int i = 0; i < table.getColumnCount(); i++) {
            tableColumn = table.getColumnModel().getColumn(i);
            // 设置宽度
            if (sizeMap.containsKey(i)) {
                tableColumn.setPreferredWidth(sizeMap.get(i));
            } else {
                tableColumn.setPreferredWidth(100);
            }

            // 设置表头内容
            Class<?> columnType = typeMap.get(i);
            // Each Boolean column gets its own renderer holding one checkbox that serves as a
            // toggle-all for that column.
            if (columnType != null && Boolean.class.isAssignableFrom(columnType)) { // 是勾选框的表格
                final int currentColIndex = i;
                tableColumn.setHeaderRenderer(new TableCellRenderer() {
                    private JCheckBox checkbox = new JCheckBox(); //创建复选框组件

                    {
                        // The header checkbox starts checked whatever the rows hold, so the first
                        // click on it unchecks every row.
                        checkbox.setSelected(true);
                        // Each of the six Boolean columns adds its own listener to the same
                        // header, so every click reaches all six and only the one whose column was
                        // hit acts.
                        table.getTableHeader().addMouseListener(new MouseAdapter() {
                            public void mouseClicked(MouseEvent e) {
                                if (e.getClickCount() > 0) { //鼠标单击次数
                                    int selectColumn = table.convertColumnIndexToModel(table.getTableHeader().columnAtPoint(e.getPoint())); //鼠标单击的列的模型索引
                                    if (currentColIndex == selectColumn) { //如果点击的是当前列
                                        boolean value = !checkbox.isSelected();
                                        checkbox.setSelected(value);
                                        table.getTableHeader().repaint(); //重绘标头
                                        // 更新所有数据
                                        for (FieldBean field : po.getFields()) {
                                            // Each row goes through the same setter a cell edit
                                            // uses, so list membership and the nullable flag
                                            // follow the header state.
                                            setterMap.get(currentColIndex).accept(po, field, checkbox.isSelected());
                                        }
                                        // Signals that any row may have changed so every cell
                                        // repaints from getValueAt.
                                        model.fireTableDataChanged();

                                    }
                                }
                            }
                        });
                    }

                    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                        // The single checkbox is restyled on each paint to look like a header
                        // cell, labelled with that column's header text.
                        checkbox.setText(headerMap.get(table.convertColumnIndexToModel(column)));
                        checkbox.setHorizontalAlignment(SwingConstants.CENTER);
                        checkbox.setForeground(table.getTableHeader().getForeground());
                        checkbox.setBackground(table.getTableHeader().getBackground());
                        checkbox.setFont(table.getTableHeader().getFont());
                        checkbox.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
                        return checkbox;
                    }
                });
            }
        }

        JPanel tabBody = new JPanel();
        JPanel namePanel = new JPanel();
        tabBody.setLayout(new BoxLayout(tabBody, BoxLayout.PAGE_AXIS));
        JLabel nameLabel = new JLabel(po.getName() + "中文:");
        JTextField nameInput = new JTextField(po.getTitle(), 50);
        nameInput.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                // The title is copied on every key release, so the bean has the text without
                // pressing Enter.
                po.setTitle(nameInput.getText());
            }
        });
        namePanel.add(nameLabel);
        namePanel.add(nameInput);

        JScrollPane pane = new JScrollPane();
        pane.setViewportView(table);
        tabBody.add(namePanel);
        tabBody.add(pane);
        return tabBody;
    }

    /**
     * A name already present makes this a no-op; otherwise a clone is added, so later edits to the
     * table's field reach the list entry only when confirm copies title and nullable over.
     */
    private static void addOnce(List<FieldBean> list, FieldBean f) {
        if (list.stream().noneMatch(e -> e.getName().equals(f.getName()))) {
            list.add(f.clone());
        }
    }

    /**
     * Adapts a bean's field list to JTable: one row per field, one column per headerMap entry,
     * with every edit routed through setterMap.
     */
    static class FieldTableModel extends AbstractTableModel {

        private POBean po;
        private List<FieldBean> fields;
        private Map<Integer, Class<?>> typeMap;
        private Map<Integer, String> headerMap;
        private Map<Integer, TriConsumer<POBean, FieldBean, Object>> setterMap;

        public FieldTableModel(POBean po, List<FieldBean> fields, Map<Integer, Class<?>> typeMap, Map<Integer, String> headerMap, Map<Integer, TriConsumer<POBean, FieldBean, Object>> setterMap) {
            this.po = po;
            this.fields = fields;
            this.typeMap = typeMap;
            this.headerMap = headerMap;
            this.setterMap = setterMap;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Name and column, indices 0 and 1, are read-only; every other column is editable.
            return columnIndex > 1;
        }

        @Override
        public String getColumnName(int column) {
            return headerMap.get(column);

        }

        @Override
        public int getRowCount() {
            return fields.size();
        }

        @Override
        public int getColumnCount() {
            return headerMap.size();
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // Boolean entries make JTable draw and edit those cells as checkboxes.
            return typeMap.get(columnIndex);
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // Edits to a column without a setter are ignored.
            if (setterMap.containsKey(columnIndex)) {
                setterMap.get(columnIndex).accept(po, fields.get(rowIndex), aValue);
            }
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            FieldBean field = fields.get(rowIndex);
            switch (columnIndex) {
                case 0:
                    return field.getName();
                case 1:
                    return field.getColumn();
                case 2:
                    return field.getTitle();
                case 3:
                    // Shown as required, the inverse of nullable.
                    return !field.isNullable();
                case 4: // 是否查询
                    // Checked when the list holds any entry with this field's name; model names
                    // are not compared.
                    return po.getSearchFields() != null && po.getSearchFields().stream().anyMatch(f -> f.getName().equals(field.getName()));
                case 5:
                    return po.getTableFields() != null && po.getTableFields().stream().anyMatch(f -> f.getName().equals(field.getName()));
                case 6:
                    return po.getEditFields() != null && po.getEditFields().stream().anyMatch(f -> f.getName().equals(field.getName()));
                case 7:
                    return po.getImportFields() != null && po.getImportFields().stream().anyMatch(f -> f.getName().equals(field.getName()));
                case 8:
                    return po.getExportFields() != null && po.getExportFields().stream().anyMatch(f -> f.getName().equals(field.getName()));

            }
            // Reached only for an index outside 0 to 8.
            return null;
        }
    }
}
