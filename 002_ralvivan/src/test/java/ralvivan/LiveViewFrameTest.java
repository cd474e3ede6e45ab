/*
 * Opens the live view frame through its main method, gives it a two-pixel picture and paints the
 * frame into an image of its own size.
 */
package ralvivan;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import org.junit.jupiter.api.Test;

class LiveViewFrameTest
{
    @Test
    void mainOpensFrameThatDrawsThePictureStretched() throws Exception
    {
        LiveViewFrame.main(new String[0]);
        ProgramRunner.waitFor(() -> visibleFrame() != null, 10000);
        LiveViewFrame frame = visibleFrame();

        // Left pixel red, right pixel blue: stretched over the whole frame, a point near the
        // bottom-left corner must be red and one near the top-right corner blue.
        BufferedImage pic = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
        pic.setRGB(0, 0, Color.RED.getRGB());
        pic.setRGB(1, 0, Color.BLUE.getRGB());
        frame.setImg(pic);
        BufferedImage out = new BufferedImage(frame.getWidth(), frame.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        frame.paint(g);
        g.dispose();
        assertEquals(Color.RED.getRGB(), out.getRGB(1, out.getHeight() - 2));
        assertEquals(Color.BLUE.getRGB(), out.getRGB(out.getWidth() - 2, 1));
    }

    private static LiveViewFrame visibleFrame()
    {
        // Frame.getFrames lists every frame in the process, so only a shown LiveViewFrame with
        // nonzero width counts as opened.
        for (Frame f : Frame.getFrames())
        {
            if (f instanceof LiveViewFrame && f.isVisible() && f.getWidth() > 0)
            {
                return (LiveViewFrame) f;
            }
        }
        return null;
    }
}
