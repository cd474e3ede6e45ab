/*
 * Shared helpers that start the program in a private home folder and drive it from tests. start
 * and startWithCamera set the static home and camera fields that tests read later, and each new
 * start replaces them. Tests reach the program's private fields by name through field, act on
 * Swing components on the event thread through onEdt and click, and poll for asynchronous results
 * with waitFor. findShown locates popups, dialogs and choosers the program opens in windows of
 * their own, and blockExit lets a test outlive the program's own System.exit.
 */
package ralvivan;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import camera.CameraStub;

/**
 * Starts the program as main does, with its settings in a fresh user.home.
 */
final class ProgramRunner
{
    /**
     * Temporary folder set as user.home by the latest start; SettingsTest looks for the settings
     * file under it.
     */
    static Path home;
    /**
     * Set by the latest startWithCamera; start on its own leaves it unchanged.
     */
    static CameraStub camera;

    /**
     * user.home is set before main runs, so the settings it reads and writes live in a fresh,
     * empty folder. The window is then found by polling for up to 10 s rather than taken from
     * main.
     */
    static RalviVan start(String... args) throws Exception
    {
        home = Files.createTempDirectory("ralvivan-home");
        System.setProperty("user.home", home.toString());
        RalviVan.main(args);
        waitFor(() -> findApp() != null, 10000);
        return findApp();
    }

    /** Starts the camera stand-in in-process, then the program, and waits until they are connected. */
    static RalviVan startWithCamera(String... args) throws Exception
    {
        camera = CameraStub.start();
        RalviVan app = start(args);
        waitForConnection(app);
        return app;
    }

    static void waitForConnection(RalviVan app) throws InterruptedException
    {
        // Connected means mCommandsMenuItem is assigned and enabled and the camera proxy is set;
        // the field is null-checked first because it may not be assigned yet. The wait lasts up to
        // 30 s.
        waitFor(() -> field(app, "mCommandsMenuItem") != null && ((JMenuItem) field(app, "mCommandsMenuItem")).isEnabled()
                && app.getCameraProxy() != null, 30000);
    }

    /** Sends a camera call the way the program's own code does. */
    static String call(RalviVan app, String method, String params) throws Exception
    {
        return app.getCameraProxy().triggerMethod("camera", method, params);
    }

    static RalviVan findApp()
    {
        // Returns the first visible RalviVan frame; invisible frames are skipped.
        for (Frame f : Frame.getFrames())
        {
            if (f instanceof RalviVan && f.isVisible())
            {
                return (RalviVan) f;
            }
        }
        return null;
    }

    static void waitFor(BooleanSupplier cond, long millis) throws InterruptedException
    {
        // The condition is checked before any sleep, so one that is already true returns at once.
        long end = System.currentTimeMillis() + millis;
        while (!cond.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
            {
                // fail throws, which is what ends the loop on timeout.
                fail("condition not met within " + millis + " ms");
            }
            // Polls every 50 ms, so a wait can overrun its limit by up to one poll plus the time
            // the condition itself takes.
            Thread.sleep(50);
        }
    }

    static <T extends Component> T find(Container root, Class<T> type, java.util.function.Predicate<T> which)
    {
        // Depth-first: each child is tested before its own children, and the first match in that
        // order wins.
        for (Component c : root.getComponents())
        {
            if (type.isInstance(c) && which.test(type.cast(c)))
            {
                return type.cast(c);
            }
            // Every Swing component is a Container, so the search also enters buttons and labels.
            T found = c instanceof Container ? find((Container) c, type, which) : null;
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    static <T extends Component> T findShown(Class<T> type, java.util.function.Predicate<T> which)
    {
        for (Window w : Window.getWindows())
        {
            // Only showing windows are searched, and the predicate is narrowed to showing
            // components, so hidden leftovers such as closed popups are not returned.
            T found = w.isShowing() ? find(w, type, c -> c.isShowing() && which.test(c)) : null;
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    /** Turns System.exit into a SecurityException, so that a test outlives the program's exit. */
    @SuppressWarnings("removal")
    static void blockExit()
    {
        System.setSecurityManager(new SecurityManager()
        {
            // Every other permission check passes, which is also what lets the manager be removed
            // again later.
            @Override
            public void checkPermission(java.security.Permission perm)
            {
            }

            @Override
            public void checkExit(int status)
            {
                // Thrown inside System.exit; when the exit happens in an action run by click,
                // invokeAndWait hands it back wrapped in InvocationTargetException.
                throw new SecurityException("exit " + status);
            }
        });
    }

    static void onEdt(Runnable r) throws Exception
    {
        // Blocks until r has run on the event thread; an exception thrown by r comes back as
        // InvocationTargetException.
        SwingUtilities.invokeAndWait(r);
    }

    static void click(Object owner, String button) throws Exception
    {
        // doClick runs the button's listeners at once on the event thread, before click returns.
        onEdt(() -> ((AbstractButton) field(owner, button)).doClick());
    }

    /** What the component paints, as a picture. */
    static BufferedImage snapshot(JComponent c) throws Exception
    {
        // Sized from the component's current size, so the component must already be laid out; a
        // zero width or height makes the BufferedImage constructor throw.
        BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
        onEdt(() ->
        {
            Graphics2D g = img.createGraphics();
            // paint draws the component and its children into the picture as they would appear on
            // screen.
            c.paint(g);
            g.dispose();
        });
        return img;
    }

    static boolean isBluish(int rgb)
    {
        // True when blue (low byte) beats red (bits 16 to 23) by more than 60; for example
        // 0x2040C0 has blue 192 and red 32, and 192 > 92, so it counts as bluish. Green is
        // ignored.
        return (rgb & 0xFF) > ((rgb >> 16) & 0xFF) + 60;
    }

    /** A real mouse press (and later release) in the middle of the component. */
    static Robot pressOn(Component c) throws Exception
    {
        Robot robot = new Robot();
        robot.waitForIdle();
        // Lets pending layout and repaints settle before the screen position is read.
        Thread.sleep(300);
        robot.waitForIdle();
        Point p = c.getLocationOnScreen();
        robot.mouseMove(p.x + c.getWidth() / 2, p.y + c.getHeight() / 2);
        robot.waitForIdle();
        // The button stays down until release is called with the returned Robot.
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.waitForIdle();
        return robot;
    }

    static void release(Robot robot)
    {
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        robot.waitForIdle();
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name)
    {
        try
        {
            Class<?> c = owner.getClass();
            // Walks up the superclass chain, so a private field declared in a superclass of the
            // owner's class is found too.
            while (c != null)
            {
                try
                {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    // Unchecked cast: a wrong target type only fails, as ClassCastException, where
                    // the caller uses the result.
                    return (T) f.get(owner);
                }
                catch (NoSuchFieldException ex)
                {
                    c = c.getSuperclass();
                }
            }
            throw new NoSuchFieldException(name);
        }
        catch (ReflectiveOperationException ex)
        {
            // Any reflective failure, including an unknown name, becomes an AssertionError so the
            // test fails.
            throw new AssertionError(ex);
        }
    }
}
