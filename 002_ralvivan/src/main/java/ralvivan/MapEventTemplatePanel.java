/*
 * Builds a fixed titled panel of two rows in a GridBagLayout, each a right-aligned name label in
 * column 0 beside a value label in column 1 that takes the extra width. The value labels only
 * receive placeholder text here, and a blank spacer label sets the minimum width of the name
 * column.
 */
package ralvivan;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 *
 * This class is a panel component showing the storage information of a mapevent.
 *
 */
public class MapEventTemplatePanel extends JPanel {

    private JLabel mRecordTargetNameLabel;
    private JLabel mRecordTargetValueLabel;
    private JLabel mRecordableTimeNameLabel;
    private JLabel mRecordableTimeValueLabel;
    private JLabel mSpacerLabel;

    public MapEventTemplatePanel() {
        initComponents();
    }

    private void initComponents() {
        mRecordableTimeNameLabel = new JLabel();
        mRecordableTimeValueLabel = new JLabel();
        mRecordTargetNameLabel = new JLabel();
        mRecordTargetValueLabel = new JLabel();
        mSpacerLabel = new JLabel();

        setBorder(BorderFactory.createTitledBorder("storageInformation"));
        setLayout(new GridBagLayout());

        mRecordableTimeNameLabel.setText("recordableTime:");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // LINE_END anchoring plus 3-pixel side insets right-aligns each name against its value.
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        add(mRecordableTimeNameLabel, gridBagConstraints);

        mRecordableTimeValueLabel.setText("-1");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        // HORIZONTAL fill with weightx 1.0 gives column 1 all extra width, keeping the names
        // packed against the values.
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        add(mRecordableTimeValueLabel, gridBagConstraints);

        mRecordTargetNameLabel.setText("recordTarget:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        add(mRecordTargetNameLabel, gridBagConstraints);

        mRecordTargetValueLabel.setText("true");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        add(mRecordTargetValueLabel, gridBagConstraints);

        // The spacer shares cell (0,0) with the recordableTime name label; GridBagLayout makes
        // column 0 as wide as its widest component, so this run of blanks in a fixed-width font
        // sets the column's minimum width.
        mSpacerLabel.setFont(new Font("Lucida Sans Typewriter", Font.PLAIN, 11)); // NOI18N
        mSpacerLabel.setText("                                     ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        add(mSpacerLabel, gridBagConstraints);
    }
}
