/*
 * Builds the application's About box: a tabbed dialog with a program description, the license text
 * read from a per-language file, and a System tab listing sorted Java system properties, sorted
 * environment variables and JVM memory figures. The constructor lays out all Swing components
 * first and only then stores the RalviVan owner, which supplies the version, the home directory
 * and the position. The license is therefore loaded only after mAppl is set. OK stores RET_OK and
 * closing the window stores RET_CANCEL; both hide and dispose the dialog, after which the caller
 * reads getReturnStatus.
 */
package ralvivan;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * The Dialog to show "About"
 */
public class AboutDialog extends JDialog {

    /**
     * Values held by returnStatus; getReturnStatus yields RET_CANCEL unless the OK button was
     * pressed.
     */
    public static final int RET_CANCEL = 0;
    public static final int RET_OK = 1;
    
    /**
     * Owning application window; it supplies the version text, the home directory for license
     * files and the dialog position. It is still null while initComponents runs, so layout code
     * must not use it.
     */
    RalviVan mAppl;

    private JPanel mAboutPanel;
    private JLabel mAuthorLabel;
    private JPanel mButtonPanel;
    private JLabel mCopyrightLabel;
    private JLabel mDescr1Label;
    private JLabel mDescr2Label;
    private JLabel mDescr3Label;
    private JLabel mDummyLabel;
    private JLabel mEmailLabel;
    private JLabel mFcmLabel;
    private JLabel mLicenceLabel;
    private JPanel mLicensePanel;
    private JScrollPane mLicenseScrollPane;
    private JTextArea mLicenseTextArea;
    private JButton mOkButton;
    private JLabel mPicLabel;

    private JPanel mSystemPanel;
    private JScrollPane mSystemScrollPane;
    
    private JTabbedPane mTabbedPane;
    private JTextArea mTextArea;
    private JLabel mTitleLabel;
    private JPanel mTitlePanel;
    private JLabel mVersionLabel;
    private JLabel mWebLabel;
    
    /**
     * Starts as RET_CANCEL, so a dialog closed through the window frame reports cancel; only
     * doClose changes it.
     */
    private int returnStatus = RET_CANCEL;
    
    /**
     * Creates new form AboutDialog
     */
    public AboutDialog(RalviVan parent, Dialog.ModalityType modality) {
        // The parent is both the AWT owner and the data source; with a blocking modality, the
        // caller's setVisible(true) returns only after doClose hides the dialog.
        super(parent, modality);
        
        // Builds and packs all components; pack fixes the width and height that are used at the
        // end to place the dialog.
        initComponents();
        
        mAppl = parent;

        // Set version and build data
        try {
            // Resolves the jar or classes directory that RalviVan was loaded from; going through
            // toURI turns escaped characters such as %20 back into a usable file path.
            File ourProgram = new File(RalviVan.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            SimpleDateFormat sdf = new SimpleDateFormat();
            // The build date is the last-modified time of the jar or class directory that RalviVan
            // was loaded from, formatted with the default locale's pattern. A missing file yields
            // 0, which shows as the epoch.
            String buildDate = sdf.format(ourProgram.lastModified());
            // Replaces the placeholder text "Version" set in initComponents.
            mVersionLabel.setText("Version " + mAppl.getVersion() + ", " + buildDate);
        }
        catch (URISyntaxException ex) {
            // On a malformed code-source URI only this log entry is written, and the label keeps
            // its placeholder text.
            Logger.getLogger(AboutDialog.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        // Set Licence Text
        setLicenseText();
        
        // Set System Text
        setSystemText();
        
        // Position dlg
        Point pt = mAppl.calcDlgPos(getWidth(), getHeight());
        // calcDlgPos receives the packed size, so this must stay after initComponents, whose pack
        // call sets that size.
        setLocation(pt);
    }
    
    /**
     * To set the Licence Text into mLicenseTextArea, there is a license text file
     * for each supported locale.
     * The required licence file is determined by the default locale.
     */
    private void setLicenseText() {
        // Only the language code picks the file, so region variants such as de_AT and de_DE share
        // license_de.txt.
        Locale loc = Locale.getDefault();
        String lang = loc.getLanguage();
        FileReader fr = null;
        // Example: an English default locale gives <home>/doc/license_en.txt, where <home> is
        // whatever getApplHomeDir returns.
        String licensePath = mAppl.getApplHomeDir() + "/doc/license_" + lang + ".txt";
        // Fallback message, shown when the file is missing or a read fails.
        String licenseText = licensePath + " could not be read!";
        StringBuilder sb = new StringBuilder();
        try {
            // FileReader decodes with the platform default charset and returns one char per read
            // call until -1 marks the end.
            fr = new FileReader(licensePath);
            int c;
            while ((c = fr.read()) != -1) {
                sb.append((char) c);
            }
            // Assigned only after the whole file is read, so a failure part way through discards
            // the partial text and the fallback is shown instead.
            licenseText = sb.toString();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            // The reader is closed whether or not reading succeeded; a failure on close is ignored
            // because the text has already been decided.
            try {
                if (fr != null) {
                    fr.close();
                }
            } catch (IOException e) {}
        }
        // The text area is read-only and word-wraps, so the file's own line breaks and paragraphs
        // are kept as they are.
        mLicenseTextArea.setText(licenseText);
        mLicenseTextArea.setCaretPosition(0); // Make sure the text is displayed beginning from the top
    }
    
    /**
     * Sets the System Properties, environment variables, ... into scroll panel.
     * 1. All System Properties, sorted by name
     * 2. All Enviroment Variables, sorted by name
     * 3. Information about Memory usage
     */
    public void setSystemText() {
        Enumeration<?> names;
        // propertyNames also returns keys that exist only in the Properties object's defaults, not
        // just keys set directly.
        names = System.getProperties().propertyNames();
        StringBuilder sb = new StringBuilder("");
        
        // Set memory usage
        long MEGABYTE = 1L;
        Runtime rt = Runtime.getRuntime();
        // Runtime reports bytes; dividing by MEGABYTE sets the unit shown, and with the value 1
        // the figures stay in bytes.
        long freeMem   = rt.freeMemory() / MEGABYTE;
        long totalMem  = rt.totalMemory() / MEGABYTE;
        long maxMem    = rt.maxMemory() / MEGABYTE;
        // Used memory is the allocated heap minus its free part; e.g. total 256,000,000 and free
        // 56,000,000 give 200,000,000.
        long usedMem   = totalMem - freeMem;
        // %,d groups digits by the default locale, e.g. 1234567 becomes 1,234,567 in English or
        // 1.234.567 in German.
        String totalMemString = String.format("%,d", totalMem);
        String maxMemString = String.format("%,d", maxMem);
        String usedMemString = String.format("%,d", usedMem);
        
        // The TreeSet sorts the whole "name: value" lines, which start with the name. Property
        // names are unique, so no line is dropped as a duplicate.
        TreeSet<String> treeSet = new TreeSet();
        String newLine = System.getProperty("line.separator");

        // Put all system properties into treeset to sort them
        while (names.hasMoreElements()) {
            String keyElement = (String) names.nextElement();
            String keyValue = String.format("%32s", keyElement);
            // line.separator holds control characters, so its value is shown as decimal char
            // codes: \r\n gives "13 10 " and \n gives "10 ".
            if (keyElement.equals("line.separator")){
                String val = System.getProperty(keyElement);
                keyValue = keyElement + ": ";
                for (int i = 0; i < val.length(); i++){
                    keyValue += (int)val.charAt(i) + " ";
                }
            } 
            else keyValue = keyElement + ": " + System.getProperty(keyElement);
            treeSet.add(keyValue);
        }
        sb.append("------------------------------------------------------------").append(newLine);
        sb.append("Java System Properties:").append(newLine);
        sb.append("------------------------------------------------------------").append(newLine);
        Iterator<String> itr = treeSet.iterator();
        while (itr.hasNext()) {
            String ss = itr.next();
            // A leading space and a newline are added, so the colon after the key sits at index
            // key length + 1.
            ss = " " + ss + "\n";
            int colonPos = ss.indexOf(':');
            String space = "";
            // Pads so the colon lands in column 32: the key java.version (12 chars) puts the colon
            // at 13, which needs 19 spaces. Keys of 31 chars or more get no padding, and their
            // colon stays further right.
            for (int i = 0; i < 32 - colonPos; i++){
                space += " ";
            }
            sb.append(space + ss);
        }
        
        // Append all enivroment variables to sb
        sb.append("------------------------------------------------------------").append(newLine);
        sb.append("Environment Variables:").append(newLine);
        sb.append("------------------------------------------------------------").append(newLine);
        Map<String, String> env = System.getenv();
        TreeMap<String, String> sorted = new TreeMap<String, String>();
        sorted.putAll(env);
        // Iterating the TreeMap's keys gives name order. Each name is right-aligned in 32 columns,
        // so its colon also sits at column 32, the same as in the properties section.
        for (String name : sorted.keySet()) {
            sb.append(String.format("%32s: %s\n", name, env.get(name)));
        }
        sb.append("------------------------------------------------------------").append(newLine);
        
        // Append Memory Usage to sb
        sb.append("Memory Usage:").append(newLine);
        sb.append("------------------------------------------------------------").append(newLine);
        // Memory labels are right-aligned in a 32-column field, and the trailing ": " counts as
        // part of the label.
        sb.append(String.format("%32s", " Used Memory: ")).append(usedMemString).append("\n");
        sb.append(String.format("%32s", "Total Memory: ")).append(totalMemString).append("\n");
        sb.append(String.format("%32s", " Max. Memory: ")).append(maxMemString).append("\n");
        sb.append("------------------------------------------------------------");
        
        mTextArea.setText(sb.toString());
        mTextArea.setCaretPosition(0); // Make sure the text is displayed beginning from the top
        // Both the caret and the scroll bar are reset, so the listing opens at its first line.
        mSystemScrollPane.getVerticalScrollBar().setValue(0);
    }
    
    /** @return the return status of this dialog - one of RET_OK or RET_CANCEL */
    public int getReturnStatus() {
        return returnStatus;
    }
    
    /**
     * Creates all components, wires the listeners, lays out the three tabs and the OK button row,
     * then packs. It only builds Swing state and must not touch mAppl, which the constructor sets
     * afterwards.
     */
    private void initComponents() {
        mTabbedPane = new JTabbedPane();
        mAboutPanel = new JPanel();
        mVersionLabel = new JLabel();
        mCopyrightLabel = new JLabel();
        mAuthorLabel = new JLabel();
        mLicenceLabel = new JLabel();
        mEmailLabel = new JLabel();
        mWebLabel = new JLabel();
        mTitlePanel = new JPanel();
        mFcmLabel = new JLabel();
        mTitleLabel = new JLabel();
        mPicLabel = new JLabel();
        mDescr1Label = new JLabel();
        mDescr2Label = new JLabel();
        mDummyLabel = new JLabel();
        mDescr3Label = new JLabel();
        mLicensePanel = new JPanel();
        mLicenseScrollPane = new JScrollPane();
        mLicenseTextArea = new JTextArea();
        mSystemPanel = new JPanel();
        mSystemScrollPane = new JScrollPane();
        mTextArea = new JTextArea();
        mButtonPanel = new JPanel();
        mOkButton = new JButton();

        setTitle("About Camera RC");
        // Closing through the window frame counts as cancel.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });
        // Content pane layout: the tabbed pane fills the top cell and takes all extra space, and
        // the button panel sits below it at the right.
        getContentPane().setLayout(new GridBagLayout());

        mAboutPanel.setLayout(new GridBagLayout());

        mVersionLabel.setText("Version");
        // Info labels stack in column 0, rows 2 to 7, of the About panel; weighty 1.0 spreads
        // extra height evenly between them.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        mAboutPanel.add(mVersionLabel, gridBagConstraints);

        mCopyrightLabel.setText("Copyright (c) 2015 - 2018 by");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.weighty = 1.0;
        mAboutPanel.add(mCopyrightLabel, gridBagConstraints);

        mAuthorLabel.setText("John Doe, Germany");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.weighty = 1.0;
        mAboutPanel.add(mAuthorLabel, gridBagConstraints);

        mLicenceLabel.setText("Published for free use without any warranty");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.weighty = 1.0;
        mAboutPanel.add(mLicenceLabel, gridBagConstraints);

        mEmailLabel.setText("E-mail: author@cameraremote.example");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.weighty = 1.0;
        mAboutPanel.add(mEmailLabel, gridBagConstraints);

        mWebLabel.setText("Web: http://www.cameraremote.example");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.weighty = 1.0;
        // The bottom inset of 6 px keeps the last info line off the panel's lower edge.
        gridBagConstraints.insets = new Insets(0, 0, 6, 0);
        mAboutPanel.add(mWebLabel, gridBagConstraints);

        mTitlePanel.setBorder(BorderFactory.createEtchedBorder());
        // Title panel rows: the program name at 0, the picture at 1, the subtitle at 2 and
        // description lines at 3 to 5. weighty 2.0 gives the name and subtitle rows twice the
        // share of extra height.
        mTitlePanel.setLayout(new GridBagLayout());

        mFcmLabel.setFont(new Font("Tahoma", 1, 24)); // NOI18N
        mFcmLabel.setText("Camera RC");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weighty = 2.0;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        mTitlePanel.add(mFcmLabel, gridBagConstraints);

        mTitleLabel.setFont(new Font("Tahoma", 0, 18)); // NOI18N
        mTitleLabel.setText("Camera Remote Control");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.weighty = 2.0;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        mTitlePanel.add(mTitleLabel, gridBagConstraints);

        // Loaded from the classpath, so the image must be packaged under /pics in the jar or
        // classes directory.
        mPicLabel.setIcon(new ImageIcon(getClass().getResource("/pics/about_notebook_and_camera.png"))); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(17, 17, 17, 17);
        mTitlePanel.add(mPicLabel, gridBagConstraints);

        mDescr1Label.setText("A little program");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.weighty = 1.0;
        mTitlePanel.add(mDescr1Label, gridBagConstraints);

        mDescr2Label.setText("for remote controlling a");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.weighty = 1.0;
        mTitlePanel.add(mDescr2Label, gridBagConstraints);

        mDummyLabel.setText(" ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        mTitlePanel.add(mDummyLabel, gridBagConstraints);

        mDescr3Label.setText("Sony Alpha 7 II camera.");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        mTitlePanel.add(mDescr3Label, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        // The etched title panel fills its cell and, with weighty 5.0, takes most of the About
        // tab's extra height.
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 5.0;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        mAboutPanel.add(mTitlePanel, gridBagConstraints);

        mTabbedPane.addTab("Camera RC", mAboutPanel);

        mLicensePanel.setMinimumSize(new Dimension(330, 24));
        // JTabbedPane makes a tab's component visible when that tab is selected, so this fires on
        // each switch to the License tab.
        mLicensePanel.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent evt) {
                mLicensePanelComponentShown(evt);
            }
        });
        mLicensePanel.setLayout(new GridBagLayout());

        mLicenseTextArea.setEditable(false);
        // Uses the button background colour so the read-only text blends in with the surrounding
        // panel.
        mLicenseTextArea.setBackground(UIManager.getDefaults().getColor("Button.background"));
        mLicenseTextArea.setColumns(20);
        mLicenseTextArea.setFont(new Font("Tahoma", 0, 11)); // NOI18N
        // Line wrap with word boundaries means the license text needs only vertical scrolling.
        mLicenseTextArea.setLineWrap(true);
        mLicenseTextArea.setRows(5);
        mLicenseTextArea.setWrapStyleWord(true);
        mLicenseTextArea.setMargin(new Insets(3, 3, 3, 3));
        mLicenseScrollPane.setViewportView(mLicenseTextArea);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        mLicensePanel.add(mLicenseScrollPane, gridBagConstraints);

        mTabbedPane.addTab("License", mLicensePanel);

        mSystemPanel.setPreferredSize(new Dimension(300, 100));
        mSystemPanel.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent evt) {
                mSystemPanelComponentShown(evt);
            }
        });
        mSystemPanel.setLayout(new GridBagLayout());

        mTextArea.setEditable(false);
        mTextArea.setBackground(UIManager.getDefaults().getColor("Button.background"));
        mTextArea.setColumns(20);
        // A fixed-width font keeps the column-32 alignment of the System listing. Without line
        // wrap, long values scroll horizontally.
        mTextArea.setFont(new Font("Lucida Sans Typewriter", 0, 11)); // NOI18N
        mTextArea.setRows(5);
        mSystemScrollPane.setViewportView(mTextArea);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        mSystemPanel.add(mSystemScrollPane, gridBagConstraints);

        mTabbedPane.addTab("System", mSystemPanel);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        getContentPane().add(mTabbedPane, gridBagConstraints);

        // One row of two columns with a 6 px gap; only the OK button is added.
        mButtonPanel.setLayout(new GridLayout(1, 2, 6, 0));

        // Alt+O triggers the OK button.
        mOkButton.setMnemonic('o');
        mOkButton.setText(" OK ");
        mOkButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                mOkButtonActionPerformed(evt);
            }
        });
        mButtonPanel.add(mOkButton);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        // Right-aligns the button row under the tabs, with small insets around it.
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 3, 1, 3);
        getContentPane().add(mButtonPanel, gridBagConstraints);

        // Sizes the dialog from the preferred sizes, including the System panel's 300x100; the
        // constructor later positions the dialog using this size.
        pack();
    }

    private void mSystemPanelComponentShown(ComponentEvent evt) {
        // Returns to the top each time the System tab is shown.
        mSystemScrollPane.getVerticalScrollBar().setValue(0);
    }

    private void mLicensePanelComponentShown(ComponentEvent evt) {
        // Returns to the top each time the License tab is shown.
        mLicenseScrollPane.getVerticalScrollBar().setValue(0);
    }

    private void mOkButtonActionPerformed(ActionEvent evt) {
        // The OK button is the only path that sets RET_OK.
        doClose(RET_OK);
    }

    private void closeDialog(WindowEvent evt) {
        doClose(RET_CANCEL);
    }
    
    private void doClose(int retStatus) {
        // The status is stored before hiding, so a caller blocked in a modal setVisible(true)
        // reads the final value once it returns; dispose then releases the native window
        // resources.
        returnStatus = retStatus;
        setVisible(false);
        dispose();
    }
}
