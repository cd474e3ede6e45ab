/*
 * Checks that save-and-exit writes the settings file, that a new window built from it restores
 * those settings, and that an empty home yields defaults. The test starts its own program, blocks
 * System.exit so the exit path can run, changes window, menu, timer and status-dialog settings,
 * then exits. It builds further RalviVan windows directly, without main, on the event thread and
 * reads their settings and controls. allowExit must follow blockExit; it also runs after all
 * tests, so a failure before the in-test call still removes the block.
 */
package ralvivan;

import static org.junit.jupiter.api.Assertions.*;
import static ralvivan.ProgramRunner.*;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.swing.AbstractButton;
import javax.swing.JSpinner;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class SettingsTest
{
    @AfterAll
    @SuppressWarnings("removal")
    static void allowExit()
    {
        // Removing the manager works because the one set by blockExit allows every permission.
        System.setSecurityManager(null);
    }

    private static boolean selected(Object owner, String button)
    {
        return ((AbstractButton) field(owner, button)).isSelected();
    }

    @Test
    void saveAndExitWritesWhatTheNextStartRestores() throws Exception
    {
        RalviVan app = startWithCamera();
        blockExit();
        Path folder = Files.createTempDirectory("pictures");
        onEdt(() -> app.setBounds(50, 60, 900, 700));
        click(app, "m180RadioButtonMenuItem");
        click(app, "mInvertLvCheckBoxMenuItem");
        click(app, "mInvertTpCheckBoxMenuItem");
        click(app, "mAspectRatioCheckBoxMenuItem");
        click(app, "mAutoSaveCheckBox");
        click(app, "mLiveViewToggleButton");
        click(app, "mTouchAfToggleButton");
        app.getSettings().mPicSaveFolder = folder.toString();
        TimerDialog timer = field(app, "mTimerDlg");
        click(app, "mTimerMenuItem");
        onEdt(() -> ((JSpinner) field(timer, "mPicNumSpinner")).setValue(7));
        click(timer, "mOkButton");
        CameraStatusDialog status = app.getCameraStatusDialog();
        click(app, "mCameraSettingsMenuItem");
        click(status, "mShowUnusedCheckBoxMenuItem");
        click(status, "mSortByIndexRadioButtonMenuItem");
        java.awt.Component close = field(status, "mCloseMenu");
        // The close menu is clicked with a dispatched MOUSE_CLICKED event rather than doClick.
        onEdt(() -> close.dispatchEvent(new MouseEvent(close, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false)));

        // The exit raised inside the menu action comes back through invokeAndWait, wrapped.
        InvocationTargetException exit = assertThrows(InvocationTargetException.class, () -> click(app, "mSaveAndExitMenuItem"));
        assertInstanceOf(SecurityException.class, exit.getCause());
        assertTrue(Files.exists(home.resolve("RalviVan/RalviVan.ini")));
        allowExit();

        // An array, so the lambda run on the event thread can hand the new window back.
        RalviVan[] next = new RalviVan[1];
        onEdt(() -> next[0] = new RalviVan(new String[0]));
        RalviVan.Settings restored = next[0].getSettings();
        assertEquals(new Point(50, 60), next[0].getLocation());
        assertEquals(900, next[0].getWidth());
        assertEquals(700, next[0].getHeight());
        assertTrue(selected(next[0], "m180RadioButtonMenuItem"));
        assertTrue(selected(next[0], "mInvertLvCheckBoxMenuItem") && selected(next[0], "mInvertTpCheckBoxMenuItem"));
        // Aspect ratio reads false after one click, against its default of true checked below.
        assertFalse(selected(next[0], "mAspectRatioCheckBoxMenuItem"));
        assertTrue(selected(next[0], "mAutoSaveCheckBox"));
        assertEquals(folder.toString(), restored.mPicSaveFolder);
        assertEquals(7, restored.mTimerPicNum);
        // Live view was switched off above, touch AF on.
        assertFalse(restored.mIsLiveView);
        assertTrue(restored.mIsTouchAf);
        assertTrue(next[0].getCameraStatusDialog().getShowUnusedData());
        assertEquals(RalviVan.Settings.SortMode.INDEX, next[0].getCameraStatusDialog().getSortMode());

        // A fresh, empty home has no settings file, so the next window falls back to defaults.
        System.setProperty("user.home", Files.createTempDirectory("empty-home").toString());
        onEdt(() -> next[0] = new RalviVan(new String[0]));
        RalviVan.Settings defaults = next[0].getSettings();
        assertEquals(800, defaults.mWinWidth);
        assertEquals(0, defaults.mRotation);
        assertTrue(defaults.mIsLiveView && defaults.mIsMaintainAspectRatio);
        assertEquals(1, defaults.mTimerPicNum);
        assertTrue(selected(next[0], "m000RadioButtonMenuItem"));
    }
}
