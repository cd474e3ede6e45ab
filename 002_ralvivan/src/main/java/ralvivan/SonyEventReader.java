/*
 * Runs on its own thread. After a short delay it shows the main window, then alternates between
 * connecting to the camera and reading its events until stopp clears mIsToConnect. tryToConnect
 * keeps creating a SonyCameraProxy, waiting longer after each failure, and reports success to the
 * application. getEvents polls the proxy until it returns null, then marks the connection lost so
 * that run loops back to reconnecting. The volatile flags are written by stopp from another thread
 * and read by this loop.
 */
package ralvivan;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SonyEventReader extends Thread{
    private       RalviVan         mAppl;
    private       SonyCameraProxy  mSonyCameraProxy;
    private volatile boolean       mIsToConnect  = true;
    private volatile boolean       mIsConnected  = false;
    /**
     * Wait in milliseconds before the next connection attempt; it is reset to 100 on success.
     */
    private       int              mSleepTime    = 100;
	
    public void fillCameraStatusPanel() {
		if (mSonyCameraProxy != null) {
			mSonyCameraProxy.fillCameraStatusPanel();
		}
	}

	public void setCsdLabels(boolean pPrtVal) {
		if (mSonyCameraProxy != null) {
			mSonyCameraProxy.setCsdLabels(pPrtVal);
		}
	}

    public SonyEventReader(RalviVan pAppl) {
		mAppl            = pAppl;
	}

	public void run() {
		Log.logMsg(Log.Type.CRT, "Thread for reading events started ...");
		
		try {
			sleep(100);
		} catch (InterruptedException ex) {
			Logger.getLogger(SonyEventReader.class.getName()).log(Level.SEVERE, null, ex);
		}

		// first, initialize and show gui
		mAppl.setIsInitializing(false);
		mAppl.setVisible(true);
		mAppl.restoreWindowGeometry();
		
		while(mIsToConnect) {
			tryToConnect();
			if (mIsToConnect && mIsConnected) {
				getEvents();
			}
		}
		
		Log.logMsg(Log.Type.CRT, "Thread for reading events ended.");
	}

	private void tryToConnect() {
		Log.logMsg(Log.Type.CRT, "Loop for trying to connect started ...");
		while(mIsToConnect && !mIsConnected) {
			try {
				mSonyCameraProxy = new SonyCameraProxy(mAppl, mAppl.getLiveViewPanel(), mAppl.getCameraStatusPanel());
				mSleepTime       = 100;
				mIsConnected     = true;
				mAppl.signalConnectionState(mSonyCameraProxy, true);
			} catch (SonyCameraProxy.ConnectionException ex) {
				Log.logMsg(Log.Type.WRN, "Connection with camera failed! Waiting " + mSleepTime + " ms ...");
				mAppl.setCameraTextLabel("Not connected. Try again in "+ mSleepTime + " ms ...");
				try {
					sleep(mSleepTime);
					// The wait grows fivefold after each failure and wraps back: 100, 500, 2500,
					// 12500, then 100 again.
					if (mSleepTime >= 100 * 5 * 5 * 5) {
						mSleepTime = 100;
					} else {
						mSleepTime *= 5;
					}
				} catch (InterruptedException exx) {
					Log.logMsg(Log.Type.ERR, "Thread.sleep() failed!");
				}
			}
		}
		Log.logMsg(Log.Type.CRT, "Loop for trying to connect ended.");
	}
	
	private void getEvents() {
		@SuppressWarnings("UnusedAssignment")
		String  response     = "";  // getEvent (with blocking) may timeout and then produce a null value
		boolean isFirst      = true;
		int  timeOutCnt = 0;

		Log.logMsg(Log.Type.CRT, "Loop for reading events started ...");
		while (mIsConnected && mIsToConnect) {
			Log.logMsg(Log.Type.EVT, "Invoked.");
			if (isFirst) {
				// The first call does not block; a null reply ends reading at once and the reader
				// reconnects.
				if (mSonyCameraProxy.getEvent(false) != null) {
					isFirst = false;
					timeOutCnt = 0;
				} else {
					// TODO: log error
					break;
				}
			} else {
				response = mSonyCameraProxy.getEvent(true);
				if (response != null) {
					// The proxy's timeout marker only counts toward timeOutCnt; the loop keeps
					// reading, and only a null reply ends it.
					if (response.equals(SonyCameraProxy.mPostHttpTimeOutJoStr)) {
						timeOutCnt++;
						Log.logMsg(Log.Type.DBG, "timeOutCnt: " + timeOutCnt);
					} else {
						timeOutCnt = 0;
					}
				} else {
					break;
				}
			}
		}
		Log.logMsg(Log.Type.CRT, "Loop for reading events ended.");
		// Marking the connection lost lets run call tryToConnect again, and lets stopp stop
		// waiting.
		mIsConnected = false;
		mAppl.signalConnectionState(mSonyCameraProxy, mIsConnected);
	}

	public void stopp() {
		int     waitCounter = 0;
		mIsToConnect = false;
		if (mSonyCameraProxy != null) {
			mSonyCameraProxy.pressShutterHalf();
			mSonyCameraProxy.releaseShutterHalf();
		}
		// Waits at most about one second (10 × 100 ms) for the event loop to clear mIsConnected.
		while (mIsConnected && waitCounter++ < 10) {
			try {
				Log.logMsg(Log.Type.TMP, "Wait for event reader to stop ...");
				sleep(100);
			} catch (InterruptedException ex) {
				Logger.getLogger(SonyEventReader.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
	}
}
