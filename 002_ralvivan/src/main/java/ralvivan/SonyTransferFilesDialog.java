/*
 * Shows a modal dialog that lists the files on the camera, can show a thumbnail for each, and
 * copies, moves or deletes the selected files. Refreshing the list and changing the thumbnail size
 * start a DataReader thread. It fills mContentList and mContentHashMap from the camera proxy in
 * blocks of ten and then writes them into the table. Copy, move and delete start a DataMover
 * thread that works on the selected rows, looked up by file name in the map. Both threads share
 * the content list, the map, the table, the progress bar and the volatile mIsToAbort flag, which
 * abort() raises together with the proxy's own abort. A camera proxy must be given with
 * setCameraProxy before any refresh or close, because abort() and formWindowClosed call it
 * directly.
 */
package ralvivan;

import BradeVel.JsonObj;
import BradeVel.NodeArray;
import BradeVel.NodeObj;
import BradeVel.NodeValue;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class SonyTransferFilesDialog extends JDialog {

    /**
     * Owning frame. It supplies the settings (target folder, thumbnail size, live view), the
     * dialog position, the folder chooser and the folder-not-found message.
     */
    private final RalviVan mAppl;
    /**
     * Null until setCameraProxy is called. Both worker threads, abort() and formWindowClosed use
     * it without a null check.
     */
    private SonyCameraProxy mCameraProxy = null;
    private final String mNl = System.getProperty("line.separator");
    private final String mFileSep = System.getProperty("file.separator");
    /**
     * Elements in table row order: index i of this list is row i of the table model.
     * putThumbnailsIntoTable and the row rebuild in putContentListIntoTable depend on that match.
     */
    private ArrayList<ContentElement> mContentList;
    /**
     * Maps file name to element so getSelectedElements can turn a selected row back into its
     * element. With duplicate names the later element replaces the earlier one, so selecting
     * either row yields the later element.
     */
    private HashMap<String, ContentElement> mContentHashMap;
    /**
     * The thumbnail column, taken out of the view in the constructor and added back or removed as
     * thumbnails are shown. The model keeps its column 2 the whole time.
     */
    private TableColumn mThumbsTc;
    /**
     * Row height before any thumbnails. It is restored when "No Thumbnails" is chosen.
     */
    private int mDefaultTableRowHeight;
    
    /**
     * Set at the start of retrieveThumbnails, so an aborted pass also counts, and cleared by every
     * DataReader run. resizeThumbnails uses it to choose between rescaling cached images and
     * reading them again from the camera.
     */
    private boolean mAreThumbnailsRetrieved = false;
    /**
     * Set by abort(), or by a move that could not copy a file, and polled by both worker threads
     * between steps. Each worker clears it when it starts.
     */
    private volatile boolean mIsToAbort = false;

    public void setCameraProxy(SonyCameraProxy proxy) {
        mCameraProxy = proxy;
    }

    /**
     * Loads the saved target folder into the field. Only the OK button writes the field back into
     * the settings.
     */
    public void fillTargetTextField() {
        mTargetTextField.setText(mAppl.getSettings().mPicSaveFolder);
    }

    /**
     * mAppl is assigned before setSelectedIndex because that call fires the combo box listener,
     * which reads mAppl.getSettings(). The listener then sees the stored index unchanged and does
     * nothing. The dialog position is computed last, after initComponents has packed the dialog,
     * so getWidth and getHeight are real sizes.
     */
    public SonyTransferFilesDialog (RalviVan theCallingFrame, Dialog.ModalityType modal) {
        super(theCallingFrame, modal);
        mContentList = new ArrayList<>();
        mContentHashMap = new HashMap<>();
        initComponents();
        // The column is fetched before it is removed from the view, so the same TableColumn can be
        // added back later with addColumn.
        mThumbsTc = mTable.getColumnModel().getColumn(2);
        mTable.removeColumn(mThumbsTc);
        mAppl = theCallingFrame;
        mDefaultTableRowHeight = mTable.getRowHeight();
        mThumbnailSizeComboBox.setSelectedIndex(mAppl.getSettings().mThumbnailSize);
        setLocation(mAppl.calcDlgPos(getWidth(), getHeight()));
    }

    /** Enables or Disables all controls. When true is passed, only the Abort
     *  button will be enabled.
     * 
     * @param theIsToDisable Indicates if everything will be en- or disabled.
     */
    private void enDisableControls(boolean theIsToDisable) {
        // The target field, the Select button, OK and Cancel are not touched here and stay usable
        // while a worker runs.
        mThumbnailSizeComboBox.setEnabled(!theIsToDisable);
        mCopyButton.setEnabled(!theIsToDisable);
        mMoveButton.setEnabled(!theIsToDisable);
        mDeleteButton.setEnabled(!theIsToDisable);
        mRefreshButton.setEnabled(!theIsToDisable);
        // Abort is the only control switched opposite to the others. The workers call this with
        // true at their start and with false at their end, and that end call is what first enables
        // Copy, Move and Delete.
        mAbortButton.setEnabled(theIsToDisable);
    }

/** This method is called from within the constructor to initialize the form.
 */
@SuppressWarnings("unchecked")
// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
private void initComponents() {

    mFilesPanel = new javax.swing.JPanel();
    mScrollPane = new javax.swing.JScrollPane();
    mTable = new javax.swing.JTable();
    mProgressBar = new javax.swing.JProgressBar();
    mThumbnailSizeComboBox = new javax.swing.JComboBox<>();
    mThumbnailSizeLabel = new javax.swing.JLabel();
    mTargetPanel = new javax.swing.JPanel();
    mTargetLabel = new javax.swing.JLabel();
    mTargetTextField = new javax.swing.JTextField();
    mSelectButton = new javax.swing.JButton();
    mAbortButton = new javax.swing.JButton();
    mCommandButtonsPanel = new javax.swing.JPanel();
    mCopyButton = new javax.swing.JButton();
    mMoveButton = new javax.swing.JButton();
    mDeleteButton = new javax.swing.JButton();
    mRefreshButton = new javax.swing.JButton();
    mButtonsPanel = new javax.swing.JPanel();
    mCancelButton = new javax.swing.JButton();
    mOkButton = new javax.swing.JButton();

    // With DISPOSE_ON_CLOSE, closing by the window frame also ends in windowClosed, so
    // formWindowClosed runs for every way of closing the dialog.
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Transfer Files");
    addWindowListener(new java.awt.event.WindowAdapter() {
        public void windowClosed(java.awt.event.WindowEvent evt) {
            formWindowClosed(evt);
        }
    });
    getContentPane().setLayout(new java.awt.GridBagLayout());

    mFilesPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Files on Camera"));
    mFilesPanel.setLayout(new java.awt.GridBagLayout());

    // The model always has three columns; the thumbnail column is only hidden or shown in the
    // view. No cell can be edited.
    mTable.setModel(new javax.swing.table.DefaultTableModel(
        new Object [][] {

        },
        new String [] {
            "File Name", "Date and Time", "Thumbnail"
        }
    ) {
        // Index 2 here is never read, because getColumnClass answers ImageIcon for column 2. That
        // makes the table draw thumbnail cells as images.
        Class[] types = new Class [] {
            java.lang.String.class, java.lang.String.class, java.lang.Object.class
        };
        boolean[] canEdit = new boolean [] {
            false, false, false
        };

        public Class getColumnClass(int columnIndex) {
            if (columnIndex == 2) return ImageIcon.class; else return types [columnIndex];
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return canEdit [columnIndex];
        }
    });
    mTable.setToolTipText("Shows the list of files on the camera.");
    mScrollPane.setViewportView(mTable);

    java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    mFilesPanel.add(mScrollPane, gridBagConstraints);

    mProgressBar.setToolTipText("Shows the progress for all file operations.");
    mProgressBar.setRequestFocusEnabled(false);
    mProgressBar.setString("Done.");
    mProgressBar.setStringPainted(true);
    java.awt.GridBagConstraints gridBagConstraints_2 = new java.awt.GridBagConstraints();
    gridBagConstraints_2.gridx = 0;
    gridBagConstraints_2.gridy = 1;
    gridBagConstraints_2.gridwidth = 2;
    gridBagConstraints_2.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints_2.weightx = 1.0;
    gridBagConstraints_2.insets = new java.awt.Insets(0, 0, 5, 0);
    mFilesPanel.add(mProgressBar, gridBagConstraints_2);

    // The item order is a contract. The selected index is stored in settings as mThumbnailSize,
    // index 0 means no thumbnails, and putThumbnailsIntoTable reads the width from the first four
    // characters of an item, so widths must stay right-aligned in four characters.
    mThumbnailSizeComboBox.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "No Thumbnails", "  22 x   16", "  40 x   30", "  60 x   45", "  80 x   60", "120 x   90", "160 x 120 (original size)", "240 x 180", "320 x 240" }));
    mThumbnailSizeComboBox.setToolTipText("The size of the thumbnails can be chosen here.");
    mThumbnailSizeComboBox.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            mThumbnailSizeComboBoxActionPerformed(evt);
        }
    });
    java.awt.GridBagConstraints gridBagConstraints_1 = new java.awt.GridBagConstraints();
    gridBagConstraints_1.gridx = 1;
    gridBagConstraints_1.gridy = 2;
    gridBagConstraints_1.anchor = java.awt.GridBagConstraints.LINE_START;
    mFilesPanel.add(mThumbnailSizeComboBox, gridBagConstraints_1);

    mThumbnailSizeLabel.setText("Thumbnail Size:");
    java.awt.GridBagConstraints gridBagConstraints_3 = new java.awt.GridBagConstraints();
    gridBagConstraints_3.gridx = 0;
    gridBagConstraints_3.gridy = 2;
    gridBagConstraints_3.anchor = java.awt.GridBagConstraints.LINE_END;
    gridBagConstraints_3.insets = new java.awt.Insets(0, 5, 0, 3);
    mFilesPanel.add(mThumbnailSizeLabel, gridBagConstraints_3);

    java.awt.GridBagConstraints gridBagConstraints_4 = new java.awt.GridBagConstraints();
    gridBagConstraints_4.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints_4.weightx = 1.0;
    gridBagConstraints_4.weighty = 1.0;
    gridBagConstraints_4.insets = new java.awt.Insets(5, 5, 5, 5);
    getContentPane().add(mFilesPanel, gridBagConstraints_4);

    mTargetPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Commands"));
    mTargetPanel.setLayout(new java.awt.GridBagLayout());

    mTargetLabel.setText("Target Folder:");
    java.awt.GridBagConstraints gridBagConstraints_5 = new java.awt.GridBagConstraints();
    gridBagConstraints_5.gridx = 0;
    gridBagConstraints_5.gridy = 0;
    gridBagConstraints_5.anchor = java.awt.GridBagConstraints.LINE_END;
    gridBagConstraints_5.insets = new java.awt.Insets(0, 5, 0, 3);
    mTargetPanel.add(mTargetLabel, gridBagConstraints_5);

    mTargetTextField.setText("C:\\Users\\exampleuser\\Pictures");
    mTargetTextField.setToolTipText("Into this folder on the harddisk the selected files will be transferred.");
    java.awt.GridBagConstraints gridBagConstraints_6 = new java.awt.GridBagConstraints();
    gridBagConstraints_6.gridx = 1;
    gridBagConstraints_6.gridy = 0;
    gridBagConstraints_6.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints_6.weightx = 1.0;
    mTargetPanel.add(mTargetTextField, gridBagConstraints_6);

    mSelectButton.setText("Select ...");
    mSelectButton.setToolTipText("Opens a file select dialog to chose a target folder.");
    mSelectButton.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            mSelectButtonActionPerformed(evt);
        }
    });
    java.awt.GridBagConstraints gridBagConstraints_7 = new java.awt.GridBagConstraints();
    gridBagConstraints_7.gridx = 2;
    gridBagConstraints_7.gridy = 0;
    gridBagConstraints_7.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints_7.insets = new java.awt.Insets(0, 5, 0, 5);
    mTargetPanel.add(mSelectButton, gridBagConstraints_7);

    mAbortButton.setText("Abort");
    mAbortButton.setToolTipText("Aborts a running operation.");
    mAbortButton.setEnabled(false);
    mAbortButton.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            mAbortButtonActionPerformed(evt);
        }
    });
    java.awt.GridBagConstraints gridBagConstraints_8 = new java.awt.GridBagConstraints();
    gridBagConstraints_8.gridx = 2;
    gridBagConstraints_8.gridy = 1;
    gridBagConstraints_8.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints_8.anchor = java.awt.GridBagConstraints.PAGE_START;
    gridBagConstraints_8.insets = new java.awt.Insets(5, 5, 0, 5);
    mTargetPanel.add(mAbortButton, gridBagConstraints_8);

    // Zero rows and four columns puts the four command buttons side by side with 5 pixels between
    // them.
    mCommandButtonsPanel.setLayout(new java.awt.GridLayout(0, 4, 5, 0));

    mCopyButton.setText("Copy Files");
    mCopyButton.setToolTipText("Copies the selected files leaving the originals on the camera.");
    // Copy, Move and Delete start disabled and are enabled only when a worker thread finishes, so
    // nothing can be transferred before a list has been read.
    mCopyButton.setEnabled(false);
    mCopyButton.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            mCopyButtonActionPerformed(evt);
        }
    });
    mCommandButtonsPanel.add(mCopyButton);

    mMoveButton.setText("Move Files");
    mMoveButton.setToolTipText("Copies the selected files and deletes them from the camera afterwards.");
    mMoveButton.setEnabled(false);
    mMoveButton.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            mMoveButtonActionPerformed(evt);
        }
    });
    mCommandButtonsPanel.add(mMoveButton);

    mDeleteButton.setText("Delete Files");
    mDeleteButton.setToolTipText("Deletes the selected files from the camera.");
    mDeleteButton.setEnabled(false);
    mDeleteButton.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            mDeleteButtonActionPerformed(evt);
        }
    });
    mCommandButtonsPanel.add(mDeleteButton);

    mRefreshButton.setText("Refresh File List");
    mRefreshButton.setToolTipText("Refreshes the file list.");
    mRefreshButton.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            mRefreshButtonActionPerformed(evt);
        }
    });
    mCommandButtonsPanel.add(mRefreshButton);

    java.awt.GridBagConstraints gridBagConstraints_9 = new java.awt.GridBagConstraints();
    gridBagConstraints_9.gridx = 0;
    gridBagConstraints_9.gridy = 1;
    gridBagConstraints_9.gridwidth = 2;
    gridBagConstraints_9.anchor = java.awt.GridBagConstraints.LINE_END;
    gridBagConstraints_9.insets = new java.awt.Insets(5, 5, 5, 0);
    mTargetPanel.add(mCommandButtonsPanel, gridBagConstraints_9);

    java.awt.GridBagConstraints gridBagConstraints_10 = new java.awt.GridBagConstraints();
    gridBagConstraints_10.gridx = 0;
    gridBagConstraints_10.gridy = 1;
    gridBagConstraints_10.gridheight = 3;
    gridBagConstraints_10.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints_10.insets = new java.awt.Insets(5, 5, 5, 5);
    getContentPane().add(mTargetPanel, gridBagConstraints_10);

    mButtonsPanel.setLayout(new java.awt.GridLayout(1, 0, 5, 0));

    mCancelButton.setText("Cancel");
    mCancelButton.setToolTipText("Closes the dialog without saving a possibly changed target folder.");
    mCancelButton.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            mCancelButtonActionPerformed(evt);
        }
    });
    mButtonsPanel.add(mCancelButton);

    mOkButton.setText("OK");
    mOkButton.setToolTipText("Closes the file dialog and saves a possibly changed target folder.");
    mOkButton.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            mOkButtonActionPerformed(evt);
        }
    });
    mButtonsPanel.add(mOkButton);

    java.awt.GridBagConstraints gridBagConstraints_11 = new java.awt.GridBagConstraints();
    gridBagConstraints_11.gridx = 0;
    gridBagConstraints_11.gridy = 4;
    gridBagConstraints_11.anchor = java.awt.GridBagConstraints.LINE_END;
    gridBagConstraints_11.insets = new java.awt.Insets(0, 7, 7, 7);
    getContentPane().add(mButtonsPanel, gridBagConstraints_11);

    // Sizes the dialog to its contents. The constructor relies on this size when placing the
    // dialog.
    pack();
}// </editor-fold>//GEN-END:initComponents

    /** Puts the content list into the table.
     *  Includes all columns except the thumbnails.
     */
    public void putContentListIntoTable() {
        // Removing every row also drops the thumbnails in column 2, so callers that show
        // thumbnails must put them back with putThumbnailsIntoTable.
        DefaultTableModel table = (DefaultTableModel)mTable.getModel();
        table.setRowCount(0);
        // Fill all columns except the thumbnails.
        for(ContentElement ce: mContentList) {
            Object[] row = new Object[3];
            row[0] = ce.mFileName;
            // Every 'T' becomes two spaces and every '+' becomes " + ", so the date, time and zone
            // offset read apart. Column 2 is left null.
            row[1] = ce.mCreatedTime.replace("T", "  ").replace("+", " + ");
            table.addRow(row);
        }
    }

    /** Puts the thumbnails into the table by size.
     *  Includes the thumbnails column only.
     */
    private void putThumbnailsIntoTable() {
        DefaultTableModel table = (DefaultTableModel)mTable.getModel();
        ContentElement ce;

        // Get and calculate a scaling factor for the thumbnails.
        final int ThumbnailSizeIndex = mAppl.getSettings().mThumbnailSize;
        // Reads the width from the combo box label. For index 4, "  80 x   60" gives "  80" and
        // then 80; for index 6, "160 x 120 (original size)" gives "160 " and then 160. Index 0 is
        // never parsed because w is forced to 0.
        String size = mThumbnailSizeComboBox.getItemAt(ThumbnailSizeIndex);
        size = size.substring(0, 4); // Extract width.
        final int w = ThumbnailSizeIndex == 0 ? 0 : Integer.parseInt(size.replace(" ", ""));
        ce = mContentList.isEmpty() ? null : mContentList.get(0);
        BufferedImage bi = ce == null ? null : ce.mThumbnail;
        // The aspect ratio comes from the first element's thumbnail only, or 160 x 120 when the
        // list is empty or that thumbnail is missing. With 160 x 120 the ratio is 0.75, so a width
        // of 80 gives a height of 60, and every thumbnail is scaled to that same size.
        final int origWidth = bi == null ? 160 : bi.getWidth();
        final int origHeight = bi == null ? 120 : bi.getHeight();
        final double ratio = origHeight / (double)origWidth;
        final int newWidth = w;
        final int newHeight = (int)(w * ratio);
        // With thumbnails the row height equals the thumbnail height, so each image fills its row
        // exactly. Index 0 goes back to the height saved in the constructor.
        final int rowHeight = ThumbnailSizeIndex == 0 ? mDefaultTableRowHeight : newHeight;

        // Put thumbnails into the table.
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        for(int i = 0; i < mContentList.size(); i++) {
            ce = mContentList.get(i);
            bi = ce.mThumbnail;
            // Rows without a thumbnail keep their current cell. Loop index i is used as the model
            // row, relying on the list and the rows being in the same order.
            if(bi != null) {
                // Resize image.
                Image resImg = bi.getScaledInstance(newWidth, newHeight, Image.SCALE_SMOOTH);
                table.setValueAt(new ImageIcon(resImg), i, 2);
            }
        }
        mTable.setRowHeight(rowHeight);
        setCursor(Cursor.getDefaultCursor());
    }

    /** Opens a file select dialog to chose a target folder.
     */
    private void mSelectButtonActionPerformed (ActionEvent evt) { //GEN-FIRST:event_mSelectButtonActionPerformed
        // The chooser opens at the folder now in the field, and its result replaces the field
        // text. The settings change only if OK is pressed.
        String newSaveFolder = mAppl.openFolderChooser(mTargetTextField.getText());
        mTargetTextField.setText(newSaveFolder);
    } //GEN-LAST:event_mSelectButtonActionPerformed

    /** Copies the selected files to the harddisk leaving the original files on the camera.
     */
    private void mCopyButtonActionPerformed (ActionEvent evt) { //GEN-FIRST:event_mCopyButtonActionPerformed
        // Copy only: the copy flag is set and the delete flag is not, so the files stay on the
        // camera.
        copyMoveOrDeleteFiles(true, false);
    } //GEN-LAST:event_mCopyButtonActionPerformed

    /** Copies the selected files to the harddisk. The original files will be deleted from the camera.
     */
    private void mMoveButtonActionPerformed (ActionEvent evt) { //GEN-FIRST:event_mMoveButtonActionPerformed
        // Move: both flags are set. DataMover deletes only after all copies succeeded, because any
        // failed copy raises the abort flag first.
        copyMoveOrDeleteFiles(true, true);
    } //GEN-LAST:event_mMoveButtonActionPerformed

    /** Copies, moves or deletes the selected files in a separate thread.
     */
    private void copyMoveOrDeleteFiles(boolean theIsToCopy, boolean theIsToDelete) {
        // The selection is read here before the thread starts, so later changes to the selection
        // do not affect a running transfer. An empty selection gives an empty list, and the thread
        // then only updates the progress text.
        ArrayList<ContentElement> selectedElementsList = getSelectedElements();
        DataMover dtm = new DataMover(mAppl, mCameraProxy, selectedElementsList, theIsToCopy, theIsToDelete);
        for(ContentElement ce: selectedElementsList) {
            Log.logMsg(Log.Type.DBG, ce.mFileName + ", " + ce.mUrl);
        }
        // Returns at once. The thread itself disables the controls and clears the abort flag.
        dtm.start();
    }

    /** Returns all information about the selected file names as
     *  ArrayList of ContentElement objects.
     */
    private ArrayList<ContentElement> getSelectedElements() {
        ArrayList<ContentElement> selectedElementList = new ArrayList<>();
        // The selected row indices are read against the model, where column 0 holds the file name.
        // A name not found in the map is skipped rather than failing.
        int[] indices = mTable.getSelectedRows();
        String fileName;
        DefaultTableModel table = (DefaultTableModel) mTable.getModel();

        for(int i: indices) {
            fileName = (String) table.getValueAt(i, 0);
            ContentElement ce = mContentHashMap.get(fileName);
            if(ce != null) {
                selectedElementList.add(ce);
            }
        }
        return selectedElementList;
    }

    /** Deletes the selected files from the camera.
     */
    private void mDeleteButtonActionPerformed (ActionEvent evt) { //GEN-FIRST:event_mDeleteButtonActionPerformed
        // Delete only: the copy step is skipped and each selected file is removed from the camera.
        copyMoveOrDeleteFiles(false, true);
    } //GEN-LAST:event_mDeleteButtonActionPerformed

    /** Refreshes the file list.
     */
    private void mRefreshButtonActionPerformed (ActionEvent evt) { //GEN-FIRST:event_mRefreshButtonActionPerformed
        refreshList(true);
    } //GEN-LAST:event_mRefreshButtonActionPerformed

    public void refreshList(boolean theIsRefreshAll) {
        // A false argument keeps the current list and reads only thumbnails. Thumbnails are read
        // only when a size other than "No Thumbnails" is set.
        final boolean THUMBNAILS_ENABLED = mAppl.getSettings().mThumbnailSize != 0;
        DataReader dtr = new DataReader(mAppl, mCameraProxy, theIsRefreshAll, THUMBNAILS_ENABLED);
        // The bar is reset here on the calling thread so old text disappears before the worker
        // sets its own maximum and label.
        mProgressBar.setValue(0);
        mProgressBar.setString("");
        dtr.start();        
    }
    
    /** Saves the new target folder and closes the Dialog.
     */
    private void mOkButtonActionPerformed (ActionEvent evt) { //GEN-FIRST:event_mOkButtonActionPerformed
        // This is the only place the target folder is saved into the settings.
        mAppl.getSettings().mPicSaveFolder = mTargetTextField.getText();
        closeDialog();
    } //GEN-LAST:event_mOkButtonActionPerformed

    /** Closes the Dialog without saving anything.
     */
    private void mCancelButtonActionPerformed (ActionEvent evt) { //GEN-FIRST:event_mCancelButtonActionPerformed
        closeDialog();
    } //GEN-LAST:event_mCancelButtonActionPerformed
    
    private void closeDialog() {
        // Aborting first makes a running worker stop at its next check. dispose then leads to
        // windowClosed and formWindowClosed.
        abort();
        setVisible(false);
        dispose();        
    }

    private void formWindowClosed (WindowEvent evt) { //GEN-FIRST:event_formWindowClosed
        Log.logMsg(Log.Type.TRC, "Set back into shooting mode ...");
        abort();
        // Turns the camera function off again, matching setCameraFunction(true) in
        // retrieveContentList; the trace above calls this setting back into shooting mode. Live
        // view is restarted only when the settings have it on.
        mCameraProxy.setCameraFunction(false);
        if(mAppl.getSettings().mIsLiveView)
            mAppl.liveViewButtonsActionPerformed(true);
    } //GEN-LAST:event_formWindowClosed

    private void mAbortButtonActionPerformed (ActionEvent evt) { //GEN-FIRST:event_mAbortButtonActionPerformed
        abort();
    } //GEN-LAST:event_mAbortButtonActionPerformed

    private void abort() {
        // The proxy is told first, which can interrupt a transfer that is blocked inside it. The
        // flag is then polled by the workers. A worker clears the flag when it starts, so an abort
        // before a worker starts has no effect on that worker.
        mCameraProxy.abortOperation();
        mIsToAbort = true;
    }

    private void resizeThumbnails() {
        // A size index of 0 means "No Thumbnails".
        final boolean THUMBNAILS_VIEW_SELECTED = mAppl.getSettings().mThumbnailSize != 0;
        // The view has three columns only while the thumbnail column is shown.
        final boolean THUMBNAILS_COL_ALREADY_PRESENT = mTable.getColumnCount() > 2;

        if(THUMBNAILS_VIEW_SELECTED) {
            // Thumbnails are already in memory, so they are only rescaled, with no camera access.
            if(mAreThumbnailsRetrieved) {
                if(!THUMBNAILS_COL_ALREADY_PRESENT)
                    mTable.addColumn(mThumbsTc);
                putThumbnailsIntoTable();
            }
            else {
                // Nothing has been read yet, so a reader is started for thumbnails only. It adds
                // the column itself when it finishes.
                refreshList(false);
            }
        }
        else {
            // Hides the column; when the column is already hidden the view stays unchanged.
            mTable.removeColumn(mThumbsTc);
            mTable.setRowHeight(mDefaultTableRowHeight);
        }
    }

    private void mThumbnailSizeComboBoxActionPerformed (ActionEvent evt) { //GEN-FIRST:event_mThumbnailSizeComboBoxActionPerformed
        int idx = mThumbnailSizeComboBox.getSelectedIndex();
        // Acting only on a real change keeps the constructor's setSelectedIndex from triggering a
        // reload. The new index is stored before resizeThumbnails, which reads it from the
        // settings.
        if(idx != mAppl.getSettings().mThumbnailSize) {
            mAppl.getSettings().mThumbnailSize = idx;
            resizeThumbnails();
        }
    } //GEN-LAST:event_mThumbnailSizeComboBoxActionPerformed


    /**
     * Worker that reads the file list, thumbnails, or both from the camera. Its fields shadow the
     * dialog's fields of the same names but hold the same objects.
     */
    private class DataReader extends Thread {

        RalviVan mAppl;
        SonyCameraProxy mCameraProxy;
        boolean mIsContentsToRead;
        boolean mAreThumbnailsToRead;

        DataReader(RalviVan theAppl, SonyCameraProxy theCameraProxy, boolean theIsContentsToRead, boolean theAreThumbnailsToRead) {
            mAppl = theAppl;
            mCameraProxy = theCameraProxy;
            mIsContentsToRead = theIsContentsToRead;
            mAreThumbnailsToRead = theAreThumbnailsToRead;
        }

        @Override
        public void run() {
            Cursor curs=new Cursor(Cursor.WAIT_CURSOR);
            Log.logMsg(Log.Type.TRC, "Thread for reading data started ...");
            setCursor(curs);
            enDisableControls(true);
            // Both flags are cleared at the start, so each run begins without the state of a
            // previous run.
            mAreThumbnailsRetrieved = false;
            mIsToAbort = false;

            if(mIsContentsToRead) {
                retrieveContentList();
            }

            // An abort while reading names skips the thumbnail step.
            if(mAreThumbnailsToRead && !mIsToAbort) {
                retrieveThumbnails();
            }

            // Runs whether or not the work was aborted, so the controls are always enabled again,
            // Copy, Move and Delete included.
            enDisableControls(false);
            setCursor(Cursor.getDefaultCursor());
            Log.logMsg(Log.Type.TRC, "Thread for reading data ended.");
        }

        /** Reads the list of files from the SD card by block.
         */
         public void retrieveContentList() {
            // The camera list is requested in blocks of maxNr entries. With 25 files the loop
            // reads (0,10) and (10,10), stops at i = 30, and the step after it reads actCnt = 25 +
            // 10 - 30 = 5 from index 20. With 10 files the loop does not run and one block (0,10)
            // follows. With 0 files the final request asks for 0 entries.
            int i, actCnt, maxNr = 10;

            Log.logMsg(Log.Type.DBG, "---------------------------------------------------");
            // The camera function is switched on before the count and the list are requested.
            // formWindowClosed switches it off again.
            mCameraProxy.setCameraFunction(true);
            int contentCount = mCameraProxy.getContentCount();
            DefaultTableModel table = (DefaultTableModel)mTable.getModel();
            // The table, list and map are emptied before the first block, so a refresh never keeps
            // stale entries.
            table.setRowCount(0);
            mContentList.clear();
            mContentHashMap.clear();
            // Each added element advances the bar by one, so a full read ends at contentCount.
            mProgressBar.setMaximum(contentCount);
            mProgressBar.setValue(0);

            i = maxNr;
            actCnt = maxNr;
            while( i < contentCount &&
                   (i-maxNr+actCnt) <= contentCount &&
                   !mIsToAbort)
            {
                addContentListSection((i-maxNr), actCnt, contentCount);
                Log.logMsg(Log.Type.DBG, "A: i: " + i + ", i-max: " + (i-maxNr) + ", actCnt: " + actCnt);
                i += maxNr;
            }
            // Reads the remaining 1 to 10 entries after the loop, unless aborted.
            if(!mIsToAbort) {
                actCnt = (contentCount + maxNr - i);
                Log.logMsg(Log.Type.DBG, "B: i: " + i + ", i-max: " + (i-maxNr) + ", actCnt: " + actCnt);
                addContentListSection(i-maxNr, actCnt, contentCount);
            }

            for(i = 0; i < mContentList.size(); i++) {
                Log.logMsg(Log.Type.TRC, "i: " + i + ", fileName: " + mContentList.get(i).mFileName + ", url: " + mContentList.get(i).mUrl);
            }

            // The table is filled even after an abort, with the names read up to that point.
            putContentListIntoTable();

            if(mIsToAbort)
                mProgressBar.setString("Retrieving file names aborted.");
            else
                mProgressBar.setString("Retrieving file names done.");
        }

        private void addContentListSection(int i, int actCnt, int contentCount) {
            NodeArray na;

            // Requests actCnt entries from index i. n counts within the block, so the label shows
            // the overall position: in the block from 10, the third entry shows 13/contentCount.
            na = mCameraProxy.getContentList(i, actCnt);
            int n = 0;
            // A failed request gives no list, which reads as an empty block.
            NodeObj p = na == null ? null : (NodeObj)na.getNext();
            while( (p != null) && 
                   !mIsToAbort)
            {
                mProgressBar.setString("Retrieving file names " + (++n+i) + "/" + contentCount + " ...");
                addToContentList(p);
                // Advances to the next entry; the loop ends when getNext gives null or on abort.
                p = (NodeObj)na.getNext();
                mProgressBar.setValue(mProgressBar.getValue() + 1);
            }
        }
        
        /** Retrieves a list element from the JSON response and puts
         *  it into a list of ContentElement objects. 
         */
        private void addToContentList(NodeObj nodeObj) {
            ContentElement ce = new ContentElement();
            JsonObj jo = new JsonObj(nodeObj);
            Log.logMsg(Log.Type.DBG, "jo: " + mNl + jo.getAsString());
            // The file name, still object and url come from the first entry of content.original.
            // smallUrl, largeUrl and thumbnailUrl come from content itself. All other fields come
            // from the top-level element.
            NodeObj nodes = (NodeObj)jo.getValue("content");
            JsonObj subElement = new JsonObj(nodes);
            NodeArray na = (NodeArray)(Object)subElement.getValue("original");
            nodes = (NodeObj)na.getNext();
            JsonObj subElement2 = new JsonObj(nodes);
            NodeValue nv = subElement2.getValue("fileName");
            ce.mFileName = (nv==null ? "not available" : nv.getAsStrippedString());
            nv = subElement2.getValue("stillObject");
            ce.mStillObject = (nv==null ? "not available" : nv.getAsStrippedString());
            nv = subElement2.getValue("url");
            // Escaped "\/" sequences in the response are turned into plain "/" so the URL can be
            // requested as is.
            ce.mUrl = (nv==null ? "not available" : (nv.getAsStrippedString().replace("\\/", "/")));
            nv = subElement.getValue("smallUrl");
            ce.mSmallUrl = (nv==null ? "not available" : (nv.getAsStrippedString().replace("\\/", "/")));
            nv = subElement.getValue("largeUrl");
            ce.mLargeUrl = (nv==null ? "not available" : (nv.getAsStrippedString().replace("\\/", "/")));
            nv = subElement.getValue("thumbnailUrl");
            ce.mThumbnailUrl = (nv==null ? "not available" : (nv.getAsStrippedString().replace("\\/", "/")));
            nv = jo.getValue("uri");
            ce.mUri = (nv==null ? "not available" : (nv.getAsStrippedString().replace("\\/", "/")));
            nv = jo.getValue("title");
            ce.mTitle = (nv==null ? "not available" : nv.getAsStrippedString());
            nv = jo.getValue("createdTime");
            ce.mCreatedTime = (nv==null ? "not available" : nv.getAsStrippedString());
            nv = jo.getValue("remotePlayType");
            ce.mRemotePlayType = (nv==null ? "not available" : nv.getAsStrippedString());
            nv = jo.getValue("contentKind");
            ce.mContentKind = (nv==null ? "not available" : nv.getAsStrippedString());
            nv = jo.getValue("isPlayable");
            // A missing value becomes "not available", so a boolean is true only for the exact
            // text "true".
            ce.mIsPlayable = (nv==null ? "not available" : nv.getAsStrippedString()).equals("true");
            nv = jo.getValue("isBrowsable");
            ce.mIsBrowsable = (nv==null ? "not available" : nv.getAsStrippedString()).equals("true");
            nv = jo.getValue("isProtected");
            ce.mIsProtected = (nv==null ? "not available" : nv.getAsStrippedString()).equals("true");
            nv = jo.getValue("folderNo");
            // A missing number becomes -1. A present value must be decimal digits, or
            // Integer.parseInt throws NumberFormatException.
            ce.mFolderNo = nv==null ? -1 : Integer.parseInt(nv.getAsStrippedString());
            nv = jo.getValue("fileNo");
            ce.mFileNo = nv==null ? -1 : Integer.parseInt(nv.getAsStrippedString());

            mContentList.add(ce);
            // A missing file name is stored under the key "not available", and an equal name
            // replaces the earlier entry in the map, while the list keeps both.
            mContentHashMap.put(ce.mFileName, ce);
        }
        
        /** Loads the thumbnails from the camera into a list of ContentElements.
         */
        private void retrieveThumbnails() {
            byte[] imgBytes = null;
            int size = mContentList.size();
            // Set before the loop, so resizeThumbnails treats even an aborted pass as done and
            // rescales whatever was read.
            mAreThumbnailsRetrieved = true;
            mProgressBar.setMaximum(size);
            mProgressBar.setValue(0);
            
            // Get thumbnails from the camera and put them into ContentElements.
            for(int i = 0; i < size; i++) {
                mProgressBar.setString("Retrieving thumbnails " + (i+1) + "/" + size + " ...");
                ContentElement ce = mContentList.get(i);
                // The download is finished before the abort check, so an image fetched during an
                // abort is dropped. The elements after it keep no thumbnail.
                imgBytes = mCameraProxy.getByteArrayFromUrl(ce.mThumbnailUrl);
                if(mIsToAbort)
                    break;
                ce.mThumbnail = makeImg(imgBytes);
                mProgressBar.setValue(mProgressBar.getValue() + 1);
            }
            
            // Shown after an abort too, with the thumbnails read so far. The column is added only
            // when the view does not have it yet.
            putThumbnailsIntoTable();
            if(mTable.getColumnCount() < 3)
                mTable.addColumn(mThumbsTc);
            
            if(mIsToAbort)
                mProgressBar.setString("Retrieving thumbnails aborted.");
            else
                mProgressBar.setString("Retrieving thumbnails done.");
        }

        /** Creates a BufferedImage for a thumbnail from bytes in a byte array. 
         * 
         * @param imgBytes The byte array with the thumbnail data.
         * @return The BufferedImage with the thumbnail.
         */
        private BufferedImage makeImg (byte[] imgBytes) {
            // Returns null when reading fails with an IOException, and ImageIO.read also gives
            // null when no reader knows the format. Either way the row stays without a thumbnail.
            BufferedImage imgToReturn = null;
            ByteArrayInputStream bais = new ByteArrayInputStream(imgBytes);
            try {
                imgToReturn = ImageIO.read(bais);
            } catch (IOException ex) {
                Log.logMsg(Log.Type.ERR, "ImageIO.read() failed!");
            }
             return imgToReturn;
        }
        
    }

    /**
     * Worker that copies the given elements to the target folder, deletes them from the camera, or
     * both. Its fields shadow the dialog's fields of the same names.
     */
    private class DataMover extends Thread {

        RalviVan mAppl;
        SonyCameraProxy mCameraProxy;
        ArrayList<ContentElement> mCeList;
        boolean mIsToCopy;
        boolean mIsToDelete;

        DataMover(RalviVan theAppl, SonyCameraProxy theCameraProxy, ArrayList<ContentElement> theCeList, boolean theIsToCopy, boolean theIsToDelete) {
            mAppl = theAppl;
            mCameraProxy = theCameraProxy;
            mCeList = theCeList;
            mIsToCopy = theIsToCopy;
            mIsToDelete = theIsToDelete;
        }

        @Override
        public void run() {
            Cursor curs=new Cursor(Cursor.WAIT_CURSOR);
            Log.logMsg(Log.Type.TRC, "Thread for moving data started ...");
            setCursor(curs);
            enDisableControls(true);
            // Cleared at start, so copy failures from a previous run do not block this one.
            mIsToAbort = false;
            
            if(mIsToCopy && !mIsToAbort) {
                copyData();
            }

            // In a move, any copy failure sets the abort flag before this step, so nothing is
            // deleted from the camera.
            if(mIsToDelete && !mIsToAbort) {
                deleteData();
            }

            enDisableControls(false);
            setCursor(Cursor.getDefaultCursor());
            Log.logMsg(Log.Type.TRC, "Thread for moving data ended.");
        }

        /** Copies the files from the list with the file descriptors into the target folder.
         */
        private void copyData () {
            int totalContSize = mCeList.size();
            ContentElement ce;
            String targetFileName;
            // The folder is taken from the text field, not the settings, so a changed but unsaved
            // folder is used.
            String saveFolder = mTargetTextField.getText();
            File saveFolderFile = new File(saveFolder);
            
            // Only the existence of the folder is checked; write problems show up as the
            // exceptions below.
            if(saveFolderFile.exists()) {
                mProgressBar.setMaximum(totalContSize);
                mProgressBar.setValue(0);

                for(int i = 0; i < totalContSize; i++) {
                    ce = mCeList.get(i);
                    // The label is set before the abort check, so after an abort the next file's
                    // name may show briefly before the final text.
                    mProgressBar.setString("Copying '" + ce.mFileName + "' (" + (i+1) + "/" + totalContSize + ") 0 MB written ...");
                    if(mIsToAbort)
                        break;
                    
                    targetFileName = saveFolder + mFileSep + ce.mFileName;
                    // Names that resolve outside the target folder, such as ones containing "..",
                    // or to the folder itself, are skipped and logged. No file is written for
                    // them, and a move stops here, so that nothing is deleted from the camera.
                    if(!isInsideFolder(saveFolderFile, targetFileName)) {
                        Log.logMsg(Log.Type.ERR, "File name '" + ce.mFileName + "' is not valid!");
                        // For a plain copy mIsToDelete is false, so only this file is skipped and
                        // the loop goes on.
                        mIsToAbort |= mIsToDelete;
                        continue;
                    }
                    try {
                        // Creates the file, or truncates an existing file of the same name.
                        FileOutputStream outFile = new FileOutputStream(targetFileName);
                        // The proxy streams the file from its URL into the open stream and updates
                        // the bar text with the written size.
                        mCameraProxy.writeFileFromUrl(ce.mUrl, outFile, mProgressBar, ce.mFileName, i, totalContSize);
                        outFile.close();
                        // Covers an abort that ends the transfer early, so no incomplete image is
                        // left in the folder.
                        if(mIsToAbort) {// remove partly written file.
                            File newFile = new File(targetFileName);
                            newFile.delete();
                        }
                        // Set date and time of the image file.
                        setDateAndTime(targetFileName, ce.mCreatedTime);
                        // The bar advances one step per file, once its copy ends without an
                        // exception.
                        mProgressBar.setValue(mProgressBar.getValue()+1);
                    } catch (FileNotFoundException e) {
                        Log.logMsg(Log.Type.ERR, "File '" + targetFileName + "' not found!");
                        // A move stops at a file that could not be copied, and deletes nothing.
                        mIsToAbort |= mIsToDelete;
                    } catch (IOException e) {
                        Log.logMsg(Log.Type.ERR, "Writing file '" + targetFileName + "' failed!");
                        mIsToAbort |= mIsToDelete;
                    }
                }
            }
            else {
                // A missing folder shows a message and raises the abort flag, so a move deletes
                // nothing.
                mAppl.showFolderNotFoundMessage(saveFolder);
                mIsToAbort = true;
            }
            if(mIsToAbort)
                mProgressBar.setString("Copying files aborted.");
            else
                mProgressBar.setString("Copying files done.");
        }

        /** Checks whether the given file lies within the given folder.
         */
        private boolean isInsideFolder(File theFolder, String theFileName) {
            // Canonical paths resolve "." and ".." before comparing. With folder /pics, "../a.jpg"
            // becomes /a.jpg and fails; an empty name resolves to /pics itself and fails.
            // Path.startsWith compares whole name parts, so /pics2/a.jpg is not inside /pics. A
            // path that cannot be resolved counts as outside.
            try {
                File folder = theFolder.getCanonicalFile();
                File target = new File(theFileName).getCanonicalFile();
                return !target.equals(folder) && target.toPath().startsWith(folder.toPath());
            } catch (IOException e) {
                return false;
            }
        }

        /** Sets date and time of the newly created image to the time
         *  when the image was shot.
         */
        private void setDateAndTime(String theTargetFileName,
                String theCreatedTime) {
            // After 'T' becomes a space, the text matches this pattern. Parsing stops after the
            // seconds, so a trailing zone offset is ignored and the time is read in the default
            // time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            theCreatedTime = theCreatedTime.replace('T', ' ');
            try {
                // Text such as "not available" throws ParseException, which is logged. The file
                // then keeps the time it was written.
                Date date = sdf.parse(theCreatedTime);
                long dt = date.getTime();
                File f = new File(theTargetFileName);
                f.setLastModified(dt);
            } catch (ParseException ex) {
                Logger.getLogger(SonyTransferFilesDialog.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        /**
         * Deletes each element from the camera by its uri, then drops it from the list and the
         * map, so the rebuilt table shows only what remains. An abort keeps the elements not yet
         * reached.
         */
        private void deleteData() {
            int totalContSize = mCeList.size();
            ContentElement ce;
            mProgressBar.setMaximum(totalContSize);
            mProgressBar.setValue(0);

            for(int i = 0; i < totalContSize; i++) {
                if(mIsToAbort)
                    break;

                ce = mCeList.get(i);
                mProgressBar.setString("Deleting '" + ce.mFileName + "' (" + (i+1) + "/" + totalContSize + ") ...");
                mCameraProxy.deleteContent(ce.mUri);
                // Remove ContentElement from list and table.
                mContentList.remove(ce);
                mContentHashMap.remove(ce.mFileName);
                mProgressBar.setValue(mProgressBar.getValue()+1);
            }
            // Rebuilds the rows once after the loop rather than after each deletion.
            putContentListIntoTable();
            // The rebuilt rows get their thumbnails again where they are shown.
            if(mTable.getColumnCount() > 2)
                putThumbnailsIntoTable();
            if(mIsToAbort)
                mProgressBar.setString("Deleting files aborted.");
            else
                mProgressBar.setString("Deleting files done.");
        }

    }

    /**
     * One file on the camera as read by addToContentList. Text fields hold "not available" when
     * the response lacks them. mThumbnail is set only by retrieveThumbnails and stays null
     * otherwise.
     */
    private class ContentElement {
        public String mFileName;
        public String mStillObject;
        public String mUrl;
        public String mSmallUrl;
        public String mLargeUrl;
        public String mThumbnailUrl;
        public String mTitle;
        public boolean mIsPlayable;
        public String mCreatedTime;
        public int mFolderNo;
        public String mRemotePlayType;
        public boolean mIsBrowsable;
        public int mFileNo;
        public boolean mIsProtected;
        public String mUri;
        public String mContentKind;
        public BufferedImage mThumbnail;
        public Icon mThumbnailIcon;

        public ContentElement () {}

        /**
         * Sets only the file name and creation time. Every other field keeps its default, and
         * mCreatedTime must match the time format setDateAndTime parses if the element is copied.
         */
        public ContentElement (String theFileName, String theCreatedTime) {
            mFileName = theFileName;
            mCreatedTime = theCreatedTime;
        }

    }


    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JButton mAbortButton;
    private javax.swing.JPanel mButtonsPanel;
    private javax.swing.JButton mCancelButton;
    private javax.swing.JPanel mCommandButtonsPanel;
    private javax.swing.JButton mCopyButton;
    private javax.swing.JButton mDeleteButton;
    private javax.swing.JPanel mFilesPanel;
    private javax.swing.JButton mMoveButton;
    private javax.swing.JButton mOkButton;
    /**
     * Shared by both workers and the dialog. Each step sets its own maximum, value and label.
     */
    private javax.swing.JProgressBar mProgressBar;
    private javax.swing.JButton mRefreshButton;
    private javax.swing.JScrollPane mScrollPane;
    private javax.swing.JButton mSelectButton;
    /**
     * Its view shows two or three columns, while its model always has three.
     */
    private javax.swing.JTable mTable;
    private javax.swing.JLabel mTargetLabel;
    private javax.swing.JPanel mTargetPanel;
    private javax.swing.JTextField mTargetTextField;
    /**
     * Its index is the stored thumbnail size, with 0 meaning none.
     */
    private javax.swing.JComboBox<String> mThumbnailSizeComboBox;
    private javax.swing.JLabel mThumbnailSizeLabel;
    // End of variables declaration//GEN-END:variables
}
