/*
 * Swing dialog that lets the user pick a service and one of its methods from the camera proxy,
 * type parameters, send the call and read the reply. The owner must hand over the proxy with
 * setCameraProxy and then call setServiceList. Filling the service box fires its action listener,
 * which loads that service's methods into the method box. That in turn fires the method listener,
 * which shows the expected parameter types. The Send button reads the current selections and text
 * and shows the proxy's response, and Close hides and disposes the dialog.
 */
package ralvivan;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.JDialog;

public class SonyGenericMethodsDialog extends JDialog 
{
    /**
     * Owner window; used as the dialog's parent and to compute its screen position.
     */
    private final RalviVan mAppl;
    /**
     * Source of services, methods, parameter types and responses; every listener and
     * setServiceList(true) dereference it, so it must be set before the service box is filled or
     * changed.
     */
    private SonyCameraProxy mCameraProxy = null;    

    public void setCameraProxy(SonyCameraProxy camProxy) {
        mCameraProxy = camProxy;
    }

    /**
     * Returns the selected service name, or null when the box is empty, for example after
     * setServiceList(false).
     */
    public String getService() {
        String service = (String)mServiceComboBox.getSelectedItem();
        return service;
    }

    /**
     * All widgets are built and packed first, because the position is computed from the width and
     * height that initComponents produces.
     */
    public SonyGenericMethodsDialog(RalviVan pAppl, Dialog.ModalityType modeType) {
        super(pAppl, modeType);
        mAppl = pAppl;
        initComponents();

        // Center this dialog:
        setLocation(mAppl.calcDlgPos(getWidth(), getHeight()));
    }
    
    /**
     * Replaces the service entries with the proxy's list when connected, or empties the box
     * otherwise. Each change of selection fires mServiceComboBoxActionPerformed; clearing fires it
     * with a null selection, which that handler ignores, and adding the first entry selects it and
     * loads its methods.
     */
    public void setServiceList(boolean isConnected) {
        if( isConnected ) {
            String[] listStrAr = mCameraProxy.getServiceListStrAr();
            mServiceComboBox.removeAllItems();
            for( int i=0; i<listStrAr.length; i++ )
                mServiceComboBox.addItem(listStrAr[i]);
        }
        // Not connected, remove all entries:
        else
            mServiceComboBox.removeAllItems();
    }
    
    /**
     * Reloads the method box from the given list and then tries to select the method that was
     * selected before. A non-editable JComboBox does not select an item missing from its list, so
     * in that case the entry chosen while refilling stays selected.
     */
    public void setMethodComboBox(ArrayList<String> methodListStrAr) {
        
        String selMethod = (String)mMethodComboBox.getSelectedItem();
        mMethodComboBox.removeAllItems();
        Log.logMsg(Log.Type.DBG, "count: " + mMethodComboBox.getItemCount() );

        for( String word: methodListStrAr) {
            mMethodComboBox.addItem(word);
            if( word.equals(selMethod) )
                selMethod = word;
        } // for
        mMethodComboBox.setSelectedItem(selMethod);
    }

    /**
     * Builds the widget tree. The method panel is a grid with labels in column 0 and fields in
     * column 1, in rows service 0, method 1, parameter types 2, parameters 3 and response 4. The
     * response area has weighty 1.0 against 0.1 for the method and parameter rows, so it takes
     * most of the extra height when the dialog grows.
     */
    private void initComponents() {
	java.awt.GridBagConstraints gridBagConstraints;

	mMethodPanel = new javax.swing.JPanel();
	mServiceLabel = new javax.swing.JLabel();
	mServiceComboBox = new javax.swing.JComboBox<>();
	mMethodLabel = new javax.swing.JLabel();
	mMethodComboBox = new javax.swing.JComboBox<>();
	mParamLabel = new javax.swing.JLabel();
	mParamTextField = new javax.swing.JTextField();
	mResponseLabel = new javax.swing.JLabel();
	mInParamsLabelLabel = new javax.swing.JLabel();
	mInParamsLabel = new javax.swing.JLabel();
	mResponseScrollPane = new javax.swing.JScrollPane();
	mResponseTextArea = new javax.swing.JTextArea();
	mButtonPanel = new javax.swing.JPanel();
	mMethodTriggerButton = new javax.swing.JButton();
	mOkButton = new javax.swing.JButton();

	// DISPOSE_ON_CLOSE gives the title-bar close the same effect as the Close button.
	setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
	setTitle("Camera Commands (Expert Mode)");
	setPreferredSize(new java.awt.Dimension(400, 400));
	getContentPane().setLayout(new java.awt.GridBagLayout());

	mMethodPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
	mMethodPanel.setLayout(new java.awt.GridBagLayout());

	mServiceLabel.setText("Service:");
	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy = 0;
	gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
	gridBagConstraints.insets = new java.awt.Insets(0, 3, 0, 3);
	mMethodPanel.add(mServiceLabel, gridBagConstraints);

	// Placeholder entries; setServiceList replaces them once the proxy is known.
	mServiceComboBox.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
	mServiceComboBox.setToolTipText("Select the camera's \"service\" here you want to use.");
	// The listener is attached only after the placeholder model is set, so building the dialog
	// never calls the proxy, which is still null at this point.
	mServiceComboBox.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		mServiceComboBoxActionPerformed(evt);
	    }
	});
	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridx = 1;
	gridBagConstraints.gridy = 0;
	gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
	gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
	mMethodPanel.add(mServiceComboBox, gridBagConstraints);

	mMethodLabel.setText("Method:");
	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy = 1;
	gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
	gridBagConstraints.insets = new java.awt.Insets(0, 3, 0, 3);
	mMethodPanel.add(mMethodLabel, gridBagConstraints);

	// Placeholder entries; replaced as soon as a service is selected.
	mMethodComboBox.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
	mMethodComboBox.setToolTipText("Select the service's \"method\" here you want to trigger.");
	mMethodComboBox.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		mMethodComboBoxActionPerformed(evt);
	    }
	});
	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridx = 1;
	gridBagConstraints.gridy = 1;
	gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
	gridBagConstraints.weightx = 1.0;
	gridBagConstraints.weighty = 0.1;
	gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
	mMethodPanel.add(mMethodComboBox, gridBagConstraints);

	mParamLabel.setText("Parameters:");
	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy = 3;
	gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
	gridBagConstraints.insets = new java.awt.Insets(0, 3, 0, 3);
	mMethodPanel.add(mParamLabel, gridBagConstraints);

	mParamTextField.setToolTipText("Put in the parameters here the method needs.");
	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridx = 1;
	gridBagConstraints.gridy = 3;
	gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
	gridBagConstraints.weightx = 1.0;
	gridBagConstraints.weighty = 0.1;
	gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
	mMethodPanel.add(mParamTextField, gridBagConstraints);

	mResponseLabel.setText("Response:");
	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy = 4;
	gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_END;
	gridBagConstraints.insets = new java.awt.Insets(5, 3, 5, 3);
	mMethodPanel.add(mResponseLabel, gridBagConstraints);

	mInParamsLabelLabel.setText("Parameter Types:");
	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy = 2;
	gridBagConstraints.insets = new java.awt.Insets(0, 3, 0, 3);
	mMethodPanel.add(mInParamsLabelLabel, gridBagConstraints);

	// Sample text; the method listener overwrites it with the real types of the selected method.
	mInParamsLabel.setText("bool string");
	mInParamsLabel.setToolTipText("Just for memorization: These parameter types are needed by the method.");
	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridx = 1;
	gridBagConstraints.gridy = 2;
	gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
	gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
	mMethodPanel.add(mInParamsLabel, gridBagConstraints);

	mResponseTextArea.setColumns(20);
	mResponseTextArea.setFont(new java.awt.Font("Monospaced", 0, 12)); // NOI18N
	mResponseTextArea.setRows(5);
	mResponseTextArea.setToolTipText("After triggering the method the camera answers with this response.");
	mResponseScrollPane.setViewportView(mResponseTextArea);

	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridx = 1;
	gridBagConstraints.gridy = 4;
	gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
	gridBagConstraints.weightx = 1.0;
	gridBagConstraints.weighty = 1.0;
	gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
	mMethodPanel.add(mResponseScrollPane, gridBagConstraints);

	// The method panel fills the content pane's first cell and takes all extra space; the button
	// row sits in row 2 below it, aligned to the right.
	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy = 0;
	gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
	gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
	gridBagConstraints.weightx = 1.0;
	gridBagConstraints.weighty = 1.0;
	gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
	getContentPane().add(mMethodPanel, gridBagConstraints);

	// Because rows is nonzero, GridLayout ignores the column count and places the two buttons side
	// by side in equal-width cells with a 6 px gap.
	mButtonPanel.setLayout(new java.awt.GridLayout(1, 3, 6, 0));

	mMethodTriggerButton.setText("Send");
	mMethodTriggerButton.setToolTipText("Triggers the method using the given parameters.");
	mMethodTriggerButton.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		mMethodTriggerButtonActionPerformed(evt);
	    }
	});
	mButtonPanel.add(mMethodTriggerButton);

	mOkButton.setMnemonic('o');
	mOkButton.setText("Close");
	mOkButton.setToolTipText("Leaves the dialog.");
	mOkButton.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		mOkButtonActionPerformed(evt);
	    }
	});
	mButtonPanel.add(mOkButton);

	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy = 2;
	gridBagConstraints.gridwidth = 3;
	gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
	gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
	getContentPane().add(mButtonPanel, gridBagConstraints);

	// pack sizes the dialog from the preferred sizes, including the 400x400 set above, before the
	// constructor reads getWidth and getHeight.
	pack();
    }

    /**
     * Loads the methods of the newly selected service. The name camera is answered by
     * getAvailableCameraMethodsStrAr, every other name by getServiceMethodsStrAr. A null
     * selection, as when the service box is cleared, returns without touching the method box.
     * Refilling the method box fires mMethodComboBoxActionPerformed for the new selection.
     */
    private void mServiceComboBoxActionPerformed(ActionEvent evt) {
        final String service = (String)mServiceComboBox.getSelectedItem();
        if( service == null )
            return;
        int count = 0;
        String[] methodListStrAr = null;
        if( service.equals("camera") ) {
            methodListStrAr = mCameraProxy.getAvailableCameraMethodsStrAr();
            count = methodListStrAr.length;
        } else {
            methodListStrAr = mCameraProxy.getServiceMethodsStrAr(service);
            count = methodListStrAr.length;
        }
        mMethodComboBox.removeAllItems();
        for( int i=0; i<count; i++ )
            mMethodComboBox.addItem(methodListStrAr[i]);
    }
    
    /**
     * Shows the parameter types of the selected method in mInParamsLabel. The proxy's strings are
     * joined with a comma and a space, so the entries bool and string give bool, string, and an
     * empty array gives an empty label. If the joined text contains a double quote, it is wrapped
     * in braces as { ... }.
     */
    private void mMethodComboBoxActionPerformed(ActionEvent evt) {
        String service = (String)mServiceComboBox.getSelectedItem();
        String method =  (String)mMethodComboBox.getSelectedItem();
        if( (service == null) || (method == null) )
            return;

        String strs[] = mCameraProxy.getMethodInParamsStrAr(service, method);
        String paramStr = "";
        if(strs.length > 0)
            paramStr = strs[0];
        if(strs.length > 1) {
            for( int i=1; i<strs.length; i++ )
                paramStr += ", " + strs[i];
        }
        if(paramStr.contains("\""))
            paramStr = "{ " + paramStr + " }";
        mInParamsLabel.setText(paramStr);
    }
    

    /**
     * Sends the chosen service and method to the proxy with the parameter text exactly as typed,
     * so its format is whatever triggerMethod expects, and shows the reply in the response area.
     */
    private void mMethodTriggerButtonActionPerformed(ActionEvent evt) {
        int servInx = mServiceComboBox.getSelectedIndex();
        int methInx =  mMethodComboBox.getSelectedIndex();
        // Nothing to send while a box is empty, e.g. when not connected.
        if( (servInx < 0) || (methInx < 0) )
            return;
        String service = mServiceComboBox.getItemAt(servInx).toString();
        String method = mMethodComboBox.getItemAt(methInx).toString();
        String params = mParamTextField.getText();
        String responseStr;

        try {
            responseStr = mCameraProxy.triggerMethod(service, method, params);
            mResponseTextArea.setText(responseStr);
        } catch( SonyCameraProxy.ConnectionException ex ) {
            Log.logMsg(Log.Type.ERR, "Method '" + method + "' could not be triggered!" );
            // The previous reply does not answer this call.
            mResponseTextArea.setText("");
        }
    }

    /**
     * setVisible(false) hides the window at once; dispose then releases its native resources.
     */
    private void mOkButtonActionPerformed(ActionEvent evt) {
        setVisible(false);
        dispose();
    }
    
    // Variables declaration
    private javax.swing.JPanel mButtonPanel;
    /**
     * Shows the joined parameter types of the selected method; informative only, it is not read
     * when sending.
     */
    private javax.swing.JLabel mInParamsLabel;
    private javax.swing.JLabel mInParamsLabelLabel;
    private javax.swing.JComboBox mMethodComboBox;
    private javax.swing.JLabel mMethodLabel;
    private javax.swing.JPanel mMethodPanel;
    private javax.swing.JButton mMethodTriggerButton;
    private javax.swing.JButton mOkButton;
    private javax.swing.JLabel mParamLabel;
    private javax.swing.JTextField mParamTextField;
    private javax.swing.JLabel mResponseLabel;
    private javax.swing.JScrollPane mResponseScrollPane;
    private javax.swing.JTextArea mResponseTextArea;
    private javax.swing.JComboBox mServiceComboBox;
    private javax.swing.JLabel mServiceLabel;
    // End of variables declaration
}
