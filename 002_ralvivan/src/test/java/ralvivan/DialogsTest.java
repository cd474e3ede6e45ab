/*
 * Drives the program's dialogs against the camera stub: camera settings, expert commands, file
 * transfer and the timer. The helpers reach components by field name through ProgramRunner, run
 * changes on the event thread with onEdt, and poll with waitFor, since dialogs fill and update
 * only after camera replies and events arrive. All tests share one window started in start.
 * Several tests change the card's picture count, so each one that depends on it first sets the
 * count through cardSize, which uses the program's own take and delete calls.
 */
package ralvivan;

import static org.junit.jupiter.api.Assertions.*;
import static ralvivan.ProgramRunner.*;

import BradeVel.NodeArray;
import BradeVel.NodeObj;
import BradeVel.NodeValue;
import java.awt.Component;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DialogsTest
{
    static RalviVan app;

    @BeforeAll
    static void start() throws Exception
    {
        app = startWithCamera();
    }

    private static void clickLater(Object owner, String button)
    {
        // Queues the click without waiting for it, so the test thread stays free to poll while a
        // dialog opened by the click is up.
        SwingUtilities.invokeLater(() -> ((AbstractButton) field(owner, button)).doClick());
    }

    private static void mouseClick(Component c) throws Exception
    {
        // The close entry is a menu used as a button, so it gets a synthetic mouse click on the
        // event thread instead of doClick.
        onEdt(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false)));
    }

    /** The combo box of the settings panel whose label reads name, once the panel holds it. */
    @SuppressWarnings("unchecked")
    private static JComboBox<String> combo(String name)
    {
        // A one-element array lets the lambda hand the found label out; the combo box is then the
        // first one in that label's parent.
        JLabel[] label = new JLabel[1];
        try
        {
            waitFor(() -> (label[0] = find(app.getCameraStatusPanel(), JLabel.class, l -> l.getText().equals(name + ":"))) != null, 10000);
        }
        catch (InterruptedException ex)
        {
            throw new AssertionError(ex);
        }
        return find(label[0].getParent(), JComboBox.class, c -> true);
    }

    private static List<String> items(JComboBox<String> box)
    {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < box.getItemCount(); i++)
        {
            items.add(box.getItemAt(i));
        }
        return items;
    }

    private static void choose(String name, String value) throws Exception
    {
        onEdt(() -> combo(name).setSelectedItem(value));
    }

    private static String label(String name)
    {
        return ((JLabel) field(app, name)).getText();
    }

    /** Brings the camera's card to count pictures, through the program's own calls. */
    private static void cardSize(int count) throws Exception
    {
        SonyCameraProxy proxy = app.getCameraProxy();
        // Each taken picture adds one item; the loop stops as soon as the count reaches the
        // target.
        while (proxy.getContentCount() < count)
        {
            call(app, "actTakePicture", "");
        }
        while (proxy.getContentCount() > count)
        {
            // Always deletes the first listed item; its uri comes back as a quoted JSON string, so
            // the quotes are cut off before the call.
            String uri = new BradeVel.JsonObj(proxy.getContentList(0, 1).get(0).getAsString()).getValueAsString("uri");
            proxy.deleteContent(uri.substring(1, uri.length() - 1));
        }
    }

    @Test
    void settingsDialogSendsChoicesFiltersSortsAndStoresOnClose() throws Exception
    {
        CameraStatusDialog dlg = app.getCameraStatusDialog();
        click(app, "mCameraSettingsMenuItem");
        // The combo boxes are filled only after the camera is read, so the test waits until
        // ExposureMode holds its five choices.
        waitFor(() -> dlg.isShowing() && combo("ExposureMode").getItemCount() == 5, 10000);
        assertEquals("HQ", combo("MovieQuality").getSelectedItem());
        // Selecting an item sends it to the camera; the main window's labels change only when the
        // camera's event returns.
        choose("ExposureMode", "Manual");
        waitFor(() -> label("mModeLabel").equals("M"), 10000);
        choose("ShutterSpeed", "1/1000");
        waitFor(() -> label("mShutterLabel").equals("1/1000"), 10000);

        assertNull(find(app.getCameraStatusPanel(), JLabel.class, l -> l.getText().equals("cameraStatus:")));
        // The info switch adds rows such as cameraStatus. It is switched three times in all, so it
        // ends on, and the stored setting must be true.
        click(dlg, "mShowInfosCheckBoxMenuItem");
        assertNotNull(find(app.getCameraStatusPanel(), JLabel.class, l -> l.getText().equals("cameraStatus:")));
        click(dlg, "mShowInfosCheckBoxMenuItem");
        click(dlg, "mSortAlphabeticalRadioButtonMenuItem");
        // In alphabetical order the first row panel starts with CameraFunction.
        assertEquals("CameraFunction:", find((JPanel) app.getCameraStatusPanel().getComponent(0), JLabel.class, l -> true).getText());
        click(dlg, "mShowInfosCheckBoxMenuItem");

        JMenu resize = field(dlg, "mPackMenu");
        assertTrue(resize.isEnabled());
        // The resize menu is pressed with a real mouse and released through ProgramRunner; once
        // the dialog has resized itself the menu is disabled.
        Robot robot = new Robot();
        Point p = resize.getLocationOnScreen();
        robot.mouseMove(p.x + 5, p.y + 5);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        release(robot);
        waitFor(() -> !resize.isEnabled(), 5000);

        // Closing stores the info and sort choices; the exposure mode is then set back so later
        // tests start in P.
        mouseClick(field(dlg, "mCloseMenu"));
        assertFalse(dlg.isShowing());
        assertTrue(app.getSettings().mShowInfoData);
        assertEquals(RalviVan.Settings.SortMode.ALPHA, app.getSettings().mSortMode);
        call(app, "setExposureMode", "\"Program Auto\"");
    }

    @Test
    void refusedValueShowsTheCamerasMessageAndRestoresTheChoice() throws Exception
    {
        click(app, "mCameraSettingsMenuItem");
        waitFor(() -> label("mModeLabel").equals("P") && combo("FNumber").isEnabled(), 10000);
        // invokeLater rather than onEdt: the refusal opens a modal message box that would block a
        // waiting call.
        SwingUtilities.invokeLater(() -> combo("FNumber").setSelectedItem("11"));
        waitFor(() -> findShown(JOptionPane.class, o -> true) != null, 5000);
        JOptionPane message = findShown(JOptionPane.class, o -> true);
        assertEquals("Not Available Now", message.getMessage());
        onEdt(() -> SwingUtilities.getWindowAncestor(message).dispose());
        // After the message closes, the combo box returns to the value the camera still holds.
        waitFor(() -> "5.6".equals(combo("FNumber").getSelectedItem()), 5000);
        mouseClick(field(app.getCameraStatusDialog(), "mCloseMenu"));
    }

    @Test
    void listEventsSendTheirOwnParameterForms() throws Exception
    {
        click(app, "mCameraSettingsMenuItem");
        waitFor(() -> combo("WhiteBalance").getItemCount() > 1, 10000);
        List<String> ev = items(combo("ExposureCompensation"));
        // Nineteen steps of a third from -3 to +3 EV (6 × 3 + 1): index 9 is zero, index 13 is
        // four thirds above it, +1+1/3. Entries are padded so the EV unit lines up.
        assertEquals(19, ev.size());
        assertEquals(List.of("-3     EV", "-2-2/3 EV", "-2-1/3 EV"), ev.subList(0, 3));
        assertEquals(" 0     EV", ev.get(9));
        assertEquals("+1+1/3 EV", ev.get(13));
        List<String> wb = items(combo("WhiteBalance"));
        // Named white balance modes come first, then color temperature entries up to 9900.
        assertEquals(List.of("Auto WB", "Daylight", "Shade", "Cloudy", "Incandescent", "Color Temperature: 2500"), wb.subList(0, 6));
        assertEquals("Color Temperature: 9900", wb.get(wb.size() - 1));

        choose("ExposureCompensation", "+1+1/3 EV");
        choose("WhiteBalance", "Color Temperature: 5500");
        choose("SelfTimer", "2");
        choose("ContShootingMode", "Continuous");
        // The chosen values must stay selected after the camera's events refill the boxes; the
        // final choices put white balance and shooting mode back.
        waitFor(() -> ((AbstractButton) field(app, "mTriggerToggleButton")).getText().equals("Cont."), 10000);
        waitFor(() -> "Color Temperature: 5500".equals(combo("WhiteBalance").getSelectedItem()), 10000);
        assertEquals("+1+1/3 EV", combo("ExposureCompensation").getSelectedItem());
        assertEquals("2", combo("SelfTimer").getSelectedItem());
        choose("WhiteBalance", "Auto WB");
        choose("ContShootingMode", "Single");
        waitFor(() -> "Auto WB".equals(combo("WhiteBalance").getSelectedItem()), 10000);
        mouseClick(field(app.getCameraStatusDialog(), "mCloseMenu"));
    }

    @Test
    void expertCommandsListServicesMethodsTypesAndSendCalls() throws Exception
    {
        click(app, "mCommandsMenuItem");
        SonyGenericMethodsDialog dlg = field(app, "mGenericMethodsDlg");
        waitFor(dlg::isShowing, 5000);
        JComboBox<String> services = field(dlg, "mServiceComboBox");
        assertEquals(List.of("avContent", "camera", "system"), items(services));
        onEdt(() -> services.setSelectedItem("camera"));
        JComboBox<String> methods = field(dlg, "mMethodComboBox");
        // Choosing a service refills the method list from the camera.
        waitFor(() -> items(methods).contains("actTakePicture"), 10000);
        assertFalse(items(methods).contains("startRecMode"));
        onEdt(() -> methods.setSelectedItem("setWhiteBalance"));
        // The label shows the method's parameter types separated by commas, or an object form with
        // named fields.
        assertEquals("string, bool, int", ((JLabel) field(dlg, "mInParamsLabel")).getText());
        onEdt(() -> methods.setSelectedItem("setContShootingMode"));
        assertEquals("{ \"contShootingMode\": string }", ((JLabel) field(dlg, "mInParamsLabel")).getText());

        onEdt(() -> methods.setSelectedItem("setSelfTimer"));
        ((JTextField) field(dlg, "mParamTextField")).setText("10");
        click(dlg, "mMethodTriggerButton");
        JTextArea response = field(dlg, "mResponseTextArea");
        assertTrue(response.getText().contains("\"result\" : [ 0 ]"), response.getText());
        ((JTextField) field(dlg, "mParamTextField")).setText("7");
        click(dlg, "mMethodTriggerButton");
        assertTrue(response.getText().contains("\"Illegal Argument\""), response.getText());
        call(app, "setSelfTimer", "0");
        click(dlg, "mOkButton");
    }

    private static SonyTransferFilesDialog openTransfer() throws Exception
    {
        SonyTransferFilesDialog dlg = field(app, "mTransferImagesDlg");
        // The dialog is ready once its progress text ends with done, after the content list has
        // been read.
        clickLater(app, "mTransferFilesMenuItem");
        JProgressBar progress = field(dlg, "mProgressBar");
        waitFor(() -> dlg.isShowing() && progress.getString().endsWith("done."), 20000);
        return dlg;
    }

    private static void closeTransfer(SonyTransferFilesDialog dlg, String button) throws Exception
    {
        click(dlg, button);
        // Closing returns the camera to shooting: live view is on again and the status reads IDLE.
        waitFor(() -> ((AbstractButton) field(app, "mLiveViewToggleButton")).isSelected()
                && label("mCameraTextLabel").equals("IDLE"), 10000);
    }

    @Test
    void transferListsCopiesMovesAndDeletesTheCamerasFiles() throws Exception
    {
        cardSize(12);
        Path target = Files.createTempDirectory("transfer");
        String before = app.getSettings().mPicSaveFolder;
        SonyTransferFilesDialog dlg = openTransfer();
        JTable table = field(dlg, "mTable");
        assertEquals(12, table.getRowCount());
        waitFor(() -> label("mCameraTextLabel").equals("ContentsTransfer"), 10000);
        ((JTextField) field(dlg, "mTargetTextField")).setText(target.toString());

        // Thumbnail size index 4 adds a third column and rows 60 pixels high.
        onEdt(() -> ((JComboBox<?>) field(dlg, "mThumbnailSizeComboBox")).setSelectedIndex(4));
        JProgressBar progress = field(dlg, "mProgressBar");
        waitFor(() -> progress.getString().equals("Retrieving thumbnails done."), 10000);
        assertEquals(3, table.getColumnCount());
        assertEquals(60, table.getRowHeight());

        String first = (String) table.getValueAt(0, 0);
        // The creation text is turned into date T time. SimpleDateFormat.parse reads from the
        // start and ignores what follows the seconds, so the zone part is dropped and the time is
        // taken in the local zone; it must equal the copy's modification time.
        String created = ((String) table.getValueAt(0, 1)).replace("  ", "T").replace(" + ", "+");
        onEdt(() -> table.setRowSelectionInterval(0, 1));
        click(dlg, "mCopyButton");
        waitFor(() -> progress.getString().equals("Copying files done."), 10000);
        File copied = target.resolve(first).toFile();
        NodeObj content = (NodeObj) ((NodeObj) app.getCameraProxy().getContentList(0, 1).get(0)).getValue("content");
        NodeValue url = ((NodeObj) ((NodeArray) content.getValue("original")).get(0)).getValue("url");
        // The first row matches the first item of the camera's list, whose original url supplies
        // the bytes the copy must hold.
        assertArrayEquals(app.getCameraProxy().getByteArrayFromUrl(url.getAsStrippedString()), Files.readAllBytes(copied.toPath()));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(created).getTime(), copied.lastModified());
        assertEquals(2, target.toFile().list().length);

        onEdt(() -> table.setRowSelectionInterval(2, 2));
        // A directory with the file's name blocks the copy, so the move aborts and deletes
        // nothing; the count stays 12.
        File blocked = target.resolve((String) table.getValueAt(2, 0)).toFile();
        assertTrue(blocked.mkdir());
        click(dlg, "mMoveButton");
        waitFor(() -> progress.getString().equals("Copying files aborted.") && ((AbstractButton) field(dlg, "mMoveButton")).isEnabled(), 10000);
        assertEquals(12, app.getCameraProxy().getContentCount());
        assertTrue(blocked.delete());
        click(dlg, "mMoveButton");
        // Without the block the move copies, then deletes: one row fewer and a third file in the
        // target.
        waitFor(() -> table.getRowCount() == 11 && progress.getString().equals("Deleting files done."), 10000);
        assertEquals(3, target.toFile().list().length);
        // The last row still has its thumbnail column filled after the list shrank.
        assertNotNull(table.getModel().getValueAt(10, 2));
        onEdt(() -> table.setRowSelectionInterval(0, 1));
        click(dlg, "mDeleteButton");
        waitFor(() -> table.getRowCount() == 9, 10000);
        assertEquals(9, app.getCameraProxy().getContentCount());
        onEdt(() -> ((JComboBox<?>) field(dlg, "mThumbnailSizeComboBox")).setSelectedIndex(0));

        // Cancel leaves the save folder unchanged; Ok stores the target typed into the dialog.
        closeTransfer(dlg, "mCancelButton");
        assertEquals(before, app.getSettings().mPicSaveFolder);
        SonyTransferFilesDialog again = openTransfer();
        ((JTextField) field(again, "mTargetTextField")).setText(target.toString());
        closeTransfer(again, "mOkButton");
        assertEquals(target.toString(), app.getSettings().mPicSaveFolder);
    }

    @Test
    void transferReadsTheListInBlocksOfTen() throws Exception
    {
        // 0 gives an empty list, 10 exactly one block of ten, and 25 two full blocks plus one of
        // 5.
        for (int count : new int[] {0, 10, 25})
        {
            cardSize(count);
            SonyTransferFilesDialog dlg = openTransfer();
            assertEquals(count, ((JTable) field(dlg, "mTable")).getRowCount());
            closeTransfer(dlg, "mCancelButton");
        }
    }

    @Test
    void timerTakesTheChosenNumberOfPicturesAndOkStoresTheValues() throws Exception
    {
        // Starting from 3, the two timer pictures bring the card to 5.
        cardSize(3);
        TimerDialog dlg = field(app, "mTimerDlg");
        click(app, "mTimerMenuItem");
        waitFor(dlg::isShowing, 5000);
        onEdt(() ->
        {
            ((JSpinner) field(dlg, "mPicNumSpinner")).setValue(2);
            ((JSpinner) field(dlg, "mDelaySecondsSpinner")).setValue(1);
            ((JSpinner) field(dlg, "mIntvSecondsSpinner")).setValue(1);
        });
        click(dlg, "mStartToggleButton");
        JLabel taken = field(dlg, "mPicTakenTxtLabel");
        waitFor(() -> taken.getText().equals("1"), 5000);
        // While paused, no picture is taken even past the one-second interval; after resuming, the
        // second arrives and the start button releases itself.
        click(dlg, "mPauseToggleButton");
        Thread.sleep(2500);
        assertEquals("1", taken.getText());
        click(dlg, "mPauseToggleButton");
        waitFor(() -> taken.getText().equals("2"), 5000);
        assertFalse(((AbstractButton) field(dlg, "mStartToggleButton")).isSelected());
        assertEquals(5, app.getCameraProxy().getContentCount());

        // Cancel drops the spinner changes, so the stored number stays 1.
        click(dlg, "mCancelButton");
        assertEquals(1, app.getSettings().mTimerPicNum);
        click(app, "mTimerMenuItem");
        // Reopening loads the stored values again, so Ok stores the 4 set here together with the
        // delay of 10 that the dialog loaded.
        onEdt(() -> ((JSpinner) field(dlg, "mPicNumSpinner")).setValue(4));
        click(dlg, "mOkButton");
        assertEquals(4, app.getSettings().mTimerPicNum);
        assertEquals(10, app.getSettings().mTimerDelaySeconds);

        click(app, "mTimerMenuItem");
        click(dlg, "mStartToggleButton");
        // Closing the window while the timer runs stops it.
        onEdt(() -> dlg.dispatchEvent(new WindowEvent(dlg, WindowEvent.WINDOW_CLOSING)));
        assertFalse(dlg.mTimer.isRunning());
    }
}
