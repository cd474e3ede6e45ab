/*
 * Follows one connection cycle against the camera stub. The proxy's application name, version,
 * services, method lists and parameter types are read first. Then the stub is stopped, and the
 * window must show the retry countdown with disabled labels and no content. A service pointing at
 * a bare HTTP server shows that a call without an answer yields null. Finally a new stub is
 * started, and the program must reconnect with a new proxy.
 */
package ralvivan;

import static org.junit.jupiter.api.Assertions.*;

import camera.CameraStub;
import com.sun.net.httpserver.HttpServer;
import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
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
        assertEquals(0, proxy.getContentCount());

        // A server that answers every call with 404: the service gets no methods, a call no answer.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.start();
        // Service is an inner class, so its constructor takes the enclosing proxy first.
        Constructor<?> service = Class.forName("ralvivan.SonyCameraProxy$Service")
                .getDeclaredConstructor(SonyCameraProxy.class, String.class, String.class);
        service.setAccessible(true);
        List<Object> services = ProgramRunner.field(proxy, "mServiceList");
        services.add(service.newInstance(proxy, "other", "http://127.0.0.1:" + http.getAddress().getPort()));
        assertNull(proxy.postHttpMessage("other", "{}"));
        // The added entry is removed again so it does not stay in the proxy's service list.
        services.remove(services.size() - 1);
        http.stop(0);

        ProgramRunner.camera = CameraStub.start();
        // Reconnecting may take a full retry wait, hence the longer timeout.
        ProgramRunner.waitFor(() -> status.getText().equals("IDLE"), 30000);
        assertNotSame(proxy, app.getCameraProxy());
    }
}
