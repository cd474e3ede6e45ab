/*
 * Shows camera status rows in a vertically stacked panel inside a scroll pane, with Filter and
 * Sort menus whose states are exposed through the getters and getSortMode. Before showing,
 * pushData copies the application settings into the menus. Each Filter or Sort change asks the
 * owning RalviVan to refill the panel. The Close menu copies the menu states back into the
 * settings with popData and then disposes the dialog. A Resize menu re-packs the dialog to its
 * content, and setFirstLocation places the dialog once, on first use.
 */
package ralvivan;

import java.awt.AWTException;
import java.awt.Dialog;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Dialog showing the camera status, with menus to filter and sort the shown
 * elements.
 */
public class CameraStatusDialog extends JDialog
{
	/**
	 * Set by the first setFirstLocation call; once true, later calls return early, so a dialog the
	 * user has moved is not placed again.
	 */
	boolean mIsAlreadyShown = false;
	/**
	 * Owning application: the source of the settings, of the dialog position and of the panel
	 * refill that the Filter and Sort handlers trigger.
	 */
	RalviVan mAppl;
	/**
	 * Used only to simulate a mouse click after Resize; it stays null if the Robot cannot be
	 * created, and the Resize handler then skips the click.
	 */
	Robot mRobot;

	// ============================================================================
	public JPanel getCameraStatusPanel()
	{
		// The panel has a vertical BoxLayout, so components added to it stack top to bottom inside
		// the scroll pane.
		return mCameraStatusPanel;
	}

	public JScrollPane getCameraStatusScrollPane()
	{
		return mCameraStatusScrollPane;
	}

	/**
	 * Each filter getter reads the live check box state, not the stored settings, so it reflects
	 * changes made since pushData even before Close writes them back.
	 */
	public boolean getShowChangeableData()
	{
		return mShowChangeablesCheckBoxMenuItem.isSelected();
	}

	public boolean getShowInfoData()
	{
		return mShowInfosCheckBoxMenuItem.isSelected();
	}

	public boolean getShowUnusedData()
	{
		return mShowUnusedCheckBoxMenuItem.isSelected();
	}

	public boolean getShowIndex()
	{
		return mShowIndicesCheckBoxMenuItem.isSelected();
	}

	
	// ============================================================================
	public CameraStatusDialog(RalviVan parent, Dialog.ModalityType modalityType)
	{
		super(parent, modalityType);

		mAppl = parent;
		initComponents();
		// Resize starts disabled. The Changeable, Info and Unused filter handlers enable it, and
		// using it disables it again.
		mPackMenu.setEnabled(false);
		try
		{
			// Robot construction can fail with AWTException; the error is logged and the dialog is
			// still built, with mRobot left null.
			mRobot = new Robot();
		}
		catch (AWTException ex)
		{
			Logger.getLogger(CameraStatusDialog.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	public void setFirstLocation()
	{
		if (mIsAlreadyShown)
		{
			return;
		}
		// pack then validate give the dialog its real preferred size before calcDlgPos uses the
		// width and height to choose the position.
		pack();
		validate();
		setLocation(mAppl.calcDlgPos(getWidth(), getHeight()));
		mIsAlreadyShown = true;
	}

	// ============================================================================
	public RalviVan.Settings.SortMode getSortMode()
	{
		// Starts at PRIO, so PRIO is returned when neither other item is selected. That is the
		// case right after construction, because initComponents selects no sort item until
		// pushData runs. For example, with Alphabetical selected the first test sets ALPHA and the
		// second leaves it.
		RalviVan.Settings.SortMode ret = RalviVan.Settings.SortMode.PRIO;
		if (mSortAlphabeticalRadioButtonMenuItem.isSelected())
		{
			ret = RalviVan.Settings.SortMode.ALPHA;
		}
		if (mSortByIndexRadioButtonMenuItem.isSelected())
		{
			ret = RalviVan.Settings.SortMode.INDEX;
		}
		return ret;
	}

	// ============================================================================
	/**
	 * Pushes the settings of the application to the filter and sort menu
	 * items.
	 */
	public void pushData()
	{
		// setSelected fires no ActionEvent, so pushing the settings does not run the handlers and
		// neither refills the panel nor enables Resize.
		RalviVan.Settings settings = mAppl.getSettings();
		mShowChangeablesCheckBoxMenuItem.setSelected(settings.mShowChangeableData);
		mShowInfosCheckBoxMenuItem.setSelected(settings.mShowInfoData);
		mShowUnusedCheckBoxMenuItem.setSelected(settings.mShowUnusedData);
		mShowIndicesCheckBoxMenuItem.setSelected(settings.mShowIndex);
		// For any of the three modes exactly one comparison is true, and the button group keeps
		// only one sort item selected.
		mSortByPrioRadioButtonMenuItem.setSelected(settings.mSortMode == RalviVan.Settings.SortMode.PRIO);
		mSortAlphabeticalRadioButtonMenuItem.setSelected(settings.mSortMode == RalviVan.Settings.SortMode.ALPHA);
		mSortByIndexRadioButtonMenuItem.setSelected(settings.mSortMode == RalviVan.Settings.SortMode.INDEX);
	}

	// =====================================================================================
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents()
	{
		mSortButtonGroup = new javax.swing.ButtonGroup();
		mCameraStatusScrollPane = new javax.swing.JScrollPane();
		mCameraStatusPanel = new javax.swing.JPanel();
		mMenuBar = new javax.swing.JMenuBar();
		mFilterMenu = new javax.swing.JMenu();
		mShowChangeablesCheckBoxMenuItem = new javax.swing.JCheckBoxMenuItem();
		mShowInfosCheckBoxMenuItem = new javax.swing.JCheckBoxMenuItem();
		mShowUnusedCheckBoxMenuItem = new javax.swing.JCheckBoxMenuItem();
		mShowIndicesCheckBoxMenuItem = new javax.swing.JCheckBoxMenuItem();
		mSortMenu = new javax.swing.JMenu();
		mSortByPrioRadioButtonMenuItem = new javax.swing.JRadioButtonMenuItem();
		mSortAlphabeticalRadioButtonMenuItem = new javax.swing.JRadioButtonMenuItem();
		mSortByIndexRadioButtonMenuItem = new javax.swing.JRadioButtonMenuItem();
		mPackMenu = new javax.swing.JMenu();
		mCloseMenu = new javax.swing.JMenu();

		// Closing through the window frame only disposes; unlike the Close menu it does not call
		// popData, so menu changes are not written to the settings.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Camera Settings");

		getContentPane().setLayout(new java.awt.GridBagLayout());

		mCameraStatusPanel.setLayout(new javax.swing.BoxLayout(mCameraStatusPanel, javax.swing.BoxLayout.Y_AXIS));
		mCameraStatusScrollPane.setViewportView(mCameraStatusPanel);

		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		// Fill BOTH with weights of 1.0 lets the scroll pane take all the space the dialog gets,
		// less the 5-pixel insets.
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		getContentPane().add(mCameraStatusScrollPane, gridBagConstraints);

		mFilterMenu.setText("Filter");

		// All four filters start selected; pushData replaces these defaults with the stored
		// settings.
		mShowChangeablesCheckBoxMenuItem.setSelected(true);
		mShowChangeablesCheckBoxMenuItem.setText("Show Changeable Data");
		mShowChangeablesCheckBoxMenuItem.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				mShowChangeablesCheckBoxMenuItemActionPerformed(evt);
			}
		});
		mFilterMenu.add(mShowChangeablesCheckBoxMenuItem);

		mShowInfosCheckBoxMenuItem.setSelected(true);
		mShowInfosCheckBoxMenuItem.setText("Show Infos");
		mShowInfosCheckBoxMenuItem.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				mShowInfosCheckBoxMenuItemActionPerformed(evt);
			}
		});
		mFilterMenu.add(mShowInfosCheckBoxMenuItem);

		mShowUnusedCheckBoxMenuItem.setSelected(true);
		mShowUnusedCheckBoxMenuItem.setText("Show Unused Elements");
		mShowUnusedCheckBoxMenuItem.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				mShowUnusedCheckBoxMenuItemActionPerformed(evt);
			}
		});
		mFilterMenu.add(mShowUnusedCheckBoxMenuItem);

		mShowIndicesCheckBoxMenuItem.setSelected(true);
		mShowIndicesCheckBoxMenuItem.setText("Show Indices");
		mShowIndicesCheckBoxMenuItem.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				mShowIndicesCheckBoxMenuItemActionPerformed(evt);
			}
		});
		mFilterMenu.add(mShowIndicesCheckBoxMenuItem);

		mMenuBar.add(mFilterMenu);

		mSortMenu.setText("Sort");

		// The group makes the three sort items mutually exclusive; none is selected until pushData
		// runs or the user picks one.
		mSortButtonGroup.add(mSortByPrioRadioButtonMenuItem);
		mSortByPrioRadioButtonMenuItem.setText("By Priority");
		mSortByPrioRadioButtonMenuItem.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				mSortByPrioRadioButtonMenuItemActionPerformed(evt);
			}
		});
		mSortMenu.add(mSortByPrioRadioButtonMenuItem);

		mSortButtonGroup.add(mSortAlphabeticalRadioButtonMenuItem);
		mSortAlphabeticalRadioButtonMenuItem.setText("Alphabetical");
		mSortAlphabeticalRadioButtonMenuItem.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				mSortAlphabeticalRadioButtonMenuItemActionPerformed(evt);
			}
		});
		mSortMenu.add(mSortAlphabeticalRadioButtonMenuItem);

		mSortButtonGroup.add(mSortByIndexRadioButtonMenuItem);
		mSortByIndexRadioButtonMenuItem.setText("By Index");
		mSortByIndexRadioButtonMenuItem.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				mSortByIndexRadioButtonMenuItemActionPerformed(evt);
			}
		});
		mSortMenu.add(mSortByIndexRadioButtonMenuItem);

		mMenuBar.add(mSortMenu);

		// Resize and Close are menus with no items, used as buttons: they react to mouseClicked
		// rather than to an action event.
		mPackMenu.setText("Resize");
		mPackMenu.addMouseListener(new java.awt.event.MouseAdapter()
		{
			public void mouseClicked(java.awt.event.MouseEvent evt)
			{
				mPackMenuMouseClicked(evt);
			}
		});
		mMenuBar.add(mPackMenu);

		mCloseMenu.setText("Close");
		mCloseMenu.addMouseListener(new java.awt.event.MouseAdapter()
		{
			public void mouseClicked(java.awt.event.MouseEvent evt)
			{
				mCloseMenuMouseClicked(evt);
			}
		});
		mMenuBar.add(mCloseMenu);

		setJMenuBar(mMenuBar);

		pack();
	}// </editor-fold>//GEN-END:initComponents

	/**
	 * Refills the panel with the new filter and enables Resize, so the dialog can be re-packed to
	 * the refilled content.
	 */
	private void mShowInfosCheckBoxMenuItemActionPerformed(java.awt.event.ActionEvent evt)
	{//GEN-FIRST:event_mShowInfosCheckBoxMenuItemActionPerformed
	   mAppl.fillCameraStatusPanel();
	   mPackMenu.setEnabled(true);
	}//GEN-LAST:event_mShowInfosCheckBoxMenuItemActionPerformed

	private void mShowUnusedCheckBoxMenuItemActionPerformed(java.awt.event.ActionEvent evt)
	{//GEN-FIRST:event_mShowUnusedCheckBoxMenuItemActionPerformed
	   mAppl.fillCameraStatusPanel();
	   mPackMenu.setEnabled(true);
	}//GEN-LAST:event_mShowUnusedCheckBoxMenuItemActionPerformed

	private void mShowIndicesCheckBoxMenuItemActionPerformed(java.awt.event.ActionEvent evt)
	{//GEN-FIRST:event_mShowIndicesCheckBoxMenuItemActionPerformed
		// Unlike the other filters, this one first passes the new state to setCsdLabels before the
		// refill, and it does not enable Resize.
		mAppl.setCsdLabels(mShowIndicesCheckBoxMenuItem.isSelected());
		mAppl.fillCameraStatusPanel();
	}//GEN-LAST:event_mShowIndicesCheckBoxMenuItemActionPerformed

	/**
	 * Sort changes only refill the panel; they leave Resize as it is.
	 */
	private void mSortByPrioRadioButtonMenuItemActionPerformed(java.awt.event.ActionEvent evt)
	{//GEN-FIRST:event_mSortByPrioRadioButtonMenuItemActionPerformed
	   mAppl.fillCameraStatusPanel();
	}//GEN-LAST:event_mSortByPrioRadioButtonMenuItemActionPerformed

	private void mSortAlphabeticalRadioButtonMenuItemActionPerformed(java.awt.event.ActionEvent evt)
	{//GEN-FIRST:event_mSortAlphabeticalRadioButtonMenuItemActionPerformed
	   mAppl.fillCameraStatusPanel();
	}//GEN-LAST:event_mSortAlphabeticalRadioButtonMenuItemActionPerformed

	private void mSortByIndexRadioButtonMenuItemActionPerformed(java.awt.event.ActionEvent evt)
	{//GEN-FIRST:event_mSortByIndexRadioButtonMenuItemActionPerformed
	   mAppl.fillCameraStatusPanel();
	}//GEN-LAST:event_mSortByIndexRadioButtonMenuItemActionPerformed

	private void mShowChangeablesCheckBoxMenuItemActionPerformed(java.awt.event.ActionEvent evt)
	{//GEN-FIRST:event_mShowChangeablesCheckBoxMenuItemActionPerformed
	   mAppl.fillCameraStatusPanel();
	   mPackMenu.setEnabled(true);
	}//GEN-LAST:event_mShowChangeablesCheckBoxMenuItemActionPerformed

	private void mPackMenuMouseClicked(java.awt.event.MouseEvent evt)
	{//GEN-FIRST:event_mPackMenuMouseClicked
	   // pack sizes the dialog to the current content. Resize is then disabled until the next
	   // Changeable, Info or Unused filter change, and its selection highlight is cleared.
	   pack();
	   mPackMenu.setEnabled(false);
	   mPackMenu.setSelected(false);
		// Simulated click releases the menu selection
		if (mRobot != null)
		{
			// Robot events act at the pointer's current screen position; this step is skipped when
			// the Robot could not be created.
			mRobot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			mRobot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		}
	}//GEN-LAST:event_mPackMenuMouseClicked

	private void mCloseMenuMouseClicked(java.awt.event.MouseEvent evt)
	{//GEN-FIRST:event_mCloseMenuMouseClicked
	   // popData runs before doClose, so the settings hold the menu states before the dialog is
	   // disposed.
	   popData();
	   doClose(1);
	}//GEN-LAST:event_mCloseMenuMouseClicked

	private void popData()
	{
		RalviVan.Settings settings = mAppl.getSettings();
		settings.mShowChangeableData = mShowChangeablesCheckBoxMenuItem.isSelected();
		settings.mShowInfoData = mShowInfosCheckBoxMenuItem.isSelected();
		settings.mShowUnusedData = mShowUnusedCheckBoxMenuItem.isSelected();
		settings.mShowIndex = mShowIndicesCheckBoxMenuItem.isSelected();
		
		// Same mapping as getSortMode: ALPHA or INDEX when that item is selected, otherwise PRIO,
		// including when no sort item is selected.
		if (mSortAlphabeticalRadioButtonMenuItem.isSelected())
		{
			settings.mSortMode = RalviVan.Settings.SortMode.ALPHA;
		}
		else if (mSortByIndexRadioButtonMenuItem.isSelected())
		{
			settings.mSortMode = RalviVan.Settings.SortMode.INDEX;
		}
		else
		{
			settings.mSortMode = RalviVan.Settings.SortMode.PRIO;
		}
	}

	private void doClose(int retStatus)
	{
		// setVisible(false) then dispose frees the dialog's native resources; the menu states go
		// with it unless popData copied them first.
		setVisible(false);
		dispose();
	}
	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JPanel mCameraStatusPanel;
	private javax.swing.JScrollPane mCameraStatusScrollPane;
	private javax.swing.JMenu mCloseMenu;
	private javax.swing.JMenu mFilterMenu;
	private javax.swing.JMenuBar mMenuBar;
	private javax.swing.JMenu mPackMenu;
	private javax.swing.JCheckBoxMenuItem mShowChangeablesCheckBoxMenuItem;
	private javax.swing.JCheckBoxMenuItem mShowIndicesCheckBoxMenuItem;
	private javax.swing.JCheckBoxMenuItem mShowInfosCheckBoxMenuItem;
	private javax.swing.JCheckBoxMenuItem mShowUnusedCheckBoxMenuItem;
	private javax.swing.JRadioButtonMenuItem mSortAlphabeticalRadioButtonMenuItem;
	private javax.swing.ButtonGroup mSortButtonGroup;
	private javax.swing.JRadioButtonMenuItem mSortByIndexRadioButtonMenuItem;
	private javax.swing.JRadioButtonMenuItem mSortByPrioRadioButtonMenuItem;
	private javax.swing.JMenu mSortMenu;
	// End of variables declaration//GEN-END:variables
}
