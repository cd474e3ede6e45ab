/*
 * Feeds the live view reader a stream from a local HTTP server: one complete packet carrying a
 * small JPEG, followed by a broken one. In each broken case the reader must have shown the
 * 8-pixel-wide picture and ended within 2.5 s.
 */
package ralvivan;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;

class LiveViewReaderTest
{
    @Test
    void readerShowsAFrameAndEndsOnAShortOrWrongPacket() throws Exception
    {
        RalviVan app = ProgramRunner.startWithCamera();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        // An 8-byte header starting with 0xFF, then a 128-byte block with fixed values in its
        // first four bytes and the picture size in its bytes 5 and 6, high byte first, then the
        // JPEG. A 700-byte picture would give 0x02 and 0xBC; two bytes cap the size below 65536.
        byte[] good = new byte[8 + 128 + jpeg.size()];
        good[0] = (byte) 0xFF;
        good[8] = 0x24;
        good[9] = 0x35;
        good[10] = 0x68;
        good[11] = 0x79;
        good[8 + 6] = (byte) jpeg.size();
        good[8 + 5] = (byte) (jpeg.size() >> 8);
        System.arraycopy(jpeg.toByteArray(), 0, good, 136, jpeg.size());
        // The first case is too short for a header; the second is a full header whose first byte
        // is not 0xFF.
        for (byte[] bad : new byte[][] {{(byte) 0xFF, 1, 0}, {0x00, 1, 0, 0, 0, 0, 0, 0}})
        {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/lv", ex ->
            {
                ex.sendResponseHeaders(200, 0);
                try (OutputStream out = ex.getResponseBody())
                {
                    out.write(good);
                    out.write(bad);
                    out.flush();
                    // The connection stays open 1.2 s after the short packet and 3.2 s after the
                    // wrong one. The latter exceeds the 2.5 s join, so the reader must stop on the
                    // wrong byte itself rather than at end of stream.
                    Thread.sleep(bad.length * 400);
                }
                catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                }
            });
            server.start();
            // A fresh panel per case, so the picture checked was drawn by this reader.
            LiveViewPanel panel = new LiveViewPanel();
            panel.setAppl(app);
            SonyLiveViewReader reader = new SonyLiveViewReader(app.getCameraProxy(),
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/lv", panel);
            reader.start();
            reader.join(2500);
            server.stop(0);
            assertFalse(reader.isAlive());
            assertEquals(8, ((BufferedImage) panel.getImage()).getWidth());
        }
    }
}
