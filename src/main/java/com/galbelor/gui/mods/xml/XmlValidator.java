/*
 * Builds a dialog laid out with GroupLayout: a toolbar with Save, Cancel and Help, then rows for a
 * folder with a browse button, a filename, encoding and line-separator choices, a validation
 * method, a validation file with its own browse button, and an include-subdirectories check box.
 * The constructor passes the parent and modality to JDialog, then calls initComponents.
 * initComponents creates every component, wires each button and the validation combo box to a
 * private handler, arranges them and packs the dialog. The component fields are declared at the
 * end of the class and are all assigned inside initComponents.
 */
package com.galbelor.gui.mods.xml;

public class XmlValidator extends javax.swing.JDialog {

    private static final long serialVersionUID = 7474884178737532607L;

    /**
     * Creates new form XmlValidator
     */
    public XmlValidator(java.awt.Frame parent, boolean modal) {
        // modal decides whether setVisible(true) blocks the caller until the dialog closes.
        super(parent, modal);
        initComponents();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // All components are created first so the layout code further down can refer to each of
        // them; GroupLayout needs every component placed in both the horizontal and the vertical
        // group.
        topToolbar = new javax.swing.JToolBar();
        saveButton = new javax.swing.JButton();
        // Box.Filler takes minimum, preferred and maximum sizes; this one is zero in all three, so
        // it takes no space in the toolbar.
        filler1 = new javax.swing.Box.Filler(new java.awt.Dimension(0, 0), new java.awt.Dimension(0, 0), new java.awt.Dimension(0, 0));
        // A 20 px wide filler whose height may grow to 32767, spacing Save from Cancel; filler3
        // does the same between Cancel and Help.
        filler2 = new javax.swing.Box.Filler(new java.awt.Dimension(20, 0), new java.awt.Dimension(20, 0), new java.awt.Dimension(20, 32767));
        cancelButton = new javax.swing.JButton();
        filler3 = new javax.swing.Box.Filler(new java.awt.Dimension(20, 0), new java.awt.Dimension(20, 0), new java.awt.Dimension(20, 32767));
        helpButton = new javax.swing.JButton();
        jButton1 = new javax.swing.JButton();
        // This field is placed on the row labelled "Validation File" in the layout below.
        xsdFileTextField = new javax.swing.JTextField();
        validationFilepathLabel = new javax.swing.JLabel();
        validationLabel = new javax.swing.JLabel();
        // Display strings for the validation combo box, added in this order below, so "WellFormed
        // Only" is the initial selection.
        String wellformedOnly = "WellFormed Only";
        String dtd = "DTD";
        String internalXSD = "Internal XSD";
        String externalXSD = "External XSD";
        validationComboBox = new javax.swing.JComboBox();
        lineSeparatorComboBox = new javax.swing.JComboBox();
        lineSeparatorLabel = new javax.swing.JLabel();
        encodingComboBox = new javax.swing.JComboBox();
        encodingLabel = new javax.swing.JLabel();
        folderLabel = new javax.swing.JLabel();
        filenameLabel = new javax.swing.JLabel();
        jButton2 = new javax.swing.JButton();
        folderPathTextField = new javax.swing.JTextField();
        filenameTextField = new javax.swing.JTextField();
        includeSubdirectoriesCheckBox = new javax.swing.JCheckBox();

        // Closing the window disposes the dialog instead of the JDialog default of hiding it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        // Rollover makes toolbar buttons draw their border only while the mouse is over them.
        topToolbar.setRollover(true);

        saveButton.setText("Save");
        // Non-focusable, so clicking a toolbar button leaves keyboard focus where it was in the
        // form.
        saveButton.setFocusable(false);
        // The text is centred below where an icon would sit; no icon is set, so only the text
        // shows.
        saveButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        saveButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        saveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });
        topToolbar.add(saveButton);
        topToolbar.add(filler1);
        topToolbar.add(filler2);

        cancelButton.setText("Cancel");
        cancelButton.setFocusable(false);
        cancelButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        cancelButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        topToolbar.add(cancelButton);
        topToolbar.add(filler3);

        helpButton.setText("Help");
        helpButton.setFocusable(false);
        helpButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        helpButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        helpButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                helpButtonActionPerformed(evt);
            }
        });
        topToolbar.add(helpButton);

        // jButton1 sits on the validation file row; jButton2, created below, sits on the folder
        // row.
        jButton1.setText("Browse");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                validationFileBrowseActionPerformed(evt);
            }
        });

        validationFilepathLabel.setText("Validation File");

        validationLabel.setText("Validation");

        validationComboBox.addItem(wellformedOnly);
        validationComboBox.addItem(dtd);
        validationComboBox.addItem(internalXSD);
        validationComboBox.addItem(externalXSD);
        // Both an ItemListener and an ActionListener are attached: item events come in pairs,
        // deselect then select, on each change, while action events come once per selection, even
        // when the same item is picked again.
        validationComboBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                validationComboBoxItemStateChanged(evt);
            }
        });
        validationComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                validationComboBoxActionPerformed(evt);
            }
        });

        // The entries are written with doubled backslashes, so the list shows the two-character
        // text \n, \r\n and \r rather than real line breaks; "autodetect" comes first and is the
        // default.
        lineSeparatorComboBox.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "autodetect", "\\n", "\\r\\n", "\\r" }));

        lineSeparatorLabel.setText("Line Separator");

        // Encoding choices, with "autodetect" first and so selected by default.
        encodingComboBox.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "autodetect", "utf-8", "utf-16", "us-ascii" }));

        encodingLabel.setText("Encoding");

        folderLabel.setText("Folder");

        filenameLabel.setText("Filename");

        jButton2.setText("Browse");
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                folderBrowseActionPerformed(evt);
            }
        });

        folderPathTextField.setToolTipText("");

        includeSubdirectoriesCheckBox.setText("Include Subdirectories");

        // The layout is built for the content pane and must be installed on that same container.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally the toolbar spans the whole width, preferred 497 px, and under it a label
        // column sits 18 px left of the fields; the encoding, filename and folder labels are fixed
        // at 59 px. The folder row is its text field, an 18 px gap, an 83 px browse button and a
        // 60 px gap. The other fields share a non-resizable group held at its preferred width,
        // toward which the validation file field asks 238 px, followed by 18 px and the second 83
        // px browse button. The check box gets its own row at the left.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(topToolbar, javax.swing.GroupLayout.DEFAULT_SIZE, 497, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(encodingLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 59, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(lineSeparatorLabel)
                            .addComponent(validationLabel)
                            .addComponent(validationFilepathLabel)
                            .addComponent(filenameLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 59, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(folderLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 59, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(folderPathTextField)
                                .addGap(18, 18, 18)
                                .addComponent(jButton2, javax.swing.GroupLayout.PREFERRED_SIZE, 83, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGap(60, 60, 60))
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                                    .addComponent(filenameTextField, javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(validationComboBox, javax.swing.GroupLayout.Alignment.LEADING, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(lineSeparatorComboBox, javax.swing.GroupLayout.Alignment.LEADING, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(encodingComboBox, javax.swing.GroupLayout.Alignment.LEADING, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(xsdFileTextField, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 238, Short.MAX_VALUE))
                                .addGap(18, 18, 18)
                                .addComponent(jButton1, javax.swing.GroupLayout.PREFERRED_SIZE, 83, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(includeSubdirectoriesCheckBox)
                        .addGap(0, 0, Short.MAX_VALUE))))
        );
        // Vertically the 25 px toolbar is followed by a 31 px gap and the folder row, whose label
        // and field align on their text baseline while the folder browse button aligns to the
        // bottom of that block. The filename, encoding, line separator, validation and validation
        // file rows follow at 19 px and then 18 px gaps; 26 px further down comes the check box,
        // then a 66 px bottom gap that may grow.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(topToolbar, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(31, 31, 31)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(folderLabel)
                            .addComponent(folderPathTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                    .addComponent(jButton2))
                .addGap(19, 19, 19)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(filenameLabel)
                    .addComponent(filenameTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(encodingComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(encodingLabel))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lineSeparatorComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(lineSeparatorLabel))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(validationLabel)
                    .addComponent(validationComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(validationFilepathLabel)
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(xsdFileTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(jButton1)))
                .addGap(26, 26, 26)
                .addComponent(includeSubdirectoriesCheckBox)
                .addContainerGap(66, Short.MAX_VALUE))
        );

        // pack() sizes the dialog to the preferred size the layout computes, so the fixed widths
        // and gaps above set its initial size.
        pack();
    }

    private void saveButtonActionPerformed(java.awt.event.ActionEvent evt) {
    }

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
    }

    private void helpButtonActionPerformed(java.awt.event.ActionEvent evt) {
    }

    private void validationFileBrowseActionPerformed(java.awt.event.ActionEvent evt) {
    }

    /**
     * Item events arrive for both deselection and selection, so this runs twice per change,
     * reading the combo box's current selection each time.
     */
    private void validationComboBoxItemStateChanged(java.awt.event.ItemEvent evt) {
        String selectedValidation = this.validationComboBox.getSelectedItem().toString();
        if(selectedValidation.contains("")){
          
        }
        
    }

    private void folderBrowseActionPerformed(java.awt.event.ActionEvent evt) {

    }

    private void validationComboBoxActionPerformed(java.awt.event.ActionEvent evt) {
    }

    /**
     * Every field is assigned once, in initComponents, and none is read outside it except
     * validationComboBox in its item handler.
     */
    private javax.swing.JButton cancelButton;
    private javax.swing.JComboBox encodingComboBox;
    private javax.swing.JLabel encodingLabel;
    private javax.swing.JLabel filenameLabel;
    private javax.swing.JTextField filenameTextField;
    private javax.swing.Box.Filler filler1;
    private javax.swing.Box.Filler filler2;
    private javax.swing.Box.Filler filler3;
    private javax.swing.JLabel folderLabel;
    private javax.swing.JTextField folderPathTextField;
    private javax.swing.JButton helpButton;
    private javax.swing.JCheckBox includeSubdirectoriesCheckBox;
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton2;
    private javax.swing.JComboBox lineSeparatorComboBox;
    private javax.swing.JLabel lineSeparatorLabel;
    private javax.swing.JButton saveButton;
    private javax.swing.JToolBar topToolbar;
    private javax.swing.JComboBox validationComboBox;
    private javax.swing.JLabel validationFilepathLabel;
    private javax.swing.JLabel validationLabel;
    private javax.swing.JTextField xsdFileTextField;
}
