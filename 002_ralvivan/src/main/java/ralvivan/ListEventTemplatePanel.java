/*
 * Builds a single-row panel with a right-aligned label and a combo box that takes all extra width,
 * and hands both out through getters so callers can change their text and items. The label text
 * and the four combo items set here are only the initial contents.
 */
package ralvivan;

import java.awt.GridBagConstraints;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class is a panel with a label and a combobox.
  */
	public class ListEventTemplatePanel extends JPanel
	{
		// ============================================================================
		public JLabel getLabel()
		{
			return mLabel;
		}
		// ============================================================================
		public JComboBox getComboBox()
		{
			return mComboBox;
		}
		
		// ============================================================================
		public ListEventTemplatePanel()
		{
			initComponents();
		}
		
		// ============================================================================
		@SuppressWarnings("unchecked")
	private void initComponents() 
	{
		mLabel = new JLabel();
		mComboBox = new JComboBox<>();
		mSpacerLabel = new JLabel();
		
		setLayout(new java.awt.GridBagLayout());
	
		mLabel.setText("currentShutterSpeed:");
		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		// Column 1, anchored east, puts the label right-aligned next to the combo box in column 2.
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new java.awt.Insets(4, 3, 0, 3);
		add(mLabel, gridBagConstraints);
	
		mComboBox.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
		mComboBox.addActionListener(new java.awt.event.ActionListener() 
		{
			public void actionPerformed(java.awt.event.ActionEvent evt) 
			{
				mComboBoxActionPerformed(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		// Horizontal fill with a weightx of 1.0 gives the combo box all extra width when the panel
		// is wider than its preferred size.
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints.weightx = 1.0;
		add(mComboBox, gridBagConstraints);
	
		// A blank string in a monospaced font gives the spacer a width set by its character count;
		// it spans columns 0 and 1, the second of which also holds the label.
		mSpacerLabel.setFont(new java.awt.Font("Lucida Sans Typewriter", 0, 11));
		mSpacerLabel.setText("                                     ");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 0);
		add(mSpacerLabel, gridBagConstraints);
	}

	private void mComboBoxActionPerformed(java.awt.event.ActionEvent evt) 
	{

	}

	// Variables declaration - do not modify
	private JComboBox<String> mComboBox;
	private JLabel mLabel;
	private JLabel mSpacerLabel;
	// End of variables declaration
}
