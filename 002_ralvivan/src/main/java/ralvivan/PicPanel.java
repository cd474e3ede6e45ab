/*
 * Shows the captured picture scaled and rotated to the panel, and keeps an inverted copy that can
 * be shown instead or written to a JPEG file. setImg builds that copy with the application's
 * lookup op, so setAppl must be called before setImg. paint chooses the plain or inverted image
 * from the application's settings and draws it through a transform the application computes from
 * image size, panel size, rotation and the aspect flag.
 */
package ralvivan;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.FileImageOutputStream;
import javax.swing.JPanel;

/**
 * This class is responsible displaying the image taken by the camera
 *
 */
public class PicPanel extends JPanel {

    private RalviVan mAppl;

    private BufferedImage mImg;

    private BufferedImage mFilteredImg;

    private Color mBgColor;

    private boolean mIsMaintainAspectRatio = false;

    private final AffineTransform mTransform = new AffineTransform();

    private int mRot = 0;

    public void setAppl(RalviVan aAppl) {
        mAppl = aAppl;
    }



    public void setRot(int aRot) {
        mRot = aRot;
        // Rotation repaints at once; the aspect and background setters do not, so their change
        // shows only on the next paint.
        repaint();
    }



    public void setIsMaintainAspectRatio(boolean aIsMaintainAspectRatio) {
        mIsMaintainAspectRatio = aIsMaintainAspectRatio;
    }



    public void setBgColor(Color aBgColor) {
        mBgColor = aBgColor;
    }



    public Image getImage() {
        return mImg;
    }



    /**
     * aImg must be non-null; its size and type shape the inverted copy, which is rebuilt on every
     * call.
     */
    public void setImg(BufferedImage aImg) {
        mImg = aImg;

        // maintain another image with the inversion filter applied
        mFilteredImg = new BufferedImage(aImg.getWidth(), aImg.getHeight(),
                                         aImg.getType());
        mAppl.getLookupOp().filter(mImg, mFilteredImg);
    }



    @Override
    public void paint(Graphics aG) {
        Graphics2D g2 = (Graphics2D) aG;
        int width = getWidth();
        int height = getHeight();

        g2.setColor(mBgColor);
        g2.fillRect(0, 0, width, height);

        if (mImg != null) {

            int newImgWidth = mImg.getWidth(this);
            int newImgHeight = mImg.getHeight(this);

            mAppl.calcTransform(newImgWidth, newImgHeight,
                width, height, mRot, mIsMaintainAspectRatio, mTransform);

            if (mAppl.getSettings().mIsTpInverted) {
               g2.drawImage(mFilteredImg, mTransform, this);
            } else {
               g2.drawImage(mImg, mTransform, this);
            }
        }
    }



    public void saveInvertedImage(String aFileName) {
        // get iterator for writers for jpg
        Iterator writers = ImageIO.getImageWritersByFormatName("jpg");
        // Takes the first registered JPEG writer and sets explicit compression at quality 1.0, the
        // highest setting.
        ImageWriter writer = (ImageWriter) writers.next();

        File f = new File(aFileName);

        // set JPEG compression parameters
        JPEGImageWriteParam param = new JPEGImageWriteParam(null);
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionQuality(1.0f);

        // write to file
        try (FileImageOutputStream out = new FileImageOutputStream(f)) {
            // try-with-resources closes the stream even when writing fails; an IOException is only
            // logged, so callers get no signal.
            writer.setOutput(out);
            writer.write(null, new IIOImage(mFilteredImg, null, null), param);
        } catch (IOException ex) {
            Logger.getLogger(PicPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }



    /**
     * Writes the same inverted image as saveInvertedImage, but ImageIO's default JPEG settings
     * decide the quality.
     */
    public void saveInvertedImageDefaultQuality(String aFileName) {

        File f = new File(aFileName);

        try {
            // write to file
            ImageIO.write(mFilteredImg, "jpg", f);

        } catch (IOException ex) {
            Logger.getLogger(PicPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
