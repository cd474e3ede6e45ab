/*
 * Edits the program settings (picture save folder, help browser, language, look and feel and a few
 * flags) in a dialog owned by the RalviVan main window. The public setters load values into the
 * controls, and the matching getters read them back, together with getReturnStatus, once the
 * dialog has closed. The look and feel radio buttons are not built in initComponents; setPlafList
 * creates one per installed look and feel at construction time. Outside the dialog a look and feel
 * is named by its class name, while each button shows its display name, so setPlaf and getPlaf
 * convert between the two through UIManager. Every way of closing goes through doClose, and only
 * the OK button records RET_OK.
 */
package ralvivan;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.UIManager.LookAndFeelInfo;

import org.jdesktop.layout.GroupLayout;

/**
 * Dialog für die Programmeinstellungen.
 */
public class PreferencesDialog extends JDialog
{
    // Konstanten
    public static final int RET_CANCEL = 0;
    /**
     * Values stored in returnStatus; a caller compares getReturnStatus against these to decide
     * whether to apply the edited settings.
     */
    public static final int RET_OK = 1;
    
    // Membervariablen
    private String mDefBrowser; // enthält temporär den Default-Browser.
    /**
     * Also overwritten by mSearchButtonActionPerformed when the user picks a file, so it can
     * differ from the value passed to setBrowser.
     */
    private String mBrowser; // enthält temporär den gesetzten Browser
    /**
     * Owning main window; the constructor uses it to place the dialog.
     */
    private RalviVan mAppl;
    private JCheckBox mAutoSaveCheckBox;
    private JLabel mAutoSaveLabel;
    private JPanel mButtonPanel;
    private JButton mCancelButton;
    private JCheckBox mConfirmClosingCheckBox;
    private JRadioButton mDeRadioButton;
    private JCheckBox mDefBrowserCheckBox;
    private JRadioButton mDefRadioButton;
    private JLabel mDefaultLabel;
    private JCheckBox mDummyCheckBox;
    private JRadioButton mEnRadioButton;
    private JPanel mFlagsPanel;
    private JPanel mHelpBrowserPanel;
    private ButtonGroup mLanguageButtonGroup;
    private JPanel mLanguagePanel;
    private JButton mOkButton;
    private JLabel mPathLabel;
    private JTextField mPathTextField;
    private JPanel mPlafPanel;
    private ButtonGroup mPlafbuttonGroup;
    private JLabel mSavePathLabel;
    private JTextField mSavePathTextField;
    private JButton mSearchButton;
    private JButton mSearchButton1;
    private JCheckBox mShowTooltipsCheckBox;
    private JPanel mTakenPicPanel;
    /**
     * Starts as RET_CANCEL in the constructor and is changed only by doClose.
     */
    private int returnStatus;

    /**
     * Liefert true, wenn eine Standard-Browser benutzt werden soll.
     * @return
     */
    public boolean getIsDefBrowser()
    {
        return mDefBrowserCheckBox.isSelected();
    }

    /**
     * Liefert den Pfad zum Browser.
     * @return
     */
    public String getBrowserPath()
    {
        return mPathTextField.getText();
    }

    /**
     * Liefert true, wenn beim Beenden der Anwendung eine Bestätigung angefordert werden soll.
     * @return
     */
    public boolean getIsConfirmClosing()
    {
        return this.mConfirmClosingCheckBox.isSelected();
    }

    /**
     * Liefert true, wenn Tooltips angezeigt werden sollen.
     * @return
     */
    public boolean getAreTooltips()
    {
        return this.mShowTooltipsCheckBox.isSelected();
    }

    /**
     * Setzt das Flag der Dummy-Checkbox.
     * @param onOff
     */
    public void setIsDummy(boolean onOff)
    {
        // Only the checked state changes here; the Dummy box is never read back in this class.
        this.mDummyCheckBox.setSelected(onOff);
    }

    /**
     * Setzt den Default-Browser.
     * @param aDefBrowser
     */
    public void setDefBrowser(String aDefBrowser)
    {
        mDefBrowser = aDefBrowser;
    }

    /**
     * Setzt den Browser.
     * @param aBrowser
     */
    public void setBrowser(String aBrowser)
    {
        mBrowser = aBrowser;
    }

    /**
     * Setzt Flag, ob der Standard-Browser benutzt werden soll.
     * @param onOff
     */
    public void setIsDefBrowser(boolean onOff)
    {
        // JCheckBox.setSelected fires no ActionEvent, so mDefBrowserCheckBoxActionPerformed does
        // not run; call setStates afterwards to enable or disable the path controls to match.
        mDefBrowserCheckBox.setSelected(onOff);
    }

    /**
     * Setzt den angegebenen Pfad zum Browser.
     * @param aPath
     */
    public void setBrowserPath(String aPath)
    {
        // The text is returned unchanged by getBrowserPath, even while the field is disabled by
        // setStates.
        mPathTextField.setText(aPath);
    }

    /**
     * Setzt Flag, ob sich das Programm beim Beenden erst bestätigen lassen sollte.
     * @param onOff
     */
    public void setIsConfirmClosing(boolean onOff)
    {
        mConfirmClosingCheckBox.setSelected(onOff);
    }

    /**
     * Flag, ob Tooltips angezeigt werden sollen.
     * @param onOff
     */
    public void setAreTooltips(boolean onOff)
    {
        mShowTooltipsCheckBox.setSelected(onOff);
    }

    /**
     * Setzt die Stati der Controls
     */
    public void setStates()
    {
        // A selected default-browser box disables both the path field and its Select button,
        // because a manual path is then not used; an unselected box enables both.
        boolean aState = mDefBrowserCheckBox.isSelected();
        mSearchButton.setEnabled(!aState);
        mPathTextField.setEnabled(!aState);
        // Re-packs so the window size follows the preferred sizes after the enabled states change.
        pack();
    }

    /**
     * Konstruktur.
      * @param aParent
     * @param aModalityType
     */
    public PreferencesDialog(RalviVan aParent, Dialog.ModalityType aModalityType)
    {
        // The modality type decides whether showing the dialog blocks the caller until doClose
        // hides it.
        super(aParent, aModalityType);
        // Must come before setPlafList, which needs mPlafPanel and mPlafbuttonGroup to exist.
        initComponents();
        // Closing by any way other than OK then reports cancel without further work.
        returnStatus = RET_CANCEL;
        mAppl = aParent;
        setPlafList(); // Liste der möglichen Oberflächenbilder ermitteln und in die Gui einbauen.
        // Packing here fixes the final width and height that are passed to calcDlgPos on the next
        // line, so it must run after the look and feel buttons have been added.
        pack();
        setLocation(mAppl.calcDlgPos(getWidth(), getHeight())); // Fenster mittig in Parent zentriert
        getRootPane().setDefaultButton(mOkButton); // OK-Button als Default-Button festlegen.
    }

    /**
     * Baut die Liste der installierten Look and Feels auf.
     */
    private void setPlafList()
    {
        // Informationsarray über die installierten LookAndFeels ermitteln.
        LookAndFeelInfo[] aInstLafs = UIManager.getInstalledLookAndFeels();
        // One radio button row is made per installed look and feel, so the panel height grows with
        // this count.
        int aRows = aInstLafs.length;
        GridBagLayout aGb = new GridBagLayout();
        // Replaces the GroupLayout that initComponents put on mPlafPanel; the empty GroupLayout
        // only sized the panel before any buttons existed.
        this.mPlafPanel.setLayout(aGb);
        // Radiobutton mit entsprechendem LookAndFeel-Namen anlegen.
        for (int i = 0; i < aRows; i += 1)
        {
            // The button text is the look and feel display name; setPlaf and getLafClassName later
            // match on exactly this text.
            JRadioButton aRb = new JRadioButton(aInstLafs[i].getName());
            GridBagConstraints aGbc = new GridBagConstraints();
            // Row i puts the buttons in the same top-to-bottom order as getInstalledLookAndFeels,
            // all in column 0 and left-aligned.
            aGbc.gridx = 0; aGbc.gridy = i; aGbc.fill = GridBagConstraints.VERTICAL; aGbc.anchor = GridBagConstraints.WEST;
            aGbc.weightx = 1.0; aGbc.weighty = 1.0;
            aGb.setConstraints(aRb, aGbc);
            this.mPlafPanel.add(aRb);
            // The shared ButtonGroup allows at most one look and feel to be selected; right after
            // construction none is selected until setPlaf is called.
            mPlafbuttonGroup.add(aRb);
            aRb.setToolTipText("If selected the user interface is displayed in the '"+aRb.getText()+"' style.");
        }
    }

    /**
     * Setzt die übergebene Sprache im Dialog
     * @param aLanguage
     */
    public void setLanguage(String aLanguage)
    {
        // Calling equals on aLanguage means a null argument throws NullPointerException; any code
        // other than "de" or "en", including the empty string returned by getLanguage, selects
        // Default.
        if (aLanguage.equals("de"))
            this.mDeRadioButton.setSelected(true);
        else if (aLanguage.equals("en"))
            this.mEnRadioButton.setSelected(true);
        else
            this.mDefRadioButton.setSelected(true); // default
    }

    /**
     * Liefert eine String mit der Sprache
     * @return
     * Liefert eine String mit der Sprache
     */
    public String getLanguage()
    {
        // Exactly the reverse of setLanguage: German gives "de" and English gives "en", so
        // setLanguage(getLanguage()) keeps the selection.
        if (this.mDeRadioButton.isSelected())
            return "de";
        if (this.mEnRadioButton.isSelected())
            return "en";
        // Reached when Default is selected, or when no language button was ever selected.
        return ""; // default
    }

    /**
     * Setzt das LookAndFeel im RadioButton-Panel
     * @param aPlaf
     */
    public void setPlaf(String aPlaf)
    {
        // Converts the class name to the display name shown on the buttons, e.g.
        // "javax.swing.plaf.metal.MetalLookAndFeel" becomes "Metal", which then selects the button
        // labelled Metal.
        String aLaf = getLafName(aPlaf);
        int aComponents = this.mPlafPanel.getComponentCount();
        for (int i = 0; i < aComponents; i += 1)
        {
            // The cast relies on mPlafPanel holding only the radio buttons added by setPlafList;
            // any other component added to this panel would cause a ClassCastException here.
            JRadioButton aRb = (JRadioButton)this.mPlafPanel.getComponent(i);
            if (aRb.getText().equals(aLaf))
            {
                aRb.setSelected(true);
                // Stops at the first matching button; when none matches, the earlier selection
                // stays as it was.
                return;
            }
        }
    }

    /**
     * Liefert den Klassennamen des ausgewählten Look and Feel
     * @return
     * Liefert den Klassennamen des ausgewählten Look and Feel
     */
    public String getPlaf()
    {
        LookAndFeelInfo[] aInstLafs = UIManager.getInstalledLookAndFeels();
        int aLafCount = this.mPlafPanel.getComponentCount();
        for (int i = 0; i < aLafCount; i += 1)
        {
            JRadioButton aRb = (JRadioButton)this.mPlafPanel.getComponent(i);
            // A ButtonGroup allows at most one selected button, so the first selected one found is
            // the only one.
            if (aRb.isSelected())
                return getLafClassName(aRb.getText());
        }
        // Returned when no look and feel button is selected, e.g. when setPlaf was never called or
        // its class name matched no button.
        return "";
    }

    /**
     * Liefert den Namen eines Laf zum Klassen-String
     * @param aLaf
     * @return
     * Liefert den Namen eines Laf zum Klassen-String
     */
    private String getLafName(String aLaf)
    {
        // Linear search over the installed look and feels by class name; a null aLaf throws
        // NullPointerException.
        for (LookAndFeelInfo aInfo : UIManager.getInstalledLookAndFeels())
            if (aLaf.equals(aInfo.getClassName()))
                return aInfo.getName();
        // Empty result for a class name that is not installed.
        return "";
    }

    /**
     * Liefert den Klassennamen zum Namen eines Look and Feel
     * @param aLaf
     * @return
     * Liefert den Klassennamen zum Namen eines Look and Feel
     */
    private String getLafClassName(String aLaf)
    {
        // Reverse of getLafName: looks up by display name and returns the class name of the first
        // match, e.g. "Metal" gives "javax.swing.plaf.metal.MetalLookAndFeel".
        LookAndFeelInfo[] aInstLafs = UIManager.getInstalledLookAndFeels();
        int aLafCount = aInstLafs.length;
        for (int i = 0; i < aLafCount; i += 1)
            if (aLaf.equals(aInstLafs[i].getName()))
                return aInstLafs[i].getClassName();
        // Empty result when no installed look and feel has this display name.
        return "";
    }

    /**
     * Liefert den Status des Dialogs.
     * @return
     */
    public int getReturnStatus()
    {
        // Meaningful after the dialog has closed; before that it is still the RET_CANCEL set in
        // the constructor.
        return returnStatus;
    }

    /**
     * Builds all fixed controls and lays out the content pane as a grid: Taken Picture in row 0
     * and Help Browser in row 1, both two columns wide; Language in row 2 and Look and Feel in row
     * 3 of column 0; Others in column 1 across rows 2 and 3; and the button bar in row 4.
     */
    private void initComponents()
    {
        mPlafbuttonGroup = new ButtonGroup();
        mLanguageButtonGroup = new ButtonGroup();
        mTakenPicPanel = new JPanel();
        mSearchButton1 = new JButton();
        mSavePathLabel = new JLabel();
        mSavePathTextField = new JTextField();
        mAutoSaveLabel = new JLabel();
        mAutoSaveCheckBox = new JCheckBox();
        mHelpBrowserPanel = new JPanel();
        mDefBrowserCheckBox = new JCheckBox();
        mSearchButton = new JButton();
        mPathLabel = new JLabel();
        mPathTextField = new JTextField();
        mDefaultLabel = new JLabel();
        mLanguagePanel = new JPanel();
        mDefRadioButton = new JRadioButton();
        mEnRadioButton = new JRadioButton();
        mDeRadioButton = new JRadioButton();
        mFlagsPanel = new JPanel();
        mDummyCheckBox = new JCheckBox();
        mConfirmClosingCheckBox = new JCheckBox();
        mShowTooltipsCheckBox = new JCheckBox();
        mPlafPanel = new JPanel();
        mButtonPanel = new JPanel();
        mCancelButton = new JButton();
        mOkButton = new JButton();

        // The title and all labels and tooltips are fixed English strings.
        setTitle("Preferences");
        // Keeps pack from shrinking the window below 360 by 220 pixels.
        setMinimumSize(new Dimension(360, 220));
        // The window close button goes through closeDialog, so it leaves the dialog the same way
        // as Cancel.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        getContentPane().setLayout(new GridBagLayout());

        // The titled border gives the save folder and autosave controls their group caption; the
        // preferred size sets the group's base size in the grid.
        mTakenPicPanel.setBorder(BorderFactory.createTitledBorder("Taken Picture"));
        mTakenPicPanel.setPreferredSize(new Dimension(300, 76));
        mTakenPicPanel.setLayout(new GridBagLayout());

        mSearchButton1.setText("Select ...");
        mSearchButton1.setToolTipText("CHOOSES YOUR FAVOURITE WEB HTML BROWSER.\nChooses your favourite web HTML browser.");
        mSearchButton1.setMargin(new Insets(2, 2, 2, 2));
        mSearchButton1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                mSearchButton1ActionPerformed(evt);
            }
        });
        // The Select button of this group sits in grid column 4 of row 0, right of the save path
        // field, which spans columns 1 to 3.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        mTakenPicPanel.add(mSearchButton1, gridBagConstraints);

        mSavePathLabel.setDisplayedMnemonic('b');
        mSavePathLabel.setLabelFor(mSavePathTextField);
        mSavePathLabel.setText("Save Folder:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        mTakenPicPanel.add(mSavePathLabel, gridBagConstraints);

        // Preset text shown until a caller changes the field; this class has no setter or getter
        // for it.
        mSavePathTextField.setText("user/home/pictures");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        mTakenPicPanel.add(mSavePathTextField, gridBagConstraints);

        mAutoSaveLabel.setLabelFor(mAutoSaveCheckBox);
        mAutoSaveLabel.setText("Autosave:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        mTakenPicPanel.add(mAutoSaveLabel, gridBagConstraints);

        // An empty border removes the checkbox padding so it lines up with its label in row 1.
        mAutoSaveCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        mAutoSaveCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                mAutoSaveCheckBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        mTakenPicPanel.add(mAutoSaveCheckBox, gridBagConstraints);

        // Placed in row 0 of the content pane, spanning both columns and filling the cell in both
        // directions.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        getContentPane().add(mTakenPicPanel, gridBagConstraints);

        mHelpBrowserPanel.setBorder(BorderFactory.createTitledBorder("Help Browser"));
        mHelpBrowserPanel.setPreferredSize(new Dimension(300, 76));
        mHelpBrowserPanel.setLayout(new GridBagLayout());

        // Its ActionListener runs setStates on each user click, which keeps the path field and
        // Select button in step with the checkbox.
        mDefBrowserCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        mDefBrowserCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                mDefBrowserCheckBoxActionPerformed(evt);
            }
        });
        // Row 0 of the Help Browser group holds the Default label in column 0 and this checkbox in
        // columns 1 and 2.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weighty = 1.0;
        mHelpBrowserPanel.add(mDefBrowserCheckBox, gridBagConstraints);

        mSearchButton.setText("Select ...");
        mSearchButton.setToolTipText("CHOOSES YOUR FAVOURITE WEB HTML BROWSER.\nChooses your favourite web HTML browser.");
        mSearchButton.setMargin(new Insets(2, 2, 2, 2));
        mSearchButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                mSearchButtonActionPerformed(evt);
            }
        });
        // Row 1 holds the Browser Path label in column 0, the path field in column 1 and this
        // Select button in column 2.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        mHelpBrowserPanel.add(mSearchButton, gridBagConstraints);

        mPathLabel.setDisplayedMnemonic('b');
        mPathLabel.setLabelFor(mPathTextField);
        mPathLabel.setText("Browser Path:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        mHelpBrowserPanel.add(mPathLabel, gridBagConstraints);

        // Preset value of the browser path; setBrowserPath replaces it.
        mPathTextField.setText("firefox");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 0, 4);
        mHelpBrowserPanel.add(mPathTextField, gridBagConstraints);

        // The Default label is linked to the path text field, not to the checkbox beside it.
        mDefaultLabel.setLabelFor(mPathTextField);
        mDefaultLabel.setText("Default:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        mHelpBrowserPanel.add(mDefaultLabel, gridBagConstraints);

        // Placed in row 1 of the content pane below the Taken Picture group, spanning both
        // columns.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        getContentPane().add(mHelpBrowserPanel, gridBagConstraints);

        // Three language buttons in one ButtonGroup, so selecting one clears the others.
        mLanguagePanel.setBorder(BorderFactory.createTitledBorder("Language"));
        mLanguagePanel.setPreferredSize(new Dimension(180, 80));
        mLanguagePanel.setLayout(new GridBagLayout());

        // Default constraints use RELATIVE positions, so this button becomes the first cell of the
        // panel, above English in row 1 and German in row 2.
        mLanguageButtonGroup.add(mDefRadioButton);
        mDefRadioButton.setText("Default");
        mDefRadioButton.setToolTipText("If selected the user interface will be shown in the language your desktop is in.");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        mLanguagePanel.add(mDefRadioButton, gridBagConstraints);

        mLanguageButtonGroup.add(mEnRadioButton);
        mEnRadioButton.setMnemonic('e');
        mEnRadioButton.setText("English");
        mEnRadioButton.setToolTipText("If selected the user interface will be shown in English.");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        mLanguagePanel.add(mEnRadioButton, gridBagConstraints);

        mLanguageButtonGroup.add(mDeRadioButton);
        mDeRadioButton.setText("German");
        mDeRadioButton.setToolTipText("If selected the user interface will be shown in German.");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        mLanguagePanel.add(mDeRadioButton, gridBagConstraints);

        // Row 2, column 0 of the content pane, left of the Others panel.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        getContentPane().add(mLanguagePanel, gridBagConstraints);

        // The Others panel holds the Dummy, Ask Before Exit and Show Tooltips boxes.
        mFlagsPanel.setBorder(BorderFactory.createTitledBorder("Others"));
        mFlagsPanel.setLayout(new GridBagLayout());

        // Dummy and Show Tooltips start checked, Ask Before Exit starts unchecked, until the
        // setters change them.
        mDummyCheckBox.setSelected(true);
        mDummyCheckBox.setText("Dummy");
        mDummyCheckBox.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        mDummyCheckBox.setMargin(new Insets(0, 0, 0, 0));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 2, 0, 0);
        mFlagsPanel.add(mDummyCheckBox, gridBagConstraints);

        mConfirmClosingCheckBox.setText("Ask Before Exit");
        // Default GridBagConstraints place this box relative to the previously added Dummy box
        // rather than at a fixed cell.
        mFlagsPanel.add(mConfirmClosingCheckBox, new GridBagConstraints());

        mShowTooltipsCheckBox.setSelected(true);
        mShowTooltipsCheckBox.setText("Show Tooltips");
        mShowTooltipsCheckBox.setToolTipText("If checked a little help text is shown when the cursor rests over a component (you are just looking at it).");
        mShowTooltipsCheckBox.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        mShowTooltipsCheckBox.setMargin(new Insets(0, 0, 0, 0));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // Row 5 is used as stated, but GridBagLayout gives empty rows no height, so the box
        // appears directly below the used rows.
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 2, 0, 0);
        mFlagsPanel.add(mShowTooltipsCheckBox, gridBagConstraints);

        // Spans rows 2 and 3 in column 1, so it sits beside both the Language and the Look and
        // Feel panels.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        getContentPane().add(mFlagsPanel, gridBagConstraints);

        // No buttons are added here; setPlafList fills this panel after initComponents returns.
        mPlafPanel.setBorder(BorderFactory.createTitledBorder("Look and Feel"));

        // Horizontal and vertical groups of one gap each give the empty panel a preferred size of
        // 97 by 16 pixels that may grow without limit.
        GroupLayout mPlafPanelLayout = new GroupLayout(mPlafPanel);
        mPlafPanel.setLayout(mPlafPanelLayout);
        mPlafPanelLayout.setHorizontalGroup(
            mPlafPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 97, Short.MAX_VALUE)
        );
        mPlafPanelLayout.setVerticalGroup(
            mPlafPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 16, Short.MAX_VALUE)
        );

        // Row 3, column 0, below the Language panel.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        getContentPane().add(mPlafPanel, gridBagConstraints);

        // One row with a 6 pixel horizontal gap, so Cancel and OK get equal widths.
        mButtonPanel.setLayout(new GridLayout(1, 3, 6, 0));

        mCancelButton.setMnemonic('c');
        mCancelButton.setText("Cancel");
        mCancelButton.setToolTipText("Leaves the dialog without doing the changes.");
        mCancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                mCancelButtonActionPerformed(evt);
            }
        });
        mButtonPanel.add(mCancelButton);

        mOkButton.setMnemonic('o');
        mOkButton.setText("OK");
        mOkButton.setToolTipText("Leaves the dialog applying the changes.");
        mOkButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                mOkButtonActionPerformed(evt);
            }
        });
        mButtonPanel.add(mOkButton);

        // Row 4 spans both columns and is anchored bottom right without fill, so the buttons keep
        // their size in the lower right corner.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
        gridBagConstraints.insets = new Insets(3, 0, 3, 3);
        getContentPane().add(mButtonPanel, gridBagConstraints);

        // Sets an initial size; the constructor packs again after the look and feel buttons are
        // added.
        pack();
    }

    /**
     * Öffnet einen FileChooser, mit dem sich der Web-Browser auswählen lässt.
     * @param evt
     * Öffnet einen FileChooser, mit dem sich der Web-Browser auswählen lässt.
     */
    private void mSearchButtonActionPerformed(ActionEvent evt) {
        // A new chooser is created on each click, so it opens in its default directory, not in the
        // folder of the current path.
        JFileChooser aFileChooser = new JFileChooser();
        if (aFileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
        {
            // getPath gives the path of the chosen file as a string; when the chooser is
            // cancelled, the field and mBrowser stay unchanged.
            String aFileName = aFileChooser.getSelectedFile().getPath();
            mPathTextField.setText(aFileName);
            // Keeps the temporary browser value in step with the text field.
            mBrowser = aFileName;
        }
    }

    /**
     * Setzt, wenn sich der Checkbox geändert hat, das path-Textfeld ein/aus.
     * @param evt
     */
    private void mDefBrowserCheckBoxActionPerformed(ActionEvent evt) {
        // Called only for user clicks, since setSelected from code raises no ActionEvent.
        setStates();
    }

    /**
     * Übernimmt die Änderungen des Dialogs.
     * @param evt
     */
    private void mOkButtonActionPerformed(ActionEvent evt) {
        // The only path that records RET_OK.
        doClose(RET_OK);
    }

    /**
     * Schließt den Dialog ohne Änderungen zu übernehmen.
     * @param evt
     */
    private void mCancelButtonActionPerformed(ActionEvent evt) {
        // Same result as closing the window with closeDialog.
        doClose(RET_CANCEL);
    }

    /**
     * Schließt den Dialog.
     * @param evt
     * Schließt den Dialog.
     */
    private void closeDialog(WindowEvent evt) {
        // Window closing counts as cancel, so edits are reported as not confirmed.
        doClose(RET_CANCEL);
    }

    /**
     * Wenn die Speicherfunktion de/aktiviert wird, muss das Textfeld entsprechend ge/entsperrt werden.
     * @param evt
     */
    private void mAutoSaveCheckBoxActionPerformed(ActionEvent evt) {
        // TODO noch zu implementieren

    }

    private void mSearchButton1ActionPerformed(ActionEvent evt) {
    }

    /**
     * Schliesst den Dialog.
     * @param aRetStatus
     */
    private void doClose(int aRetStatus)
    {
        // Stored before hiding, so a caller that resumes after a modal setVisible(true) already
        // sees the final status.
        returnStatus = aRetStatus;
        // Hiding ends the modal loop and returns control to the code that showed the dialog.
        setVisible(false);
        // Frees the window's native resources; the Swing controls keep their values, so the
        // getters still return the edited settings afterwards.
        dispose();
    }


}
