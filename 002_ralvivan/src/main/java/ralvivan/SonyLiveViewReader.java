/*
 * Background thread that pulls the camera's live view as an HTTP stream and draws each frame on a
 * LiveViewPanel. run opens a GET connection and then repeatedly reads one packet: an 8-byte common
 * header, a 128-byte payload header, the JPEG bytes and padding. Each JPEG is decoded into the
 * panel. The loop ends when stopLiveView or stopp clears mIsToRead, or when any part of a packet
 * is short or malformed; the thread then closes the connection, tells the proxy and takes the
 * panel out of live mode. The nested reader classes share mInputStream and consume their bytes in
 * this fixed order.
 */
package ralvivan;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

public class SonyLiveViewReader extends Thread {
    
    private final SonyCameraProxy mCamProxy;
    private final String mUrlStr;
    private final LiveViewPanel mLiveViewPanel;
    private HttpURLConnection mHttpConn;
    private InputStream mInputStream;
    /**
     * Loop condition; volatile so a stop request from another thread is seen by the reading loop
     * on its next pass.
     */
    private volatile boolean mIsToRead;
    /**
     * True from the start of the read loop until cleanup has finished; stopp polls it.
     */
    private volatile boolean mIsRunning = false;
    /**
     * One packet object is reused for every frame; each read replaces the data arrays inside it.
     */
    private final Packet mPacket = new Packet();

    /**
     * Reads bytesToConvert bytes as an unsigned big-endian number. The & 0xFF keeps a byte such as
     * 0x80 from sign-extending to -128. Example: bytes 0x01 0x02 give (1 << 8) | 2 = 258. With
     * four bytes the first byte lands in the sign bit, so a first byte of 0x80 or more yields a
     * negative int.
     */
    private static int convertBytesToInt(byte[] param, int startingPoint, int bytesToConvert)
    {
        int ret = 0;

        for (int i = startingPoint; i < startingPoint + bytesToConvert; i++) {
            ret = ret << 8;
            ret |= (int)param[i] & 0xFF;
        }
        
        return ret;
    }
        
    public void stopLiveView() {
        mIsToRead = false;
    }
    
    /**
     * Returns the payload of the last packet read, or null before the first one. Each read stores
     * a new array, so an array already returned is not changed by later frames.
     */
    public byte[] getFrameOrJpegData() {
        return mPacket.mPl.mPld.mFrmOrJpgData.mData;
    }

    public SonyLiveViewReader(SonyCameraProxy camProxy, String liveviewUrlStr,
                               LiveViewPanel liveViewPanel) {
        super();
        mCamProxy = camProxy;
        mUrlStr = liveviewUrlStr;
        mLiveViewPanel = liveViewPanel;
    }

    /**
     * If the connection cannot be opened, the thread ends at once without marking the panel live
     * or signalling the proxy.
     */
    @Override
    public void run() {
        boolean success = openConnection(mUrlStr);
        if (!success) return;

        Log.logMsg(Log.Type.TRC, "Thread for reading live view data started ...");
        mLiveViewPanel.setIsLiveView(true);
        mIsRunning = true;
        mIsToRead = true;
        while (mIsToRead) {
            boolean packetRead = mPacket.read();
            if( packetRead )
                showJpeg();
            else {
                Log.logMsg(Log.Type.ERR, "Packet could not be read!");
                // Stop reading!
                mIsToRead = false;
            }
        }
        // mIsRunning is cleared last, so stopp keeps waiting until the connection is closed, the
        // proxy is told and the panel is reset.
        closeConnection();
        mCamProxy.signalLiveViewStopped();
        mLiveViewPanel.setIsLiveView(false);
        mLiveViewPanel.repaint();
        mIsRunning = false;
        Log.logMsg(Log.Type.TRC, "Thread for reading live view data ended.");
    }

    /**
     * Decodes the current payload with ImageIO and hands the image to the panel; a decoding error
     * is logged and that frame skipped, while the read loop keeps running.
     */
    private void showJpeg() {

        ByteArrayInputStream iStream = new ByteArrayInputStream(mPacket.mPl.mPld.mFrmOrJpgData.mData);
        // Used to wait until the image is completely loaded before it is shown:
        MediaTracker tracker = new MediaTracker(mLiveViewPanel);

        try {
            BufferedImage image = ImageIO.read(iStream);
            tracker.addImage(image,0);
            tracker.waitForAll();
            mLiveViewPanel.setImg(image);
            mLiveViewPanel.repaint();
        } catch (InterruptedException | IOException ex) {
            Log.logMsg(Log.Type.ERR, "LiveView could not be displayed!");
        }
        
    }

    /**
     * Returns the argument itself when it already is a BufferedImage; otherwise draws it at 0,0
     * into a new ARGB image of the same size. The source's size must already be known, since
     * getWidth(null) and getHeight(null) return -1 while an image is still loading.
     */
    public static BufferedImage toBufferedImage(Image img)
    {
        if (img instanceof BufferedImage) {
            return (BufferedImage) img;
        }

        // Create a buffered image with transparency
        BufferedImage bimage = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);

        // Draw the image on to the buffered image
        Graphics2D bGr = bimage.createGraphics();
        bGr.drawImage(img, 0, 0, null);
        bGr.dispose();

        // Return the buffered image
        return bimage;
    }
    
    /**
     * Opens a GET request with 2-second connect and read timeouts. Only a 200 reply keeps the
     * connection and its input stream; any other code disconnects at once, and malformed URLs or
     * I/O errors are logged, all returning false. The read timeout also bounds each later read in
     * readBytes, so a stalled stream ends the loop instead of blocking.
     */
    private boolean openConnection(String url) {
        boolean success = false;
        Log.logMsg(Log.Type.CRT, "Opening connection for live view ...");
        try {
            mHttpConn = (HttpURLConnection) (new URL(url)).openConnection();
            mHttpConn.setRequestMethod("GET");
            mHttpConn.setConnectTimeout(2000);
            mHttpConn.setReadTimeout(2000);
            mHttpConn.connect();
            if(mHttpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                mInputStream = mHttpConn.getInputStream();
                success = true;
            } else {
                mHttpConn.disconnect();
            }
        } catch (MalformedURLException ex) {
            Logger.getLogger(SonyLiveViewReader.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(SonyLiveViewReader.class.getName()).log(Level.SEVERE, null, ex);
        }
        return success;
    }

    /**
     * Each field is set to null after closing, so a second call skips both steps.
     */
    private void closeConnection() {
        Log.logMsg(Log.Type.CRT, "Closing connection for live view ...");
        if(mInputStream != null) {
            try {
                mInputStream.close();
                mInputStream = null;
            } catch (IOException ex) {
                Logger.getLogger(SonyLiveViewReader.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        if(mHttpConn != null) {
            mHttpConn.disconnect();
            mHttpConn = null;
        }
    }
    
    /**
     * Collects byteCount bytes in chunks of at most 1024, stopping early at end of stream or on an
     * I/O error. Example: 3000 bytes take reads of at most 1024, 1024 and 952, more if the stream
     * returns fewer. A shorter array comes back on early stop, and every caller treats a length
     * mismatch as failure. A byteCount of 0 returns an empty array.
     */
    private static byte[] readBytes(InputStream inStrm, int byteCount) {
        // read specific byteCount from input stream.
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024]; // buffer size = 1024 bytes
        int bSize;
        while( true ) {
            // restrict max read size.
            bSize = Math.min( buffer.length, byteCount - bout.size() );
            try {
                int readSize = inStrm.read(buffer, 0, bSize);
                // A result of -1 marks end of stream and falls through to the break.
                if (readSize >= 0) {
                    bout.write(buffer, 0, readSize);
                    if( byteCount > bout.size() )
                        continue;
                }
            } catch (IOException ex) {
                Log.logMsg(Log.Type.ERR, "Reading from InputStream failed!");
            }
            break;
        }
        byte[] byteARy = bout.toByteArray();

        try {
            bout.close();
        } catch (IOException ex) {
            Logger.getLogger(SonyLiveViewReader.class.getName()).log(Level.SEVERE, null, ex);
        }

        return byteARy;
    }

    /**
     * Requests the stop and waits for run to finish by polling mIsRunning at most 10 times, 100 ms
     * apart, so about one second. It then returns even if the thread is still busy, for example
     * blocked in a read until its 2-second timeout.
     */
    public void stopp() {
        int ctr = 0;
        mIsToRead = false;
        // wait here for the end of this class run() method, normally only a
        // few 100 ms, but maybe more if this thread is waiting on something much
        // longer ...
        while(mIsRunning && ctr++ < 10) {
        try {
            Thread.sleep(100);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }
    }
    
    //== private classes for read and analyze liveview data. ====

    private class Packet {
        private final CommonHeader mCh = new CommonHeader();
        private final Payload mPl = new Payload();

        /**
         * The payload is read only after a valid common header, so the first failure ends the
         * packet.
         */
        private boolean read() {
            boolean successAll = mCh.read();
            if (successAll)
                successAll = mPl.read();
            return successAll;
        }
    }

    private class CommonHeader {
        private final int mSize = 8;       // Size of the entire Common header
        private byte[] mData;
        private int mType;
        private int mSeqNo;
        private int mTimeStamp;

        /**
         * Reads the 8-byte header. Byte 0 must be 0xff, byte 1 is the type (kept as a signed
         * byte), bytes 2-3 are a sequence number and bytes 4-7 a time stamp, both big-endian.
         * Success needs all 8 bytes and the start byte.
         */
        private boolean read() {
            boolean success  = false;
            mData = readBytes(mInputStream, mSize);
            if(mData.length != mSize)
                Log.logMsg(Log.Type.ERR, "Bytes expected: " + mSize + ", read: " + mData.length + "!");
            else {
                if(mData[0] != (byte)0xff)
                    Log.logMsg(Log.Type.ERR, "Startbyte 0xff missing in CommonHeader!");
                else {
                    mType    =        mData[1];
                    mSeqNo   = convertBytesToInt(mData, 2, 2);
                    mTimeStamp = convertBytesToInt(mData, 4, 4);
                    success = true;
                }
            }
            return success;
        }
    }

    private class Payload {
        PayloadHeader mPlh = new PayloadHeader();
        PayloadData mPld = new PayloadData();

        private boolean read() {
            boolean success = mPlh.read();
            if (success)
                success = mPld.read(mPlh);
            return success;
        }
    }

    private class PayloadHeader {
        private final int mSize = 128;         // Size of the entire Payload header
        private byte[] mData;
        private int mPlSize;
        private int mPdSize;

        /**
         * Reads the 128-byte payload header, whose bytes 0-3 must match a fixed four-byte marker.
         * Bytes 4-6 give the payload size and byte 7 the padding size, both big-endian; for
         * example 0x00 0x10 0x00 gives 4096. The remaining bytes are read only to keep the stream
         * aligned.
         */
        private boolean read() {
            boolean success = false;
            mData = readBytes(mInputStream, mSize);
            if(mData.length != mSize)
                Log.logMsg(Log.Type.ERR, "Bytes expected: " + mSize + ", read: " + mData.length + "!");
            else {
                if( mData[0] != (byte)0x24 || mData[1] != (byte)0x35 || mData[2] != (byte)0x68 || mData[3] != (byte)0x79 )
                    Log.logMsg(Log.Type.ERR, "Expected Payload Header sequence 0x24, 0x35, 0x68, 0x79 not found!");
                else {
                    mPlSize = convertBytesToInt(mData, 4, 3);
                    mPdSize = convertBytesToInt(mData, 7, 1);
                    success = true;
                }
            }
            return success;
        }
    }

    private class PayloadData {
        private final FrameOrJpegData mFrmOrJpgData = new FrameOrJpegData();
        private final PaddingData mPdData = new PaddingData();

        /**
         * Reads the payload bytes and then the padding, using the sizes from the header; the
         * padding is consumed so the next common header starts at the right byte.
         */
        private boolean read(PayloadHeader plh) {
            boolean success  = mFrmOrJpgData.read(plh.mPlSize);
            if (success) {
                success = mPdData.read(plh.mPdSize);
            } else
                Log.logMsg(Log.Type.ERR, "Could not read FrameOrJpegData!");
            return success;
        }
    }

    private class FrameOrJpegData {
        private byte[] mData;

        /**
         * Succeeds only when exactly size bytes arrived; on a short read mData still holds the
         * truncated array.
         */
        private boolean read(int size) {
            boolean success  = false;
            mData = readBytes(mInputStream, size);
            if(mData.length == size)
                success = true;
            else
                Log.logMsg(Log.Type.ERR, "Bytes expected: " + size + ", read: " + mData.length + "!");
            return success;
        }
    }

    private class PaddingData {
        private byte[] mData;

        /**
         * Same length rule as the frame data; these bytes are discarded after the check.
         */
        private boolean read(int size) {
            boolean success  = false;
            mData = readBytes(mInputStream, size);
            if(mData.length == size)
                success = true;
            else
                Log.logMsg(Log.Type.ERR, "Bytes expected: " + size + ", read: " + mData.length + "!");
            return success;
        }
    }

} // class SonyLiveViewReader
