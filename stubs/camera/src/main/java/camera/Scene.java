package camera;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import javax.imageio.ImageIO;

/**
 * Part of the camera stand-in: renders what the camera "sees" with Java2D, a landscape with a sun
 * that moves with the time and the camera's current settings written on it.
 */
final class Scene
{
    private Scene()
    {
    }

    /**
     * Draws a synthetic frame instead of capturing one: a gradient sky and ground, a sun whose
     * position repeats every 20 seconds of millis, a red rectangle, and the text lines at the
     * bottom left.
     */
    static byte[] jpeg(int width, int height, String text, long millis)
    {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int horizon = height * 2 / 3;
        g.setPaint(new GradientPaint(0, 0, new Color(40, 90, 200), 0, horizon, new Color(170, 210, 255)));
        g.fillRect(0, 0, width, horizon);
        g.setPaint(new GradientPaint(0, horizon, new Color(60, 150, 50), 0, height, new Color(20, 70, 20)));
        g.fillRect(0, horizon, width, height - horizon);
        // The sun crosses the sky once every 20 seconds.
        double phase = (millis % 20000) / 20000.0;
        int r = height / 8;
        int x = (int) (phase * (width + 2 * r)) - r;
        int y = horizon - (int) (Math.sin(phase * Math.PI) * (horizon - r)) - r;
        g.setColor(new Color(255, 220, 40));
        g.fillOval(x - r, y, 2 * r, 2 * r);
        g.setColor(Color.RED);
        g.setStroke(new BasicStroke(Math.max(2, width / 200f)));
        g.drawRect(width / 10, horizon - height / 5, width / 8, height / 5);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(10, height / 26)));
        int line = g.getFontMetrics().getHeight();
        String[] lines = text.split("\n");
        for (int i = 0; i < lines.length; i++)
        {
            g.drawString(lines[i], line / 2, height - line / 2 - (lines.length - 1 - i) * line);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try
        {
            ImageIO.write(img, "jpg", out);
        }
        catch (IOException ex)
        {
            throw new UncheckedIOException(ex);
        }
        return out.toByteArray();
    }
}
