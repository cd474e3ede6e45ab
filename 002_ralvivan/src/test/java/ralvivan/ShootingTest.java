/*
 * Exercises shooting against one program connected to CameraStub: the live view display, the
 * trigger button in still, movie and continuous modes, and touch autofocus. The app, its trigger
 * button and its live view panel are looked up once and shared. After each test backToStill sets
 * still shooting and single mode and waits for the trigger to read "Trigger", so every test starts
 * from that mode. Real Robot presses are used where behaviour depends on pressing and releasing,
 * and painted colours are sampled through the panels' own mTransform.
 */
package ralvivan;

import static org.junit.jupiter.api.Assertions.*;
import static ralvivan.ProgramRunner.*;

import java.awt.Point;
import java.awt.Robot;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.event.InputEvent;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ShootingTest
{
    static RalviVan app;
    static AbstractButton trigger;
    static LiveViewPanel liveView;

    @BeforeAll
    static void start() throws Exception
    {
        app = startWithCamera();
        trigger = field(app, "mTriggerToggleButton");
        liveView = app.getLiveViewPanel();
    }

    @AfterEach
    void backToStill() throws Exception
    {
        // Calls go straight to the camera; the wait confirms that the program has followed the
        // mode change.
        call(app, "setShootMode", "\"still\"");
        call(app, "setContShootingMode", "{\"contShootingMode\": \"Single\"}");
        waitFor(() -> trigger.getText().equals("Trigger"), 10000);
    }

    private static AbstractButton item(String name)
    {
        return field(app, name);
    }

    /** The colour painted where the image point (x, y) lands in the panel; the sun never comes there. */
    private static int painted(javax.swing.JComponent panel, int x, int y) throws Exception
    {
        BufferedImage shot = snapshot(panel);
        // mTransform maps image coordinates to panel pixels, so the sample follows rotation and
        // scaling.
        Point p = new Point();
        ((AffineTransform) field(panel, "mTransform")).transform(new Point(x, y), p);
        // Clamped to the last row and column, because a mapped point on the far edge can fall one
        // pixel outside the snapshot.
        return shot.getRGB(Math.min(p.x, shot.getWidth() - 1), Math.min(p.y, shot.getHeight() - 1));
    }

    @Test
    void liveViewShowsFramesInvertsRotatesAndSwitchesOff() throws Exception
    {
        waitFor(() -> liveView.getImage() != null, 10000);
        assertEquals(640, liveView.getImgWidth());
        assertTrue(isBluish(painted(liveView, 32, 85)));
        // Inverting the live view turns the bluish pixel into a non-bluish one; it is switched
        // back at once.
        click(app, "mInvertLvCheckBoxMenuItem");
        assertFalse(isBluish(painted(liveView, 32, 85)));
        click(app, "mInvertLvCheckBoxMenuItem");

        // At 90 degrees with aspect kept, the image stands upright and leaves background-coloured
        // bars at the sides, sampled 3 pixels from the left edge at mid height.
        click(app, "m090RadioButtonMenuItem");
        int w = liveView.getWidth();
        int h = liveView.getHeight();
        BufferedImage shot = snapshot(liveView);
        assertEquals(liveView.getBackground().getRGB(), shot.getRGB(3, h / 2), "bars beside the upright image");
        assertTrue(isBluish(painted(liveView, 32, 85)));
        // Without aspect the image is stretched across the panel, so the same pixel is no longer
        // background.
        click(app, "mAspectRatioCheckBoxMenuItem");
        assertNotEquals(liveView.getBackground().getRGB(), snapshot(liveView).getRGB(3, h / 2), "stretched over the panel");
        click(app, "mAspectRatioCheckBoxMenuItem");
        click(app, "m000RadioButtonMenuItem");

        // The toggle button and the menu item are kept in step both ways; switched off, the panel
        // centre shows only background.
        click(app, "mLiveViewToggleButton");
        waitFor(() -> !item("mLiveViewCheckBoxMenuItem").isSelected(), 5000);
        assertEquals(liveView.getBackground().getRGB(), snapshot(liveView).getRGB(w / 2, h / 2));
        click(app, "mLiveViewCheckBoxMenuItem");
        waitFor(() -> item("mLiveViewToggleButton").isSelected(), 5000);
        // Turning live view back on through the menu item is stored in the settings as well.
        assertTrue(app.getSettings().mIsLiveView);
    }

    @Test
    void triggerButtonFocusesOnPressAndShootsOnRelease() throws Exception
    {
        click(app, "mShowTakenPictureCheckBoxMenuItem");
        // The real press is held while the state is checked: pressing focuses, releasing shoots.
        Robot robot = pressOn(trigger);
        waitFor(() -> app.getCameraProxy().getCameraState() == RalviVan.CameraState.FOCUSING, 5000);
        release(robot);
        PicPanel pic = field(app, "mPicPanel");
        waitFor(() -> pic.getImage() != null, 10000);
        assertEquals(1728, pic.getImage().getWidth(null));
        JLabel data = field(app, "mDataLabel");
        // The name must be DSC, five digits and .JPG, for example DSC00001.JPG.
        assertTrue(data.getText().matches("DSC\\d{5}\\.JPG"), data.getText());
        assertEquals("(1728x1152)", ((JLabel) field(app, "mSizeLabel")).getText());
        assertEquals(RalviVan.CameraState.IDLE, app.getCameraProxy().getCameraState());

        String first = data.getText();
        // The menu item shoots at once and the name changes, with no press and release needed.
        click(app, "mTriggerCheckBoxMenuItem");
        assertNotEquals(first, data.getText());
        // Half press switches focusing on, and a second click switches it off again.
        click(app, "mHalfPressCheckBoxMenuItem");
        assertEquals(RalviVan.CameraState.FOCUSING, app.getCameraProxy().getCameraState());
        click(app, "mHalfPressCheckBoxMenuItem");
        assertEquals(RalviVan.CameraState.IDLE, app.getCameraProxy().getCameraState());

        assertTrue(isBluish(painted(pic, 80, 80)));
        click(app, "mInvertTpCheckBoxMenuItem");
        assertFalse(isBluish(painted(pic, 80, 80)));
        click(app, "mInvertTpCheckBoxMenuItem");
        click(app, "mShowTakenPictureCheckBoxMenuItem");
    }

    @Test
    void recButtonStartsAndStopsTheMovie() throws Exception
    {
        call(app, "setShootMode", "\"movie\"");
        waitFor(() -> trigger.getText().equals("Rec."), 10000);
        release(pressOn(trigger));
        // While recording, the text shows elapsed seconds, "Rec. 1 s" or more; the pattern refuses
        // 0 and leading zeros.
        waitFor(() -> trigger.getText().matches("Rec\\. [1-9]\\d* s"), 10000);
        assertTrue(app.getCameraProxy().getIsRecording());
        release(pressOn(trigger));
        waitFor(() -> trigger.getText().equals("Rec."), 10000);
        assertFalse(app.getCameraProxy().getIsRecording());
    }

    @Test
    void contButtonShootsWhileHeld() throws Exception
    {
        int before = app.getCameraProxy().getContentCount();
        call(app, "setContShootingMode", "{\"contShootingMode\": \"Continuous\"}");
        waitFor(() -> trigger.getText().equals("Cont."), 10000);
        // Held down, not clicked: continuous shooting runs only while the button stays pressed.
        Robot robot = pressOn(trigger);
        waitFor(() -> app.getCameraProxy().getCameraState() == RalviVan.CameraState.CONT_SHOOTING, 5000);
        waitFor(() -> trigger.isEnabled() && app.getCameraProxy().getIsContShooting(), 5000);
        // The button is held for 1.2 s, and at least two more pictures must be counted after
        // release.
        Thread.sleep(1200);
        release(robot);
        waitFor(() -> app.getCameraProxy().getCameraState() == RalviVan.CameraState.IDLE, 5000);
        assertTrue(app.getCameraProxy().getContentCount() >= before + 2);
    }

    @Test
    void touchAfSendsTheClickedPointAndCancelsWhenOff() throws Exception
    {
        waitFor(() -> liveView.getImage() != null, 10000);
        click(app, "mTouchAfToggleButton");
        // Turning touch AF on puts the point at 50, the middle in the percent units used below.
        assertEquals(50.0, (double) field(liveView, "mTouchAfX"));
        Robot robot = new Robot();
        Point p = new Point();
        ((AffineTransform) field(liveView, "mTransform")).transform(new Point(160, 106), p);
        Point origin = liveView.getLocationOnScreen();
        robot.mouseMove(origin.x + p.x, origin.y + p.y);
        robot.waitForIdle();
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        release(robot);
        waitFor(() -> Math.abs(app.getSettings().mTouchAfX - 25) < 2, 5000);
        assertEquals(25, app.getSettings().mTouchAfY, 2);

        click(app, "mTouchAfCheckBoxMenuItem");
        // Turning touch AF off through the menu item sets the point to -1 and clears the setting.
        assertEquals(-1.0, (double) field(liveView, "mTouchAfX"));
        assertFalse(app.getSettings().mIsTouchAf);
    }
}
