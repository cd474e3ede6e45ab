/*
 * Checks that closing the main window and using the exit menu both stop live view and the event
 * reader without saving settings. blockExit makes System.exit throw a SecurityException, which
 * arrives wrapped in the InvocationTargetException of the event-thread call. allowExit removes the
 * security manager after the class.
 */
package ralvivan;

import static org.junit.jupiter.api.Assertions.*;
import static ralvivan.ProgramRunner.*;

import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class ExitTest
{
    @AfterAll
    @SuppressWarnings("removal")
    static void allowExit()
    {
        System.setSecurityManager(null);
    }

    @Test
    void closingAndExitStopLiveViewAndEventsWithoutSaving() throws Exception
    {
        RalviVan app = startWithCamera();
        LiveViewPanel liveView = app.getLiveViewPanel();
        waitFor(() -> liveView.getImage() != null, 10000);
        blockExit();
        // A setting is changed first, so the missing RalviVan folder under home shows that nothing
        // was saved.
        click(app, "m090RadioButtonMenuItem");

        InvocationTargetException closed = assertThrows(InvocationTargetException.class,
                () -> onEdt(() -> app.dispatchEvent(new WindowEvent(app, WindowEvent.WINDOW_CLOSING))));
        assertInstanceOf(SecurityException.class, closed.getCause());
        assertFalse((boolean) field(liveView, "mIsLiveView"));
        Thread reader = field(app, "mEventReader");
        // The reader thread gets up to 12 s to notice the stop and end.
        reader.join(12000);
        assertFalse(reader.isAlive());
        assertFalse(Files.exists(home.resolve("RalviVan")));

        InvocationTargetException exit = assertThrows(InvocationTargetException.class,
                () -> click(app, "mExitMenuItem"));
        assertInstanceOf(SecurityException.class, exit.getCause());
        assertFalse(Files.exists(home.resolve("RalviVan")));
    }
}
