/*
 * Checks the Window menu, fitting panels by double click, the split pane between live view and
 * picture, the help menu, and window and dialog placement, all on one program connected to
 * CameraStub. The app and its split pane are looked up once and shared, so tests that show the
 * taken picture hide it again at the end. The local click(String) opens the Window menu with a
 * dispatched mouse-enter before clicking an item. Both it and doubleClick wait for the event queue
 * and a further 300 ms so that layout settles before sizes are read.
 */
package ralvivan;

import static org.junit.jupiter.api.Assertions.*;
import static ralvivan.ProgramRunner.*;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicSplitPaneUI;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class WindowTest
{
    static RalviVan app;
    static FseSplitPane split;

    @BeforeAll
    static void start() throws Exception
    {
        app = startWithCamera();
        split = field(app, "mLiveAndPicFseSplitPane");
    }

    /** Opens the Window menu's items as the mouse does, then clicks one. */
    private static void click(String item) throws Exception
    {
        Component menu = field(app, "mWindowMenu");
        // A mouse-enter on the menu is dispatched before the item is clicked, the way a real
        // pointer would open it.
        onEdt(() -> menu.dispatchEvent(new MouseEvent(menu, MouseEvent.MOUSE_ENTERED, System.currentTimeMillis(), 0, 1, 1, 0, false)));
        onEdt(() -> ((AbstractButton) field(app, item)).doClick());
        // waitForIdle plus a pause lets resizing and layout finish before the caller reads sizes.
        new java.awt.Robot().waitForIdle();
        Thread.sleep(300);
    }

    private static void doubleClick(Component c) throws Exception
    {
        // A single MOUSE_CLICKED with a click count of 2 at (5, 5) is what the panels react to as
        // a double click.
        onEdt(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 2, false)));
        new java.awt.Robot().waitForIdle();
        Thread.sleep(300);
    }

    @Test
    void windowMenuShowsFitsAndCentres() throws Exception
    {
        LiveViewPanel liveView = app.getLiveViewPanel();
        PicPanel pic = field(app, "mPicPanel");
        waitFor(() -> liveView.getImage() != null, 10000);
        int width = app.getWidth();
        click("mShowTakenPictureCheckBoxMenuItem");
        // Showing the taken picture doubles the window width and puts the divider at the middle,
        // 0.5.
        assertEquals(2 * width, app.getWidth());
        assertEquals(0.5, app.getSettings().mLivePicPanelDivLoc.mValue);

        // Fit sizes the live view panel to the 640x424 frame, within 2 pixels.
        click("mFitLiveViewMenuItem");
        assertEquals(640, liveView.getWidth(), 2);
        assertEquals(424, liveView.getHeight(), 2);
        // The window grows until the panel is more than 500 high, then a double click fits it back
        // to 640 wide.
        onEdt(() -> app.setSize(app.getWidth() + 200, app.getHeight() + 100));
        waitFor(() -> liveView.getHeight() > 500, 5000);
        doubleClick(liveView);
        assertEquals(640, liveView.getWidth(), 2);

        onEdt(() -> ((AbstractButton) field(app, "mTriggerCheckBoxMenuItem")).doClick());
        waitFor(() -> pic.getImage() != null, 5000);
        click("mFitPicPanelMenutem");
        // 864 by 576 keeps the 1728x1152 picture's 3:2 shape at half its size.
        assertEquals(576, pic.getHeight(), 2);
        assertEquals(864, pic.getWidth(), 2);
        // Shrinking the height makes the picture panel smaller; a double click fits it back to 576
        // high.
        onEdt(() -> app.setSize(app.getWidth(), app.getHeight() - 100));
        waitFor(() -> pic.getHeight() < 500, 5000);
        doubleClick(pic);
        waitFor(() -> Math.abs(pic.getHeight() - 576) <= 2, 5000);

        // Double clicking the divider splits the pane into two equal halves, within 3 pixels.
        doubleClick(((BasicSplitPaneUI) split.getUI()).getDivider());
        int left = split.getLeftComponent().getWidth();
        int right = split.getRightComponent().getWidth();
        assertEquals(left, right, 3);

        click("mShowTakenPictureCheckBoxMenuItem");
        // Hiding the picture moves the divider fraction to 1.0, and the right side collapses to
        // zero width.
        assertEquals(1.0, app.getSettings().mLivePicPanelDivLoc.mValue);
        waitFor(() -> split.getRightComponent().getWidth() == 0, 5000);
        Component menu = field(app, "mWindowMenu");
        // The mouse-enter refreshes the menu before the items' state is read: fitting the live
        // view stays possible, fitting the hidden picture does not.
        onEdt(() -> menu.dispatchEvent(new MouseEvent(menu, MouseEvent.MOUSE_ENTERED, System.currentTimeMillis(), 0, 1, 1, 0, false)));
        assertTrue(((AbstractButton) field(app, "mFitLiveViewMenuItem")).isEnabled());
        assertFalse(((AbstractButton) field(app, "mFitPicPanelMenutem")).isEnabled());
        assertFalse(((AbstractButton) field(app, "mShowTakenPictureCheckBoxMenuItem")).isSelected());
    }

    @Test
    void helpOpensTheManualOfTheProgramsFolderAndTheAboutDialog() throws Exception
    {
        onEdt(() ->
        {
            // The catch sits inside the lambda because the exception is raised on the event
            // thread.
            try
            {
                ((AbstractButton) field(app, "contentsMenuItem")).doClick();
            }
            catch (UnsupportedOperationException ex)
            {
                // this desktop has no browser: the page is still the one asked for below
            }
        });
        File manual = new File(app.getApplHomeDir(), "doc/manual_en.html");
        // The program's home folder is the working directory, and the manual is read from its doc
        // folder.
        assertEquals(new File(System.getProperty("user.dir")), new File(app.getApplHomeDir()));
        assertTrue(Files.readString(manual.toPath()).contains("2. Camera application version"));

        AboutDialog about = field(app, "mAboutDlg");
        // invokeLater, because the about dialog is modal and would block onEdt until closed.
        SwingUtilities.invokeLater(() -> ((AbstractButton) field(app, "aboutMenuItem")).doClick());
        waitFor(about::isShowing, 5000);
        assertTrue(((JLabel) field(about, "mVersionLabel")).getText().matches("Version 1\\.0\\.0, .+\\d.*"));
        String licence = Files.readString(new File(app.getApplHomeDir(), "doc/license_en.txt").toPath());
        // The licence tab shows the licence file's text unchanged.
        assertEquals(licence, ((JTextArea) field(about, "mLicenseTextArea")).getText());
        // The system tab lists Java properties, environment variables and memory use.
        String system = ((JTextArea) field(about, "mTextArea")).getText();
        assertTrue(system.contains("java.version: " + System.getProperty("java.version")));
        assertTrue(system.contains("Environment Variables:") && system.contains("Used Memory: "));
        assertEquals(3, ((JTabbedPane) field(about, "mTabbedPane")).getTabCount());
        onEdt(() -> ((AbstractButton) field(about, "mOkButton")).doClick());
        assertFalse(about.isShowing());
    }

    @Test
    void positionIsClampedAndDialogsAreCentred() throws Exception
    {
        onEdt(() ->
        {
            app.getSettings().mWinXPos = 100000;
            app.getSettings().mWinYPos = -30;
            app.restoreWindowGeometry();
        });
        // An x far off the screen is pulled back to 10, while a y of -30 is kept as it is.
        assertEquals(new Point(10, -30), app.getLocation());
        onEdt(() ->
        {
            app.getSettings().mWinXPos = 100;
            app.getSettings().mWinYPos = 50;
            app.getSettings().mWinWidth = 800;
            app.getSettings().mWinHeight = 650;
            app.restoreWindowGeometry();
        });
        assertEquals(new Point(100, 50), app.getLocation());
        // calcDlgPos centres over the window: 100 + (800 - 400) / 2 = 300 and 50 + (650 - 300) / 2
        // = 225.
        assertEquals(new Point(300, 225), app.calcDlgPos(400, 300));
        // A dialog larger than the window would start at 100 + (800 - 2000) / 2 = -500 and 50 +
        // (650 - 1000) / 2 = -125; both are raised to 0.
        assertEquals(new Point(0, 0), app.calcDlgPos(2000, 1000));
    }

    @Test
    void dividerFractionIsKeptWhileTheUserMovesIt() throws Exception
    {
        click("mShowTakenPictureCheckBoxMenuItem");
        Component divider = ((BasicSplitPaneUI) split.getUI()).getDivider();
        // A press is dispatched on the divider before it is moved, as when the user starts
        // dragging it.
        onEdt(() -> divider.dispatchEvent(new MouseEvent(divider, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                MouseEvent.BUTTON1_DOWN_MASK, 2, 2, 1, false, MouseEvent.BUTTON1)));
        onEdt(() -> split.setDividerLocation(split.getWidth() / 4));
        new java.awt.Robot().waitForIdle();
        Thread.sleep(300);
        double left = split.getLeftComponent().getWidth();
        // The stored fraction is the left width over the sum of both widths, within 0.001.
        assertEquals(left / (left + split.getRightComponent().getWidth()), app.getSettings().mLivePicPanelDivLoc.mValue, 0.001);

        double kept = app.getSettings().mLivePicPanelDivLoc.mValue;
        // After the window shrinks and the divider is set to half, the stored fraction must stay
        // as it was.
        onEdt(() -> app.setSize(app.getWidth() - 100, app.getHeight()));
        Thread.sleep(300);
        onEdt(() -> split.setDividerLocation(split.getWidth() / 2));
        Thread.sleep(300);
        assertEquals(kept, app.getSettings().mLivePicPanelDivLoc.mValue, 0.001);
        // Hides the taken picture again, since the app is shared with the other tests.
        click("mShowTakenPictureCheckBoxMenuItem");
    }
}
