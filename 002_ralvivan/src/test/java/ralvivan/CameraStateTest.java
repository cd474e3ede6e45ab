/*
 * Checks that the main window's labels, battery icon, status text and buttons follow the state
 * reported by the camera stub. Tests change the camera through ProgramRunner.call with a method
 * name and its JSON parameters, then poll with waitFor, because the window changes only when the
 * resulting events arrive. One window is started for the whole class and shared by its tests, so
 * backToStill puts the camera back into still, single-shot remote shooting after each test.
 */
package ralvivan;

import static org.junit.jupiter.api.Assertions.*;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JToggleButton;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CameraStateTest
{
    static RalviVan app;
    static JToggleButton trigger;
    static JToggleButton touchAf;

    @BeforeAll
    static void start() throws Exception
    {
        app = ProgramRunner.startWithCamera();
        trigger = ProgramRunner.field(app, "mTriggerToggleButton");
        touchAf = ProgramRunner.field(app, "mTouchAfToggleButton");
    }

    @AfterEach
    void backToStill() throws Exception
    {
        // The stub's battery fields are set directly; the self-timer call that follows makes the
        // camera report a fresh state so the window picks them up.
        ProgramRunner.camera.mState.mBatteryNumer = 3;
        ProgramRunner.camera.mState.mBatteryDenom = 4;
        ProgramRunner.call(app, "setSelfTimer", "0");
        ProgramRunner.call(app, "setCameraFunction", "\"Remote Shooting\"");
        ProgramRunner.call(app, "startRecMode", "");
        ProgramRunner.call(app, "setShootMode", "\"still\"");
        ProgramRunner.call(app, "setContShootingMode", "{\"contShootingMode\": \"Single\"}");
        // The reset counts as done only once the trigger shows its still-mode text and is enabled
        // again.
        ProgramRunner.waitFor(() -> trigger.getText().equals("Trigger") && trigger.isEnabled(), 10000);
    }

    /**
     * Reads a label of the main window through reflection, by field name.
     */
    private static String text(String label)
    {
        return ((JLabel) ProgramRunner.field(app, label)).getText();
    }

    @Test
    void eventsFillLabelsIconStatusAndButtons() throws Exception
    {
        ProgramRunner.waitFor(() -> text("mModeLabel").equals("P"), 10000);
        assertEquals("1/125", text("mShutterLabel"));
        assertEquals("F5.6", text("mApertureLabel"));
        assertEquals("ISO AUTO", text("mIsoLabel"));
        ProgramRunner.waitFor(() -> text("mCameraTextLabel").equals("IDLE"), 10000);
        JLabel bat = ProgramRunner.field(app, "mBatLabel");
        ProgramRunner.waitFor(() -> ((ImageIcon) bat.getIcon()).getDescription().endsWith("/pics/batt3.png"), 10000);
        assertEquals("Trigger", trigger.getText());
        assertTrue(touchAf.isEnabled());

        ProgramRunner.call(app, "setExposureMode", "\"Manual\"");
        // The shutter value 1" holds a quote, so it is escaped inside the JSON string.
        ProgramRunner.call(app, "setShutterSpeed", "\"1\\\"\"");
        ProgramRunner.call(app, "setFNumber", "\"8.0\"");
        ProgramRunner.waitFor(() -> text("mModeLabel").equals("M") && text("mShutterLabel").equals("1\"")
                && text("mApertureLabel").equals("F8.0"), 10000);
        ProgramRunner.call(app, "setExposureMode", "\"Intelligent Auto\"");
        ProgramRunner.waitFor(() -> text("mModeLabel").equals("Auto"), 10000);

        // Manual focus disables touch autofocus; AF-S enables it again.
        ProgramRunner.call(app, "setFocusMode", "\"MF\"");
        ProgramRunner.waitFor(() -> !touchAf.isEnabled(), 10000);
        ProgramRunner.call(app, "setFocusMode", "\"AF-S\"");
        ProgramRunner.waitFor(() -> touchAf.isEnabled(), 10000);
    }

    @Test
    void modeFollowsTheAvailableApiList() throws Exception
    {
        SonyCameraProxy proxy = app.getCameraProxy();
        // The trigger text names the mode: Rec. for movie, Rec. with elapsed seconds while
        // recording, Cont. for continuous shooting.
        ProgramRunner.call(app, "setShootMode", "\"movie\"");
        ProgramRunner.waitFor(() -> trigger.getText().equals("Rec."), 10000);
        assertTrue(proxy.getIsMovieMode());
        assertFalse(proxy.getIsRecording());

        ProgramRunner.call(app, "startMovieRec", "");
        ProgramRunner.waitFor(() -> trigger.getText().matches("Rec\\. \\d+ s"), 10000);
        assertTrue(proxy.getIsRecording());
        ProgramRunner.call(app, "stopMovieRec", "");
        ProgramRunner.waitFor(() -> trigger.getText().equals("Rec."), 10000);

        ProgramRunner.call(app, "setShootMode", "\"still\"");
        ProgramRunner.call(app, "setContShootingMode", "{\"contShootingMode\": \"Continuous\"}");
        ProgramRunner.waitFor(() -> trigger.getText().equals("Cont."), 10000);
        assertTrue(proxy.getIsContShooting());
        assertFalse(proxy.getIsMovieMode());

        // In the Contents Transfer function the trigger is disabled.
        ProgramRunner.call(app, "setCameraFunction", "\"Contents Transfer\"");
        ProgramRunner.waitFor(() -> !trigger.isEnabled(), 10000);
    }

    @Test
    void batteryIconShowsFourthsOfTheLevel() throws Exception
    {
        // The icon shows whole fourths of the level: 2/3 is about 2.67 fourths and gives batt2,
        // while backToStill's 3/4 gives exactly 3 and batt3.
        ProgramRunner.camera.mState.mBatteryNumer = 2;
        ProgramRunner.camera.mState.mBatteryDenom = 3;
        ProgramRunner.call(app, "setSelfTimer", "2");
        JLabel bat = ProgramRunner.field(app, "mBatLabel");
        ProgramRunner.waitFor(() -> ((ImageIcon) bat.getIcon()).getDescription().endsWith("/pics/batt2.png"), 10000);
    }
}
