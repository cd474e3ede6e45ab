package ralvivan;

import static org.junit.jupiter.api.Assertions.*;

import camera.CameraStub;
import java.util.Arrays;
import javax.swing.JLabel;
import org.junit.jupiter.api.Test;

class ConnectTest
{
    @Test
    void connectsReadsServicesAndReconnectsAfterTheCameraWentAway() throws Exception
    {
        RalviVan app = ProgramRunner.startWithCamera();
        SonyCameraProxy proxy = app.getCameraProxy();
        assertEquals("Camera Stand-in", proxy.getCameraApp());
        assertEquals("2.1.4", proxy.getCameraAppVersion());
        assertArrayEquals(new String[] {"avContent", "camera", "system"}, proxy.getServiceListStrAr());
        assertTrue(Arrays.asList(proxy.getServiceMethodsStrAr("avContent")).contains("getContentList"));
        assertArrayEquals(new String[] {"string"}, proxy.getMethodInParamsStrAr("camera", "setShutterSpeed"));

        JLabel status = ProgramRunner.field(app, "mCameraTextLabel");
        ProgramRunner.waitFor(() -> status.getText().equals("IDLE"), 10000);

        ProgramRunner.camera.stop();
        ProgramRunner.waitFor(() -> status.getText().startsWith("Not connected. Try again in "), 15000);
        assertFalse(((JLabel) ProgramRunner.field(app, "mShutterLabel")).isEnabled());

        ProgramRunner.camera = CameraStub.start();
        ProgramRunner.waitFor(() -> status.getText().equals("IDLE"), 30000);
        assertNotSame(proxy, app.getCameraProxy());
    }
}
