package camera;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

/**
 * Stand-in for the network camera, for runs and tests on a machine without one. It answers the
 * discovery request on 127.0.0.1 UDP 1900, serves the device description and the JSON calls of the
 * services camera, system and avContent over HTTP on a free port of 127.0.0.1, streams the live
 * view and serves the pictures on its card. Every answer is computed from CameraState.
 */
public class CameraStub
{
    public final CameraState mState;
    private final HttpServer mHttp;
    private final DatagramSocket mSsdp;
    private final String mBaseUrl;

    public static void main(String[] args) throws IOException
    {
        CameraStub stub = start();
        System.out.println("Camera stand-in at " + stub.mBaseUrl + ", discovery on 127.0.0.1:1900");
    }

    public static CameraStub start() throws IOException
    {
        return new CameraStub();
    }

    private CameraStub() throws IOException
    {
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        mHttp = HttpServer.create(new InetSocketAddress(lo, 0), 0);
        mBaseUrl = "http://127.0.0.1:" + mHttp.getAddress().getPort();
        mState = new CameraState(mBaseUrl);
        mHttp.setExecutor(Executors.newCachedThreadPool());
        mHttp.createContext("/dd.xml", ex -> send(ex, 200, "text/xml", description().getBytes(StandardCharsets.UTF_8)));
        mHttp.createContext("/api/", this::call);
        mHttp.createContext("/liveview", this::liveView);
        mHttp.createContext("/content/", ex -> picture(ex, false));
        mHttp.createContext("/thumb/", ex -> picture(ex, true));
        mHttp.start();
        mSsdp = new DatagramSocket(new InetSocketAddress(lo, 1900));
        Thread t = new Thread(this::answerDiscovery, "camera-ssdp");
        t.setDaemon(true);
        t.start();
    }

    /** Goes away like a camera that is switched off: no more answers, open streams are cut. */
    public void stop()
    {
        mState.shutDown();
        mSsdp.close();
        mHttp.stop(0);
    }

    private void answerDiscovery()
    {
        byte[] buf = new byte[2048];
        while (!mSsdp.isClosed())
        {
            try
            {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                mSsdp.receive(p);
                // Any datagram starting with M-SEARCH gets the reply, whatever its ST or MAN
                // header, whereas an SSDP device answers only searches whose ST matches one of its
                // types or is ssdp:all.
                if (new String(buf, 0, p.getLength(), StandardCharsets.UTF_8).startsWith("M-SEARCH"))
                {
                    byte[] reply = ("HTTP/1.1 200 OK\r\n"
                            + "CACHE-CONTROL: max-age=1800\r\n"
                            + "ST: urn:schemas-sony-com:service:ScalarWebAPI:1\r\n"
                            + "LOCATION: " + mBaseUrl + "/dd.xml\r\n\r\n").getBytes(StandardCharsets.UTF_8);
                    mSsdp.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
                }
            }
            catch (IOException ex)
            {
                // closed by stop()
            }
        }
    }

    private String description()
    {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?>\n"
                + "<root xmlns=\"urn:schemas-upnp-org:device-1-0\" xmlns:av=\"urn:schemas-sony-com:av\">\n"
                + "<device><friendlyName>Camera stand-in</friendlyName>\n"
                + "<av:X_ScalarWebAPI_DeviceInfo><av:X_ScalarWebAPI_ServiceList>\n");
        for (String service : new String[] {"camera", "system", "avContent"})
        {
            sb.append("<av:X_ScalarWebAPI_Service><av:X_ScalarWebAPI_ServiceType>").append(service)
              .append("</av:X_ScalarWebAPI_ServiceType><av:X_ScalarWebAPI_ActionList_URL>").append(mBaseUrl)
              .append("/api</av:X_ScalarWebAPI_ActionList_URL></av:X_ScalarWebAPI_Service>\n");
        }
        return sb.append("</av:X_ScalarWebAPI_ServiceList></av:X_ScalarWebAPI_DeviceInfo></device></root>\n").toString();
    }

    private void call(HttpExchange ex) throws IOException
    {
        String service = ex.getRequestURI().getPath().substring("/api/".length());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String answer = mState.answer(service, body);
        send(ex, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
    }

    private void picture(HttpExchange ex, boolean thumb) throws IOException
    {
        String path = ex.getRequestURI().getPath();
        byte[] jpeg = mState.pictureBytes(path.substring(path.lastIndexOf('/') + 1), thumb);
        if (jpeg == null)
        {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
        else
        {
            send(ex, 200, "image/jpeg", jpeg);
        }
    }

    /** Streams packets: common header, payload header, JPEG, padding; ends when live view stops. */
    private void liveView(HttpExchange ex) throws IOException
    {
        ex.getResponseHeaders().set("Content-Type", "image/jpeg");
        ex.sendResponseHeaders(200, 0);
        int seq = 0;
        long t0 = System.currentTimeMillis();
        try (OutputStream out = ex.getResponseBody())
        {
            byte[] jpeg;
            while ((jpeg = mState.liveViewFrame()) != null)
            {
                int padding = 4;
                int time = (int) (System.currentTimeMillis() - t0);
                ByteArrayOutputStream p = new ByteArrayOutputStream();
                p.write(new byte[] {(byte) 0xFF, 0x01, (byte) (seq >> 8), (byte) seq,
                        (byte) (time >> 24), (byte) (time >> 16), (byte) (time >> 8), (byte) time});
                byte[] header = new byte[128];
                header[0] = 0x24; header[1] = 0x35; header[2] = 0x68; header[3] = 0x79;
                header[4] = (byte) (jpeg.length >> 16); header[5] = (byte) (jpeg.length >> 8);
                header[6] = (byte) jpeg.length; header[7] = (byte) padding;
                p.write(header);
                p.write(jpeg);
                p.write(new byte[padding]);
                out.write(p.toByteArray());
                out.flush();
                seq++;
                Thread.sleep(100);
            }
        }
        catch (IOException | InterruptedException e)
        {
            // the program closed the stream
        }
        ex.close();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException
    {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream out = ex.getResponseBody())
        {
            out.write(data);
        }
    }
}
