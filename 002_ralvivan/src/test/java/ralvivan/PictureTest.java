/*
 * Drives one running program, connected to CameraStub, through picture-related behaviour: the ISO
 * hover popup, popup commands, long lists split into submenus, the image transform, and saving
 * pictures. The app is started once in start and shared by every test, so a setting one test
 * changes stays for the next unless that test sets it back. Most checks go through ProgramRunner:
 * private fields are read by name, buttons are clicked on the event thread, and waitFor polls
 * until the camera's reply reaches a label. takePicture is the common way to get a fresh picture,
 * and tests that save find its file by the name in mDataLabel.
 */
package ralvivan;

import static org.junit.jupiter.api.Assertions.*;
import static ralvivan.ProgramRunner.*;

import java.awt.Point;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PictureTest
{
    /**
     * Shared by all tests in the class and set once in start.
     */
    static RalviVan app;

    @BeforeAll
    static void start() throws Exception
    {
        app = startWithCamera();
        // Turns on the taken-picture display once, for every test that follows.
        click(app, "mShowTakenPictureCheckBoxMenuItem");
    }

    private static String label(String name)
    {
        // Reads the text of the JLabel held in the named field; a field of another type fails with
        // ClassCastException.
        return ((JLabel) field(app, name)).getText();
    }

    /**
     * Shoots once through the menu item and returns when mDataLabel shows a different name,
     * failing after 5 s. It counts on each new picture getting a name unlike the last one; two
     * equal names in a row would time out.
     */
    private static void takePicture() throws Exception
    {
        String before = label("mDataLabel");
        click(app, "mTriggerCheckBoxMenuItem");
        waitFor(() -> !label("mDataLabel").equals(before), 5000);
    }

    @Test
    void hoveringTheIsoLabelOffersTheCamerasChoices() throws Exception
    {
        // The label has to show a real value, without "?", before it is hovered.
        waitFor(() -> !label("mIsoLabel").contains("?"), 10000);
        JLabel iso = field(app, "mIsoLabel");
        Robot robot = new Robot();
        Point p = iso.getLocationOnScreen();
        // Moves the real mouse 2 pixels inside the label's left edge, half way down, so the hover
        // arrives as a true mouse event rather than a dispatched one.
        robot.mouseMove(p.x + 2, p.y + iso.getHeight() / 2);
        robot.waitForIdle();
        // The popup opens asynchronously, so the test waits until its "ISO 800" item is showing.
        waitFor(() -> findShown(JMenuItem.class, m -> m.getText().equals("ISO 800")) != null, 5000);
        // findShown returns the first showing popup, which here is the one the hover opened.
        JPopupMenu popup = findShown(JPopupMenu.class, m -> true);
        assertEquals(8, popup.getComponentCount());
        // The label updates only after the camera reports the new value, hence the wait that
        // follows.
        onEdt(() -> findShown(JMenuItem.class, m -> m.getText().equals("ISO 800")).doClick());
        waitFor(() -> label("mIsoLabel").equals("ISO 800"), 10000);
        // Hides the popup so later findShown lookups in this shared app do not find it.
        onEdt(() -> popup.setVisible(false));
    }

    @Test
    void popupItemSendsTheCommandOfItsLabel() throws Exception
    {
        call(app, "setExposureMode", "\"Manual\"");
        // The test waits for "M" before sending the popup commands, so they all run in manual
        // mode.
        waitFor(() -> label("mModeLabel").equals("M"), 10000);
        // pmItemPressed is private, so it is reached by reflection and fed ActionEvents whose
        // command is a popup item's text.
        Method pressed = RalviVan.class.getDeclaredMethod("pmItemPressed", ActionEvent.class);
        pressed.setAccessible(true);
        // Aperture, ISO, shutter and postview size commands go in one batch; the "Size " one has
        // no label and is checked through the camera's reply below.
        for (String command : new String[] {"F8.0", "ISO 200", "1/4", "2\"", "Size Original"})
        {
            pressed.invoke(app, new ActionEvent(app, 0, command));
        }
        // All three labels must show the sent values together within 10 s.
        waitFor(() -> label("mApertureLabel").equals("F8.0") && label("mShutterLabel").equals("2\"")
                && label("mIsoLabel").equals("ISO 200"), 10000);
        assertTrue(call(app, "getAvailablePostviewImageSize", "").contains("\"Original\","));
        call(app, "setPostviewImageSize", "\"2M\"");
    }

    @Test
    void longListsAreSplitIntoSubmenusNamedByTheirEnds() throws Exception
    {
        ArrayList<String> items = new ArrayList<>();
        for (int i = 0; i < 40; i++)
        {
            items.add("A" + i);
        }
        // The private splitter is called by reflection with the 40 items A0 to A39.
        Method split = RalviVan.class.getDeclaredMethod("createSplittedPopupMenu", ArrayList.class, double.class, double.class);
        split.setAccessible(true);
        JPopupMenu pm = (JPopupMenu) split.invoke(app, items, 800.0, 270.0);
        // The 40 items come back as two submenus of 21 and 19 items, each titled with its first
        // and last item, such as "A0 - A20".
        assertEquals(2, pm.getComponentCount());
        JMenu first = (JMenu) pm.getComponent(0);
        JMenu second = (JMenu) pm.getComponent(1);
        assertEquals("A0 - A20", first.getText());
        assertEquals(21, first.getItemCount());
        assertEquals("A21 - A39", second.getText());
        assertEquals(19, second.getItemCount());
    }

    @Test
    void transformCentresTheImageForEveryRotation()
    {
        // One transform is reused for all eight calls, so each calcTransform call must set it
        // fully on its own.
        AffineTransform at = new AffineTransform();
        // Where the image's top left corner lands: top left, top right, bottom right, bottom left.
        double[][] corner = {{0, 50.625}, {249.375, 0}, {300, 249.375}, {50.625, 300}};
        // rot counts quarter turns, as the corner table shows the top left corner moving clockwise
        // round the box.
        for (int rot = 0; rot < 4; rot++)
        {
            // With aspect kept, a 640x424 image in a 300x300 box scales by 300 / 640 = 0.46875,
            // giving 300 by 198.75; centring leaves (300 - 198.75) / 2 = 50.625 on each side,
            // which is where the corners in the table come from, such as 300 - 50.625 = 249.375.
            app.calcTransform(640, 424, 300, 300, rot, true, at);
            Rectangle2D r = at.createTransformedShape(new Rectangle2D.Double(0, 0, 640, 424)).getBounds2D();
            // Odd rotations swap width and height, so the fitted image is then 198.75 wide and 300
            // tall.
            boolean upright = rot % 2 == 1;
            assertEquals(upright ? 198.75 : 300, r.getWidth(), 1, "rot " + rot);
            assertEquals(upright ? 300 : 198.75, r.getHeight(), 1, "rot " + rot);
            assertEquals(150, r.getCenterX(), 1, "rot " + rot);
            assertEquals(150, r.getCenterY(), 1, "rot " + rot);
            Point.Double origin = new Point.Double();
            at.transform(new Point.Double(0, 0), origin);
            assertEquals(corner[rot][0], origin.x, 1, "rot " + rot);
            assertEquals(corner[rot][1], origin.y, 1, "rot " + rot);

            // Without aspect the image is stretched to fill the whole 300x200 box, whatever the
            // rotation.
            app.calcTransform(640, 424, 300, 200, rot, false, at);
            r = at.createTransformedShape(new Rectangle2D.Double(0, 0, 640, 424)).getBounds2D();
            assertArrayEquals(new double[] {0, 0, 300, 200}, new double[] {r.getX(), r.getY(), r.getWidth(), r.getHeight()}, 0.01);
        }
    }

    @Test
    void savesAndAutosavesIntoTheChosenFolder() throws Exception
    {
        Path folder = Files.createTempDirectory("pictures");
        // invokeLater rather than onEdt, because the chooser is modal and invokeAndWait would
        // block until it closes.
        SwingUtilities.invokeLater(() -> ((AbstractButton) field(app, "mFolderButton")).doClick());
        waitFor(() -> findShown(JFileChooser.class, c -> true) != null, 5000);
        onEdt(() ->
        {
            JFileChooser chooser = findShown(JFileChooser.class, c -> true);
            chooser.setSelectedFile(folder.toFile());
            chooser.approveSelection();
        });
        // The chosen folder reaches the settings only after the chooser closes, so this waits for
        // it.
        waitFor(() -> app.getSettings().mPicSaveFolder.equals(folder.toString()), 5000);

        takePicture();
        click(app, "mSaveButton");
        // The saved file is named by mDataLabel and must hold exactly the bytes of the last taken
        // image.
        byte[] picture = field(app, "mLastTakenImage");
        assertArrayEquals(picture, Files.readAllBytes(folder.resolve(label("mDataLabel"))));

        // With autosave on, taking a picture writes it without pressing save; autosave is switched
        // off again afterwards.
        click(app, "mAutoSaveCheckBox");
        takePicture();
        assertTrue(Files.exists(folder.resolve(label("mDataLabel"))));
        click(app, "mAutoSaveCheckBox");

        // Saving while the taken picture is shown inverted gives a file that is not bluish at (5,
        // 5), while the camera's bytes still decode bluish there, so the saved file carries the
        // inversion and mLastTakenImage does not.
        click(app, "mInvertTpCheckBoxMenuItem");
        click(app, "mSaveButton");
        click(app, "mInvertTpCheckBoxMenuItem");
        File saved = folder.resolve(label("mDataLabel")).toFile();
        assertFalse(isBluish(ImageIO.read(saved).getRGB(5, 5)));
        assertTrue(isBluish(ImageIO.read(new java.io.ByteArrayInputStream((byte[]) field(app, "mLastTakenImage"))).getRGB(5, 5)));
    }

    @Test
    void refusesANameOutsideTheFolderAndReportsAMissingFolder() throws Exception
    {
        // Saves go into the subfolder "inner", so a name with "../" would land beside it, in its
        // parent.
        Path folder = Files.createTempDirectory("pictures").resolve("inner");
        Files.createDirectory(folder);
        app.getSettings().mPicSaveFolder = folder.toString();
        takePicture();
        // A name that climbs out of the folder must not produce a file in the parent.
        onEdt(() -> app.setDataLabel("../outside.JPG"));
        click(app, "mSaveButton");
        assertFalse(Files.exists(folder.resolveSibling("outside.JPG")));

        // Points the settings at a folder that does not exist; save is clicked with invokeLater
        // because the error message is modal.
        app.getSettings().mPicSaveFolder = folder.resolve("missing").toString();
        SwingUtilities.invokeLater(() -> ((AbstractButton) field(app, "mSaveButton")).doClick());
        waitFor(() -> findShown(JOptionPane.class, o -> true) != null, 5000);
        JOptionPane message = findShown(JOptionPane.class, o -> true);
        assertTrue(message.getMessage().toString().contains("could not be found!"));
        onEdt(() -> SwingUtilities.getWindowAncestor(message).dispose());
        // Neither save attempt may leave anything in inner.
        List<File> written = List.of(folder.toFile().listFiles());
        assertTrue(written.isEmpty(), written.toString());
    }
}
