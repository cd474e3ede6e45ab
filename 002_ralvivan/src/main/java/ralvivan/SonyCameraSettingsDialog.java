/*
 * Builds a dialog that lists camera settings, one row per name, each with a label and a combo box
 * of allowed values. createSettings makes a Setting for each name and uses its list position as
 * its priority. For each Setting, retrieveData asks the camera proxy for "getAvailable" plus the
 * name and picks one of five parsers by the shape of the JSON "result" array; fillPanel then loads
 * the parsed values into the combo box. fillSettingsPanel stacks the visible rows in the scrolling
 * panel. Picking a value sends "set" plus the name back through the same proxy call.
 */
package ralvivan;

import BradeVel.JsonObj;
import BradeVel.NodeArray;
import BradeVel.NodeNumber;
import BradeVel.NodeObj;
import BradeVel.NodePair;
import BradeVel.NodeString;
import BradeVel.NodeValue;
import BradeVel.ParseErrorEx;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SonyCameraSettingsDialog extends javax.swing.JDialog {
	private final RalviVan             mAppl;
    /**
     * Rows in display order; createSettings refills it and fillSettingsPanel reads it to build the
     * visible list.
     */
    private final ArrayList<Setting>   mSettings = new ArrayList<>();
    
    private void sortPrio() {
		mSettings.sort(new PrioComparator());
    }
    
	private void sortAlpha() {
		mSettings.sort(new AlphaComparator());
    }

	private class PrioComparator implements Comparator<Setting> {
		public int compare(Setting s1, Setting s2) {
			// The priority index is the position in the list given to createSettings, so this
			// restores that order.
			return s1.mPrioIdx.compareTo(s2.mPrioIdx);
		}
	}
	
	private class AlphaComparator implements Comparator<Setting> {
		public int compare(Setting s1, Setting s2) {
			// String.compareTo is case-sensitive, so "Zoom" sorts before "aperture".
			return s1.mName.compareTo(s2.mName);
		}
	}

	/**
	 * One camera setting. It holds the current and available values parsed from the camera, owns
	 * its own row panel, and sends changes through the application's camera proxy.
	 */
	private class Setting {
		private final String             mName;
		private final ArrayList<String>  mAvailableValues = new ArrayList<>();
		/**
		 * Value the camera reports as active; fillPanel selects it in the combo box if it appears
		 * in the available list.
		 */
		private       String             mCurrentValue    = "";
		private       String             mLastValue       = "";
		private       boolean            mHasChanged      = false;
		private       boolean            mIsVisible       = true;
		private       Integer            mPrioIdx;
		private final JPanel             mPanel           = new JPanel();
		private final JLabel             mLabel           = new JLabel("unknown");
		private final JLabel             mSpacerLabel     = new JLabel("                           ");
		private final JComboBox          mComboBox        = new JComboBox();
		private final GridBagLayout      mGbl             = new GridBagLayout();
		private final GridBagConstraints mLabelGbc        = new GridBagConstraints();
		private final GridBagConstraints mComboGbc        = new GridBagConstraints();
		private final GridBagConstraints mSpacrGbc        = new GridBagConstraints();
		private final Insets             mLabelInsets     = new Insets(4, 3, 0, 3);
		private final CbActionListener   mCbActLstnr      = new CbActionListener();
		
		/**
		 * The row panel is built once here; the combo box stays empty and disabled until fillPanel
		 * runs.
		 */
		public Setting(final String pName, final Integer pPriority) {
			mName                = pName;
			mPrioIdx             = pPriority;
			// A fixed-width font gives the blank spacer text the same width in every row.
			mSpacerLabel.setFont(new Font("Lucida Sans Typewriter", Font.PLAIN, 11));

			createPanel();
		}
		
		private void createPanel() {
			mPanel.setLayout(mGbl);

			// label
			mLabel.setText(mName);
			mLabelGbc.gridx     = 1;
			mLabelGbc.gridy     = 0;
			mLabelGbc.anchor    = GridBagConstraints.EAST;
			mLabelGbc.insets    = mLabelInsets;
			mPanel.add(mLabel, mLabelGbc);

			// combobox
			mComboGbc.gridx     = 2;
			mComboGbc.gridy     = 0;
			mComboGbc.gridheight= 1;
			mComboGbc.fill      = GridBagConstraints.HORIZONTAL;
			mComboGbc.anchor    = GridBagConstraints.NORTHEAST;
			// Only the combo box has horizontal weight, so it takes all extra width when the
			// dialog grows.
			mComboGbc.weightx   = 1; 
			mPanel.add(mComboBox, mComboGbc);
			mComboBox.setEnabled(false);
			
			// spacer label
			mSpacrGbc.gridx     = 0;
			mSpacrGbc.gridy     = 0;
			mSpacrGbc.gridwidth = 2;
			mSpacrGbc.insets    = new Insets(0, 6, 0, 0);
			mPanel.add(mSpacerLabel, mSpacrGbc);
		}
		
		/**
		 * Replaces the combo box items with the parsed values and selects the current one. If the
		 * current value is not in the list, index 0 is selected.
		 */
		public void fillPanel() {
			int indexToSelect = 0;
			mComboBox.removeAllItems();
			
			// deactivate ActionListener temporarily 
			mComboBox.removeActionListener(mCbActLstnr);
			
			// do the filling
			if (mAvailableValues.isEmpty()) {
				// With no parsed list, the current value is shown as the only item.
				mComboBox.addItem(mCurrentValue);
			} else {
				for (int i = 0; i < mAvailableValues.size(); i++) {
					String item =  mAvailableValues.get(i);
					mComboBox.addItem(item);
					if (item.equals(mCurrentValue)) {
						indexToSelect = i;
					}
				}
			}
			
			// A list of zero or one value leaves nothing to choose, so the box stays disabled.
			mComboBox.setEnabled(mAvailableValues.size() > 1);
			mComboBox.setSelectedIndex(indexToSelect);
			
			// reactivate ActionListener 
			mComboBox.addActionListener(mCbActLstnr);
		}
		
		/**
		 * Asks the camera for "getAvailable" plus the setting name, for example
		 * "getAvailableIsoSpeedRate", and parses the reply into mCurrentValue and
		 * mAvailableValues.
		 */
		public void retrieveData() {
			String         method = "getAvailable" + mName;
			NodeArray      resultArray;
			NodeValue      nodeValue;
			
			Log.logMsg(Log.Type.TRC, "method: " + method);
			String response = triggerMethod(null, method);
			// On a connection failure the previous values are kept, because the list is only
			// cleared after a response arrives.
			if (response == null) return;
			
			try {
				mAvailableValues.clear();
				JsonObj  parser = new JsonObj(response);
				nodeValue       = parser.getValue("result");
				if (nodeValue == null) return;
				// The cast assumes "result" is a JSON array; a reply without "result" leaves the
				// list empty but keeps the old current value.
				resultArray     = (NodeArray) nodeValue;
				
				// parse resultArray and fill the list of available values
				//
				// types to consider:
				// 1 = Result: [ Current Value [List of Available Values] ]
				// 2 = Result: [ Current Value [List of Available Values] ]
				// 3 = Result: [ { "fnumber":F5.6 }, [ List of Available Values as String with F ] ]
				// 4 = Result: [ Current Value, Begin Value, End Value, Step ]
				// 5 = Result: [Current Value, List of 3-tupels
				//
				switch (detectType(resultArray)) {
					case(1): {
						parseType1Values(resultArray);
						break;
					}
					case(2): {
						parseType2Values(resultArray);
						break;
					}
					case(3): {
						parseType3Values(resultArray);
						break;
					}
					case(4): {
						parseType4Values(resultArray);
						break;
					}
					case(5): {
						parseType5Values(resultArray);
						break;
					}
					default: {}
				}
				resultArray.getNext();

				// print it, for fun
				//
				for (String value : mAvailableValues) {
					Log.logMsg(Log.Type.TRC, value);
				}
			} catch (ParseErrorEx ex) {
				Logger.getLogger(SonyCameraSettingsDialog.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
		
		/**
		 * Returns null on a connection failure or a null method name; callers treat null as "no
		 * data". A non-null value is sent wrapped in double quotes as a JSON string, except a color
		 * temperature entry such as "Color Temperature: 5500", which is sent as the mode, true and
		 * the number: "Color Temperature", true, 5500. A null value sends an empty parameter string.
		 */
		private String triggerMethod(String pValue, String pMethod) {
			SonyCameraProxy  cameraProxy = mAppl.getCameraProxy();
			String           response    = null;

			if ((pMethod == null) || (cameraProxy == null) || (mAppl == null)) {
				Log.logMsg(Log.Type.ERR, "Something is null!");
				return null;   
			}

			try {
				if (pValue == null) {
					response = cameraProxy.triggerMethod("camera", pMethod, "");
				} else {
					response = cameraProxy.triggerMethod("camera", pMethod, ("\"" + pValue + "\"")
							.replaceFirst("^\"(Color Temperature): (\\d+)\"$", "\"$1\", true, $2"));
				}
				Log.logMsg(Log.Type.TRC, response);
			} catch (SonyCameraProxy.ConnectionException ex) {
				Log.logMsg(Log.Type.ERR, "Triggering method '" + pMethod + "' failed!");
				response = null;
			}

			return response;
		}

		/**
		 * Chooses a parser from the setting name, the type of the first element and the array
		 * size. The checks run in order, so the name "WhiteBalance" always wins, and a
		 * four-element array counts as type 4 only when its first element is neither an object nor
		 * a string.
		 */
		int detectType(NodeArray pArray) {
			NodeValue nv;
			
			// peek first member of array
			nv = pArray.getNext();
			// Resets the cursor so that the parser reads again from the first element.
			pArray.setIdx(0);
			
			if (mName.equals("WhiteBalance")) return 5;
			if (nv instanceof NodeObj)        return 3;
			if (nv instanceof NodeString)     return 1;
			if (pArray.size() == 4)           return 4;
			if (nv instanceof NodeNumber)     return 2;
			return 1;
		}
		
		/**
		 * Expects [current, [v1, v2, ...]]; it reads the inner array until getNext returns null.
		 */
		void parseType1Values(NodeArray pArray) {
			NodeArray  lArray;
			NodeValue  nv;
			
			nv = pArray.getNext();		// current value
			lArray = (NodeArray) pArray.getNext();
			
			mCurrentValue = nv.getAsStrippedString();
			
			nv = lArray.getNext();
			while (nv != null) {
				mAvailableValues.add(nv.getAsStrippedString());
				nv = lArray.getNext();
			}
		}

		/**
		 * Same steps as type 1, for arrays whose first element is a number.
		 */
		void parseType2Values(NodeArray pArray) {
			NodeArray  lArray;
			NodeValue  nv;
			
			nv = pArray.getNext();		// current value
			lArray = (NodeArray) pArray.getNext();
			
			mCurrentValue = nv.getAsStrippedString();
			
			nv = lArray.getNext();
			while (nv != null) {
				mAvailableValues.add(nv.getAsStrippedString());
				nv = lArray.getNext();
			}
		}
		
		/**
		 * Expects an object holding two pairs: the current value and an array of options, in
		 * either order. For example, if the first pair's value is an array, the second pair holds
		 * the current value; otherwise the two are swapped before reading.
		 */
		void parseType3Values(NodeArray pArray) {
			NodePair  pair1;
			NodePair  pair2;
			NodeObj   obj;
			NodeArray lArray;
			NodeValue nv;
			
			obj   = (NodeObj) pArray.getNext();
			pair1 = obj.getNext();
			
			if (pair1.getValue() instanceof NodeArray) {
				// list of options comes first 
				pair2 = obj.getNext();
			} else {
				// current value comes first 
				pair2 = pair1;
				pair1 = obj.getNext();
			}

			mCurrentValue = pair2.getValue().getAsStrippedString();
			
			lArray = (NodeArray) pair1.getValue();
			
			nv = lArray.getNext();
			while (nv != null) {
				mAvailableValues.add(nv.getAsStrippedString());
				nv = lArray.getNext();
			}
		}

		/**
		 * Expects [current, a, b, step] and adds each integer from b up to a, inclusive, counting
		 * by one. For example, [0, 3, -3, 1] gives "-3" through "3", which is seven entries; if b
		 * is greater than a, the list stays empty.
		 */
		void parseType4Values(NodeArray pArray) {
			NodeValue  cur, nv1, nv2, stp;
			int        fst, lst;
			
			cur    = pArray.getNext();
			nv1    = pArray.getNext();
			nv2    = pArray.getNext();
			stp    = pArray.getNext();
			
			fst    = ((NodeNumber) nv2).getAsInt();
			lst    = ((NodeNumber) nv1).getAsInt();

			mCurrentValue = cur.getAsStrippedString();
			
			for (int i = fst; i <= lst; i++) {
				mAvailableValues.add(Integer.valueOf(i).toString());
			}
		}

		/**
		 * Expects [{whiteBalanceMode: current}, [mode objects]]. Each mode name becomes one entry,
		 * except "Color Temperature", which adds one entry per element of its
		 * colorTemperatureRange.
		 */
		void parseType5Values(NodeArray pArray) {
			NodeArray  lArray;
			NodeObj    oCur, oVal;
			NodeValue  nv;
			String     sValue;
			
			oCur   = (NodeObj) pArray.getNext();
			lArray = (NodeArray) pArray.getNext();
			
			mCurrentValue = oCur.getValue("whiteBalanceMode").getAsStrippedString();
			
			oVal = (NodeObj) lArray.getNext();

			while (oVal != null) {
				sValue = oVal.getValue("whiteBalanceMode").getAsStrippedString();

				if (sValue.equals("Color Temperature")) {
					NodeArray tArray = (NodeArray) oVal.getValue("colorTemperatureRange");

					nv = tArray.getNext();
					while (nv != null) {
						// Entries of the form "Color Temperature: 5500" are the ones that
						// triggerMethod rewrites into mode, true and number when they are sent.
						String tValue = "Color Temperature: " + nv.getAsStrippedString();
						mAvailableValues.add(tValue);

						nv = tArray.getNext();
					}
				} else {
					mAvailableValues.add(sValue);
				}

				oVal = (NodeObj) lArray.getNext();
			}
		}

		/**
		 * Sends the chosen item to the camera as "set" plus the setting name.
		 */
		private class CbActionListener implements ActionListener {
			@Override
			public void actionPerformed(ActionEvent pEvent) {
				String method = "set" + mName;
				String newValue = (String) mComboBox.getSelectedItem();

				// removeAllItems in fillPanel runs before the listener is detached, so an event
				// with no selection can arrive here and is ignored.
				if (newValue == null) return;

				Log.logMsg(Log.Type.DBG, "mName: " + mName + ", method: " + method + ", value: " + newValue);
				@SuppressWarnings("unused")
				String response = triggerMethod(newValue, method);
			}
		}
		
		public void log() {
			Log.logMsg(Log.Type.DBG, "mName: " + mName);
			for (String lEntry : mAvailableValues) {
				Log.logMsg(Log.Type.DBG, "\tentry: " + lEntry);
			}
			Log.logMsg(Log.Type.DBG, "mCurrentValue: " + mCurrentValue);
		}

	}

    /**
     * Creates new form SonyCameraSettingsDialog
     */
    public SonyCameraSettingsDialog(final RalviVan pAppl, final Dialog.ModalityType pType) {
		super(pAppl, pType);
		mAppl = pAppl;
		initComponents();
	}

	/**
	 * Replaces all rows and gives them priorities 0, 1, 2 and so on in list order. No camera data
	 * is fetched here; the rows stay empty until retrieveData and fillPanel run.
	 */
	public void createSettings(ArrayList<String> pSettingsList) {
		int prio = 0;
		mSettings.clear();
		
		for (String name : pSettingsList) {
			Setting s = new Setting(name, prio++);
			mSettings.add(s);
		}
		
	}

	/**
	 * Rebuilds the scrolling list from mSettings in its current order, skipping rows whose
	 * mIsVisible is false.
	 */
	public void fillSettingsPanel() {
		mSettingsPanel.removeAll();
		
		for (Setting s : mSettings) {
			if (s.mIsVisible) {
				Log.logMsg(Log.Type.EVT, "Adding " + s.mName);
				mSettingsPanel.add(s.mPanel);
			}
		}
		// Children changed after the panel was shown, so the layout must be redone and the panel
		// repainted.
		mSettingsPanel.revalidate();
		mSettingsPanel.repaint();
	}
	
    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {
		java.awt.GridBagConstraints gridBagConstraints;

		mSortButtonGroup = new javax.swing.ButtonGroup();
		mSettingsScrollPane = new javax.swing.JScrollPane();
		mSettingsPanel = new javax.swing.JPanel();
		mButtonPanel = new javax.swing.JPanel();
		mCancelButton = new javax.swing.JButton();
		mOkButton = new javax.swing.JButton();
		mSortPanel = new javax.swing.JPanel();
		mSortPrioRadioButton = new javax.swing.JRadioButton();
		mSortAlphaRadioButton = new javax.swing.JRadioButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Camera Settings");
		getContentPane().setLayout(new java.awt.GridBagLayout());

		mSettingsPanel.setLayout(new javax.swing.BoxLayout(mSettingsPanel, javax.swing.BoxLayout.Y_AXIS));
		mSettingsScrollPane.setViewportView(mSettingsPanel);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		getContentPane().add(mSettingsScrollPane, gridBagConstraints);

		mButtonPanel.setLayout(new java.awt.GridLayout(1, 3, 6, 0));

		mCancelButton.setMnemonic('c');
		mCancelButton.setText("Cancel");
		mCancelButton.setToolTipText("Leaves the dialog without doing the changes.");
		mCancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				mCancelButtonActionPerformed(evt);
			}
		});
		mButtonPanel.add(mCancelButton);

		mOkButton.setMnemonic('o');
		mOkButton.setText("OK");
		mOkButton.setToolTipText("Leaves the dialog applying the changes.");
		mOkButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				mOkButtonActionPerformed(evt);
			}
		});
		mButtonPanel.add(mOkButton);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		getContentPane().add(mButtonPanel, gridBagConstraints);

		mSortPanel.setLayout(new javax.swing.BoxLayout(mSortPanel, javax.swing.BoxLayout.X_AXIS));

		mSortButtonGroup.add(mSortPrioRadioButton);
		mSortPrioRadioButton.setSelected(true);
		mSortPrioRadioButton.setText("Sort by Priority");
		mSortPrioRadioButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				mSortPrioRadioButtonActionPerformed(evt);
			}
		});
		mSortPanel.add(mSortPrioRadioButton);

		mSortButtonGroup.add(mSortAlphaRadioButton);
		mSortAlphaRadioButton.setText("Sort Alphabetical");
		mSortAlphaRadioButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				mSortAlphaRadioButtonActionPerformed(evt);
			}
		});
		mSortPanel.add(mSortAlphaRadioButton);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		getContentPane().add(mSortPanel, gridBagConstraints);

		pack();
	}//GEN-END:initComponents

    private void mCancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
//GEN-FIRST:event_mCancelButtonActionPerformed
		setVisible(false);
		dispose();
    }//GEN-LAST:event_mCancelButtonActionPerformed

    private void mOkButtonActionPerformed(java.awt.event.ActionEvent evt) {
//GEN-FIRST:event_mOkButtonActionPerformed
		// todo:
		//   - retrieve changes to settings
		//   - transfer changes to camera
		for (Setting s : mSettings) {
			// Each setting first fetches its values from the camera, then reloads its combo box,
			// before the list is rebuilt.
			s.retrieveData();
			s.fillPanel();
		}
		fillSettingsPanel();
		// Resizes the dialog to fit the rows that were just added.
		pack();
    }//GEN-LAST:event_mOkButtonActionPerformed

    private void mSortPrioRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {
//GEN-FIRST:event_mSortPrioRadioButtonActionPerformed
		// TODO: sort list ascending by priority  
    }//GEN-LAST:event_mSortPrioRadioButtonActionPerformed

    private void mSortAlphaRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {
//GEN-FIRST:event_mSortAlphaRadioButtonActionPerformed
		// TODO: sort list alphabetically ascending by name
    }//GEN-LAST:event_mSortAlphaRadioButtonActionPerformed


	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JPanel mButtonPanel;
	private javax.swing.JButton mCancelButton;
	private javax.swing.JButton mOkButton;
	private javax.swing.JPanel mSettingsPanel;
	private javax.swing.JScrollPane mSettingsScrollPane;
	private javax.swing.JRadioButton mSortAlphaRadioButton;
	private javax.swing.ButtonGroup mSortButtonGroup;
	private javax.swing.JPanel mSortPanel;
	private javax.swing.JRadioButton mSortPrioRadioButton;
	// End of variables declaration//GEN-END:variables
}
