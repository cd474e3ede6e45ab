package ralvivan;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Frame;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import javax.swing.JMenuItem;
import camera.CameraStub;

/**
 * Starts the program as main does, with its settings in a fresh user.home.
 */
final class ProgramRunner
{
    static Path home;
    static CameraStub camera;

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
        JMenuItem commands = field(app, "mCommandsMenuItem");
        waitFor(() -> commands.isEnabled() && app.getCameraProxy() != null, 30000);
    }

    /** Sends a camera call the way the program's own code does. */
    static String call(RalviVan app, String method, String params) throws Exception
    {
        return app.getCameraProxy().triggerMethod("camera", method, params);
    }

    static RalviVan findApp()
    {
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
        long end = System.currentTimeMillis() + millis;
        while (!cond.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
            {
                fail("condition not met within " + millis + " ms");
            }
            Thread.sleep(50);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name)
    {
        try
        {
            Class<?> c = owner.getClass();
            while (c != null)
            {
                try
                {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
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
            throw new AssertionError(ex);
        }
    }
}
