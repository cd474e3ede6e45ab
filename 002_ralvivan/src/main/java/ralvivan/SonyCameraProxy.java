package ralvivan;

import BradeVel.JsonObj;
import BradeVel.NodeArray;
import BradeVel.NodeObj;
import BradeVel.NodePair;
import BradeVel.NodeString;
import BradeVel.NodeValue;
import BradeVel.ParseErrorEx;

import java.awt.Cursor;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * This class mediates with the Sony camera.
 */
public class SonyCameraProxy 
	implements Serializable {

	static final long 					serialVersionUID = 40L;
	// Internal administration
	private RalviVan 					mAppl;
	private String						mCameraApp    = "";
	private String						mCameraAppVersion = "";
	private SonyLiveViewReader 			mLiveViewReader;
	private SonyEventParser				mSonyEventParser;	
	private LiveViewPanel				mLiveViewPanel;
	private ArrayList<EventData>		mEventDataOfInterest;
	private ArrayList<Method>			mAvailableCameraMethods = new ArrayList<Method>();
	private int							mExpCompLast     = -1;
	private boolean 					mIsInRecMode     = false;
	private boolean 					mIsInWrongMode   = false;
	private boolean 					mIsMovieMode     = false;
	private boolean 					mIsRecording     = false;
	private boolean 					mIsContShooting  = false;	
	private boolean 					mIsManualFocus   = false;
	private String 						mRecTime         = "";
	private String[]					mPostViewImageSizes;
	public static final String			mPostHttpTimeOutJoStr = "{ \"timeout\": true }";
	private static final String			mPostHttpErrorJoStr = "{ \"error\": true }";
	/**
	 * This is static, so every instance shares it, and each new instance replaces the list for all
	 * of them. getServiceUrl relies on this.
	 */
	private static ArrayList<Service>	mServiceList;
	private RalviVan.CameraState 		mCameraState = RalviVan.CameraState.IDLE;
	private boolean						mIsToAbort;
	private final String	 			mNl = System.getProperty("line.separator");

	/**
	 * The connection to the camera couldn't be built up.
	 */
	public class ConnectionException extends Exception { }

	// Get information about the camera
	// --------------------------------
	
	/**
	 * Get the current camera application's name.
	 * @return The app's name.
	 */
	public String getCameraApp() {
		return mCameraApp;
	}
	
	/**
	 * Get the current camera application's version.
	 * @return The app's version.
	 */
	public String getCameraAppVersion() {
		return mCameraAppVersion;
	}
	
	/**
	 * Get the service list (to fill the hidden SDAR GUI).
	 * @return The service list.
	 */
	public ArrayList<Service> getServiceList() {
		return mServiceList;
	}

	/**
	 * Connect the camera display with the new SonyCameraProxy instance.
	 * @param liveViewPanel The panel displaying the camera view.
	 */
	public void setLiveViewPanel(LiveViewPanel liveViewPanel) {
		mLiveViewPanel = liveViewPanel;
	}
        
	/**
	 * Get the list of available camera APIs.
	 * @return The list.
	 */
	public ArrayList<Method> getAvailableCameraApiList() {
		return mAvailableCameraMethods;
	}
	
	/**
	 * Actualize the host application.
	 * @param appl The new host application.
	 */
	public void setAppl( RalviVan appl ) {
		mAppl = appl;
	}
	
	/**
	 * Get the available image sizes of the taken pictures.
	 * @return The available sizes.
	 */
	public String[] getPostViewImageSizes() {
		return mPostViewImageSizes;
	}
	
	/**
	 * Trigger to fill the camera status panel.
	 */
	public void fillCameraStatusPanel() {
		mSonyEventParser.fillCameraStatusPanel();
	}
	
	/**
	 * Enable/disable the labels displaying in the bottom area of the live view combo boxes.
	 * @param isToBeShown Shall the labels be displayed?
	 */
	public void setCsdLabels(boolean isToBeShown) {
		mSonyEventParser.setLabels( isToBeShown );
	}

	/**
	 * returns the available f numbers that can be used with the camera
	 */
	public ArrayList<String> getAvailableFNumbers() {
		return mSonyEventParser.getAvailableFNumbers();
	} 
        
	/**
	 * returns the available shutter speeds that can be used with the camera
	 */
	public ArrayList<String> getAvailableShutterSpeeds() {
		return mSonyEventParser.getAvailableShutterSpeeds();
	}
        
	/**
	 * returns the available ISO speed rates that can be used with the camera
	 */
	public ArrayList<String> getAvailableIsoSpeedRates() {
		return mSonyEventParser.getAvailableIsoSpeedRates();
	} 
	
	/**
	 * is the camera in Movie mode?
	 * @return the answer
	 */
	public boolean getIsMovieMode() {
		return mIsMovieMode;
	}

	/**
	 * is the camera in contiuous shooting mode?
	 * @return the answer
	 */
	public boolean getIsContShooting() {
		return mIsContShooting;
	}
	
	/**
	 * is the camera recording?
	 * @return the answer
	 */
	public boolean getIsRecording() {
		return mIsRecording;
	}
	
	/**
	 * Is the camera in recording mode.
	 * @return The mode.
	 */
	public boolean getIsInRecMode() {
		return mIsInRecMode;
	}
	
	/**
	 * Operates the lens in manual focus mode?
	 * @return The answer.
	 */
	public boolean getIsManualFocus() {
		return mIsManualFocus;
	}

	/**
	 * returns the current camera state
	 */
	public RalviVan.CameraState getCameraState() {
		return mCameraState;
    }
	
	/**
	 * Set the recording display.
	 * @param recTime The time to be displayed.
	 */
	public void setRecTime(String recTime) {
		mRecTime = recTime;
	}
	
	/**
	 * Set the flag to abort a connection.
	 */
	public void abortOperation() {
		// The flag is checked only between reads of a running download.
		mIsToAbort = true;
	}
	
	// Constructors
	// ============
	
	/**
	 * The default constructor.
	 * @param appl The host application.
	 * @param liveViewPanel The panel displaying the live view.
	 * @param mainFrame The host's frame.
	 * @throws ralvivan.SonyCameraProxy.ConnectionException If the connection could not be built up.
	 */
	public SonyCameraProxy( RalviVan appl, LiveViewPanel liveViewPanel, JPanel mainFrame ) 
		throws ConnectionException {

		Log.logMsg( Log.Type.CRT, "Constructing ..." );

		mAppl = appl;
		mEventDataOfInterest = createEventDataOfInterest();
		mLiveViewPanel = liveViewPanel;
		mSonyEventParser = new SonyEventParser( appl );

		// Retrieve camera services and methods
		mServiceList = retrieveServiceList();
		// Log services and methods of the Sony camera
		Log.logMsg( Log.Type.CRT, "Found Services:" );
		for( Service s : mServiceList ) {
			s.logService( Log.Type.CRT );
		}
		
		// Get the camera application's name and version
		String id = postHttpMessage("camera", createJsonString("getApplicationInfo", null, "1.0"));
		// The first two "result" entries are taken as application name and version. Only version
		// "2.0.1" triggers the warning.
		try {
			Log.logMsg(Log.Type.CRT, "applicationInfoResp: " + id);
			JsonObj     applicationInfoResp = new JsonObj(id);
			NodeValue   resultNa            = applicationInfoResp.getValue("result");
			mCameraApp    = resultNa.getNext().getAsStrippedString();
			mCameraAppVersion = resultNa.getNext().getAsStrippedString();
			if( mCameraAppVersion.equals("2.0.1") ) {
				String msg = "You are using the outdated Sony application\n'" + 
							 mCameraApp + ", " + mCameraAppVersion + "'!\n\n" +
							 "This means you will have only limited functionality.\n" +
							 "See section 2 in the user manual.";
				JOptionPane.showMessageDialog(mAppl, msg, 
										  "Camera RC", JOptionPane.WARNING_MESSAGE );
			}
		} catch (ParseErrorEx ex) {
			Logger.getLogger(SonyCameraProxy.class.getName()).log(Level.SEVERE, null, ex);
		}
		
		// Retrieve the list of getAvailableXxx methods
		createListOfGetAvailableXxxMethods();
		
		Log.logMsg( Log.Type.CRT, "Constructed." );
}
		
	
	// private methods
	// ===============
	
	/**
	 * Create the list of event data the application is interested in.
	 * @return The list.
	 */
	private ArrayList<EventData> createEventDataOfInterest() {
		
		// Each entry pairs a result index with the entry's type and the field that holds its
		// value.
		ArrayList<EventData> eventDataList = new ArrayList<EventData>();
		eventDataList.add( new EventData(0, "availableApiList", "names") );
		eventDataList.add( new EventData(1, "cameraStatus", "cameraStatus") );
		eventDataList.add( new EventData(3, "liveviewStatus", "liveviewStatus") );
		eventDataList.add( new EventData(18, "exposureMode", "currentExposureMode") );
		eventDataList.add( new EventData(25, "exposureCompensation", "currentExposureCompensation") );
		eventDataList.add( new EventData(27, "fNumber", "currentFNumber") );
		eventDataList.add( new EventData(28, "focusMode", "currentFocusMode") );
		eventDataList.add( new EventData(29, "isoSpeedRate", "currentIsoSpeedRate") );
		eventDataList.add( new EventData(32, "shutterSpeed", "currentShutterSpeed") );
		eventDataList.add( new EventData(56, "batteryInfo", "batteryInfo") );
		
		return eventDataList;
	}
	
	/**
	 * Getting the connection to the server.
	 * @return The new server list.
	 * @throws ralvivan.SonyCameraProxy.ConnectionException Connection was built up yet, but reading the service list or retrieving resulted in an error.
	 */
	private ArrayList<Service> retrieveServiceList() 
	throws ConnectionException {
		
		DatagramSocket clientSocket = null;
		String url, fileTxt;
		ArrayList<Service> serviceList = null;
		
		// Judge if the connection request fulfilled its aim yet
		boolean isConnectionStillValid = true;

		Log.logMsg( Log.Type.TRC, "Invoked." );

		// ConnectionException from the steps below is not caught here and passes straight to the
		// caller. The finally block still closes the socket.
		try {
			// Send the (UDP) service request
			clientSocket = sendSsdpRequest();
			// Wait for the UDP response to check if a service description is available
			String ssdpResponse  = receiveSsdpResponse(clientSocket);
			// Extract the service description URL
			url = getParValAfterColon( ssdpResponse, "LOCATION" );
			// Get the service description from the service description URL
			fileTxt = getFileViaHttp(url);
			// Parse service description and create the service list
			serviceList = extractServices( fileTxt );
		} catch(SocketException e) {
			Log.logMsg( Log.Type.ERR, "Socket for connecting the camera could not be created!" );
			isConnectionStillValid = false;
		} catch( IOException | InterruptedException e) {
			Log.logMsg( Log.Type.ERR, "Connecting with the camera failed!" );
			isConnectionStillValid = false;
		} finally {
			// Close the socket
			if(clientSocket != null && !clientSocket.isClosed()) {
				clientSocket.close();
				Log.logMsg( Log.Type.CRT, "Socket '" + clientSocket.toString() + "' closed." );
			}
		}

		// A list is returned only when every step succeeded, so the result is never null.
		if( !isConnectionStillValid ) {
			throw new ConnectionException();
		}
		return serviceList;
	}
	
	/**
	 * Send a service request via UDP. The socket is kept open to be able
	 * to receive the reply.
	 * @return The socket to be used to read the reply.
	 * @throws IOException If an I/O error occurs (on open socket or send packet).
	 * @throws InterruptedException If the sleep was interrupted.
	 */
	private DatagramSocket sendSsdpRequest() 
		throws SocketException, IOException, InterruptedException {
		
		// This is the standard SSDP multicast address and port. MX 1 allows devices up to one
		// second before they answer.
		String 			destAddr = System.getProperty("ralvivan.discovery", "239.255.255.250");
		int    			port     = 1900;
		String 			usn      = "urn:schemas-sony-com:service:ScalarWebAPI:1";
		String 			request  =	"M-SEARCH * HTTP/1.1\r\n" + 
									"HOST: " + destAddr + ":" + port +"\r\n" + 
									"MAN: \"ssdp:discover\"\r\n" + 
									"MX: 1\r\n" + 
									"ST: " + usn + "\r\n\r\n";
		
		byte[] 			data;
		data 			= request.getBytes();
		InetSocketAddress isa 	= new InetSocketAddress( destAddr, port);
		DatagramSocket 	 s 		= new DatagramSocket();
		DatagramPacket	 p 		= new DatagramPacket(data, data.length, isa);
		Log.logMsg( Log.Type.CRT, "Socket '" + s.toString() + "' created." );
		s.send(p);
		
		// Give the receipt some time for its answer
		Thread.sleep(100);
	
		// Return the socket	
		return s;
	}
	
	/**
	 * Get the response of the service request via UDP.
	 * @param socket The socket to be used to read the reply.
	 * @return The reply.
	 * @throws ralvivan.SonyCameraProxy.ConnectionException If setting the timeout or receiving the packet failed. 
	 */
	private String receiveSsdpResponse(DatagramSocket socket) 
		throws ConnectionException {
		
		// Only the first reply within two seconds is read. A datagram longer than 1024 bytes is
		// cut off at that size.
		byte              buffer[]          = new byte[1024];
		DatagramPacket    dp                = new DatagramPacket(buffer, buffer.length);
		int               timeout           = 2000;
		String            ssdpResponse      = null;
		boolean           isValid           = true;
		
		try {
			socket.setSoTimeout(timeout);
			socket.receive(dp);
			ssdpResponse = new String(dp.getData(), 0, dp.getLength(), "UTF-8");
		} catch (SocketException ex) {
			Log.logMsg(Log.Type.ERR, "Error setting timeout for socket!");
			isValid = false;
		} catch (IOException ex) {
			Log.logMsg(Log.Type.WRN, "Error receiving data from socket!");
			isValid = false;
		}
		
		if( !isValid ) {
			throw new ConnectionException();
		}
		return ssdpResponse;
	}
	
	/**
	 * Get the value after the parameter.
	 * @param data The data.
	 * @param param The parameter.
	 * @return The value.
	 */
	private String getParValAfterColon( String data, String param ) {
		int idx;
		String res = null;
		int idx2;
		
		idx = data.indexOf( param );
		if( idx > -1 ) {
			idx2 = data.indexOf("\n", idx);
			if( idx2 < 0 ) {
				idx2 = data.length();
			}
			// This skips the parameter name plus two characters for ": ". The value ends at the
			// next "\n" or at the end of the data. For example, with "LOCATION: abc\n" at index 0
			// the value is the substring from 10 to 13, "abc". The method returns null when the
			// parameter is absent.
			res = data.substring(idx+param.length()+2, idx2);
		}
		
		return res;
	}
	
	/**
	 * Read a file via HTTP GET.
	 * @param urlStr The file's URL.
	 * @return The file's contents.
	 * @throws ralvivan.SonyCameraProxy.ConnectionException If opening the URL failed. 
	 */
	String getFileViaHttp( String urlStr ) 
		throws ConnectionException {
		
		StringBuilder sb = new StringBuilder();
		String        line;
		InputStream is;
		HttpURLConnection con;
		BufferedReader br;
		boolean 	   isConnectionStillValid = true;
		
		try {
			URL url = new URL( urlStr );
			con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("GET");
			is = con.getInputStream();
			br = new BufferedReader(new InputStreamReader(is));
			// readLine drops the line breaks, so lines are joined without separators. The tag
			// search in extractServices doesn't need them.
			while(( line = br.readLine()) != null) {
				sb.append( line );
			}
			br.close();
		} catch (MalformedURLException ex) {
			Log.logMsg( Log.Type.ERR, "URL '" + urlStr + "' is malformed!" );
			isConnectionStillValid = false;
		} catch (IOException ex) {
			Log.logMsg( Log.Type.ERR, "Opening URL '" + urlStr + "' failed!" );
			isConnectionStillValid = false;
		} 

		if( !isConnectionStillValid ) {
			throw new ConnectionException();
		}
		return sb.toString();
	}
	
	/**
	 * Extract the servce name and its URL from the fetched service description.
	 * @param serviceDescription The service description.
	 * @return The extracted list.
	 */
	private ArrayList<Service> extractServices( String serviceDescription ) {
		
		ArrayList<Service> serviceList = new ArrayList<Service>();
		
		String  servTag = "<av:X_ScalarWebAPI_ServiceType>";
		int     namei0  = serviceDescription.indexOf( servTag );
		int     namei1  = 0;
		String  name, url;
		
		String  urlTag = "<av:X_ScalarWebAPI_ActionList_URL>";
		
		// A service counts only if its URL tag follows its name tag. A name without a following
		// URL tag is skipped, and the search resumes after the last "<" found.
		while( namei0 > -1 ) {
			namei0 = namei0 + servTag.length();
			namei1 = serviceDescription.indexOf( "<", namei0 );
			if( namei1 >= 0 ) {
				name = serviceDescription.substring(namei0, namei1);
				namei0 = serviceDescription.indexOf( urlTag, namei1 );
				if( namei0 >= 0 ) {
					namei0 = namei0 + urlTag.length();
					namei1 = serviceDescription.indexOf( "<", namei0 );
					if( namei1 >= 0 ) {
						url = serviceDescription.substring(namei0, namei1);
						serviceList.add( new Service(name, url) );
					}
				}
			}
			namei0 = serviceDescription.indexOf( servTag, namei1 );
	    }
		
		return serviceList;
	}
	
	// GUI (SDAR) related public methods
	// =================================
	
	/**
	 * Get the service name list for use as entries in the service combo box of the hidden SDAR GUI.
	 * @return The string array.
	 */
	public String[] getServiceListStrAr() {
		String[] 		strAr;
		int				len;
				
		len = mServiceList.size();
		strAr = new String[len];
		
		for( int i = 0; i < len; i++ ) {
			strAr[i] = mServiceList.get(i).getName();
		}
		// Alphabetically order the service names
		Arrays.sort( strAr );

		return strAr;	
	}
	
	/**
	 * Get the selected service's method name list for use as entries in the method combo box of the hidden SDAR GUI.
	 * @param serviceName The selected service's name.
	 * @return The string array.
	 */
	public String[] getServiceMethodsStrAr( String serviceName ) {
		
		String[] 		strAr;
		int				len;
		ArrayList<Method> mthdList = null;
		
		// serviceName must name a listed service, because findService returns null otherwise.
		mthdList = findService( serviceName ).getMethods();
		
		len = mthdList.size();
		strAr = new String[len];
		
		for( int i = 0; i < len; i++ ) {
			strAr[i] = mthdList.get(i).getName();
		}
		// Alphabetically order the method names
		Arrays.sort( strAr );

		return strAr;	
	}
	
	/**
	 * Get the method list of the available camera APIs to fill 
	 * the url (method) input field of the hidden SDAR GUI combo box.
	 * @return The string array.
	 */
	public String[] getAvailableCameraMethodsStrAr() {
		
		String[] 		strAr;
		int				len;
		
		len = mAvailableCameraMethods.size();
		strAr = new String[len];
		
		for( int i = 0; i < len; i++ ) {
			strAr[i] = mAvailableCameraMethods.get(i).getName();
		}
		// Alphabetically order the method names
		Arrays.sort( strAr );
		
		return strAr;	
	}
	
	/**
	 * Get the input parameter list of the selected camera API to fill 
	 * the parameter input field of the hidden SDAR GUI combo box.
	 * @param serviceName The currently selected service's (camera, system, avcontent) name.
	 * @param methodName The currently selected method's name.
	 * @return The string array.
	 */
	public String[] getMethodInParamsStrAr( String serviceName, String methodName) {

		Method mthd;

		mthd = findService( serviceName ).findMethod( methodName );

		return mthd.getInParamsStrAr();
	}

	/**
	 * Get the Service URL from a service name.
	 * @param name The Service's name.
	 * @return The service's URL.
	 */
	private static String getServiceUrl( String name ) {
		
		String ret = null;
		for( Service s : mServiceList ) {
			if( s.mName.equals(name) ) {
				ret = s.mUrl + "/" + name;
				break;
			}
		}
		
		return ret;
	}
	
	/**
	 * Internal HTTP routine for posting the JSON related messages to the Sony camera.
	 * @param serviceName The service's name.
	 * @param data The data to be posted.
	 * @return The response.
	 * @throws ralvivan.SonyCameraProxy.ConnectionException If reading the response failed. 
	 */
	public final String postHttpMessage(String serviceName, String data) 
		throws ConnectionException {
		
		OutputStream 	outputStream = null;
		InputStream 	inputStream = null;
		OutputStreamWriter outputStreamWriter = null; 
		BufferedReader 	bufferedReader = null;
		HttpURLConnection con;
		String res = null;
		boolean isConnectionOk = true;
		
		// The URL is the service's URL plus "/" plus the service name. An unknown service returns
		// null without any request.
		String urlStr = getServiceUrl( serviceName );
		if( urlStr == null ) {
			return res;
		}
		
		try {
			Log.logMsg( Log.Type.TRC, "Post '" + data + "' to " + urlStr );
			URL url = new URL(urlStr);
			con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("POST");
			// Each phase waits at most 10 seconds. A "getEvent" that waits for a change can hit
			// this, which is why a timeout is reported as a result and not as an error.
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			con.setDoInput(true);
			con.setDoOutput(true);
			outputStream = con.getOutputStream();
			outputStreamWriter = new OutputStreamWriter(outputStream, "UTF-8");
			outputStreamWriter.write(data);
			outputStreamWriter.flush();
			int responseCode = con.getResponseCode();
			// Only an HTTP 200 response opens the body stream.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				inputStream = con.getInputStream();
			}
			if (inputStream == null) {
				Logger.getLogger(SonyCameraProxy.class.getName()).log(Level.SEVERE, null, "httpPost: Response Code Error: " + responseCode + ": " + urlStr);
				isConnectionOk = false;
			}
		} catch (SocketTimeoutException ex) {
			// A timeout returns the public timeout JSON string instead of throwing. Callers
			// recognise it with equals, as getEvent does.
			res = SonyCameraProxy.mPostHttpTimeOutJoStr;
			isConnectionOk = false;
		} catch (MalformedURLException ex) {
			Log.logMsg( Log.Type.ERR, "URL '" + urlStr + "' is malformed!" );
			isConnectionOk = false;
		} catch (IOException ex) {
			Log.logMsg( Log.Type.ERR, "Communication with URL '" + urlStr + "' failed!" );
			isConnectionOk = false;
		} finally {
			try {
				if (outputStreamWriter != null) {
					outputStreamWriter.close();
				}
			} catch (IOException ex) {
				Log.logMsg( Log.Type.ERR, "Closing OutputStreamWriter failed!" );
				isConnectionOk = false;
			}
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException ex) {
				Log.logMsg( Log.Type.ERR, "Closing OutputStream failed!" );
				isConnectionOk = false;
			}
		}

		// Failures while sending and answers other than HTTP 200 return without throwing: the
		// timeout string after a timeout, null otherwise. Only a failure while reading the body
		// throws ConnectionException.
		if( !isConnectionOk ) {
			return res;
		}
		
		try {
			StringBuilder stringBuilder = new StringBuilder();
			int cp;
			bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
			// The body is read character by character until end of stream, so the whole response
			// is returned unchanged.
			while ((cp = bufferedReader.read()) != -1) {
				stringBuilder.append((char) cp);
			}
			return stringBuilder.toString();
		} catch (IOException ex) {
			Log.logMsg( Log.Type.ERR, "Reading response from camera failed!" );
			isConnectionOk = false;
		} finally {
			try {
				if (bufferedReader != null) {
					bufferedReader.close();
				}
			} catch (IOException ex) {
				Log.logMsg( Log.Type.ERR, "Closing BufferedReader failed!" );
				isConnectionOk = false;
			}
		}
	
		if( !isConnectionOk ) {
			throw new ConnectionException();
		}
		return res;
	}

	/**
	 * Log a registered service.
	 * @param ix The service's index.
	 */
	public void logService( int ix ) {
		mServiceList.get(ix).logService( Log.Type.CRT );
	}

	/**
	 * Start movie recording.
	 */
	public synchronized void startMovieRec() {
		// The state changes whenever triggerMethod returns, even when it returns "Error". Only a
		// ConnectionException keeps the old state.
		try {
			triggerMethod("camera", "startMovieRec", "");
			mCameraState = RalviVan.CameraState.RECORDING;
		} catch (ConnectionException ex) {
			Log.logMsg( Log.Type.ERR, "'startMovieRec' could not be executed!" );
		}
	}

	/**
	 * Stop movie recording.
	 */
	public synchronized void stopMovieRec() {
		try {
			triggerMethod("camera", "stopMovieRec", "");
			mCameraState = RalviVan.CameraState.IDLE;
			mSonyEventParser.resetRecordingTime();
		} catch (ConnectionException ex) {
			Log.logMsg( Log.Type.ERR, "'stopMovieRec' could not be executed!" );
		}
	}

	/**
	 * Start continuous shooting.
	 */
	public synchronized void startContShooting() {
		try {
			triggerMethod("camera", "startContShooting", "");
			mCameraState = RalviVan.CameraState.CONT_SHOOTING;
		} catch (ConnectionException ex) {
			Log.logMsg( Log.Type.ERR, "'startContShooting' could not be executed!" );
		}
	}

	/**
	 * Stop continuous shooting.
	 */
	public synchronized void stopContShooting() {
		try {
			triggerMethod("camera", "stopContShooting", "");
			mCameraState = RalviVan.CameraState.IDLE;
		} catch (ConnectionException ex) {
			Log.logMsg( Log.Type.ERR, "'stopContShooting' could not be executed!" );
		}
	}
	
	public synchronized void pressShutterHalf() {
		// Half-pressing is ignored outside rec mode.
		if(!mIsInRecMode) {
			return;
		}
		try {
			triggerMethod("camera", "actHalfPressShutter", "");
			mCameraState = RalviVan.CameraState.FOCUSING;
		} catch (ConnectionException ex) {
			Log.logMsg( Log.Type.ERR, "'actHalfPressShutter' could not be executed!" );
		}
	}
	
	public synchronized void releaseShutterHalf() {
		
		if(!mIsInRecMode) {
			return;
		}
		try {
			triggerMethod("camera", "cancelHalfPressShutter", "");
			mCameraState = RalviVan.CameraState.IDLE;
		} catch (ConnectionException ex) {
			Log.logMsg( Log.Type.ERR, "'cancelHalfPressShutter' could not be executed!" );
		}
	}
	
	public synchronized void takePicture() {
		
		Cursor actualCursor = mAppl.getCursor();
		Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR );

		mAppl.setCursor( waitCursor );
		
		// The picture must be awaited after the shot to obtain its URL. It is downloaded only when
		// it will be shown or saved automatically. The cursor is restored even on failure.
		try {
			triggerMethod("camera", "actTakePicture", "");
			String takePictureJsonStr = triggerMethod("camera", "awaitTakePicture", "");
			
			if( mAppl.isTakenPicShown() || mAppl.getIsAutoSave() ) {
				mAppl.setLastTakenImage(getTakenPicture(takePictureJsonStr));
			}

			mCameraState = RalviVan.CameraState.IDLE;
		} catch (ConnectionException ex) {
			Log.logMsg( Log.Type.ERR, "Taking picture failed!" );
		} finally {
			mAppl.setCursor( actualCursor );
		}
	}
	
	public synchronized void trigger() {
		
		try {
			// If not in Rec Mode start it
			if( !mIsInRecMode ) {
				triggerMethod("camera", "startRecMode", "");
				mAppl.deselectTriggerButton();
				return;
			}
			if( mIsMovieMode ) {
				if( mIsRecording ) {
					triggerMethod("camera", "stopMovieRec", "");
					mAppl.deselectTriggerButton();
				} else {
					// The trigger button stays selected while a movie records, and is deselected
					// when recording stops.
					triggerMethod("camera", "startMovieRec", "");
				}
			} else {
				triggerMethod("camera", "actTakePicture", "");
				String takePictureJsonStr = triggerMethod("camera", "awaitTakePicture", "");
				
				if( mAppl.isTakenPicShown() || mAppl.getIsAutoSave() ) {
					mAppl.setLastTakenImage(getTakenPicture(takePictureJsonStr));
				}
				mAppl.deselectTriggerButton();
			}
		} catch (ConnectionException ex) {
			Log.logMsg( Log.Type.ERR, "Triggering failed!" );
		}
	}

	private byte [] getTakenPicture( String jsonStr ) {
		byte [] ret = null;
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		try {
			JsonObj joResp = new JsonObj(jsonStr);
			String urlStr = null;
			
			NodeValue       nv = joResp.getValue("result");
			// The first step enters "result" and the second its first element. The string there is
			// the URL of the taken picture.
			nv = (NodeValue)nv.getNext();
			nv = (NodeValue)nv.getNext();
			urlStr = nv.getAsStrippedString();
			  
			// This undoes the "\/" escaping. The file name runs from after the last "/" up to a
			// "?" or the end, e.g. ".../DSC0001.JPG?size=Scn" gives "DSC0001.JPG".
			urlStr = urlStr.replace("\\/", "/" );
			int ix0 = urlStr.lastIndexOf('/');
			int ix1 = urlStr.lastIndexOf('?');
			if( ix1 == -1 ) {
				ix1 = urlStr.length();
			}
			Log.logMsg(Log.Type.DBG, "urlStr: " + urlStr );
			String imageFileName = urlStr.substring(ix0+1, ix1 );
			mAppl.setDataLabel( imageFileName );
			
			Log.logMsg(Log.Type.TRC, "urlStr: " + urlStr );
			ret = getByteArrayFromUrl(urlStr);
			byteArrayOutputStream.close();
			mAppl.setDataLabel( imageFileName );
		} catch (ParseErrorEx ex) {
			Log.logMsg(Log.Type.ERR, ex.getErrMsg());
		} catch (MalformedURLException ex) {
			Logger.getLogger(SonyCameraProxy.class.getName()).log(Level.SEVERE, null, ex);
		} catch (IOException ex) {
			Logger.getLogger(SonyCameraProxy.class.getName()).log(Level.SEVERE, null, ex);
		}
		return ret;
	}

	public byte [] getByteArrayFromUrl( String urlStr ) {
		
		byte [] ret = null;
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		byte [] byteBuffer = new byte[16384];
		int 	byteCnt;
		int		byteCntTotal = 0;
		
		// The abort flag is reset for every download. An abortOperation call made before a
		// download starts therefore has no effect on it.
		mIsToAbort = false;
		try {
			Log.logMsg(Log.Type.TRC, "urlStr: " + urlStr );
			URL url = new URL( urlStr );
			InputStream inputStr = url.openStream();
			// The loop ends when a read returns 0 or -1, or when an abort is seen between reads.
			// On abort the bytes read so far are still returned.
			while(( byteCnt = inputStr.read(byteBuffer)) > 0 ) {
				if(mIsToAbort) {
					break;
				}
				byteArrayOutputStream.write(byteBuffer, 0, byteCnt );
				byteCntTotal += byteCnt;
			}
			inputStr.close();
			ret = byteArrayOutputStream.toByteArray();
			byteArrayOutputStream.close();
		} catch (MalformedURLException ex) {
			Logger.getLogger(SonyCameraProxy.class.getName()).log(Level.SEVERE, null, ex);
		} catch (IOException ex) {
			Logger.getLogger(SonyCameraProxy.class.getName()).log(Level.SEVERE, null, ex);
		}
		return ret;
	}

	public void writeFileFromUrl( String urlStr, FileOutputStream fileOutputStream, JProgressBar progressBar,
			                      String fileName, int partNr, int partTot ) throws IOException {
		
		// Each part counts as one "MB" in the progress text. partNr is zero-based and shown plus
		// one, e.g. part 0 of 3 shows "(1/3)".
		int 	byteCntPart    = 1000000;
		int 	byteCntTotal   = 0;
		int     byteCntTotalMB = 0;
		byte [] byteBuffer;
		
		mIsToAbort = false;
		try {
			URL url = new URL( urlStr );
			InputStream inputStr = url.openStream();
			while(true) {
				// A null part means nothing more was read, either at end of stream or on abort,
				// and ends the copy.
				byteBuffer = getPartByteArrayFromUrl( inputStr, byteCntPart );
				if( byteBuffer != null ) {
					String msg = "Copying '" + fileName + "' (" + (partNr+1) + 
								 "/" + partTot + ") " + (++byteCntTotalMB) + " MB written ...";
					progressBar.setString( msg );
					byteCntTotal += byteBuffer.length;
					fileOutputStream.write(byteBuffer);
				} else {
					break;
				}
			}
			inputStr.close();
		} catch (MalformedURLException ex) {
			Logger.getLogger(SonyCameraProxy.class.getName()).log(Level.SEVERE, null, ex);
			// The caller learns that the file was not copied, so a move deletes nothing.
			throw ex;
		} catch (IOException ex) {
			Logger.getLogger(SonyCameraProxy.class.getName()).log(Level.SEVERE, null, ex);
			throw ex;
		}
	}
		 
	public byte [] getPartByteArrayFromUrl( InputStream inputStr, int partCnt ) throws IOException {
		
		byte [] ret = null;
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		byte [] byteBuffer = new byte[16384];
		int 	byteCnt;
		int		byteCntTotal = 0;
		
		try {
			while(( byteCnt = inputStr.read(byteBuffer)) > 0 ) {
				if(mIsToAbort) {
					break;
				}
				byteArrayOutputStream.write(byteBuffer, 0, byteCnt );
				byteCntTotal += byteCnt;
				// The limit is checked after a whole buffer has been appended, so a part can
				// exceed partCnt by up to one buffer. With full 16384-byte reads, a 1,000,000
				// limit gives 62 reads, or 1,015,808 bytes.
				if( byteCntTotal > partCnt ) {
					break;
				}
			}
			// An empty result is null, not an empty array, so the caller can tell the end apart.
			if( byteCntTotal > 0 ) {
				ret = byteArrayOutputStream.toByteArray();
			}
			byteArrayOutputStream.close();
		} catch (IOException ex) {
			Logger.getLogger(SonyCameraProxy.class.getName()).log(Level.SEVERE, null, ex);
			// A failed read is not the end of the stream: the caller learns of it.
			throw ex;
		}
		return ret;
	}

	/**
	 * Trigger a method of the service with the given name.
	 * @param serviceName The service's name.
	 * @param methodName The method's name.
	 * @param params The comma separated parameters.
	 * @return The response.
	 * @throws ralvivan.SonyCameraProxy.ConnectionException If the connection failed.
	 */
	public String triggerMethod( String serviceName, String methodName, String params ) 
		throws ConnectionException {
		
		boolean isServiceFound = false;
		String  res = null;
		
		// The first service with a matching name is used. An unknown name is only logged, and null
		// is returned.
		for( Service s : mServiceList ) {
			if( s.getName().equals(serviceName) ) {
				res = triggerMethod( s, methodName, params );
				isServiceFound = true;
				break;
			}
		}
		if( !isServiceFound ) {
			Log.logMsg( Log.Type.ERR, "Service name '" + serviceName + "' not found!" );
		}
		return res;
	}

	/**
	 * Trigger a method of the service with the given index.
	 * @param ix The service's index.
	 * @param methodName The method's name.
	 * @param params The comma separated parameters.
	 * @return The response.
	 * @throws ralvivan.SonyCameraProxy.ConnectionException If the connection failed.
	 */
	public String triggerMethod( int ix, String methodName, String params ) 
		throws ConnectionException {
		// ix indexes mServiceList in discovery order, not the alphabetical order of
		// getServiceListStrAr.
		return triggerMethod( mServiceList.get(ix), methodName, params );
	}

	private String triggerMethod( Service service, String methodName, String params ) 
		throws ConnectionException {
		
		String[] inParams = splitAtCommas( params );
		String   data     = service.createJsonString( methodName, inParams );
		
		Log.logMsg( Log.Type.JSN, "s.mName: " + service.mName );
		Log.logMsg( Log.Type.JSN, "methodName: " + methodName );
		for( String inParam : inParams ) {
			Log.logMsg( Log.Type.JSN, inParam );
		}
		Log.logMsg( Log.Type.JSN, data );
		try {
			// The request is parsed here only to pretty-print it into the log. A parse error
			// doesn't stop the request from being sent.
			JsonObj jo = new JsonObj( data );
			Log.logMsg( Log.Type.JSN, "\n" + jo.getAsString() );
		} catch( ParseErrorEx ex ) {
			Log.logMsg( Log.Type.ERR, "\n" + ex.getErrMsg() );
		}
		
		String response = postHttpMessage( service.getName(), data );
		// A missing response becomes the literal "Error". Callers that parse it then get a
		// ParseErrorEx.
		if( response == null ) {
			return "Error";
		}
		
		String res;
		try {
			Log.logMsg( Log.Type.JSN, "resp: " + response );
			// The caller receives the re-serialised response as produced by JsonObj, not the raw
			// text. A parse error returns the error message as the result.
			res = new JsonObj( response ).getAsString();
			Log.logMsg( Log.Type.JSN, "resp: \n" + res );
		} catch( ParseErrorEx ex ) {
			res = ex.getErrMsg();
			Log.logMsg( Log.Type.ERR, "\n" + ex.getErrMsg() );
		}
		return res;
	}

	/**
	 * Split the string at the commas which are not inside double quotes.
	 * @param str The string.
	 * @return The parts.
	 */
	private String[] splitAtCommas( String str ) {
		
		ArrayList<String> parts = new ArrayList<String>();
		boolean isInQuotes = false;
		int     partStart  = 0;
		
		// Each double quote toggles the in-quotes state, so a comma between a pair of quotes
		// doesn't split. For example, "\"a,b\", 3" gives ["\"a,b\"", " 3"]. Spaces are kept.
		for( int i = 0; i < str.length(); i++ ) {
			char c = str.charAt(i);
			if( c == '"' ) {
				isInQuotes = !isInQuotes;
			}
			if( c == ',' && !isInQuotes ) {
				parts.add( str.substring(partStart, i) );
				partStart = i + 1;
			}
		}
		// The last part is always added, so an empty string yields one empty part. That part
		// becomes an empty params list in the request.
		parts.add( str.substring(partStart, str.length()) );
		
		return parts.toArray( new String[parts.size()] );
	}

	/**
	 * Signal that the live view reader has stopped.
	 */
	public void signalLiveViewStopped() {
		// Clearing the reader lets handleLiveViewStatus start a new one later.
		mLiveViewReader = null;
		mAppl.signalLiveViewStopped();
	}

	// Start live view
	// ===============

	public void startLiveView() {
		
		Service service = findService( "camera" );
		String  startRecModeData  = service.createJsonString( "startRecMode" );
		String  startLiveviewData = service.createJsonString( "startLiveview" );
		
		try {
			// Rec mode is started before live view is requested. The live view URL is taken from
			// the second response only.
			String resp = postHttpMessage( "camera", startRecModeData );
			Log.logMsg( Log.Type.DBG, "resp: " + resp );
			String liveviewResp = postHttpMessage( "camera", startLiveviewData );
			Log.logMsg( Log.Type.DBG, "resp: " + liveviewResp );
			JsonObj jo = new JsonObj( liveviewResp );
			Log.logMsg( Log.Type.DBG, "resp: \n" + jo.getAsString() );
			startLiveView( jo, mLiveViewPanel );
			mAppl.setLiveViewButtonsSelected( true );
		} catch( ParseErrorEx ex ) {
			Log.logMsg( Log.Type.ERR, "\n" + ex.getErrMsg() );
		} catch( ConnectionException ex ) {
			Logger.getLogger(SonyCameraProxy.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	private void startLiveView( JsonObj jo, LiveViewPanel liveViewPanel ) {
		
		Log.logMsg( Log.Type.TRC, "Invoked ..." );
		NodeValue  nv     = jo.getValue("result");
		// A missing "result" ends the method quietly, without a reader.
		NodeArray  na     = nv == null ? null : (NodeArray) nv;
		NodeString ns     = na == null ? null : (NodeString) na.getNext();
		String     urlStr = ns == null ? null : ns.getAsStrippedString();
		if( urlStr == null ) {
			return;
		}
		// This removes every backslash, which undoes the JSON escaping of "/" as "\/".
		urlStr = urlStr.replace("\\", "");
		Log.logMsg( Log.Type.DBG, "url: " + urlStr );
		mLiveViewReader = new SonyLiveViewReader( this, urlStr, liveViewPanel );
		mLiveViewReader.start();
	}

	public void stopLiveView() {
		
		String data = findService( "camera" ).createJsonString( "stopLiveview" );
		// The reader is stopped before the camera is asked to stop. The request is sent even if no
		// reader is running.
		if( mLiveViewReader != null ) {
			mLiveViewReader.stopp();
		}
		try {
			String resp = postHttpMessage( "camera", data );
			Log.logMsg( Log.Type.TRC, "resp: " + resp );
			JsonObj jo = new JsonObj( resp );
			Log.logMsg( Log.Type.TRC, "resp: \n" + jo.getAsString() );
		} catch( ParseErrorEx ex ) {
			Log.logMsg( Log.Type.ERR, "\n" + ex.getErrMsg() );
		} catch( ConnectionException ex ) {
			Logger.getLogger(SonyCameraProxy.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * Get the available values of the requested data type, formatted for display.
	 * @param dataType The name of the getAvailableXxx method.
	 * @return The values.
	 */
	public ArrayList<String> getAvailableData( String dataType ) {
		
		ArrayList<String> res = new ArrayList<String>();
		
		// Each value type gets its display prefix. An unknown type is logged and yields an empty
		// list.
		if( dataType.equals("getAvailableFNumbers") ) {
			for( String str : mSonyEventParser.getAvailableFNumbers() ) {
				res.add( "F" + str );
			}
			return res;
		}
		if( dataType.equals("getAvailableShutterSpeeds") ) {
			for( String str : mSonyEventParser.getAvailableShutterSpeeds() ) {
				res.add( str );
			}
			return res;
		}
		if( dataType.equals("getAvailableIsoSpeedRates") ) {
			for( String str : mSonyEventParser.getAvailableIsoSpeedRates() ) {
				res.add( "ISO " + str );
			}
			return res;
		}
		if( dataType.equals("getAvailablePostViewImageSizes") ) {
			for( String str : mSonyEventParser.getAvailablePostviewImageSizes() ) {
				res.add( "Size " + str );
			}
			return res;
		}
		Log.logMsg( Log.Type.ERR, "Unknown dataType '" + dataType + "' requested!" );
		return res;
	}

	/**
	 * Issue "getEvent" and parse the response.
	 * @param isToWaitForChange Shall the camera wait for a change before answering?
	 * @return The response.
	 */
	public String getEvent( boolean isToWaitForChange ) {
		
		String   waitStr  = isToWaitForChange ? "true" : "false";
		String[] inParams = { waitStr };
		String   data     = findService( "camera" ).createJsonString( "getEvent", inParams );
		String   resp     = null;
		
		Log.logMsg( Log.Type.DBG, "isToWaitForChange: " + isToWaitForChange );
		try {
			resp = postHttpMessage( "camera", data );
			// The timeout string is compared by content. Any other response is parsed and then
			// rebuilds the available API list and the camera mode.
			if( resp != null && !resp.equals(mPostHttpTimeOutJoStr) ) {
				JsonObj jo = new JsonObj( resp );
				mSonyEventParser.parse( jo, isToWaitForChange );
				createAvailableApiList( mSonyEventParser.getAvailableApis() );
			} else {
				Log.logMsg( Log.Type.DBG, "getEvent(): Timeout." );
			}
			// Post-view sizes are fetched again on every event while in rec mode, until at least
			// two sizes are known.
			if( mIsInRecMode && (mPostViewImageSizes == null || mPostViewImageSizes.length < 2) ) {
				mPostViewImageSizes = retrievePostViewImageSizes();
				mAppl.enableSizeLabel( mPostViewImageSizes != null );
			}
		} catch( ParseErrorEx ex ) {
			Log.logMsg( Log.Type.ERR, "\n" + ex.getErrMsg() );
		} catch( ConnectionException ex ) {
			Logger.getLogger(SonyCameraProxy.class.getName()).log(Level.SEVERE, null, ex);
		}
		return resp;
	}

	/**
	 * Rebuild the available camera method list and derive the camera mode from it.
	 * @param apiList The names of the available APIs.
	 */
	private synchronized void createAvailableApiList( ArrayList<String> apiList ) {
		
		Service service = findService( "camera" );
		boolean isStartRecModeThere      = false;
		boolean isStopRecModeThere       = false;
		boolean isActTakePictureThere    = false;
		boolean isStartMovieRecThere     = false;
		boolean isStopMovieRecThere      = false;
		boolean isStartContShootingThere = false;
		boolean isStopContShootingThere  = false;
		// Manual focus is assumed unless the camera offers "setTouchAFPosition". The touch AF
		// buttons follow from this below.
		boolean isManualFocus            = true;
		
		mAvailableCameraMethods.clear();
		for( String api : apiList ) {
			if( api.equals("startRecMode") ) {
				isStartRecModeThere = true;
			}
			if( api.equals("stopRecMode") ) {
				isStopRecModeThere = true;
			}
			if( api.equals("actTakePicture") ) {
				isActTakePictureThere = true;
			}
			if( api.equals("startMovieRec") ) {
				isStartMovieRecThere = true;
			}
			if( api.equals("stopMovieRec") ) {
				isStopMovieRecThere = true;
			}
			if( api.equals("startContShooting") ) {
				isStartContShootingThere = true;
			}
			if( api.equals("stopContShooting") ) {
				isStopContShootingThere = true;
			}
			if( api.equals("setTouchAFPosition") ) {
				isManualFocus = false;
			}
			// Each API adds the matching camera service method. A name the camera service doesn't
			// list adds null, so the list can hold null entries.
			Method mthd = findMethod( service, api );
			mAvailableCameraMethods.add( mthd );
			Log.logMsg( Log.Type.DBG, api );
		}
		
		if( mAppl.getService().equals("camera") ) {
			// This sorts the passed list in place. It is only done, and handed to the method combo
			// box, while the GUI has "camera" selected as service.
			Collections.sort( apiList );
			Log.logMsg( Log.Type.DBG, "Sorted ..." );
			mAppl.setMethodComboBox( apiList );
		}
		
		// The camera mode comes only from which APIs the camera currently lists. Rec mode is
		// assumed whenever "startRecMode" is not offered.
		mIsInRecMode    = !isStartRecModeThere;
		// "Wrong mode" means none of the five shooting APIs is offered, so the GUI can neither
		// take a picture, record a movie nor start or stop continuous shooting.
		mIsInWrongMode  = !isActTakePictureThere && !isStartMovieRecThere && !isStartContShootingThere && !isStopMovieRecThere && !isStopContShootingThere;
		// Movie mode is inferred from the absence of every still-picture API, not from the
		// presence of a movie API. A camera offering nothing at all therefore also counts as movie
		// mode, but the wrong-mode check above takes precedence when the mode is chosen below.
		mIsMovieMode    = !isActTakePictureThere && !isStartContShootingThere && !isStopContShootingThere;
		mIsContShooting = isStartContShootingThere || isStopContShootingThere;
		// Recording is reported only in movie mode, and only while "stopMovieRec" is offered.
		mIsRecording    = mIsMovieMode && isStopMovieRecThere;
		mIsManualFocus  = isManualFocus;
		
		Log.logMsg( Log.Type.DBG,
				"isStartRecModeThere: " + isStartRecModeThere + ", isStopRecModeThere: " + isStopRecModeThere
				+ ", isActTakePictureThere: " + isActTakePictureThere
				+ ", isStartMovieRecThere: " + isStartMovieRecThere + ", isStopMovieRecThere: " + isStopMovieRecThere
				+ ", isStartContShootingThere: " + isStartContShootingThere
				+ ", isStopContShootingThere: " + isStopContShootingThere + ", isManualFocus: " + isManualFocus );
		Log.logMsg( Log.Type.DBG,
				"mIsInRecMode: " + mIsInRecMode + ", mIsMovieMode: " + mIsMovieMode + ", mIsContShooting: "
				+ mIsContShooting + ", mIsRecording: " + mIsRecording + ", mIsManualFocus: " + mIsManualFocus );
		
		RalviVan.CameraMode mode;
		if( mIsInWrongMode ) {
			mode = RalviVan.CameraMode.TAKE_NOTHING;
		} else {
			if( mIsMovieMode ) {
				mode = RalviVan.CameraMode.TAKE_MOVIE;
			} else if( mIsContShooting ) {
				mode = RalviVan.CameraMode.TAKE_CONT;
			} else {
				mode = RalviVan.CameraMode.TAKE_PIC;
			}
			// The touch AF buttons are only updated outside wrong mode. In wrong mode they keep
			// their previous state.
			mAppl.setTouchAFButtonsEnabled( !mIsManualFocus );
		}
		
		// The recording time is shown only while recording, e.g. "12" becomes " 12 s". In every
		// other state it is cleared, so a new recording starts with an empty display.
		if( mIsRecording ) {
			String recTimeStr = mRecTime.equals("") ? "" : " " + mRecTime + " s";
			mAppl.setCameraMode( mode, recTimeStr );
		} else {
			mRecTime = "";
			mAppl.setCameraMode( mode, "" );
		}
	}

	private Service findService( String serviceName ) {
		
		for( Service s : mServiceList ) {
			if( serviceName.equals(s.getName()) ) {
				return s;
			}
		}
		Log.logMsg( Log.Type.ERR, "Service name '" + serviceName + "' not found!" );
		return null;
	}

	private Method findMethod( Service service, String methodName ) {
		
		for( Method m : service.getMethods() ) {
			if( methodName.equals(m.getName()) ) {
				return m;
			}
		}
		Log.logMsg( Log.Type.ERR, "Method name '" + methodName + "' not found!" );
		return null;
	}

	/**
	 * Start or stop the live view according to the reported status while the application is starting.
	 * @param liveViewStatus The reported status.
	 */
	public void handleLiveViewStatus( String liveViewStatus ) {
		
		// Only the literal "true" counts as live view on.
		boolean isLiveViewOn = liveViewStatus.equals("true");
		boolean isStarting   = mAppl.getIsStarting();
		
		Log.logMsg( Log.Type.TRC, isLiveViewOn + ": " + isLiveViewOn );
		// Live view is only synchronised during start-up. resetIsStarting makes every later status
		// report a no-op here.
		if( isStarting ) {
			if( isLiveViewOn && mLiveViewReader == null ) {
				startLiveView();
			}
			if( !isLiveViewOn && mLiveViewReader != null ) {
				stopLiveView();
			}
			mAppl.resetIsStarting();
		}
	}

	private void parseBatteryInfo( NodeObj no ) {
		
		Log.logMsg( Log.Type.DBG, "\n" + no.getAsString() );
		// The battery data is the first element of the "batteryInfo" array.
		NodeObj batteryNo = (NodeObj) ((NodeArray) no.getValue("batteryInfo")).getNext();
		if( batteryNo == null ) {
			Log.logMsg( Log.Type.ERR, "no = null!\n" + no.getAsString() );
			return;
		}
		NodeValue levelDenom = batteryNo.getValue("levelDenom");
		NodeValue levelNumer = batteryNo.getValue("levelNumer");
		// The level is numer * 4 / denom in integer arithmetic, e.g. 2 of 3 gives 8 / 3 = 2. A
		// denominator of 0 throws ArithmeticException.
		int denom = Integer.parseInt( levelDenom.getAsString() );
		// Scale the battery level to the range 0 .. 4
		int level = Integer.parseInt( levelNumer.getAsString() ) * 4 / denom;
		Log.logMsg( Log.Type.DBG, "levelDenom: " + levelDenom.getAsString() );
		Log.logMsg( Log.Type.DBG, "levelNumer: " + levelNumer.getAsString() );
		mAppl.setBatteryIcon( level );
	}

	private String[] retrievePostViewImageSizes() {
		
		String   data = createJsonString( "getAvailablePostviewImageSize", null, "1.0" );
		String[] res  = null;
		
		try {
			String resp = postHttpMessage( "camera", data );
			if( resp == null ) {
				return null;
			}
			// The sizes are the second element of "result". If the camera doesn't deliver that
			// structure, the NullPointerException below leaves res null.
			NodeArray na = (NodeArray) ((NodeArray) new JsonObj(resp).getValue("result")).get(1);
			int len = na.size();
			res = new String[len];
			for( int i = 0; i < len; i++ ) {
				NodeValue nv = na.get(i);
				res[i] = "Size " + nv.getAsStrippedString();
			}
		} catch( ConnectionException | ParseErrorEx ex ) {
			Logger.getLogger(SonyCameraProxy.class.getName()).log(Level.SEVERE, null, ex);
		} catch( NullPointerException ex ) {
			// The camera didn't deliver the expected result structure
		}
		return res;
	}

	private static String createJsonString( String method, String param ) {
		
		String paramStr = param == null ? "" : "\"" + param + "\"";
		// A null parameter becomes an empty string. The joining below turns it into an empty
		// "params" list. A non-null parameter is wrapped in double quotes, e.g. 1.0 gives
		// ["\"1.0\""].
		return createJsonString( method, new String[] { paramStr }, "1.0" );
	}

	/**
	 * Create the JSON request string.
	 * @param method The method's name.
	 * @param params The parameters (may be null).
	 * @param version The method's version.
	 * @return The JSON string.
	 */
	public static String createJsonString( String method, String[] params, String version ) {
		
		String paramStr = "";
		if( params != null ) {
			for( String param : params ) {
				// Parameters are inserted verbatim, so string values must already carry their own
				// double quotes. For example, {"a", "true"} joins to "a, true, " and is trimmed
				// below to "a, true".
				paramStr = paramStr + param + ", ";
			}
		}
		// A single empty parameter also yields length 2 here, so it is trimmed to "" and gives
		// "params": [].
		int len = paramStr.length();
		if( len > 0 ) {
			// Remove the trailing ", "
			paramStr = paramStr.substring(0, len - 2);
		}
		// This builds, for example, {"method": "getEvent","params": [true],"id": 1,"version":
		// "1.0"}. The id is always 1.
		return "{\"method\": \"" + method + "\"," + 
			   "\"params\": [" + paramStr + "]," + 
			   "\"id\": 1," + 
			   "\"version\": \"" + version + "\"" + 
			   "}";
	}

	/**
	 * Collect the names of all getAvailableXxx methods (without the prefix) and
	 * create the camera settings from them.
	 */
	public void createListOfGetAvailableXxxMethods() {
		
		ArrayList<String> xxxList = new ArrayList<String>();
		String prefix = "getAvailable";
		
		for( Service s : mServiceList ) {
			for( Method m : s.mMethods ) {
				String name = m.getName();
				// This keeps every name of every service that starts with "getAvailable", except
				// "getAvailableApiList", and drops the prefix, e.g. "getAvailableFNumber" gives
				// "FNumber". Names offered by several services appear more than once.
				if( name.length() >= prefix.length() && name.subSequence(0, prefix.length()).equals(prefix)
						&& !name.equals("getAvailableApiList") ) {
					xxxList.add( name.substring(prefix.length()) );
				}
			}
		}
		for( String xxx : xxxList ) {
			Log.logMsg( Log.Type.DBG, xxx );
		}
		mAppl.createCameraSettings( xxxList );
	}

	public JsonObj getStorageInformation() {
		
		JsonObj res = null;
		try {
			String resp = triggerMethod( "camera", "getStorageInformation", "" );
			Log.logMsg( Log.Type.TRC, "resp: " + mNl + resp );
			// Only the first storage entry is returned, parsed again into its own JsonObj.
			NodeArray na = (NodeArray) ((NodeArray) new JsonObj(resp).getValue("result")).get(0);
			Log.logMsg( Log.Type.DBG, na.getAsString() );
			res = new JsonObj( na.get(0).getAsString() );
		} catch( ConnectionException ex ) {
			Log.logMsg( Log.Type.ERR, "'getStorageInformation' could not be executed - connection error!" );
		} catch( ParseErrorEx ex ) {
			Log.logMsg( Log.Type.ERR, "getStorageInformation() could not be executed - parse error!" );
		}
		return res;
	}

	public NodeArray setCameraFunction( boolean isContentsTransfer ) {
		
		// The function names are passed with their double quotes, so they reach the request as
		// JSON strings.
		String    function = isContentsTransfer ? "\"Contents Transfer\"" : "\"Remote Shooting\"";
		NodeArray res      = null;
		try {
			String resp = triggerMethod( "camera", "setCameraFunction", function );
			Log.logMsg( Log.Type.TRC, "resp: " + mNl + resp );
			JsonObj jo = new JsonObj( resp );
			// If there is no "result", the "error" array is returned instead, so callers must
			// check which one they got.
			res = (NodeArray) jo.getValue("result");
			if( res == null ) {
				res = (NodeArray) jo.getValue("error");
			}
			Log.logMsg( Log.Type.DBG, res.getAsString() );
		} catch( ConnectionException ex ) {
			Log.logMsg( Log.Type.ERR, "'setCameraFunction' could not be executed - connection error!" );
		} catch( ParseErrorEx ex ) {
			Log.logMsg( Log.Type.ERR, "setCameraFunction() could not be executed - parse error!" );
		}
		return res;
	}

	public String getSchemeList() {
		
		String res = null;
		try {
			String resp = triggerMethod( "avContent", "getSchemeList", "" );
			Log.logMsg( Log.Type.TRC, "resp: " + mNl + resp );
			// Only the first scheme of the first result entry is returned.
			NodeArray na2 = (NodeArray) ((NodeArray) new JsonObj(resp).getValue("result")).getNext();
			Log.logMsg( Log.Type.DBG, "na2: " + na2.getAsString() );
			res = na2.getNext().getAsString();
			Log.logMsg( Log.Type.DBG, "res: " + mNl + res );
			res = new JsonObj( res ).getValueAsString("scheme");
		} catch( ConnectionException ex ) {
			Log.logMsg( Log.Type.ERR, "'getSchemeList' could not be executed - connection error!" );
		} catch( ParseErrorEx ex ) {
			Log.logMsg( Log.Type.ERR, "getSchemeList() could not be executed - parse error!" );
		}
		Log.logMsg( Log.Type.DBG, "res: '" + res + "'" );
		return res;
	}

	public String getSourceList() {
		
		String res = null;
		try {
			String resp = triggerMethod( "avContent", "getSourceList", "{\"scheme\": \"storage\"}" );
			Log.logMsg( Log.Type.DBG, "resp: " + mNl + resp );
			// Only the source of the first entry of the first result element is returned.
			NodeObj no = (NodeObj) ((NodeArray) ((NodeArray) new JsonObj(resp).getValue("result"))
					.getNext()).getNext();
			res = new JsonObj( no ).getValueAsString("source");
		} catch( ConnectionException ex ) {
			Log.logMsg( Log.Type.ERR, "'getSourceList' could not be executed - connection error!" );
		} catch( ParseErrorEx ex ) {
			Log.logMsg( Log.Type.ERR, "getSourceList() could not be executed - parse error!" );
		}
		Log.logMsg( Log.Type.DBG, "res: '" + res + "'" );
		return res;
	}

	public int getContentCount() {
		
		String params = "{\"uri\": \"storage:memoryCard1\", \"target\": \"all\", \"view\": \"flat\"}";
		String count  = null;
		try {
			String resp = triggerMethod( "avContent", "getContentCount", params );
			Log.logMsg( Log.Type.DBG, "resp: " + mNl + resp );
			NodeObj no = (NodeObj) ((NodeArray) new JsonObj(resp).getValue("result")).getNext();
			count = new JsonObj( no ).getValueAsString("count");
		} catch( ConnectionException ex ) {
			Log.logMsg( Log.Type.ERR, "'getContentCount' could not be executed - connection error!" );
		} catch( ParseErrorEx ex ) {
			Log.logMsg( Log.Type.ERR, "getContentCount() could not be executed - parse error!" );
		}
		Log.logMsg( Log.Type.DBG, "res: " + count );
		// If the request fails, count stays null and 0 is returned.
		return count == null ? 0 : Integer.parseInt( count );
	}

	public NodeArray getContentList( int startIdx, int count ) {
		
		// stIdx and cnt page through the flat content list of memoryCard1.
		String params = "{\"uri\": \"storage:memoryCard1\", \"stIdx\": " + startIdx + ", \"cnt\": " + count
				+ ", \"view\": \"flat\", \"sort\": \"\" }";
		NodeArray res = null;
		try {
			String resp = triggerMethod( "avContent", "getContentList", params );
			JsonObj jo = new JsonObj( resp );
			Log.logMsg( Log.Type.DBG, "stIdx: " + startIdx + ", cnt: " + count + ", jo: " + mNl + jo.getAsString() );
			res = (NodeArray) ((NodeArray) jo.getValue("result")).getNext();
		} catch( ConnectionException ex ) {
			Log.logMsg( Log.Type.ERR, "'getContentList' could not be executed - connection error!" );
		} catch( ParseErrorEx ex ) {
			Log.logMsg( Log.Type.ERR, "getContentCount() could not be executed - parse error!" );
		}
		return res;
	}

	public boolean deleteContent( String uri ) {
		
		ArrayList<String> uris = new ArrayList<String>();
		uris.add( uri );
		return deleteContent( uris );
	}

	public boolean deleteContent( ArrayList<String> uris ) {
		
		boolean isDeleted = false;
		String  uriStr    = "";
		
		// At least one URI is required. With none, uriStr is empty and the substring below throws
		// StringIndexOutOfBoundsException. For example, ["a", "b"] gives { "uri": ["a","b"] }.
		for( String uri : uris ) {
			uriStr = uriStr + "\"" + uri + "\"" + ",";
		}
		// Remove the trailing comma
		String uriList = uriStr.substring(0, uriStr.length() - 1);
		String params  = "{ \"uri\": [" + uriList + "] }";
		try {
			String resp = triggerMethod( "avContent", "deleteContent", params );
			JsonObj jo = new JsonObj( resp );
			Log.logMsg( Log.Type.DBG, "resp: " + mNl + jo.getAsString() );
			// Deletion counts as successful whenever the response has no "error" entry.
			isDeleted = jo.getValue("error") == null;
		} catch( ConnectionException ex ) {
			Log.logMsg( Log.Type.ERR, "'getContentList' could not be executed - connection error!" );
		} catch( ParseErrorEx ex ) {
			Log.logMsg( Log.Type.ERR, "getContentCount() could not be executed - parse error!" );
		}
		return isDeleted;
	}

	private class Service 
		implements Serializable {

		static final long serialVersionUID = 40L;
		
		// Get services 
		// ============
		
		/**
		 * Getter for the service name.
		 * @return The service name.
		 */
		public String getName() {
			return mName;
		}
		
		/**
		 * Getter for the service URL.
		 * @return The service URL.
		 */
		public String getUrl() {
			return mUrl;
		}
		
		/**
		 * Getter for the version list.
		 * @return The version list.
		 */
		public ArrayList<String> getVersions() {
			return mVersions;
		}
		
		/**
		 * Getter for the method list.
		 * @return The method list.
		 */
		public ArrayList<Method> getMethods() {
			return mMethods;
		}
		
		/**
		 * The default constructor.
		 * @param name The service name.
		 * @param url The URL used by the services.
		 */
		private Service( String name, String url ) { 
			
			Log.logMsg( Log.Type.CRT, "Constructing " + name + "' ..." );
			mName = name;
			mUrl = url;
			mVersions = retrieveVersions();
			mMethods = retrieveMethods();
			Log.logMsg( Log.Type.CRT, "'" + name + "' constructed." );
		}

		/**
		 * The version list, usually containing one entry.
		 */
		private final ArrayList<String> mVersions;
		
		/**
		 * The service name.
		 */
		private final String mName;
		
		/**
		 * The URL used by the services.
		 */
		private final String mUrl;
		
		/**
		 * The methods belonging to the service.
		 */
		private final ArrayList<Method> mMethods;

		/**
		 * Retrieved data to create the version list.
		 * @return The created list.
		 */
		private ArrayList<String> retrieveVersions() {
			
			ArrayList<String> res = new ArrayList<String>();
			JsonObj           jo;
			
			// Retrieve by issuing method "getVersions"
			String data     = SonyCameraProxy.createJsonString("getVersions", null, "1.0");
			String response = postHttpMessage(data);
			
			try {
				jo = new JsonObj(response);
				Log.logMsg( Log.Type.CRT , mName );
				Log.logMsg( Log.Type.JSN , "jo:\n" + jo.getAsString() );
				NodeArray na = (NodeArray)jo.getValue("result");
				NodeArray na2 = (NodeArray) na.getNext();
				Log.logMsg( Log.Type.CRT , na2.getAsString() );
				NodeValue nv = na2.getNext();
				while( nv != null ) {	
					String str = nv.getAsStrippedString();
					res.add( str );
					nv = na2.getNext();
				}
			} catch( ParseErrorEx ex ) { 
				Logger.getLogger(SonyCameraProxy.class.getName()).log(Level.SEVERE, null, ex);
			}

			return res;
		}

		/**
		 * Retrieved data to create the method list.
		 * @return The created list.
		 */
		final ArrayList<Method> retrieveMethods() {
			
			ArrayList<Method> 	res = new ArrayList<Method>();
			Method          	mthd;
			JsonObj             jo;
			NodeArray 		 	na2;
			
			Log.logMsg( Log.Type.CRT, "Number of versions in Service '" + mName + "': " + mVersions.size() );
			
			// Retrieve by issuing method "getMethodTypes" ..
			// Loop over all versions (but start with the last (= highest) version)
			for( int i = mVersions.size()-1; i >= 0 ; i-- ) {
				String vers = mVersions.get(i);
				Log.logMsg( Log.Type.CRT, "Retrieving methods of Service '" + mName + "' with version " + vers + " ..." );
				String data = SonyCameraProxy.createJsonString( "getMethodTypes", vers );
				Log.logMsg(Log.Type.JSN, "data: " + data);
				String response  = postHttpMessage(data);
				
				try {
					jo = new JsonObj(response);
					Log.logMsg( Log.Type.JSN , "resp:\n" + jo.getAsString() );
					// The method list answer uses "results", not "result". Each entry is one
					// method array.
					NodeArray na = (NodeArray) jo.getValue("results");
					NodeValue nv = na.getNext();
					while( nv != null ) {	
						na2 = (NodeArray)nv;
						mthd = new Method( na2 );
						// If an equally named method was already retrieved, take only the newer one
						if( !findMethod( res, mthd.getName() ) ) {
							res.add( mthd );
						}
						nv = na.getNext();
					}
				} catch( ParseErrorEx ex ) { 
					Logger.getLogger(SonyCameraProxy.class.getName()).log(Level.SEVERE, null, ex);
				}
			}
			
			return res;
		}
		
		private boolean findMethod( ArrayList<Method> mthdList, String name ) {
			
			boolean res = false;
			for( Method m : mthdList ) {
				if( m.mName.equals(name) ) {
					res = true;
					break;
				}
			}
			return res;
		}
		
		private Method findMethod( String name ) {
			
			Method res = null;
			for( Method m : mMethods ) {
				if( m.mName.equals(name) ) {
					res = m;
					break;
				}
			}
			if( res == null ) {
				Log.logMsg( Log.Type.ERR, "Method name '" + name + "' not found!" );
			}
			return res;
		}
		
		/**
		 * The method's own version is used when the service lists it; otherwise the version is
		 * "1.0".
		 */
		private String createJsonString( String method ) {
			
			String data;
			String version;
			Method mthd = findMethod( method );
	
			version = "1.0";
			if( mthd == null ) {
				Log.logMsg( Log.Type.ERR, "Method '" + method +  
				"' not found in service '" + mName + "'!" );
			} else {
				version = mthd.getVersion();
			}
			data  = SonyCameraProxy.createJsonString( method, null, version );
			
			return data;
		}

		private String createJsonString( String method, String[] inParams ) {
			
			String data;
			String version;
			Method mthd = findMethod( method );
	
			version = "1.0";
			if( mthd == null ) {
				Log.logMsg( Log.Type.ERR, "Method '" + method + 
							"' not found in service '" + mName + "'!" );
			} else {
				version = mthd.getVersion();
			}
			data  = SonyCameraProxy.createJsonString( method, inParams, version );
	
			return data;
		}

		/**
		 * Posts the JSON String to the URL created from Service name and Service URL 
		 * using HTTP POST and returns its results.
		 */
	public final String postHttpMessage(String data) {
		OutputStream outputStream = null;
		InputStream inputStream = null;
		OutputStreamWriter outputStreamWriter = null; 

		// The request goes to the service URL plus "/" plus the service name, as in getServiceUrl.
		String urlStr = mUrl + "/" + mName;

		String res = null;

		if( urlStr == null ) {
			return res;
		}

		try {
			Log.logMsg( Log.Type.TRC, "data: " + data );
			Log.logMsg( Log.Type.TRC, "urls: " + urlStr );
			URL url = new URL(urlStr);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("POST");
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			con.setDoInput(true);
			con.setDoOutput(true);
			outputStream = con.getOutputStream();
			outputStreamWriter = new OutputStreamWriter(outputStream, "UTF-8");
			outputStreamWriter.write(data);
			outputStreamWriter.flush();
			int responseCode = con.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				inputStream = con.getInputStream();
			}
			if (inputStream == null) {
				Log.logMsg( Log.Type.ERR, "httpPost: Response Code Error: " + responseCode + ": " + urlStr);
			}
		} catch (MalformedURLException ex) {
			Logger.getLogger(SonyCameraProxy.class.getName()).log(Level.SEVERE, null, ex);
		} catch (IOException ex) {
			Logger.getLogger(SonyCameraProxy.class.getName()).log(Level.SEVERE, null, ex);
		} finally {
			try {
				if (outputStreamWriter != null) {
					outputStreamWriter.close();
				}
			} catch (IOException ex) {
				Logger.getLogger(SonyCameraProxy.class.getName()).log(Level.SEVERE, null, ex);
			}
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException ex) {
				Logger.getLogger(SonyCameraProxy.class.getName()).log(Level.SEVERE, null, ex);
			}
		}

		BufferedReader bufferedReader = null;

		// No answer to read after a failed post or an answer other than HTTP 200.
		if (inputStream == null) {
			return res;
		}
		try {
			StringBuilder stringBuilder = new StringBuilder();
			int cp;
			bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
			while ((cp = bufferedReader.read()) != -1) {
				stringBuilder.append((char) cp);
			}
			res = stringBuilder.toString();
		} catch (IOException ioException) {
			Logger.getLogger(SonyCameraProxy.class.getName()).log(Level.SEVERE, null, "httpPost: read error: " + ioException);
		} finally {
			try {
				if (bufferedReader != null) {
					bufferedReader.close();
				}
			} catch (IOException ioException) {
				Logger.getLogger(SonyCameraProxy.class.getName()).log(Level.SEVERE, null, "IOException while closing BufferedReader: " + ioException);
			}
		}
		return res;
	}

    public void logService( Log.Type type ) {
    	
    	Log.logMsg( type, "mName: " + mName + ", mUrl: " + mUrl );
    	for( Method m : mMethods ) {
    		m.log( type );
    	}
    }
	}
        
	public class Method 
		implements Serializable {

		static final long serialVersionUID = 40L;
		// Get services
		// ============
		
		/**
		 * Getter for the method name.
		 * @return The method name.
		 */
		public String getName() {
			return mName;
		}
		
		/**
		 * Getter for the method version.
		 * @return The method version.
		 */
		public String getVersion() {
			return mVersion;
		}
		
		/**
		 * Getter for the input parameter list.
		 * @return The input parameter list.
		 */
		public ArrayList<NamedParam> getInParams() {
			return mInParams;
		}
		
		/**
		 * Getter for the output parameter list.
		 * @return The output parameter list.
		 */
		public ArrayList<NamedParam> getOutParams() {
			return mOutParams;
		}
		
		// Internal administration
		
		private final String mName;
		private ArrayList<NamedParam> mInParams = null;
		private ArrayList<NamedParam> mOutParams = null;
		private final String mVersion;
		private boolean mIsAvailable;
		
		/**
		 * The entries are expected in this order: name, input parameters, output parameters,
		 * version.
		 */
		public Method( NodeArray na ) {
			
			Log.logMsg( Log.Type.INF, "Constructing ..." );
			mName = na.getNext().getAsStrippedString();
			NodeArray inParamNa = (NodeArray) na.getNext();
			NodeArray outParamNa = (NodeArray) na.getNext();
			mVersion = na.getNext().getAsStrippedString();
			Log.logMsg( Log.Type.DBG, "mName: " + mName + ", mVersion: " + mVersion );
			
			mInParams = retrieveInOrOutParams(inParamNa);
			mOutParams = retrieveInOrOutParams( outParamNa );
			
			Log.logMsg( Log.Type.INF, "Constructed." );
			}
			
			final ArrayList<NamedParam> retrieveInOrOutParams( NodeArray inOrOutParamNa ) {
			
			ArrayList<NamedParam> 	res = new ArrayList<NamedParam>();
			String 	tmp;
			NodeValue 	nv;

			nv  = inOrOutParamNa.getNext();
			if( nv != null ) {
				res = new ArrayList<NamedParam>();
			}
			while(nv != null) {
				tmp = nv.getAsStrippedString();
	
				// An object-typed parameter arrives as a string with escaped quotes and possibly a
				// trailing "*". Both are removed before it is parsed into named parameters. Any
				// other entry becomes an unnamed parameter holding only its type.
				if( tmp.charAt(0) == '{' ) {
					// The processing of tmp fails because it contains \" (the backslash is seen as an
					// character itself). So replace this by "
					tmp = tmp.replace("\\\"", "\"");
					// If last character is an * remove it (otherwise name will also contain the *)
					if( tmp.charAt(tmp.length()-1) == '*' ) {
						Log.logMsg( Log.Type.INF, "Removing trailing '*' in '" + tmp + "'!" );
						tmp = tmp.substring(0, tmp.length()-1);
					}
					retrieveNamedParams(tmp, res);
				} else {
					res.add(new NamedParam( "", nv.getAsStrippedString() ));
				}
				nv = inOrOutParamNa.getNext();
			}
			
			return res;
		}
		
		final void retrieveNamedParams( String data, ArrayList<NamedParam> namParList ) {
			
			String 	name, type;
			JsonObj jo;
			NodePair np;
	
			try {
				Log.logMsg( Log.Type.DBG, "Parsing '" + data + "'.");
				jo = new JsonObj( data );
				np = jo.getNext();
				while( np != null ) {
					name = np.getString().getAsStrippedString();
					type = np.getValue().getAsStrippedString();
					Log.logMsg( Log.Type.DBG, "name: " + name + ", type: " + type);
					namParList.add( new NamedParam(name, type));
					np = jo.getNext();
				}
			} catch( ParseErrorEx ex ) {
				Log.logMsg(Log.Type.ERR, "\n" + ex.getErrMsg());
			}
		}

		/**
		 * fills the string array with the input parameters of the method
		 * so the combo box in the hidden SDAR GUI could be filled
		 * @return String array.
		 */
		public String[] getInParamsStrAr() {
			
			String[] 		strAr;
			int				len;
			String			str;
			NamedParam		np;	
		
			len = mInParams.size();
			strAr = new String[len];
			
			for( int i = 0; i < len; i++ ) {
				np = mInParams.get( i );
				// An unnamed parameter is shown as its type alone, a named one as "\"name\":
				// type".
				if( np.getName().equals("") ) {
					str = np.mType;
				} else {
					str = "\"" + np.mName + "\": " + np.mType;
				}
				 strAr[i] = str;
			}

			return strAr;
		}
		
		/**
		 * Log the method with its parameters.
		 * @param type The log type.
		 */
		public void log( Log.Type type ) {
	    	
			Log.logMsg( type, "mVersion: " + mVersion + ", mName: " + mName );
			
			if( mInParams != null ) {
				for( NamedParam np : mInParams ) {
					Log.logMsg( type, "\t inParam: " + np.getAsString() );
				}
			}

			if( mOutParams != null ) {
				for( NamedParam np : mOutParams ) {
					Log.logMsg( type, "\toutParam: " + np.getAsString() );
				}
			}

		}
	}

	public class EventData {
		
		public EventData( int idx, String type, String name ) {
			mIdx   = idx;
			mType  = type;
			mName  = name;
			mValue = null;
		}

		int 	  mIdx;
		String	  mType;
		String	  mName;
		NodeValue mValue;
	}
	
	/**
	 * Class NamedParam contains the information of input and output parameters.
	 */
	public class NamedParam
			implements Serializable {
		
		static final long serialVersionUID = 40L;

		/**
		 * The parameter name.
		 * @return The name.
		 */
		public String getName() {
			return mName;
		}

		/**
		 * The parameter type.
		 * @return The type.
		 */
		public String getType() {
			return mType;
		}
	
		String mName;
		String mType;
	
		public NamedParam( String name, String type ) {
			mName = name;
			mType = type;
		}
	
		/**
		 * Get the conent as pretty printed string.
		 * @return The content.
		 */
		public String getAsString() {

			String res = "";
			if( mName != null && !mName.equals("") ) {
				res += mName + ": ";
			}
			res += mType;
			return res;
		}	
	}
}
