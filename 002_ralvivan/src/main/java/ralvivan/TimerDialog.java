/*
 * Runs a camera interval timer: the user sets how many pictures to take, a start delay and an
 * interval, and a one-second Swing timer counts down, calling the application's camera trigger
 * each time the countdown hits zero. The shared countdown field is set to the delay by Start,
 * lowered by each tick, reset to the interval after each picture and shown as hh:mm:ss; the taken
 * count lives only in a label's text. An optional clip plays through each countdown's last ten
 * seconds. pushData fills the controls from settings, popData writes them back on OK, and every
 * end of a run goes through stopTimer.
 */
package ralvivan;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.Clip;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.Timer;

/**
 * The dialog is its own listener only for the countdown timer; the buttons and the check box use
 * separate anonymous listeners that forward to the private handlers below.
 */
public class TimerDialog extends JDialog implements ActionListener
{

    /*-------------------------------------------------------------------------*
     * fields
     *-------------------------------------------------------------------------*/

    RalviVan mAppl;
    /**
     * Swing timer that fires every 1000 ms on the event thread and calls actionPerformed of this
     * dialog; it repeats until stopped. It is created with the field, so it exists before the
     * constructor body runs.
     */
    Timer mTimer = new Timer(1000, this);
    /**
     * Sound played in the last seconds of a countdown; every use checks it for null, so the dialog
     * also works without a loaded clip.
     */
    Clip mClip = null;
    /**
     * Seconds left until the next picture; set to the start delay on Start and to the interval
     * after each picture, then lowered by one on each timer tick.
     */
    int mCountdown = 10;
    /**
     * True once the clip has been started in the current countdown, so later ticks do not restart
     * it; cleared after each picture, on pause, on stop and when sound is switched off.
     */
    boolean mIsClipStarted = false;

    /*-------------------------------------------------------------------------*
     * GUI elements
     *-------------------------------------------------------------------------*/

    private JPanel mButtonPanel;
    private JButton mCancelButton;
    private JLabel mDelayHoursLabel;
    private JSpinner mDelayHoursSpinner;
    private JSpinner mDelayMinutesSpinner;
    private JLabel mDelayMinuteslLabel;
    private JPanel mDelayPanel;
    private JLabel mDelaySecondsLabel;
    private JSpinner mDelaySecondsSpinner;
    private JPanel mIntervalPanel;
    private JLabel mIntvHoursLabel;
    private JSpinner mIntvHoursSpinner;
    private JSpinner mIntvMinutesSpinner;
    private JLabel mIntvSecondsLabel;
    private JSpinner mIntvSecondsSpinner;
    private JLabel mIntvlMinuteslLabel;
    private JPanel mNumberPanel;
    private JButton mOkButton;
    private JToggleButton mPauseToggleButton;
    private JLabel mPicCountdownLabel;
    private JLabel mPicCountdownTxtLabel;
    private JLabel mPicNumLabel;
    private JSpinner mPicNumSpinner;
    private JLabel mPicTakenLabel;
    private JLabel mPicTakenTxtLabel;
    private JCheckBox mSoundCheckBox;
    private JToggleButton mStartToggleButton;

    /*-------------------------------------------------------------------------*
     * enable/disable start & pause buttons
     *-------------------------------------------------------------------------*/
    public void enDisableStartBut(boolean value)
    {
        // Sets Start and Pause to the same enabled state; otherwise the dialog itself enables
        // Pause only when a run starts and disables it again in stopTimer.
        mStartToggleButton.setEnabled(value);
        mPauseToggleButton.setEnabled(value);
    }

    /*-------------------------------------------------------------------------*
     * constructor
     *-------------------------------------------------------------------------*/
    /**
     * prepares the timer dialog form
     */
    public TimerDialog(RalviVan ac, Dialog.ModalityType mt)
    {
        // The application object is passed as the owner window and is kept as the source of
        // settings, dialog position, sound clip and camera trigger.
        super(ac, mt);
        mAppl = ac;
        initComponents();
        // Must follow initComponents, because pack there gives the dialog the size used to compute
        // its position; before that, width and height would be zero.
        setLocation(mAppl.calcDlgPos(getWidth(), getHeight()));
        // The clip is loaded once here and reused for every countdown of every run.
        mClip = mAppl.getAudioClip("/pics/timer_signal.wav", 200);
    }

    /*-------------------------------------------------------------------------*
     * actionPerformed
     *-------------------------------------------------------------------------*/
    /**
     * the timer actionPerformed
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Reacts only to events from mTimer; other sources are ignored.
        if(e.getSource() instanceof Timer)
        {
            if(((Timer) e.getSource()).equals(mTimer))
            {
                // One tick means one second has passed; the new value is shown at once.
                mCountdown--;
                setCountdown(mCountdown);
                // The sound starts at most once per countdown, at the first tick that finds 10
                // seconds or fewer left while sound is enabled and a clip is loaded.
                if(mSoundCheckBox.isSelected() && mCountdown <= 10 && mClip != null)
                {
                    if(!mIsClipStarted)
                    {
                        // Skips into the clip by the seconds already spent in the last-ten window,
                        // keeping clip time and countdown in step: at 10 s left it plays from 0,
                        // at 4 s left (for example after resuming or after a 5 s delay) it starts
                        // 6 s in, that is 6,000,000 microseconds.
                        mClip.setMicrosecondPosition((10 - mCountdown) * 1000 * 1000);
                        mClip.start();
                        mIsClipStarted = true;
                    }
                }
                // Zero is reached exactly because every delay and interval is at least one second
                // (the seconds spinners start at 1) and each tick subtracts one.
                if(mCountdown == 0)
                {
                    trigger();
                    // Cleared after the picture so the clip can start again in the next
                    // countdown's last ten seconds.
                    mIsClipStarted = false;
                }
            }
        }
    }    // actionPerformed

    /*-------------------------------------------------------------------------*
     * setCountdown
     *-------------------------------------------------------------------------*/
    /**
     * sets the countdown value
     *
     * @param seconds the countdown value in seconds
     */
    private void setCountdown(int seconds)
    {
        int hours = 0;
        int minutes = 0;
        String timeString;

        // Splits total seconds into h:m:s; for example 3725 gives 3725 / 3600 = 1 hour, 3725 %
        // 3600 / 60 = 2 minutes and 3725 % 60 = 5 seconds, shown as 01:02:05. Hours are not
        // wrapped, and the largest interval, 24:59:59, still fits two digits.
        hours = seconds / 3600;
        minutes = seconds % 3600 / 60;
        seconds = seconds % 60;
        timeString = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        mPicCountdownTxtLabel.setText(timeString);
    }    // setCountdown

    /*-------------------------------------------------------------------------*
     * trigger
     *-------------------------------------------------------------------------*/
    /**
     * trigger a picture
     */
    private void trigger()
    {
        // All inputs are read from the controls at the moment of the picture, so spinner changes
        // made during a run take effect for the next countdown and for the end condition.
        int numPics = (int) mPicNumSpinner.getValue();
        // The taken count is kept only as this label's text, which this dialog always sets to a
        // decimal number, so parsing it and adding one gives the count including this picture.
        int numPicsTaken = Integer.valueOf(mPicTakenTxtLabel.getText()) + 1;
        int seconds = (int) mIntvSecondsSpinner.getValue();
        int minutes = (int) mIntvMinutesSpinner.getValue();
        int hours = (int) mIntvHoursSpinner.getValue();

        // The timer is halted while the camera is triggered and started again afterwards;
        // restarting begins a new 1000 ms wait measured from after the trigger.
        mTimer.stop();
        mAppl.triggerCamera(); // trigger
        mTimer.start();
        mPicTakenTxtLabel.setText(String.valueOf(numPicsTaken));
        // Reloads the countdown with the interval; for example 30 s, 2 min and 1 h give 30 + 120 +
        // 3600 = 3750 s.
        mCountdown = seconds + minutes * 60 + hours * 3600;
        // With N pictures requested, the run ends right after the Nth trigger; stopTimer then
        // stops the timer that was just restarted above.
        if(numPicsTaken >= numPics) // all images taken
        {
            stopTimer();
        }
        else
        {
            // Shows the new interval at once rather than waiting for the next tick.
            setCountdown(mCountdown);
        }
    }    // trigger

    /*-------------------------------------------------------------------------*
     * stopTimer
     *-------------------------------------------------------------------------*/
    /**
     * stops the timer
     */
    private void stopTimer()
    {
        // Shared end of a run for releasing Start, taking the last picture, OK, Cancel and closing
        // the window; it resets the display and buttons but leaves the taken count visible.
        mTimer.stop();
        mIsClipStarted = false;
        // Shows 00:00:00 but leaves mCountdown as it is; a new run sets it from the delay.
        setCountdown(0);
        mPauseToggleButton.setSelected(false);
        mPauseToggleButton.setEnabled(false);
        // setSelected changes the toggle state without firing its ActionListener, so unpressing
        // Start here does not call back into the Start handler and stopTimer.
        mStartToggleButton.setSelected(false);
        try
        {
            // The calling thread, which is the event thread for every caller here, waits 100 ms
            // before the clip is stopped; an interruption is only logged and the clip is still
            // stopped.
            Thread.sleep(100);
        }
        catch(InterruptedException ex)
        {
            Logger.getLogger(TimerDialog.class.getName()).log(Level.SEVERE, null, ex);
        }
        if(mClip != null)
        {
            mClip.stop();
        }
    }    // stopTimer

    /*-------------------------------------------------------------------------*
     * pushData
     *-------------------------------------------------------------------------*/
    /**
     * reads all data from settings and push it to the gui
     */
    public void pushData()
    {
        // Copies the stored timer settings into the controls; a run reads its values from these
        // controls, not from the settings.
        RalviVan.Settings settings = mAppl.getSettings();

        // These values replace the spinner models' initial values and the check box default set in
        // initComponents.
        mPicNumSpinner.setValue(settings.mTimerPicNum);
        mIntvSecondsSpinner.setValue(settings.mTimerIntvSeconds);
        mIntvMinutesSpinner.setValue(settings.mTimerIntvMinutes);
        mIntvHoursSpinner.setValue(settings.mTimerIntvHours);
        mDelaySecondsSpinner.setValue(settings.mTimerDelaySeconds);
        mDelayMinutesSpinner.setValue(settings.mTimerDelayMinutes);
        mDelayHoursSpinner.setValue(settings.mTimerDelayHours);
        mSoundCheckBox.setSelected(settings.mIsTimerPlaySound);
    }    // pushData

    /*-------------------------------------------------------------------------*
     * initComponents
     *-------------------------------------------------------------------------*/

    /**
     * initComponents
     */
    private void initComponents()
    {
        GridBagConstraints gridBagConstraints;

        mNumberPanel = new JPanel();
        mPicNumLabel = new JLabel();
        mPicNumSpinner = new JSpinner();
        mPicTakenLabel = new JLabel();
        mPicTakenTxtLabel = new JLabel();
        mPicCountdownLabel = new JLabel();
        mPicCountdownTxtLabel = new JLabel();
        mIntervalPanel = new JPanel();
        mIntvSecondsLabel = new JLabel();
        mIntvSecondsSpinner = new JSpinner();
        mIntvlMinuteslLabel = new JLabel();
        mIntvMinutesSpinner = new JSpinner();
        mIntvHoursLabel = new JLabel();
        mIntvHoursSpinner = new JSpinner();
        mDelayPanel = new JPanel();
        mDelaySecondsLabel = new JLabel();
        mDelaySecondsSpinner = new JSpinner();
        mDelayMinuteslLabel = new JLabel();
        mDelayMinutesSpinner = new JSpinner();
        mDelayHoursLabel = new JLabel();
        mDelayHoursSpinner = new JSpinner();
        mButtonPanel = new JPanel();
        mCancelButton = new JButton();
        mStartToggleButton = new JToggleButton();
        mPauseToggleButton = new JToggleButton();
        mOkButton = new JButton();
        mSoundCheckBox = new JCheckBox();

        // Disposing on close releases the dialog, the same end that OK and Cancel reach through
        // dispose.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Closing the window ends a run, as Cancel does.
        addWindowListener(new java.awt.event.WindowAdapter()
        {
            @Override
            public void windowClosing(java.awt.event.WindowEvent evt)
            {
                // Settings are not written back here; only OK calls popData.
                stopTimer();
            }
        });
        setTitle("Timer");
        // The content pane holds the three titled panels side by side in row 0, the sound check
        // box in row 1 and the buttons in row 2, the last two spanning all three columns.
        getContentPane().setLayout(new GridBagLayout());

        mNumberPanel.setBorder(BorderFactory.createTitledBorder("Pictures"));
        mNumberPanel.setLayout(new GridBagLayout());

        mPicNumLabel.setDisplayedMnemonic('t');
        mPicNumLabel.setLabelFor(mPicNumSpinner);
        mPicNumLabel.setText("To Take:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        mNumberPanel.add(mPicNumLabel, gridBagConstraints);

        // Between 1 and 9999 pictures; at least one, so a started run always takes a picture
        // before it ends on its own.
        mPicNumSpinner.setModel(new SpinnerNumberModel(1, 1, 9999, 1));
        mPicNumSpinner.setToolTipText("Choose the number of pictures here you want to take.");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        mNumberPanel.add(mPicNumSpinner, gridBagConstraints);

        mPicTakenLabel.setText("Taken:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        mNumberPanel.add(mPicTakenLabel, gridBagConstraints);

        // This text doubles as the picture counter parsed by trigger, so it must stay a plain
        // decimal number.
        mPicTakenTxtLabel.setText("0");
        mPicTakenTxtLabel.setToolTipText("This value is incremented after each taken picture.");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        mNumberPanel.add(mPicTakenTxtLabel, gridBagConstraints);

        mPicCountdownLabel.setText("Countdown:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(0, 3, 0, 0);
        mNumberPanel.add(mPicCountdownLabel, gridBagConstraints);

        mPicCountdownTxtLabel.setText("00:00:00");
        mPicCountdownTxtLabel.setToolTipText("The next picture will be taken after this time.");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        mNumberPanel.add(mPicCountdownTxtLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 3);
        getContentPane().add(mNumberPanel, gridBagConstraints);

        mIntervalPanel.setBorder(BorderFactory.createTitledBorder("Time Interval"));
        mIntervalPanel.setLayout(new GridBagLayout());

        mIntvSecondsLabel.setDisplayedMnemonic('n');
        mIntvSecondsLabel.setLabelFor(mIntvSecondsSpinner);
        mIntvSecondsLabel.setText("Seconds:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        mIntervalPanel.add(mIntvSecondsLabel, gridBagConstraints);

        // Seconds start at 1, not 0, so the interval is at least one second and the tick countdown
        // can reach exactly zero.
        mIntvSecondsSpinner.setModel(new SpinnerNumberModel(1, 1, 59, 1));
        mIntvSecondsSpinner.setToolTipText("The time distance between each picture of a sequence (seconds).");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        mIntervalPanel.add(mIntvSecondsSpinner, gridBagConstraints);

        mIntvlMinuteslLabel.setDisplayedMnemonic('i');
        mIntvlMinuteslLabel.setLabelFor(mIntvMinutesSpinner);
        mIntvlMinuteslLabel.setText("Minutes:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        mIntervalPanel.add(mIntvlMinuteslLabel, gridBagConstraints);

        mIntvMinutesSpinner.setModel(new SpinnerNumberModel(0, 0, 59, 1));
        mIntvMinutesSpinner.setToolTipText("The time distance between each picture of a sequence (minutes).");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        mIntervalPanel.add(mIntvMinutesSpinner, gridBagConstraints);

        mIntvHoursLabel.setDisplayedMnemonic('u');
        mIntvHoursLabel.setLabelFor(mIntvHoursSpinner);
        mIntvHoursLabel.setText("Hours:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        mIntervalPanel.add(mIntvHoursLabel, gridBagConstraints);

        // Hours allow 0 to 24, so together with the other two spinners an interval may reach 24 h
        // 59 min 59 s, which is 89,999 s.
        mIntvHoursSpinner.setModel(new SpinnerNumberModel(0, 0, 24, 1));
        mIntvHoursSpinner.setToolTipText("The time distance between each picture of a sequence (hours).");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        mIntervalPanel.add(mIntvHoursSpinner, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 2, 5, 2);
        // Time Interval goes in column 2 and Start Delay, added next, in column 1, so from left to
        // right the panels read Pictures, Start Delay, Time Interval.
        getContentPane().add(mIntervalPanel, gridBagConstraints);

        mDelayPanel.setBorder(BorderFactory.createTitledBorder("Start Delay"));
        mDelayPanel.setLayout(new GridBagLayout());

        mDelaySecondsLabel.setDisplayedMnemonic('e');
        mDelaySecondsLabel.setLabelFor(mDelaySecondsSpinner);
        mDelaySecondsLabel.setText("Seconds:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        mDelayPanel.add(mDelaySecondsLabel, gridBagConstraints);

        // As with the interval, the delay's seconds start at 1, so a run never starts with a zero
        // countdown.
        mDelaySecondsSpinner.setModel(new SpinnerNumberModel(1, 1, 59, 1));
        mDelaySecondsSpinner.setToolTipText("This time will be waited before the first picture of a sequence is taken (seconds).");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        mDelayPanel.add(mDelaySecondsSpinner, gridBagConstraints);

        mDelayMinuteslLabel.setDisplayedMnemonic('m');
        mDelayMinuteslLabel.setLabelFor(mDelayMinutesSpinner);
        mDelayMinuteslLabel.setText("Minutes:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        mDelayPanel.add(mDelayMinuteslLabel, gridBagConstraints);

        mDelayMinutesSpinner.setModel(new SpinnerNumberModel(0, 0, 59, 1));
        mDelayMinutesSpinner.setToolTipText("This time will be waited before the first picture of a sequence is taken (minutes).");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        mDelayPanel.add(mDelayMinutesSpinner, gridBagConstraints);

        mDelayHoursLabel.setDisplayedMnemonic('h');
        mDelayHoursLabel.setLabelFor(mDelayHoursSpinner);
        mDelayHoursLabel.setText("Hours:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        mDelayPanel.add(mDelayHoursLabel, gridBagConstraints);

        mDelayHoursSpinner.setModel(new SpinnerNumberModel(0, 0, 24, 1));
        mDelayHoursSpinner.setToolTipText("This time will be waited before the first picture of a sequence is taken (hours).");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        mDelayPanel.add(mDelayHoursSpinner, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 3, 5, 5);
        getContentPane().add(mDelayPanel, gridBagConstraints);

        // With a fixed single row, GridLayout ignores the column count and gives the four buttons
        // equal widths with 6 px gaps.
        mButtonPanel.setLayout(new GridLayout(1, 3, 6, 0));

        mCancelButton.setMnemonic('c');
        mCancelButton.setText("Cancel");
        mCancelButton.setToolTipText("Leaves the dialog without doing any changes.");
        mCancelButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                mCancelButtonActionPerformed(evt);
            }
        });
        mButtonPanel.add(mCancelButton);

        mStartToggleButton.setMnemonic('s');
        mStartToggleButton.setText("Start");
        mStartToggleButton.setToolTipText("Starts the timer with the given number of pictures, start delay and time intervall.");
        mStartToggleButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                mStartToggleButtonActionPerformed(evt);
            }
        });
        mButtonPanel.add(mStartToggleButton);

        mPauseToggleButton.setMnemonic('p');
        mPauseToggleButton.setText("Pause");
        mPauseToggleButton.setToolTipText("Pauses a running timer; it can be continued by pressing the button again.");
        // Pause stays disabled until Start begins a run.
        mPauseToggleButton.setEnabled(false);
        mPauseToggleButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                mPauseToggleButtonActionPerformed(evt);
            }
        });
        mButtonPanel.add(mPauseToggleButton);

        mOkButton.setMnemonic('o');
        mOkButton.setText("OK");
        mOkButton.setToolTipText("Leaves the dialog applying the changes.");
        mOkButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                mOkButtonActionPerformed(evt);
            }
        });
        mButtonPanel.add(mOkButton);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        getContentPane().add(mButtonPanel, gridBagConstraints);

        mSoundCheckBox.setMnemonic('d');
        // Sound is on by default, but pushData overwrites this from the settings.
        mSoundCheckBox.setSelected(true);
        mSoundCheckBox.setText("Play Sound During each Last 10 Seconds");
        mSoundCheckBox.setToolTipText("If activated a sound is played before a picture is taken.");
        mSoundCheckBox.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                mSoundCheckBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 2, 0, 0);
        getContentPane().add(mSoundCheckBox, gridBagConstraints);

        // pack sizes the dialog from the layout; the constructor relies on this size to position
        // it.
        pack();
    }    // initComponents

    /*-------------------------------------------------------------------------*
     * mStartToggleButtonActionPerformed
     *-------------------------------------------------------------------------*/

    /**
     * mStartToggleButtonActionPerformed
     *
     * @param evt the event object of the action
     */
    private void mStartToggleButtonActionPerformed(ActionEvent evt)
    {
        // Delay in seconds from the three spinners; for example 5 s, 2 min and 0 h give 5 + 120 =
        // 125, shown as 00:02:05. It is computed on every press but used only when starting.
        int delay = (int) mDelaySecondsSpinner.getValue()
                + (int) mDelayMinutesSpinner.getValue() * 60
                + (int) mDelayHoursSpinner.getValue() * 3600;

        // The toggle's new state decides the action: pressed starts a run, released stops it.
        if(mStartToggleButton.isSelected()) // start timer
        {
            mCountdown = delay;
            // A new run always counts pictures from zero.
            mPicTakenTxtLabel.setText("0");
            setCountdown(mCountdown);
            // The first tick arrives after 1000 ms, so the full delay stays shown for one second
            // before counting down.
            mTimer.start();
            mPauseToggleButton.setEnabled(true);
        }
        else // stop timer
        {
            // Releasing Start ends the run at once, however many pictures have been taken.
            stopTimer();
        }
    }    // mStartToggleButtonActionPerformed

    /*-------------------------------------------------------------------------*
     * mOkButtonActionPerformed
     *-------------------------------------------------------------------------*/

    /**
     * mOkButtonActionPerformed
     *
     * @param evt the event object of the action
     */
    private void mOkButtonActionPerformed(ActionEvent evt)
    {
        // A running sequence is stopped before the settings are saved and the dialog is closed.
        stopTimer();
        // Only OK writes the controls back to the settings; Cancel and closing the window discard
        // the edits.
        popData();
        setVisible(false);
        dispose();
    }    // mOkButtonActionPerformed

    /*-------------------------------------------------------------------------*
     * popData
     *-------------------------------------------------------------------------*/
    /**
     * pops the GUI data to the Settings object
     */
    private void popData()
    {
        // Reverse of pushData, field for field; the values are written into the settings object
        // returned by getSettings.
        RalviVan.Settings settings = mAppl.getSettings();

        settings.mTimerPicNum = (int) mPicNumSpinner.getValue();
        settings.mTimerIntvSeconds = (int) mIntvSecondsSpinner.getValue();
        settings.mTimerIntvMinutes = (int) mIntvMinutesSpinner.getValue();
        settings.mTimerIntvHours = (int) mIntvHoursSpinner.getValue();
        settings.mTimerDelaySeconds = (int) mDelaySecondsSpinner.getValue();
        settings.mTimerDelayMinutes = (int) mDelayMinutesSpinner.getValue();
        settings.mTimerDelayHours = (int) mDelayHoursSpinner.getValue();
        settings.mIsTimerPlaySound = mSoundCheckBox.isSelected();
    }    // popData

    /*-------------------------------------------------------------------------*
     * mCancelButtonActionPerformed
     *-------------------------------------------------------------------------*/

    /**
     * mCancelButtonActionPerformed
     *
     * @param evt the event object of the action
     */
    private void mCancelButtonActionPerformed(ActionEvent evt)
    {
        // Same shutdown as OK but without popData, so edits made in the dialog are lost.
        stopTimer();
        setVisible(false);
        dispose();
    }    // mCancelButtonActionPerformed

    /*-------------------------------------------------------------------------*
     * mSoundCheckBoxActionPerformed
     *-------------------------------------------------------------------------*/

    /**
     * mSoundCheckBoxActionPerformed
     *
     * @param evt the event object of the action
     */
    private void mSoundCheckBoxActionPerformed(ActionEvent evt)
    {
        // Turning sound off silences a playing clip at once; turning it on again lets the next
        // tick within the last ten seconds start the clip at the offset matching the time left.
        if(!mSoundCheckBox.isSelected())
        {
            if(mClip != null)
            {
                mClip.stop();
            }
            mIsClipStarted = false;
        }
    }    // mSoundCheckBoxActionPerformed

    /*-------------------------------------------------------------------------*
     * mPauseToggleButtonActionPerformed
     *-------------------------------------------------------------------------*/

    /**
     * mPauseToggleButtonActionPerformed
     *
     * @param evt the event object of the action
     */
    private void mPauseToggleButtonActionPerformed(ActionEvent evt)
    {
        // Pausing keeps mCountdown and the taken count, so resuming continues the same countdown.
        if(mPauseToggleButton.isSelected()) // pause timer
        {
            mTimer.stop();
            if(mClip != null)
            {
                mClip.stop();
            }
            // Reset so that, after resuming within the last ten seconds, the next tick starts the
            // clip again at the offset for the time left.
            mIsClipStarted = false;
        }
        else // continue timer
        {
            // Resuming begins with a full 1000 ms wait before the next decrement.
            mTimer.start();
        }
    }    // mPauseToggleButtonActionPerformed

} // class TimerDialog
