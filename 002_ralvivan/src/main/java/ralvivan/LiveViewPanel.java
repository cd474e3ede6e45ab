/*
 * Draws the camera's live-view frames scaled and rotated into the panel, overlays a crosshair at
 * the touch-autofocus point, and maps mouse positions back into frame pixels. paint gets an
 * AffineTransform from the application for frame size, panel size, rotation and aspect flag, keeps
 * it in mTransform and draws through it. moveMouse and panelPixelToImgPercents invert that stored
 * transform, so they follow the geometry of the most recent paint.
 */
package ralvivan;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * This class is responsible for displaying the liveview.
 *
 */
public class LiveViewPanel extends JPanel {

    private RalviVan mAppl;

    private BufferedImage mImg;

    private Color mBgColor;

    private boolean mIsLiveView = false;

    private boolean mIsMaintainAspectRatio = false;

    /**
     * Frame size from the last painted frame; these defaults apply until the first live-view
     * paint, and moveMouse and panelPixelToImgPercents compare and divide by them.
     */
    private int mImgWidth = 640;

    private int mImgHeight = 424;

    /**
     * Touch-AF point in percent of frame width and height; a negative X hides the marker, since
     * paint draws it only for X >= 0.
     */
    private double mTouchAfX = -1.0;
    private double mTouchAfY = -1.0;

    private int mRot = 0;

    private final Point mSrcPoint = new Point();
    private final Point mDstPoint = new Point();
    private final Point mInPoint = new Point();
    private final Point mOutPoint = new Point();
    private final AffineTransform mTransform = new AffineTransform();

    private Boolean mIsTouchAf = false;
    /**
     * Whether the pointer was inside the frame on the previous move, so the cursor is swapped only
     * when it crosses the frame edge.
     */
    private Boolean mIsMouseInImgOld = false;
    private Cursor mOldCursor;



    public void setAppl(RalviVan aAppl) {
        mAppl = aAppl;
    }



    public void setImg(BufferedImage aImg) {
        mImg  = aImg;
    }



    public void setIsLiveView(boolean aIsLiveView) {
        mIsLiveView = aIsLiveView;
    }



    public void setIsMaintainAspectRatio(boolean aIsMaintainAspectRatio) {
        mIsMaintainAspectRatio = aIsMaintainAspectRatio;
    }



    public void setBgColor(Color aBgColor) {
        mBgColor = aBgColor;
    }



    public void setRot(int aRot) {
        mRot = aRot;
    }



    public Image getImage() {
        return mImg;
    }



    public int getImgWidth() {
        return mImgWidth;
    }



    public int getImgHeight() {
        return mImgHeight;
    }



    /**
     * Expects percent values, e.g. (50, 50) for the frame centre; repaints so the marker moves at
     * once.
     */
    public void setTouchAf(double aTouchAfX, double aTouchAfY) {
        mTouchAfX = aTouchAfX;
        mTouchAfY = aTouchAfY;
        repaint();
    }



    public void setIsTouchAf(Boolean aIsTouchAf) {
        mIsTouchAf = aIsTouchAf;
        // Leaving touch-AF mode puts back the cursor saved when the pointer last entered the
        // frame.
        if (!mIsTouchAf) {
            setCursor(mOldCursor);
        }
    }



    public void setIsMouseInImgOld(boolean aIsMouseInImg) {
        mIsMouseInImgOld = aIsMouseInImg;
    }



    @Override
    public void paint(Graphics aG) {
        Graphics2D g2 = (Graphics2D) aG;
        int width = getWidth();
        int height = getHeight();
        int markerSize = 12;

        g2.setColor(mBgColor);
        g2.fillRect(0, 0, width, height);

        if (mIsLiveView && (mImg !=  null)) {
            int newImgWidth = mImg.getWidth(this);
            int newImgHeight = mImg.getHeight(this);
            if (newImgWidth != -1) {
                mImgWidth = newImgWidth;
            }
            if (newImgHeight != -1) {
                mImgHeight = newImgHeight;
            }

            // With live-view inversion set, each paint filters the frame into a fresh image of the
            // same size and type; otherwise the frame is drawn unchanged.
            BufferedImage img = !mAppl.getSettings().mIsLvInverted ? mImg
                    : mAppl.getLookupOp().filter(mImg, new BufferedImage(newImgWidth, newImgHeight, mImg.getType()));

            mAppl.calcTransform(newImgWidth, newImgHeight,
                    width, height, mRot, mIsMaintainAspectRatio, mTransform);

            g2.drawImage(img, mTransform, this);

            if (mTouchAfX >= 0) {
                // Percent to frame pixel: a 640-pixel-wide frame with mTouchAfX 25 gives px = 160,
                // which the transform then maps into panel coordinates.
                int px = (int) (newImgWidth * mTouchAfX / 100.0);
                int py = (int) (newImgHeight * mTouchAfY / 100.0);

                mSrcPoint.x = px;
                mSrcPoint.y = py;

                mTransform.transform(mSrcPoint, mDstPoint);

                int x = mDstPoint.x;
                int y = mDstPoint.y;

                g2.setColor(Color.WHITE);
                // White outline rectangles around the black crosshair lines keep the marker
                // visible on both dark and bright areas.
                g2.drawRect(x - markerSize - 1, y - 1, markerSize * 2 + 2, 2);
                g2.drawRect(x - 1, y - markerSize - 1, 2, markerSize * 2 + 2);

                g2.setColor(Color.BLACK);
                g2.drawLine(x - markerSize, y, x + markerSize, y);
                g2.drawLine(x, y - markerSize, x, y + markerSize);
            }
        }
    }



    public void moveMouse(int aX, int aY) {
        if (!mIsTouchAf) {
            return;
        }

        panelPointToImgPoint(aX, aY);
        int px = mOutPoint.x;
        int py = mOutPoint.y;

        // Bounds test in frame pixels against the last painted frame size; on entry the current
        // cursor is saved and replaced by a crosshair, and on exit it is restored.
        Boolean isMouseInImgNew
                =    (px >= 0) && (px < mImgWidth)
                    && (py >= 0) && (py < mImgHeight);

        if (isMouseInImgNew) {
            if (!mIsMouseInImgOld) {
                mOldCursor = getCursor();
                setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
                mIsMouseInImgOld = true;
            }
        } else {
            if (mIsMouseInImgOld) {
                setCursor(mOldCursor);
                mIsMouseInImgOld = false;
            }
        }

    }



    /**
     * Inverts the transform of the last paint and writes the frame point, rounded to whole pixels,
     * into mOutPoint; if inversion fails the error is logged and mOutPoint keeps its previous
     * value.
     */
    private void panelPointToImgPoint(int aX, int aY) {
        try {
            AffineTransform invTransform = mTransform.createInverse();
            mInPoint.x = aX;
            mInPoint.y = aY;
            invTransform.transform(mInPoint, mOutPoint);
        } catch (NoninvertibleTransformException ex) {
            Log.logMsg(Log.Type.ERR, "mTransform could not be inverted!");
        }
    }



    public void panelPixelToImgPercents(int aX, int aY, Point2D.Double aPercents) {
        panelPointToImgPoint(aX, aY);
        int px = mOutPoint.x;
        int py = mOutPoint.y;
        // Example: px 320 in a 640-pixel-wide frame gives 50.0, the same percent scale setTouchAf
        // takes.
        aPercents.x = 100.0 * px / mImgWidth;
        aPercents.y = 100.0 * py / mImgHeight;
    }
}
