/*
 * Starts the program with the argument "Trc" and no connected camera, then checks the window, the
 * retry message, the logging output and the preferences layout. System.out is captured across the
 * start and the log calls and set back before the log checks.
 */
package ralvivan;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import org.junit.jupiter.api.Test;

class StartTest
{
    @Test
    void mainOpensWindowThatRetriesTheConnection() throws Exception
    {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(log, true));
        RalviVan app = ProgramRunner.start("Trc");
        assertEquals("Camera RC", app.getTitle());
        JMenuBar bar = app.getJMenuBar();
        assertEquals("File", bar.getMenu(0).getText());
        JLabel status = ProgramRunner.field(app, "mCameraTextLabel");
        // Without a connection the status label keeps announcing the delay in ms before the next
        // retry.
        ProgramRunner.waitFor(() -> status.getText().matches("Not connected\\. Try again in \\d+ ms \\.\\.\\."), 10000);
        JPanel camera = ProgramRunner.field(app, "mCameraPanel");
        assertEquals("Live View", ((TitledBorder) camera.getBorder()).getTitle());
        Log.setTrg(true);
        Log.setEvt(true);
        Log.logMsg(Log.Type.TRG, "trigger");
        Log.logMsg(Log.Type.EVT, "event");
        Log.setTrg(false);
        Log.setEvt(false);
        System.setOut(out);
        // "Trc" enables the TRC type only: DBG lines must not appear, while TRG and EVT appear
        // because they were switched on above.
        assertTrue(log.toString().contains("|TRC|"));
        assertFalse(log.toString().contains("|DBG|"));
        assertTrue(log.toString().contains("|TRG|") && log.toString().contains("|EVT|"));

        PreferencesDialog prefs = ProgramRunner.field(app, "mPrefsDlg");
        JPanel flags = ProgramRunner.field(prefs, "mFlagsPanel");
        // The flags panel must not overlap the help browser panel in the preferences dialog.
        assertFalse(flags.getBounds().intersects(((JPanel) ProgramRunner.field(prefs, "mHelpBrowserPanel")).getBounds()));
    }
}
