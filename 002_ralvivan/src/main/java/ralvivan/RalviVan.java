/*
 * Builds the main window of a remote-control client for a networked camera and turns user input
 * into camera commands. The window holds a live view panel, a last-picture panel, exposure labels,
 * trigger, live view and touch AF controls, menus and dialogs. The constructor loads the
 * serialized Settings, restores the window geometry, creates the dialogs and the shared event
 * reader, which main starts once the window exists. The camera proxy arrives later through
 * signalConnectionState; until then most camera actions return early or work only on the local
 * mode and state fields. Mouse, space key and menu actions on the trigger become CameraState
 * changes whose side effects go to the proxy, while a pushed event queue tracks key holds so held
 * accelerator keys act once. Settings is the state shared by nearly every handler and is written
 * to disk only by "Save Settings and Exit".
 */
package ralvivan;

import BradeVel.JsonObj;
import BradeVel.NodeArray;
import BradeVel.NodeValue;
import BradeVel.ParseErrorEx;

import java.awt.AWTEvent;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.LookupOp;
import java.awt.image.ShortLookupTable;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Minimal Java application to connect to Sony cameras.
 */
public class RalviVan extends javax.swing.JFrame {
  // Version:
  final private static String VERSION = "1.0.0";
  
  /**
   * Set through setCameraMode. It decides the trigger texts and which proxy call setCameraToIdle
   * makes, and TAKE_NOTHING disables triggering.
   */
  public enum CameraMode {TAKE_PIC, TAKE_CONT, TAKE_MOVIE, TAKE_NOTHING};
  /**
   * Target states for setCameraState. Each state other than IDLE maps to one proxy call: half
   * press, take picture, start continuous shooting or start movie recording.
   */
  public enum CameraState {IDLE, FOCUSING, SHOOTING, CONT_SHOOTING, RECORDING};
  
  /**
   * Static so that main can start it after the constructor has returned. It is assigned in the
   * constructor, so fillCameraStatusPanel and setCsdLabels need a constructed window.
   */
  private static SonyEventReader mEventReader = null;

  /**
   * The application's settings.
   */
  private Settings mSettings = new Settings();
  /**
   * Holds the methods for communication with the camera.
   */
  private SonyCameraProxy mCameraProxy = null;
  // For the popup menu items:
  private final PopupMenuActionListener mPmal = new PopupMenuActionListener();
  /**
   * The constructor sets it to true. It is cleared through setIsInitializing, which also unblocks
   * the split pane.
   */
  private boolean mIsInitializing = true;
  // For the dialogs:
  private final PreferencesDialog mPrefsDlg;
  private final AboutDialog mAboutDlg;
  private final CameraStatusDialog mCameraStatusDlg;
  private final SonyCameraSettingsDialog mCameraSettingsDlg;
  private final SonyTransferFilesDialog mTransferImagesDlg;
  private final SonyGenericMethodsDialog mGenericMethodsDlg;
  private final TimerDialog mTimerDlg;
  private final JFileChooser mFileChooser;
  /**
   * Is the app in starting phase i. e. connection to camera not established yet?
   */
  private boolean mIsStarting = true;
  /**
   * True from a fit's setSize until its deferred ratio update has run. During that time
   * formComponentResized leaves the divider alone, so the old ratio can't undo the fit.
   */
  private boolean mIsFitting = false;
  /**
   * The JPEG data of the last taken picture - used for storing the picture into a file.
   */
  private byte[] mLastTakenImage;
  /**
   * The full application home directory path.
   */
  final private String mApplHomeDir;
  /**
   * Touch AF started (by selecting a point in the live view image)?
   */
  private boolean mIsTouchAf = false;
  /**
   * Loaded once in the constructor and played after a successful touch AF. triggerTouchAf rewinds
   * it after each play so the next start begins at the first frame.
   */
  private Clip mAfClip = null;
  /**
   * Built once in the constructor from a 256-entry table that maps each level i to 255 - i. The
   * panels get it through getLookupOp.
   */
  private final LookupOp mLookupOp;
  /**
   * Started from the beginning by setBatteryIcon when the battery reports 0.
   */
  private Clip mEnergyLowClip = null;
  /**
   * Holds the camera state only while no proxy is set. Once a proxy exists, getCameraState returns
   * the proxy's state and ignores this field.
   */
  private CameraState mCameraState = CameraState.IDLE;
  /**
   * Starts as TAKE_PIC. It is the fallback for the movie and continuous checks when no proxy is
   * set, and setCameraToIdle always reads it.
   */
  private CameraMode mCameraMode = CameraMode.TAKE_PIC;
  /**
   * Set by the first space KEY_PRESSED on the trigger button and cleared when the button's action
   * fires on release. Auto-repeated press events therefore never call pressTriggerButton again.
   */
  private boolean mIsSpacePressed = false;
  /**
   * Pushed onto the system event queue in the constructor, so every AWT event of the application
   * passes through it.
   */
  private final CustomEventQueue mEventQueue = new CustomEventQueue();
  /**
   * Set by the first guarded menu action that fires while a key is held. Together with
   * mIsKeyPressed it blocks further actions until KEY_RELEASED clears it.
   */
  private boolean mIsStillPressed = false;
  /**
   * Maintained only by CustomEventQueue, from key press and key release events.
   */
  private boolean mIsKeyPressed = false;
  
  public String getVersion() {
    return VERSION;
  }
  
  public LiveViewPanel getLiveViewPanel() {
    return mLiveViewPanel;
  }
  
  public JPanel getCameraStatusPanel() {
    return mCameraStatusDlg.getCameraStatusPanel();
  }
  
  /**
   * Reflects the constructor's initial true until setIsInitializing changes it.
   */
  public boolean getIsInitializing() {
    return mIsInitializing;
  }
  
  /**
   * Ask the GenericMethodsDialog for the service the command will be sent to.
   * @return service
   */
  public String getService() {
    return mGenericMethodsDlg.getService();
  }
  
  public void setMethodComboBox(ArrayList<String> list) {
    mGenericMethodsDlg.setMethodComboBox(list);
  }
  
  public boolean getIsStarting() {
    return mIsStarting;
  }
  
  /**
   * Returns the "auto save" status.
   *
   * @return
   */
  public boolean getIsAutoSave() {
    // Reads the live settings object, which may have been replaced by Settings.load.
    return mSettings.mIsAutoSave;
  }
  
  public void setIsInitializing(boolean isInitializing) {
    // formComponentResized blocks the split pane on every resize; this call lifts the block again.
    mIsInitializing = isInitializing;
    mLiveAndPicFseSplitPane.setIsBlocked(false);
  }
  
  public void setShutterLabel(String text) {
    mShutterLabel.setText(text);
  }
  
  public void setApertureLabel(String text) {
    mApertureLabel.setText(text);
  }
  
  public void setIsoLabel(String text) {
    mIsoLabel.setText(text);
  }
  
  public void setCameraTextLabel(String text) {
    mCameraTextLabel.setText(text);
  }
  
  public void setDataLabel(String text) {
    mDataLabel.setText(text);
    // The label sits inside mPicturePanel, which is repainted as a whole so the new text shows
    // with the picture.
    mPicturePanel.repaint();
  }
  
  public void deselectTriggerButton() {
    mTriggerToggleButton.setSelected(false);
  }
  
  /**
   * Append the given text to the data label.
   *
   * @param text
   */
  public void appendDataLabel(String text) {
    // saveTakenPicture uses the whole label text as the file name, so any appended text becomes
    // part of that name.
    mDataLabel.setText(mDataLabel.getText() + text);
  }
  
  public boolean isTakenPicShown() {
    // A ratio of 1.0 means the right picture pane has no width, as hideTakenPicture sets it. Any
    // smaller value counts as shown.
    return mSettings.mLivePicPanelDivLoc.mValue < 1.0;
  }
  
  /**
   * Reset the starting flag.
   */
  public void resetIsStarting() {
    // One-way: nothing shown here sets the flag back to true.
    mIsStarting = false;
  }
  
  public void enableSizeLabel(boolean isEnabled) {
    mSizeLabel.setEnabled(isEnabled);
  }
  
  public String getApplHomeDir() {
    return mApplHomeDir;
  }
  
  public LookupOp getLookupOp() {
    return mLookupOp;
  }
  
  public Settings getSettings() {
    return mSettings;
  }
  
  public CameraStatusDialog getCameraStatusDialog() {
    return mCameraStatusDlg;
  }
  
  public void createCameraSettings(ArrayList<String> list) {
    mCameraSettingsDlg.createSettings(list);
  }
  
  /**
   * Delegates to the static reader, so it must not be called before the constructor has created
   * it.
   */
  public void fillCameraStatusPanel() {
    mEventReader.fillCameraStatusPanel();
  }
  
  public void setCsdLabels(boolean isEnabled) {
    mEventReader.setCsdLabels(isEnabled);
  }
  
  public SonyCameraProxy getCameraProxy() {
    return mCameraProxy;
  }
  
  public void setTriggerButtonText(String text) {
    // The button and the menu item always get the same text. The following setters keep the same
    // pairing for enabled and selected states.
    mTriggerToggleButton.setText(text);
    mTriggerCheckBoxMenuItem.setText(text);
  }
  
  public void setTriggerButtonsEnabled(boolean isEnabled) {
    mTriggerToggleButton.setEnabled(isEnabled);
    mTriggerCheckBoxMenuItem.setEnabled(isEnabled);
  }
  
  public void setTouchAFButtonsEnabled(boolean isEnabled) {
    mTouchAfToggleButton.setEnabled(isEnabled);
    mTouchAfCheckBoxMenuItem.setEnabled(isEnabled);
  }
  
  public void setLiveViewButtonsEnabled(boolean isEnabled) {
    mLiveViewToggleButton.setEnabled(isEnabled);
    mLiveViewCheckBoxMenuItem.setEnabled(isEnabled);
  }
  
  public void setTriggerButtonsSelected(boolean isSelected) {
    mTriggerToggleButton.setSelected(isSelected);
    mTriggerCheckBoxMenuItem.setSelected(isSelected);
  }
  
  public void setTouchAFButtonsSelected(boolean isSelected) {
    mTouchAfToggleButton.setSelected(isSelected);
    mTouchAfCheckBoxMenuItem.setSelected(isSelected);
  }
  
  public void setLiveViewButtonsSelected(boolean isSelected) {
    mLiveViewToggleButton.setSelected(isSelected);
    mLiveViewCheckBoxMenuItem.setSelected(isSelected);
  }
  
  public void setFocusToCameraPanel() {
    mCameraPanel.requestFocusInWindow();
  }

  public void setIsStillPressed(boolean isStillPressed) {
    // Called by CustomEventQueue on key release, clearing the hold guard of the menu handlers.
    mIsStillPressed  = isStillPressed;
  }
  
  public void setIsKeyPressed(boolean isKeyPressed) {
    mIsKeyPressed = isKeyPressed;
  }
  
  /**
   * Creates the main window.
   */
  @SuppressWarnings("OverridableMethodCallInConstructor")
  public RalviVan(String[] args) {
    // Icons of two sizes are registered so the platform can pick the best one for the title bar
    // and task bar.
    ArrayList<Image> arrayList = new ArrayList<>();
    Image im0 = getToolkit().getImage(getClass().getResource("/pics/camera_32.png"));
    Image im1 = getToolkit().getImage(getClass().getResource("/pics/camera_16.png"));
    short invert[] = new short[256];
    // Pushed before any widget exists, so key events from the start pass through the custom
    // dispatchEvent.
    Toolkit.getDefaultToolkit().getSystemEventQueue().push(mEventQueue);
    
    // Example: level 0 becomes 255, level 200 becomes 55. The short loop index stays within 0 to
    // 255.
    for (short i = 0; i < 256; i++) {
      invert[i] = (short) (255 - i);
    }
    // One array with offset 0 is used, so LookupOp applies the same inversion to every band.
    ShortLookupTable slt = new ShortLookupTable(0, invert);
    
    mLookupOp = new LookupOp(slt, null);
    arrayList.add(im0);
    arrayList.add(im1);
    setIconImages(arrayList);
    // Must come before every widget access below, because it creates all the widgets.
    initComponents();
    // The log flags are set before the settings load, whose debug output depends on them.
    handleArgs(args);
    mTestMenuItem.setVisible(false);
    mPicPanel.setAppl(this);
    mIsInitializing = true;
    // load replaces mSettings with the deserialized instance, or with defaults, so every line
    // below reads the loaded values.
    mSettings.load(this);
    mLiveAndPicFseSplitPane.transferDividerLocation(mSettings.mLivePicPanelDivLoc);
    mLiveViewPanel.setAppl(this);
    mLiveViewPanel.setBgColor(mCameraPanel.getBackground());
    mPicPanel.setBgColor(mCameraPanel.getBackground());
    // Rotations 0 to 3 select one of the grouped items. Any other stored value leaves none
    // selected.
    m000RadioButtonMenuItem.setSelected(mSettings.mRotation == 0);
    m090RadioButtonMenuItem.setSelected(mSettings.mRotation == 1);
    m180RadioButtonMenuItem.setSelected(mSettings.mRotation == 2);
    m270RadioButtonMenuItem.setSelected(mSettings.mRotation == 3);
    mLiveViewPanel.setRot(mSettings.mRotation);
    mPicPanel.setRot(mSettings.mRotation);
    mInvertLvCheckBoxMenuItem.setSelected(mSettings.mIsLvInverted);
    mInvertTpCheckBoxMenuItem.setSelected(mSettings.mIsTpInverted);
    // getAudioClip plays 10 ms and stops, leaving an open clip that later code only has to
    // restart.
    mAfClip = getAudioClip("/pics/af_signal.wav", 10);
    // Needs the loaded settings. It touches only the frame, the split pane and menu items, so
    // running it before the dialogs exist is fine.
    restoreWindowGeometry();
    mApplHomeDir = retrieveApplHomeDir();
    mAboutDlg = new AboutDialog(this, Dialog.ModalityType.DOCUMENT_MODAL);
    mCameraStatusDlg = new CameraStatusDialog(this, Dialog.ModalityType.MODELESS);
    mCameraStatusDlg.pushData();
    mCameraSettingsDlg = new SonyCameraSettingsDialog(this, Dialog.ModalityType.MODELESS);
    mTransferImagesDlg = new SonyTransferFilesDialog(this, Dialog.ModalityType.DOCUMENT_MODAL);
    mGenericMethodsDlg = new SonyGenericMethodsDialog(this, Dialog.ModalityType.MODELESS);
    mTimerDlg = new TimerDialog(this, Dialog.ModalityType.MODELESS);
    mPrefsDlg = new PreferencesDialog(this, Dialog.ModalityType.DOCUMENT_MODAL);
    mFileChooser = new JFileChooser();
    // The static reader is only created here; main starts it after construction.
    mEventReader = new SonyEventReader(this);
    mAspectRatioCheckBoxMenuItem.setSelected(mSettings.mIsMaintainAspectRatio);
    mLiveViewPanel.setIsMaintainAspectRatio(mSettings.mIsMaintainAspectRatio);
    mPicPanel.setIsMaintainAspectRatio(mSettings.mIsMaintainAspectRatio);
    mAutoSaveCheckBox.setSelected(mSettings.mIsAutoSave);
    mEnergyLowClip = getAudioClip("/pics/energy_low.wav", 10);
    // Must stay last: the disconnected path calls mGenericMethodsDlg and mTimerDlg, so those
    // dialogs must already exist.
    signalConnectionState(null, false);
  }
  
  private void handleArgs(String[] args) {
    for (String arg : args) {
      // Matching ignores case and unknown arguments are skipped. Example: the arguments "DBG" and
      // "Trc" turn on debug and trace logging. Repeating an argument sets the same flag again.
      arg = arg.toLowerCase();
      
      if (arg.equals("wrn")) {
        Log.setWrn(true);
      }
      if (arg.equals("crt")) {
        Log.setCrt(true);
      }
      if (arg.equals("trc")) {
        Log.setTrc(true);
      }
      if (arg.equals("inf")) {
        Log.setInf(true);
      }
      if (arg.equals("jsn")) {
        Log.setJsn(true);
      }
      if (arg.equals("dbg")) {
        Log.setDbg(true);
      }
      if (arg.equals("tmp")) {
        Log.setTmp(true);
      }
    }
  }
  
  private void setPlaf(String plaf) {
    try {
      // After the switch each window tree is refreshed, and the dialogs are packed to the new look
      // and feel's sizes. If the switch fails, only the exception text is printed and the previous
      // look and feel stays.
      UIManager.setLookAndFeel(plaf);
      SwingUtilities.updateComponentTreeUI(this);
      SwingUtilities.updateComponentTreeUI(mPrefsDlg);
      mPrefsDlg.pack();
      SwingUtilities.updateComponentTreeUI(mAboutDlg);
      mAboutDlg.pack();
      SwingUtilities.updateComponentTreeUI(mTimerDlg);
      mAboutDlg.pack();
      SwingUtilities.updateComponentTreeUI(mFileChooser);
      // Handle your background color:
      mLiveViewPanel.setBgColor(mCameraPanel.getBackground());
      mPicPanel.setBgColor(mCameraPanel.getBackground());
    } catch (UnsupportedLookAndFeelException | ClassNotFoundException | InstantiationException | IllegalAccessException e) {
      System.err.println(e.toString());
    }
  }
  
  public final Clip getAudioClip(String wavFileName, int sleep) {
    URL url = this.getClass().getResource(wavFileName);
    AudioInputStream audioIn;
    Clip clip = null;
    
    try {
      // The resource path is resolved from the classpath root, like the icon resources.
      audioIn = AudioSystem.getAudioInputStream(url);
      AudioFormat format = audioIn.getFormat();
      DataLine.Info info = new DataLine.Info(Clip.class, format);
      // Asks for a line that can play the file's own format.
      clip = (Clip) AudioSystem.getLine(info);
      clip.open(audioIn);
      // The clip is started and stopped after sleep milliseconds, blocking the calling thread that
      // long. It stays open at the position where it stopped, which is why its users rewind it
      // before or after playing.
      clip.start();
      try {
        Thread.sleep(sleep); // Timeout in milliseconds
      } catch (InterruptedException ex) {
        Logger.getLogger(TimerDialog.class.getName()).log(Level.SEVERE, null, ex);
      }
      clip.stop();
    } catch (UnsupportedAudioFileException | IOException | LineUnavailableException ex) {
      // Failures are logged under the TimerDialog logger name and not thrown.
      Logger.getLogger(TimerDialog.class.getName()).log(Level.SEVERE, null, ex);
    }
    
    // May be null when no line was obtained, or an unopened clip when open failed.
    return clip;
  }
  
  public final void restoreWindowGeometry() {
    int posX;
    int posY;
    Dimension dim;
    
    dim = getMultiMonitorScreenSize();
    // Example: the combined width is 3200 and the saved x is 3195. Since 3195 > 3190, the window
    // moves to x = 10. Each axis is checked on its own.
    posX = mSettings.mWinXPos > (dim.width - 10) ? 10 : mSettings.mWinXPos;
    posY = mSettings.mWinYPos > (dim.height - 10) ? 10 : mSettings.mWinYPos;
    setLocation(posX, posY);
    // The stored size is applied unchecked; only the position is clamped.
    setSize(mSettings.mWinWidth, mSettings.mWinHeight);
    // The divider follows the stored ratio, and the Window menu items are then updated to match
    // it.
    mLiveAndPicFseSplitPane.setDivLocWithMinMax(mSettings.mLivePicPanelDivLoc.mValue);
    enDisableMenuItems();
  }
  
  private Dimension getMultiMonitorScreenSize() {
    int width;
    int height;
    int rWidth = 0;
    // The height starts at MAX_VALUE so the first screen's height always wins the minimum. With no
    // raster screen the result is width 0 and height MAX_VALUE.
    int rHeight = Integer.MAX_VALUE;
    DisplayMode dm;
    GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
    GraphicsDevice[] gs = ge.getScreenDevices();
    
    for (int i = 0; i < gs.length; i++) {
      // Only raster screens count.
      if (gs[i].getType() == GraphicsDevice.TYPE_RASTER_SCREEN) {
        dm = gs[i].getDisplayMode();
        width = dm.getWidth();
        height = dm.getHeight();
        rWidth += width;
        // Example: screens of 1920x1080 and 1280x1024 give 3200x1024. The widths are added,
        // assuming side-by-side monitors, and the smallest height is kept.
        rHeight = (height < rHeight) ? height : rHeight;
      }
    }
    return new Dimension(rWidth, rHeight);
  }
  
  private void enDisableMenuItems() {
    // The ratio is left pane width over total width. At 0 the live view pane has no width to fit,
    // and at 1.0 the picture pane is hidden.
    mFitLiveViewMenuItem.setEnabled(mSettings.mLivePicPanelDivLoc.mValue > 0.0);
    mFitPicPanelMenutem.setEnabled(mSettings.mLivePicPanelDivLoc.mValue < 1.0);
    mShowTakenPictureCheckBoxMenuItem.setSelected(mSettings.mLivePicPanelDivLoc.mValue < 1.0);
  }
  
  public final void signalConnectionState(SonyCameraProxy proxy, boolean isOk) {
    // Stored before the branch, so a disconnect with null clears the proxy. Handlers check this
    // field for null before talking to the camera. A call with isOk true needs a non-null proxy.
    mCameraProxy = proxy;
    
    if (isOk) {
      mProgressBar.setVisible(false);
      mProgressBar.setIndeterminate(false);
      // Unescapes JSON-style slashes. Example: "a\/b" becomes "a/b".
      mCameraTextLabel.setText(mCameraProxy.getCameraApp().replace("\\/", "/") + ", " + mCameraProxy.getCameraAppVersion());
      mGenericMethodsDlg.setCameraProxy(proxy);
      mGenericMethodsDlg.setServiceList(true);
      
      // Live view restarts according to the stored preference, which
      // liveViewButtonsActionPerformed updates.
      if (mSettings.mIsLiveView) {
        mCameraProxy.startLiveView();
      }
    } else {
      mProgressBar.setVisible(true);
      mProgressBar.setIndeterminate(true);
      mGenericMethodsDlg.setServiceList(false);
      // Placeholder texts with disabled labels stand in for exposure values until the camera
      // reports again.
      mModeLabel.setText("?");
      mShutterLabel.setEnabled(false);
      mShutterLabel.setText("?/???");
      mApertureLabel.setEnabled(false);
      mApertureLabel.setText("F?.?");
      mIsoLabel.setEnabled(false);
      mIsoLabel.setText("ISO ???");
    }
    
    // Every connection-dependent control follows isOk in the same way.
    mCameraSettingsMenuItem.setEnabled(isOk);
    mCommandsMenuItem.setEnabled(isOk);
    mTransferFilesMenuItem.setEnabled(isOk);
    setLiveViewButtonsEnabled(isOk);
    setTouchAFButtonsEnabled(isOk);
    setTriggerButtonsEnabled(isOk);
    mHalfPressCheckBoxMenuItem.setEnabled(isOk);
    mTimerDlg.enDisableStartBut(isOk);
    
    // Stored touch AF is re-applied on every connection, through the same path as a user click
    // that switches it on, whether or not the button is still selected from before.
    if (isOk && mSettings.mIsTouchAf) {
      touchAfButtonsActionPerformed(true);
    }
  }
  
  private String retrieveApplHomeDir() {
    URL jurl;
    String dir;
    
    try {
      // Gives the jar file when running from a jar, or the class folder otherwise.
      jurl = RalviVan.class.getProtectionDomain().getCodeSource().getLocation();
    } catch (SecurityException ex) {
      // The fallback URL points to a .class file, whose extension is "class", so that path always
      // ends at the working directory.
      jurl = AboutDialog.class.getResource(AboutDialog.class.getSimpleName() + ".class");
    }
    
    try {
      // Example: "/opt/rc/RalviVan.jar" gives "/opt/rc".
      File file = new File(jurl.toURI());
      
      // Running from a jar: use the jar's folder, otherwise the working directory.
      if (getExt(file.getPath()).equals("jar")) {
        dir = file.getParent();
      } else {
        dir = System.getProperty("user.dir");
      }
    } catch (URISyntaxException ex) {
      // A location that can't be turned into a URI also falls back to the working directory.
      dir = System.getProperty("user.dir");
    }
    
    return dir;
  }
  
  private String getExt(String s) {
    String ext = "";
    int i = s.lastIndexOf('.');
    
    // Example: "RalviVan.JAR" gives "jar". A name without a dot, or one starting with the only
    // dot, gives "".
    if (i > 0 && i < s.length()) {
      ext = s.substring(i + 1).toLowerCase();
    }
    
    return ext;
  }
  
  private enum TriggerState {UP, HALF, FULL};
  
  /**
   * Handles the clicking on a popup menu item. The popup menu items contain the available shutter
   * speeds, apertures, iso speed rates or post view image sizes.
   *
   * @param evt
   */
  private void pmItemPressed(ActionEvent evt) {
    // The action command is the item's text as set in the popup builders, and its first character
    // picks the camera setter. The text must not be empty.
    String arg = evt.getActionCommand();
    String comm;
    
    switch (arg.charAt(0)) {
      case 'S':
        comm = "setPostviewImageSize";
        // The first five characters are dropped and the rest is sent as the post view size.
        arg = arg.substring(5);
        break;
        
      case 'F':
        comm = "setFNumber";
        // Example: "F5.6" becomes "5.6".
        arg = arg.substring(1);
        break;
        
      case 'I':
        comm = "setIsoSpeedRate";
        // Example: "ISO 400" becomes "400".
        arg = arg.substring(4);
        break;
        
      default:
        comm = "setShutterSpeed";
        // Put an escaping backslash before every "\"":
        arg = arg.replace("\"", "\\\"");
        break;
    }
    
    try {
      // The value goes out as a quoted JSON string. Example: 5.6 is sent as "5.6" with quotes. A
      // failure is only logged, and the labels change only when the camera reports new values.
      mCameraProxy.triggerMethod("camera", comm, "\"" + arg + "\"");
    } catch (SonyCameraProxy.ConnectionException e) {
      Log.logMsg(Log.Type.ERR, "Triggering method '" + comm + "' failed!");
    }
  }
  
  /**
   * Handles the clicking on a radio button menu item of the focus mode.
   *
   * @param evt
   */
  private void focusModeItemPressed(ActionEvent evt) {
    // The radio item's text is sent as the focus mode name without changes.
    String mode = ((JRadioButtonMenuItem) evt.getSource()).getText();
    String comm = "setFocusMode";
    Log.logMsg(Log.Type.TRC, "mode: " + mode);
    
    try {
      mCameraProxy.triggerMethod("camera", comm, "\"" + mode + "\"");
    } catch (SonyCameraProxy.ConnectionException e) {
      Log.logMsg(Log.Type.ERR, "Triggering method '" + comm + "' failed!");
    }
  }
  
  public void setLastTakenImage(byte[] imgBytes) {
    ByteArrayInputStream bais = new ByteArrayInputStream(imgBytes);
    
    try {
      // The bytes must hold an image that ImageIO can decode.
      BufferedImage img = ImageIO.read(bais);
      mPicPanel.setImg(img);
      int w = img.getWidth();
      int h = img.getHeight();
      mSizeLabel.setText("(" + w + "x" + h + ")");
      mPicPanel.repaint();
      // The bytes are stored only after a successful decode. On an IOException the previous
      // picture and bytes stay.
      mLastTakenImage = imgBytes;
      
      // Save the picture if mAutoSave is selected:
      if (mSettings.mIsAutoSave) {
        // Auto save names the file after the current data label text, so the label must already
        // hold the new file name when this method runs.
        saveTakenPicture();
      }
      
      mSaveButton.setEnabled(mLastTakenImage != null);
    } catch (IOException ex) {
      Logger.getLogger(RalviVan.class.getName()).log(Level.SEVERE, null, ex);
    }
  }
  
  public Point calcDlgPos(int width, int height) {
    Point p = new Point();
    int widthApp = getWidth();
    int heightApp = getHeight();
    int x;
    int y;
    
    // Centers the dialog on the window. Example: window at (100, 50) with size 800x650 and dialog
    // 400x300 gives (300, 225).
    x = getX() + widthApp / 2 - width / 2;
    y = getY() + heightApp / 2 - height / 2;
    // Only negative coordinates are clamped; a dialog may still reach past the right or bottom
    // screen edge.
    p.x = (x < 0 ? 0 : x);
    p.y = (y < 0 ? 0 : y);
    return p;
  }
  
  public void setBatteryIcon(int percent) {
    // Example: 50 gives "/pics/batt50.png". An icon resource must exist for every value passed in.
    String s = "/pics/batt" + String.valueOf(percent) + ".png";
    mBatLabel.setIcon(new ImageIcon(getClass().getResource(s)));
    
    // At 0 the warning sound plays from the start, unless it is already running, so repeated 0
    // reports don't restart it.
    if (percent == 0 && !mEnergyLowClip.isRunning()) {
      mEnergyLowClip.setMicrosecondPosition(0);
      mEnergyLowClip.start();
    }
  }
  
  public void setBatteryIcon(String percent) {
    // Non-numeric text throws NumberFormatException.
    int i = Integer.parseInt(percent);
    
    setBatteryIcon(i);
  }
  
  public void setModeLabel(String mode) {
    // Read from the settings, so touchAfButtonsActionPerformed must update the flag before calling
    // this method.
    boolean isTouchAf = mSettings.mIsTouchAf;
    
    // "I" is shown as "Auto", with all three exposure labels disabled. Other texts, "Auto"
    // included, match none of the branches below and keep the labels' current state.
    if (mode.equals("I")) {
      mModeLabel.setText("Auto");
      mShutterLabel.setEnabled(false);
      mApertureLabel.setEnabled(false);
      mIsoLabel.setEnabled(false);
    } else {
      mModeLabel.setText(mode);
    }
    
    // With touch AF on, even the values that the mode makes changeable are disabled. Example: mode
    // "S" with touch AF off enables shutter and ISO but keeps aperture disabled.
    if (mode.equals("M")) {
      mShutterLabel.setEnabled(!isTouchAf);
      mApertureLabel.setEnabled(!isTouchAf);
      mIsoLabel.setEnabled(!isTouchAf);
    }
    
    if (mode.equals("S")) {
      mShutterLabel.setEnabled(!isTouchAf);
      mApertureLabel.setEnabled(false);
      mIsoLabel.setEnabled(!isTouchAf);
    }
    
    if (mode.equals("A")) {
      mShutterLabel.setEnabled(false);
      mApertureLabel.setEnabled(!isTouchAf);
      mIsoLabel.setEnabled(!isTouchAf);
    }
    
    if (mode.equals("P")) {
      mShutterLabel.setEnabled(false);
      mApertureLabel.setEnabled(false);
      mIsoLabel.setEnabled(!isTouchAf);
    }
  }
  
  public void signalLiveViewStopped() {
    mLiveViewToggleButton.setSelected(false);
    mLiveViewCheckBoxMenuItem.setSelected(false);
  }
  
  /**
   * Holds the preferences and window geometry that are serialized as one object. save writes the
   * whole object and load reads it back. Defaults come from the field initializers when no file
   * exists or the stored class doesn't match.
   */
  public static class Settings implements Serializable {
    final long serialVersionUID = 40;
    final String mVersion = "0.9.0";
    /**
     * The file sits in this folder directly under the user's home directory.
     */
    final String mIniFileName = "RalviVan.ini";
    final String mIniFileDir = "RalviVan";
    
    /**
     * Orders the entries of the views and methods panels.
     */
    public enum SortMode {PRIO, ALPHA, INDEX};
    
    /**
     * Used until save copies the window's real geometry in.
     */
    int mWinXPos = 20;
    int mWinYPos = 20;
    int mWinWidth = 800;
    int mWinHeight = 650;
    String mLanguage = "";
    boolean mIsMaintainAspectRatio = true;
    /**
     * divider location of the views and methods split pane
     */
    MutableDouble mViewsMethodPanelDivLoc = new MutableDouble(1.0);
    /**
     * divider location of splitpane containing the live view panel on the left and the picture
     * panel on the right
     */
    MutableDouble mLivePicPanelDivLoc = new MutableDouble(1.0);
    
    /**
     * Only PRESS makes the trigger mouse helpers half-press on mouse press and release on mouse
     * release.
     */
    enum HpsMode {NONE, HOVER, PRESS};
    
    HpsMode mHpsm = HpsMode.PRESS;
    /**
     * Path of picture save folder
     */
    String mPicSaveFolder = System.getProperty("user.home")
            + System.getProperty("file.separator") + "Pictures";
    /**
     * Auto save: save the taken pictures automatically into the picture save folder?
     */
    boolean mIsAutoSave = false;
    /**
     * Default path of default webbrowser
     */
    String mDefBrowserPath = "";
    /**
     * Use the systems standard browser for manual?
     */
    boolean mIsDefBrowser = true;
    /**
     * Browser path for manual
     */
    String mBrowserPath = "";
    /**
     * Pluggable look and feel - controls the appearance of the swing app.
     */
    String mPlaf = UIManager.getSystemLookAndFeelClassName();
    /**
     * Confirm closing of application
     */
    boolean mIsConfirmClosing = true;
    /**
     * Use tooltips
     */
    boolean mAreTooltips = true;
    /**
     * Is live view on start?
     */
    boolean mIsLiveView = true;
    /**
     * Number of pictures for timer
     */
    public int mTimerPicNum = 1;
    /**
     * Seconds between two shots for timer
     */
    public int mTimerIntvSeconds = 1;
    /**
     * Minutes between two shots for timer
     */
    public int mTimerIntvMinutes = 0;
    /**
     * Hours between two shots for timer
     */
    public int mTimerIntvHours = 0;
    /**
     * Seconds delay before start shooting with timer
     */
    public int mTimerDelaySeconds = 10;
    /**
     * Minutes delay before start shooting with timer
     */
    public int mTimerDelayMinutes = 0;
    /**
     * Hours delay before start shooting with timer
     */
    public int mTimerDelayHours = 0;
    /**
     * Play sound in timer dialog before every taken picture?
     */
    public boolean mIsTimerPlaySound = true;
    /**
     * Touch AF selected?
     */
    boolean mIsTouchAf = false;
    /**
     * Stores the position of the last setTouchAFPosition() command - so it can be restored when
     * switching the touch AF function on.
     */
    double mTouchAfX = 50;
    /**
     * 50 and 50 percent put the first touch AF point at the image center.
     */
    double mTouchAfY = 50;
    /**
     * Play sound (af_signal.wav) when Touch AF was successful?
     */
    boolean mIsTouchAfPlaySound = true;
    /**
     * Image rotation
     */
    int mRotation = 0;
    /**
     * Make negative for live view?
     */
    boolean mIsLvInverted = false;
    /**
     * Make negative for taken pictures?
     */
    boolean mIsTpInverted = false;
    /**
     * Show changeable data in the views and methods panels?
     */
    boolean mShowChangeableData = true;
    /**
     * Show information data in the views and methods panels?
     */
    boolean mShowInfoData = false;
    /**
     * Show unused data in the views and methods panels?
     */
    boolean mShowUnusedData = false;
    /**
     * Show the index prefix?
     */
    boolean mShowIndex = false;
    /**
     * Sort mode of the views and methods panels
     */
    SortMode mSortMode = SortMode.PRIO;
    int mThumbnailSize = 0;
    
    /**
     * Empty, since all defaults come from the field initializers.
     */
    public Settings() {
    }
    
    public void save(RalviVan appl) {
      ObjectOutputStream os;
      String sf;
      String sd;
      String sp;
      // Uses the platform separator, so the path is native on each system.
      String fs = System.getProperty("file.separator");
      
      // Settings live in <user home>/RalviVan/RalviVan.ini. Only this last directory level is
      // created if it is missing.
      sd = System.getProperty("user.home") + fs + mIniFileDir;
      sp = sd + fs + mIniFileName;
      // The current window geometry is captured right before writing, overriding values recorded
      // by earlier resizes.
      mWinXPos = appl.getX();
      mWinYPos = appl.getY();
      mWinWidth = appl.getWidth();
      mWinHeight = appl.getHeight();
      
      // A null language is stored as "" so the field is always a string after loading.
      if (mLanguage == null) {
        mLanguage = "";
      }
      
      try {
        File f = new File(sd);
        
        // Only this last directory level is created. If it can't be made, opening the stream fails
        // and the error dialog appears.
        if (!f.exists()) {
          f.mkdir();
        }
        
        // Every object the settings reference, such as the MutableDouble ratios, must be
        // serializable, or writeObject throws an IOException that leads to the error dialog.
        os = new ObjectOutputStream(new FileOutputStream(sp));
        os.writeObject(this);
        os.close();
      } catch (IOException ex) {
        // The failure is shown in a dialog with a beep; the method still logs and returns
        // normally.
        sf = "Camera RC - Error writing initialization file";
        sp = "'" + sp + "'\n" + "could not be written!";
        Toolkit.getDefaultToolkit().beep();
        JOptionPane.showMessageDialog(appl, sp,
                sf, JOptionPane.ERROR_MESSAGE);
      }
      
      Log.logMsg(Log.Type.DBG, "Saved:");
      logGeometry(Log.Type.DBG);
    }
    
    private void load(RalviVan appl) {
      String sp;
      String h;
      
      h = System.getProperty("user.home");
      // Builds the same path as save, but with "/" separators.
      sp = h + "/" + mIniFileDir + "/" + mIniFileName;
      
      // The stream is closed also when reading fails.
      try (ObjectInputStream is = new ObjectInputStream(new FileInputStream(sp))) {
        Object o = is.readObject();
        // The instance this method was called on is discarded. Callers must re-read appl.mSettings
        // instead of keeping an older reference.
        appl.mSettings = (Settings) o;
      } catch (FileNotFoundException | InvalidClassException ex) {
        // A missing file or an incompatible stored class silently gives fresh defaults.
        appl.mSettings = new Settings();
      } catch (IOException | ClassNotFoundException ex) {
        // Any other read failure shows the exception in a dialog and keeps the current settings.
        Toolkit.getDefaultToolkit().beep();
        JOptionPane.showMessageDialog(appl, ex);
      }
      
      Log.logMsg(Log.Type.DBG, "Loaded:");
      logGeometry(Log.Type.DBG);
    }
    
    public void logGeometry(Log.Type type) {
      Log.logMsg(type, "mWinXPos: " + mWinXPos + ", mWinWidth: " + mWinWidth);
      Log.logMsg(type, "mWinYPos: " + mWinYPos + ", mWinHeight: " + mWinHeight);
      Log.logMsg(type, "mViewsMethodPanelDivLoc: " + mViewsMethodPanelDivLoc.mValue);
      Log.logMsg(type, "    mLivePicPanelDivLoc: " + mLivePicPanelDivLoc.mValue);
    }
  }
  
  /**
   * Are listeners for the popup menu items.
   */
  class PopupMenuActionListener implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent evt) {
      // One shared instance serves every popup item, so the item's text alone carries the choice.
      pmItemPressed(evt);
    }
  }
  
  /**
   * Are listeners for the focus mode menu items.
   */
  class FocusModeActionListener implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent evt) {
      focusModeItemPressed(evt);
    }
  }
  
  /**
   * Tracks whether a key is currently held down.
   */
  class CustomEventQueue extends java.awt.EventQueue {
    @Override
    protected void dispatchEvent(AWTEvent evt) {
      // A key press on any component marks a key as held.
      if ((evt instanceof InputEvent) && (evt.getID() == KeyEvent.KEY_PRESSED)) {
        setIsKeyPressed(true);
      }
      
      // Release clears both flags, re-arming the menu handlers' hold guard.
      if ((evt instanceof InputEvent) && (evt.getID() == KeyEvent.KEY_RELEASED)) {
        setIsKeyPressed(false);
        setIsStillPressed(false);
      }
      
      // Every event is still dispatched normally; the queue only observes it.
      super.dispatchEvent(evt);
    }
  }
  
  private javax.swing.ButtonGroup mRotationButtonGroup;
  private javax.swing.JMenuItem aboutMenuItem;
  private javax.swing.JMenuItem contentsMenuItem;
  private javax.swing.JPopupMenu.Separator jSeparator1;
  private javax.swing.JRadioButtonMenuItem m000RadioButtonMenuItem;
  private javax.swing.JRadioButtonMenuItem m090RadioButtonMenuItem;
  private javax.swing.JRadioButtonMenuItem m180RadioButtonMenuItem;
  private javax.swing.JRadioButtonMenuItem m270RadioButtonMenuItem;
  private javax.swing.JLabel mApertureLabel;
  private javax.swing.JCheckBoxMenuItem mAspectRatioCheckBoxMenuItem;
  private javax.swing.JCheckBox mAutoSaveCheckBox;
  private javax.swing.JLabel mBatLabel;
  private javax.swing.JLabel mBlankLabel;
  private javax.swing.JPanel mButtonsPanel;
  private javax.swing.JLabel mCameraLabel;
  private javax.swing.JMenu mCameraMenu;
  private javax.swing.JPanel mCameraPanel;
  private javax.swing.JMenuItem mCameraSettingsMenuItem;
  private javax.swing.JLabel mCameraTextLabel;
  private javax.swing.JMenuItem mCommandsMenuItem;
  private javax.swing.JLabel mDataLabel;
  private javax.swing.JMenuItem mExitMenuItem;
  private javax.swing.JPanel mExpDataPanel;
  private javax.swing.JPanel mExposurePanel;
  private javax.swing.JMenu mFileMenu;
  private javax.swing.JMenuItem mFitLiveViewMenuItem;
  private javax.swing.JMenuItem mFitPicPanelMenutem;
  private javax.swing.JButton mFolderButton;
  private javax.swing.JCheckBoxMenuItem mHalfPressCheckBoxMenuItem;
  private javax.swing.JMenu mHelpMenu;
  private javax.swing.JCheckBoxMenuItem mInvertLvCheckBoxMenuItem;
  private javax.swing.JCheckBoxMenuItem mInvertTpCheckBoxMenuItem;
  private javax.swing.JLabel mIsoLabel;
  private FseSplitPane mLiveAndPicFseSplitPane;
  private javax.swing.JCheckBoxMenuItem mLiveViewCheckBoxMenuItem;
  private LiveViewPanel mLiveViewPanel;
  private javax.swing.JToggleButton mLiveViewToggleButton;
  private javax.swing.JMenuBar mMenuBar;
  private javax.swing.JLabel mModeLabel;
  private javax.swing.JPanel mPicButsPanel;
  private javax.swing.JPanel mPicDataAndButsPanel;
  private javax.swing.JPanel mPicDataPanel;
  private PicPanel mPicPanel;
  private javax.swing.JPanel mPicturePanel;
  private javax.swing.JProgressBar mProgressBar;
  private javax.swing.JMenu mRotateMenu;
  private javax.swing.JMenuItem mSaveAndExitMenuItem;
  private javax.swing.JButton mSaveButton;
  private javax.swing.JPopupMenu.Separator mSeparator01;
  private javax.swing.JPopupMenu.Separator mSeparator1;
  private javax.swing.JCheckBoxMenuItem mShowTakenPictureCheckBoxMenuItem;
  private javax.swing.JLabel mShutterLabel;
  private javax.swing.JLabel mSizeLabel;
  private javax.swing.JPanel mStatusPanel;
  private javax.swing.JMenuItem mTestMenuItem;
  private javax.swing.JMenuItem mTimerMenuItem;
  private javax.swing.JMenu mToolsMenu;
  private javax.swing.JCheckBoxMenuItem mTouchAfCheckBoxMenuItem;
  private javax.swing.JToggleButton mTouchAfToggleButton;
  private javax.swing.JMenuItem mTransferFilesMenuItem;
  private javax.swing.JCheckBoxMenuItem mTriggerCheckBoxMenuItem;
  private javax.swing.JToggleButton mTriggerToggleButton;
  private javax.swing.JMenu mWindowMenu;

  /**
   * This method is called from within the constructor to initialize the form.
   */
  private void initComponents() {//GEN-BEGIN:initComponents
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    mRotationButtonGroup = new javax.swing.ButtonGroup();
    mLiveAndPicFseSplitPane = new FseSplitPane();
    mCameraPanel = new javax.swing.JPanel();
    mLiveViewPanel = new LiveViewPanel();
    mExposurePanel = new javax.swing.JPanel();
    mExpDataPanel = new javax.swing.JPanel();
    mBatLabel = new javax.swing.JLabel();
    mModeLabel = new javax.swing.JLabel();
    mShutterLabel = new javax.swing.JLabel();
    mApertureLabel = new javax.swing.JLabel();
    mIsoLabel = new javax.swing.JLabel();
    mBlankLabel = new javax.swing.JLabel();
    mButtonsPanel = new javax.swing.JPanel();
    mLiveViewToggleButton = new javax.swing.JToggleButton();
    mTouchAfToggleButton = new javax.swing.JToggleButton();
    mTriggerToggleButton = new javax.swing.JToggleButton();
    mPicturePanel = new javax.swing.JPanel();
    mPicPanel = new PicPanel();
    mPicDataAndButsPanel = new javax.swing.JPanel();
    mPicDataPanel = new javax.swing.JPanel();
    mDataLabel = new javax.swing.JLabel();
    mSizeLabel = new javax.swing.JLabel();
    mPicButsPanel = new javax.swing.JPanel();
    mAutoSaveCheckBox = new javax.swing.JCheckBox();
    mFolderButton = new javax.swing.JButton();
    mSaveButton = new javax.swing.JButton();
    mStatusPanel = new javax.swing.JPanel();
    mCameraLabel = new javax.swing.JLabel();
    mCameraTextLabel = new javax.swing.JLabel();
    mProgressBar = new javax.swing.JProgressBar();
    mMenuBar = new javax.swing.JMenuBar();
    mFileMenu = new javax.swing.JMenu();
    mTransferFilesMenuItem = new javax.swing.JMenuItem();
    mSeparator1 = new javax.swing.JPopupMenu.Separator();
    mSaveAndExitMenuItem = new javax.swing.JMenuItem();
    mExitMenuItem = new javax.swing.JMenuItem();
    mCameraMenu = new javax.swing.JMenu();
    mCameraSettingsMenuItem = new javax.swing.JMenuItem();
    mLiveViewCheckBoxMenuItem = new javax.swing.JCheckBoxMenuItem();
    mTouchAfCheckBoxMenuItem = new javax.swing.JCheckBoxMenuItem();
    mHalfPressCheckBoxMenuItem = new javax.swing.JCheckBoxMenuItem();
    mTriggerCheckBoxMenuItem = new javax.swing.JCheckBoxMenuItem();
    jSeparator1 = new javax.swing.JPopupMenu.Separator();
    mCommandsMenuItem = new javax.swing.JMenuItem();
    mToolsMenu = new javax.swing.JMenu();
    mRotateMenu = new javax.swing.JMenu();
    m000RadioButtonMenuItem = new javax.swing.JRadioButtonMenuItem();
    m090RadioButtonMenuItem = new javax.swing.JRadioButtonMenuItem();
    m180RadioButtonMenuItem = new javax.swing.JRadioButtonMenuItem();
    m270RadioButtonMenuItem = new javax.swing.JRadioButtonMenuItem();
    mInvertLvCheckBoxMenuItem = new javax.swing.JCheckBoxMenuItem();
    mInvertTpCheckBoxMenuItem = new javax.swing.JCheckBoxMenuItem();
    mTimerMenuItem = new javax.swing.JMenuItem();
    mTestMenuItem = new javax.swing.JMenuItem();
    mWindowMenu = new javax.swing.JMenu();
    mAspectRatioCheckBoxMenuItem = new javax.swing.JCheckBoxMenuItem();
    mShowTakenPictureCheckBoxMenuItem = new javax.swing.JCheckBoxMenuItem();
    mSeparator01 = new javax.swing.JPopupMenu.Separator();
    mFitLiveViewMenuItem = new javax.swing.JMenuItem();
    mFitPicPanelMenutem = new javax.swing.JMenuItem();
    mHelpMenu = new javax.swing.JMenu();
    contentsMenuItem = new javax.swing.JMenuItem();
    aboutMenuItem = new javax.swing.JMenuItem();

    // Closing also runs formWindowClosing, which stops live view and the reader before exiting.
    setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
    setTitle("Camera RC");
    // Every resize goes to formComponentResized, which keeps the divider ratio.
    addComponentListener(new java.awt.event.ComponentAdapter() {
      public void componentResized(java.awt.event.ComponentEvent evt) {
        formComponentResized(evt);
      }
    });
    addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosing(java.awt.event.WindowEvent evt) {
        formWindowClosing(evt);
      }
    });
    // The content pane stacks the split pane, which takes all extra space, above the status row.
    getContentPane().setLayout(new java.awt.GridBagLayout());

    mLiveAndPicFseSplitPane.setOneTouchExpandable(true);

    mCameraPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Live View"));
    mCameraPanel.setLayout(new java.awt.GridBagLayout());

    // Motion over the live view updates the panel's cursor logic. Clicks set the touch AF point or
    // fit the window.
    mLiveViewPanel.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
      public void mouseMoved(java.awt.event.MouseEvent evt) {
        mLiveViewPanelMouseMoved(evt);
      }
    });
    mLiveViewPanel.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseClicked(java.awt.event.MouseEvent evt) {
        mLiveViewPanelMouseClicked(evt);
      }
      public void mouseEntered(java.awt.event.MouseEvent evt) {
        mLiveViewPanelMouseEntered(evt);
      }
      public void mouseExited(java.awt.event.MouseEvent evt) {
        mLiveViewPanelMouseExited(evt);
      }
    });
    java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    mCameraPanel.add(mLiveViewPanel, gridBagConstraints);

    mExposurePanel.setLayout(new java.awt.GridBagLayout());

    mExpDataPanel.setLayout(new java.awt.GridBagLayout());

    mBatLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
    // Initial disabled icon until the first battery report.
    mBatLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/pics/batt9999.png"))); // NOI18N
    mBatLabel.setToolTipText("Shows the battery's remaining capacity.");
    mBatLabel.setEnabled(false);
    java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
    gridBagConstraints1.anchor = java.awt.GridBagConstraints.LINE_START;
    gridBagConstraints1.weightx = 0.1;
    mExpDataPanel.add(mBatLabel, gridBagConstraints1);

    // Sample texts shown disabled until the camera reports real values.
    mModeLabel.setText("A");
    mModeLabel.setToolTipText("<html>The mode the camera is in (\"Auto\", \"P\", \"A\", \"S\", \"M\" or \"Movie\" are allowed).<br>\nThe mode has to be changed with the camera's mode wheel and the camera's<br>\ntrigger button has to be half pressed to transfer the new mode into the application.</html>");
    mModeLabel.setEnabled(false);
    java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
    gridBagConstraints2.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints2.weightx = 0.1;
    mExpDataPanel.add(mModeLabel, gridBagConstraints2);

    mShutterLabel.setText("1/125");
    // The popup of available values opens on hover, with no click needed; the aperture and ISO
    // labels work the same way.
    mShutterLabel.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseEntered(java.awt.event.MouseEvent evt) {
        mShutterLabelMouseEntered(evt);
      }
    });
    java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
    gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints3.weightx = 0.1;
    mExpDataPanel.add(mShutterLabel, gridBagConstraints3);

    mApertureLabel.setText("F5.6");
    mApertureLabel.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseEntered(java.awt.event.MouseEvent evt) {
        mApertureLabelMouseEntered(evt);
      }
    });
    java.awt.GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
    gridBagConstraints4.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints4.weightx = 0.1;
    mExpDataPanel.add(mApertureLabel, gridBagConstraints4);

    mIsoLabel.setText("ISO 400");
    mIsoLabel.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseEntered(java.awt.event.MouseEvent evt) {
        mIsoLabelMouseEntered(evt);
      }
    });
    java.awt.GridBagConstraints gridBagConstraints5 = new java.awt.GridBagConstraints();
    gridBagConstraints5.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints5.weightx = 0.1;
    mExpDataPanel.add(mIsoLabel, gridBagConstraints5);

    mBlankLabel.setText(" ");
    java.awt.GridBagConstraints gridBagConstraints6 = new java.awt.GridBagConstraints();
    gridBagConstraints6.fill = java.awt.GridBagConstraints.HORIZONTAL;
    // The larger weight makes this blank label take the spare width, which keeps the value labels
    // packed to the left.
    gridBagConstraints6.weightx = 1.5;
    mExpDataPanel.add(mBlankLabel, gridBagConstraints6);

    java.awt.GridBagConstraints gridBagConstraints7 = new java.awt.GridBagConstraints();
    gridBagConstraints7.gridx = 0;
    gridBagConstraints7.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints7.anchor = java.awt.GridBagConstraints.LINE_START;
    gridBagConstraints7.weightx = 1.0;
    gridBagConstraints7.insets = new java.awt.Insets(0, 5, 0, 5);
    mExposurePanel.add(mExpDataPanel, gridBagConstraints7);

    // With a non-zero row count GridLayout ignores the column count, so the three buttons get
    // three equal columns.
    mButtonsPanel.setLayout(new java.awt.GridLayout(1, 2, 5, 0));

    mLiveViewToggleButton.setText("Live View");
    mLiveViewToggleButton.setToolTipText("Switches the transmitting of the camera's live view on and off.");
    // Disabled until signalConnectionState enables it after a connection.
    mLiveViewToggleButton.setEnabled(false);
    mLiveViewToggleButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        mLiveViewToggleButtonActionPerformed(evt);
      }
    });
    mButtonsPanel.add(mLiveViewToggleButton);

    mTouchAfToggleButton.setText("Touch AF");
    mTouchAfToggleButton.setToolTipText("<html>If activated you can set the point where the camera will focus on.<br>\nAttention: Some camera settings cannot be made any longer in this mode.</html>");
    mTouchAfToggleButton.setMargin(new java.awt.Insets(2, 20, 2, 20));
    mTouchAfToggleButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        mTouchAfToggleButtonActionPerformed(evt);
      }
    });
    mButtonsPanel.add(mTouchAfToggleButton);

    mTriggerToggleButton.setText("Trigger");
    mTriggerToggleButton.setToolTipText("Triggers the camera. I. e. takes a picture or starts and stops recording a movie.");
    // Mouse press and release drive half press and shooting, while the action listener below acts
    // only for the space key.
    mTriggerToggleButton.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseEntered(java.awt.event.MouseEvent evt) {
        mTriggerToggleButtonMouseEntered(evt);
      }
      public void mouseExited(java.awt.event.MouseEvent evt) {
        mTriggerToggleButtonMouseExited(evt);
      }
      public void mousePressed(java.awt.event.MouseEvent evt) {
        mTriggerToggleButtonMousePressed(evt);
      }
      public void mouseReleased(java.awt.event.MouseEvent evt) {
        mTriggerToggleButtonMouseReleased(evt);
      }
    });
    mTriggerToggleButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        mTriggerToggleButtonActionPerformed(evt);
      }
    });
    // Only the space key starts a press here.
    mTriggerToggleButton.addKeyListener(new java.awt.event.KeyAdapter() {
      public void keyPressed(java.awt.event.KeyEvent evt) {
        mTriggerToggleButtonKeyPressed(evt);
      }
    });
    mButtonsPanel.add(mTriggerToggleButton);

    java.awt.GridBagConstraints gridBagConstraints8 = new java.awt.GridBagConstraints();
    gridBagConstraints8.anchor = java.awt.GridBagConstraints.LINE_END;
    mExposurePanel.add(mButtonsPanel, gridBagConstraints8);

    java.awt.GridBagConstraints gridBagConstraints9 = new java.awt.GridBagConstraints();
    gridBagConstraints9.gridx = 0;
    gridBagConstraints9.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints9.weightx = 1.0;
    gridBagConstraints9.insets = new java.awt.Insets(5, 5, 5, 5);
    mCameraPanel.add(mExposurePanel, gridBagConstraints9);

    mLiveAndPicFseSplitPane.setLeftComponent(mCameraPanel);

    mPicturePanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Last Taken Picture"));
    mPicturePanel.setLayout(new java.awt.GridBagLayout());

    mPicPanel.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseClicked(java.awt.event.MouseEvent evt) {
        mPicPanelMouseClicked(evt);
      }
    });
    java.awt.GridBagConstraints gridBagConstraints10 = new java.awt.GridBagConstraints();
    gridBagConstraints10.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints10.weightx = 1.0;
    gridBagConstraints10.weighty = 1.0;
    mPicturePanel.add(mPicPanel, gridBagConstraints10);

    mPicDataAndButsPanel.setLayout(new java.awt.GridBagLayout());

    mDataLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
    mDataLabel.setText("File");
    mDataLabel.setToolTipText("<html>The last taken picture's file name.<br>\nThe picture can be transmitted in original (\"Original\") or reduced size (\"2M\").\n</html>");
    mDataLabel.setEnabled(false);
    mPicDataPanel.add(mDataLabel);

    // Hovering the size opens the post view size menu, if a camera is connected.
    mSizeLabel.setText("(?x?)");
    mSizeLabel.setEnabled(false);
    mSizeLabel.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseEntered(java.awt.event.MouseEvent evt) {
        mSizeLabelMouseEntered(evt);
      }
    });
    mPicDataPanel.add(mSizeLabel);

    java.awt.GridBagConstraints gridBagConstraints11 = new java.awt.GridBagConstraints();
    gridBagConstraints11.anchor = java.awt.GridBagConstraints.LINE_START;
    gridBagConstraints11.weightx = 1.0;
    gridBagConstraints11.insets = new java.awt.Insets(0, 5, 0, 5);
    mPicDataAndButsPanel.add(mPicDataPanel, gridBagConstraints11);

    mPicButsPanel.setLayout(new java.awt.GridLayout(1, 2, 5, 0));

    mAutoSaveCheckBox.setMnemonic('a');
    mAutoSaveCheckBox.setText("Autosave");
    mAutoSaveCheckBox.setToolTipText("<html>\nIf checked the last taken picture is saved into the selected folder<br>\neven if it is not shown in the \"Last Taken Picture\" panel.\n</html>");
    mAutoSaveCheckBox.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        mAutoSaveCheckBoxActionPerformed(evt);
      }
    });
    mPicButsPanel.add(mAutoSaveCheckBox);

    mFolderButton.setMnemonic('f');
    mFolderButton.setText("Folder ...");
    mFolderButton.setToolTipText("Select the folder where pictures should be saved into.");
    mFolderButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        mFolderButtonActionPerformed(evt);
      }
    });
    mPicButsPanel.add(mFolderButton);

    mSaveButton.setMnemonic('s');
    mSaveButton.setText("Save");
    mSaveButton.setToolTipText("Saves the last taken picture into the selected folder.");
    // Enabled once setLastTakenImage has stored a picture.
    mSaveButton.setEnabled(false);
    mSaveButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        mSaveButtonActionPerformed(evt);
      }
    });
    mPicButsPanel.add(mSaveButton);

    java.awt.GridBagConstraints gridBagConstraints12 = new java.awt.GridBagConstraints();
    gridBagConstraints12.anchor = java.awt.GridBagConstraints.LINE_END;
    gridBagConstraints12.insets = new java.awt.Insets(5, 5, 5, 5);
    mPicDataAndButsPanel.add(mPicButsPanel, gridBagConstraints12);

    java.awt.GridBagConstraints gridBagConstraints13 = new java.awt.GridBagConstraints();
    gridBagConstraints13.gridx = 0;
    gridBagConstraints13.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints13.weightx = 1.0;
    mPicturePanel.add(mPicDataAndButsPanel, gridBagConstraints13);

    mLiveAndPicFseSplitPane.setRightComponent(mPicturePanel);

    java.awt.GridBagConstraints gridBagConstraints14 = new java.awt.GridBagConstraints();
    gridBagConstraints14.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints14.weightx = 1.0;
    gridBagConstraints14.weighty = 1.0;
    getContentPane().add(mLiveAndPicFseSplitPane, gridBagConstraints14);

    mStatusPanel.setLayout(new java.awt.GridBagLayout());

    mCameraLabel.setText("Status:");
    java.awt.GridBagConstraints gridBagConstraints15 = new java.awt.GridBagConstraints();
    gridBagConstraints15.gridx = 0;
    gridBagConstraints15.gridy = 0;
    gridBagConstraints15.anchor = java.awt.GridBagConstraints.LINE_START;
    gridBagConstraints15.insets = new java.awt.Insets(0, 0, 0, 3);
    mStatusPanel.add(mCameraLabel, gridBagConstraints15);

    mCameraTextLabel.setText("Not connected.");
    java.awt.GridBagConstraints gridBagConstraints16 = new java.awt.GridBagConstraints();
    gridBagConstraints16.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints16.weightx = 1.0;
    gridBagConstraints16.insets = new java.awt.Insets(0, 5, 0, 5);
    mStatusPanel.add(mCameraTextLabel, gridBagConstraints16);

    // Shown indeterminate while no camera is connected.
    mStatusPanel.add(mProgressBar, new java.awt.GridBagConstraints());

    java.awt.GridBagConstraints gridBagConstraints17 = new java.awt.GridBagConstraints();
    gridBagConstraints17.gridx = 0;
    gridBagConstraints17.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints17.weightx = 0.1;
    gridBagConstraints17.insets = new java.awt.Insets(0, 10, 0, 5);
    getContentPane().add(mStatusPanel, gridBagConstraints17);

    // A click on the bar moves focus back to the frame.
    mMenuBar.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseClicked(java.awt.event.MouseEvent evt) {
        mMenuBarMouseClicked(evt);
      }
    });

    mFileMenu.setMnemonic('f');
    mFileMenu.setText("File");

    // The File menu uses Ctrl accelerators.
    mTransferFilesMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_T, java.awt.event.InputEvent.CTRL_MASK));
    mTransferFilesMenuItem.setText("Transfer Files ...");
    mTransferFilesMenuItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        mTransferFilesMenuItemActionPerformed(evt);
      }
    });
    mFileMenu.add(mTransferFilesMenuItem);
    mFileMenu.add(mSeparator1);

    mSaveAndExitMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_S, java.awt.event.InputEvent.CTRL_MASK));
    mSaveAndExitMenuItem.setMnemonic('s');
    mSaveAndExitMenuItem.setText("Save Settings and Exit");
    mSaveAndExitMenuItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        mSaveAndExitMenuItemActionPerformed(evt);
      }
    });
    mFileMenu.add(mSaveAndExitMenuItem);

    mExitMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_X, java.awt.event.InputEvent.CTRL_MASK));
    mExitMenuItem.setMnemonic('x');
    mExitMenuItem.setText("Exit");
    mExitMenuItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        mExitMenuItemActionPerformed(evt);
      }
    });
    mFileMenu.add(mExitMenuItem);

    mMenuBar.add(mFileMenu);

    mCameraMenu.setMnemonic('c');
    mCameraMenu.setText("Camera");

    mCameraSettingsMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_S, 0));
    mCameraSettingsMenuItem.setText("Settings ...");
    mCameraSettingsMenuItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        mCameraSettingsMenuItemActionPerformed(evt);
      }
    });
    mCameraMenu.add(mCameraSettingsMenuItem);

    // Plain-key accelerators, such as L, T, H and Enter, fire without modifiers. Their handlers
    // use the key-hold guard, so holding a key acts only once.
    mLiveViewCheckBoxMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_L, 0));
    mLiveViewCheckBoxMenuItem.setMnemonic('l');
    mLiveViewCheckBoxMenuItem.setText("Live View");
    mLiveViewCheckBoxMenuItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        mLiveViewCheckBoxMenuItemActionPerformed(evt);
      }
    });
    mCameraMenu.add(mLiveViewCheckBoxMenuItem);

    mTouchAfCheckBoxMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_T, 0));
    mTouchAfCheckBoxMenuItem.setMnemonic('t');
    mTouchAfCheckBoxMenuItem.setText("Touch AF");
    mTouchAfCheckBoxMenuItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        mTouchAfCheckBoxMenuItemActionPerformed(evt);
      }
    });
    mCameraMenu.add(mTouchAfCheckBoxMenuItem);

    mHalfPressCheckBoxMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_H, 0));
    mHalfPressCheckBoxMenuItem.setText("Half Press Trigger");
    mHalfPressCheckBoxMenuItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        mHalfPressCheckBoxMenuItemActionPerformed(evt);
      }
    });
    mCameraMenu.add(mHalfPressCheckBoxMenuItem);

    mTriggerCheckBoxMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ENTER, 0));
    mTriggerCheckBoxMenuItem.setText("Trigger");
    mTriggerCheckBoxMenuItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        mTriggerCheckBoxMenuItemActionPerformed(evt);
      }
    });
    mCameraMenu.add(mTriggerCheckBoxMenuItem);
    mCameraMenu.add(jSeparator1);

    mCommandsMenuItem.setMnemonic('c');
    mCommandsMenuItem.setText("Expert Commands ...");
    mCommandsMenuItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        mCommandsMenuItemActionPerformed(evt);
      }
    });
    mCameraMenu.add(mCommandsMenuItem);

    mMenuBar.add(mCameraMenu);

    mToolsMenu.setMnemonic('t');
    mToolsMenu.setText("Tools");
    // The Tools menu's own action handler does nothing.
    mToolsMenu.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        mToolsMenuActionPerformed(evt);
      }
    });

    mRotateMenu.setMnemonic('r');
    mRotateMenu.setText("Rotate");

    m000RadioButtonMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_0, java.awt.event.InputEvent.SHIFT_MASK));
    // The button group keeps exactly one rotation selected; Shift+0, 9, 1 and 2 pick 0, 90, 180
    // and 270 degrees.
    mRotationButtonGroup.add(m000RadioButtonMenuItem);
    m000RadioButtonMenuItem.setMnemonic('0');
    m000RadioButtonMenuItem.setSelected(true);
    m000RadioButtonMenuItem.setText("    0 Degrees");
    m000RadioButtonMenuItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        m000RadioButtonMenuItemActionPerformed(evt);
      }
    });
    mRotateMenu.add(m000RadioButtonMenuItem);

    m090RadioButtonMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_9, java.awt.event.InputEvent.SHIFT_MASK));
    mRotationButtonGroup.add(m090RadioButtonMenuItem);
    m090RadioButtonMenuItem.setMnemonic('9');
    m090RadioButtonMenuItem.setText("  90 Degrees");
    m090RadioButtonMenuItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        m090RadioButtonMenuItemActionPerformed(evt);
      }
    });
    mRotateMenu.add(m090RadioButtonMenuItem);

    m180RadioButtonMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_1, java.awt.event.InputEvent.SHIFT_MASK));
    mRotationButtonGroup.add(m180RadioButtonMenuItem);
    m180RadioButtonMenuItem.setMnemonic('1');
    m180RadioButtonMenuItem.setText("180 Degrees");
    m180RadioButtonMenuItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        m180RadioButtonMenuItemActionPerformed(evt);
      }
    });
    mRotateMenu.add(m180RadioButtonMenuItem);

    m270RadioButtonMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_2, java.awt.event.InputEvent.SHIFT_MASK));
    mRotationButtonGroup.add(m270RadioButtonMenuItem);
    m270RadioButtonMenuItem.setMnemonic('2');
    m270RadioButtonMenuItem.setText("270 Degrees");
    m270RadioButtonMenuItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        m270RadioButtonMenuItemActionPerformed(evt);
      }
    });
    mRotateMenu.add(m270RadioButtonMenuItem);

    mToolsMenu.add(mRotateMenu);

    mInvertLvCheckBoxMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_V, java.awt.event.InputEvent.SHIFT_MASK));
    mInvertLvCheckBoxMenuItem.setMnemonic('v');
    mInvertLvCheckBoxMenuItem.setText("Invert Colors (Live View)");
    mInvertLvCheckBoxMenuItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        mInvertLvCheckBoxMenuItemActionPerformed(evt);
      }
    });
    mToolsMenu.add(mInvertLvCheckBoxMenuItem);

    mInvertTpCheckBoxMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_P, java.awt.event.InputEvent.SHIFT_MASK));
    mInvertTpCheckBoxMenuItem.setMnemonic('p');
    mInvertTpCheckBoxMenuItem.setText("Invert Colors (Taken Picture)");
    mInvertTpCheckBoxMenuItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        mInvertTpCheckBoxMenuItemActionPerformed(evt);
      }
    });
    mToolsMenu.add(mInvertTpCheckBoxMenuItem);

    mTimerMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_T, java.awt.event.InputEvent.SHIFT_MASK));
    mTimerMenuItem.setMnemonic('t');
    mTimerMenuItem.setText("Timer ...");
    mTimerMenuItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        mTimerMenuItemActionPerformed(evt);
      }
    });
    mToolsMenu.add(mTimerMenuItem);

    // Bound to plain B. The constructor hides this item.
    mTestMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_B, 0));
    mTestMenuItem.setText("Test");
    mTestMenuItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        mTestMenuItemActionPerformed(evt);
      }
    });
    mToolsMenu.add(mTestMenuItem);

    mMenuBar.add(mToolsMenu);

    mWindowMenu.setMnemonic('w');
    mWindowMenu.setText("Window");
    // Entering the Window menu refreshes its items from the current ratio.
    mWindowMenu.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseEntered(java.awt.event.MouseEvent evt) {
        mWindowMenuMouseEntered(evt);
      }
    });

    // The constructor overwrites this initial state with the stored setting.
    mAspectRatioCheckBoxMenuItem.setSelected(true);
    mAspectRatioCheckBoxMenuItem.setText("Maintain Aspect Ratio");
    mAspectRatioCheckBoxMenuItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        mAspectRatioCheckBoxMenuItemActionPerformed(evt);
      }
    });
    mWindowMenu.add(mAspectRatioCheckBoxMenuItem);

    mShowTakenPictureCheckBoxMenuItem.setText("Show Taken Picture");
    mShowTakenPictureCheckBoxMenuItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        mShowTakenPictureCheckBoxMenuItemActionPerformed(evt);
      }
    });
    mWindowMenu.add(mShowTakenPictureCheckBoxMenuItem);
    mWindowMenu.add(mSeparator01);

    mFitLiveViewMenuItem.setText("Fit LiveView");
    mFitLiveViewMenuItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        mFitLiveViewMenuItemActionPerformed(evt);
      }
    });
    mWindowMenu.add(mFitLiveViewMenuItem);

    mFitPicPanelMenutem.setText("Fit Taken Picture");
    mFitPicPanelMenutem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        mFitPicPanelMenutemActionPerformed(evt);
      }
    });
    mWindowMenu.add(mFitPicPanelMenutem);

    mMenuBar.add(mWindowMenu);

    mHelpMenu.setMnemonic('h');
    mHelpMenu.setText("Help");

    contentsMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F1, 0));
    contentsMenuItem.setMnemonic('c');
    contentsMenuItem.setText("Contents");
    contentsMenuItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        contentsMenuItemActionPerformed(evt);
      }
    });
    mHelpMenu.add(contentsMenuItem);

    aboutMenuItem.setMnemonic('a');
    aboutMenuItem.setText("About");
    aboutMenuItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        aboutMenuItemActionPerformed(evt);
      }
    });
    mHelpMenu.add(aboutMenuItem);

    mMenuBar.add(mHelpMenu);

    setJMenuBar(mMenuBar);

    // Packs to preferred sizes; the constructor then applies the stored size through
    // restoreWindowGeometry.
    pack();
  }// </editor-fold>//GEN-END:initComponents
  
  private void mExitMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mExitMenuItemActionPerformed
    exitApplication();
  }//GEN-LAST:event_mExitMenuItemActionPerformed
  
  private void exitApplication() {
    // Live view is stopped only when connected, then the reader, and then the JVM ends at once.
    // Settings are not saved on this path.
    if (mCameraProxy != null) {
      mCameraProxy.stopLiveView();
    }
    
    if (mEventReader != null) {
      mEventReader.stopp();
    }
    
    System.exit(0);
  }
  
  private void mLiveViewToggleButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mLiveViewToggleButtonActionPerformed
    liveViewButtonsActionPerformed(mLiveViewToggleButton.isSelected());
  }//GEN-LAST:event_mLiveViewToggleButtonActionPerformed
  
  public void liveViewButtonsActionPerformed(boolean isSelected) {
    // Both controls are synchronized first, since this method is called from either of them.
    setLiveViewButtonsSelected(isSelected);
    
    if (isSelected) {
      // The preference is recorded even without a connection, so signalConnectionState honors it
      // on the next connect.
      mSettings.mIsLiveView = true;
      
      if (mCameraProxy != null) {
        mCameraProxy.startLiveView();
      }
    } else {
      mSettings.mIsLiveView = false;
      
      if (mCameraProxy != null) {
        mCameraProxy.stopLiveView();
      }
    }
  }
  
  private void triggerButtonsActionPerformed() {
    // Does nothing without a connection. A single shot is taken unless continuous shooting is
    // active, and the button is released afterwards either way.
    if (mCameraProxy == null) {
      return;
    }
    
    if (!mCameraProxy.getIsContShooting()) {
      triggerCamera();
    }
    
    setTriggerButtonsSelected(false); // Will toggle back to "up"
  }
  
  /**
   * Triggers the camera.
   */
  public void triggerCamera() {
    // Shows a wait cursor during the proxy call and then puts back the previous cursor. Needs a
    // non-null proxy.
    Cursor startCursor = getCursor();
    Log.logMsg(Log.Type.TRC, "Invoked.");
    setCursor(new Cursor(Cursor.WAIT_CURSOR));
    mCameraProxy.trigger();
    setCursor(startCursor);
  }
  
  private void mAspectRatioCheckBoxMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mAspectRatioCheckBoxMenuItemActionPerformed
    // The live view panel, picture panel and stored setting are kept in step from the one menu
    // item.
    mLiveViewPanel.setIsMaintainAspectRatio(mAspectRatioCheckBoxMenuItem.isSelected());
    mPicPanel.setIsMaintainAspectRatio(mAspectRatioCheckBoxMenuItem.isSelected());
    mSettings.mIsMaintainAspectRatio = mAspectRatioCheckBoxMenuItem.isSelected();
  }//GEN-LAST:event_mAspectRatioCheckBoxMenuItemActionPerformed
  
  private void mTriggerToggleButtonMousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_mTriggerToggleButtonMousePressed
    Log.logMsg(Log.Type.TRG, "Invoked.");
    pressTriggerButton();
  }//GEN-LAST:event_mTriggerToggleButtonMousePressed
  
  private void pressTriggerButton() {
    // Without a proxy the local mCameraMode decides, so the flow stays consistent while offline.
    boolean isMovieMode = mCameraProxy == null ? mCameraMode == CameraMode.TAKE_MOVIE : mCameraProxy.getIsMovieMode();
    boolean isContShooting = mCameraProxy == null ? mCameraMode == CameraMode.TAKE_CONT : mCameraProxy.getIsContShooting();
    final CameraState cameraState = getCameraState();
    
    Log.logMsg(Log.Type.TRG, "isMovieMode: " + isMovieMode + ", isContShooting: " + isContShooting);
    
    // In movie mode a press does nothing; recording toggles on release.
    if (isMovieMode) {
      return;
    }
    
    // Continuous shooting starts on press. Otherwise the camera half-presses to focus, unless it
    // is already focusing, so a second press sends nothing.
    if (isContShooting) {
      setCameraState(CameraState.CONT_SHOOTING);
    } else if (cameraState != CameraState.FOCUSING) {
      setCameraState(CameraState.FOCUSING);
    }
  }
  
  /**
   * All camera state setters can use this method ... and do all the stuff needed..
   */
  private void setCameraState(CameraState newCameraState) {
    Log.logMsg(Log.Type.TRC, "Camera state: " + newCameraState.toString());
    // Stored before the proxy check, so state tracking continues while no camera is connected.
    mCameraState = newCameraState;
    
    if (mCameraProxy == null) {
      return;
    }
    
    // Example: SHOOTING calls takePicture, while IDLE undoes whatever the current mode started.
    switch (newCameraState) {
      case IDLE:
        setCameraToIdle();
        break;
        
      case FOCUSING:
        mCameraProxy.pressShutterHalf();
        break;
        
      case SHOOTING:
        mCameraProxy.takePicture();
        break;
        
      case CONT_SHOOTING:
        mCameraProxy.startContShooting();
        break;
        
      case RECORDING:
        mCameraProxy.startMovieRec();
        break;
    }
  }
  
  /**
   * Just to do the needed work when idle ...
   */
  private void setCameraToIdle() {
    // The action depends on mCameraMode, not on the proxy's flags, so setCameraMode must match the
    // camera's real mode for the right stop call. TAKE_NOTHING does nothing.
    switch (mCameraMode) {
      case TAKE_PIC:
        mCameraProxy.releaseShutterHalf();
        break;
        
      case TAKE_MOVIE:
        mCameraProxy.stopMovieRec();
        break;
        
      case TAKE_CONT:
        mCameraProxy.stopContShooting();
        break;
    }
  }
  
  /**
   * If the camera proxy is not existant use a class' internal variable.
   */
  private CameraState getCameraState() {
    // The local field answers only while no proxy exists.
    if (mCameraProxy == null) {
      return mCameraState;
    }
    
    return mCameraProxy.getCameraState();
  }
  
  private void triggerButtonsMousePressed() {
    // Without a proxy both flags are false and nothing is sent.
    boolean isMovieMode = mCameraProxy == null ? false : mCameraProxy.getIsMovieMode();
    boolean isContShooting = mCameraProxy == null ? false : mCameraProxy.getIsContShooting();
    
    if (isMovieMode) {
      return;
    }
    
    if (mCameraProxy != null && isContShooting) {
      mCameraProxy.startContShooting();
    } else if (mCameraProxy != null && mSettings.mHpsm == Settings.HpsMode.PRESS && mTriggerToggleButton.isEnabled()) {
      mCameraProxy.pressShutterHalf();
    }
  }
  
  private void mTriggerToggleButtonMouseReleased(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_mTriggerToggleButtonMouseReleased
    Log.logMsg(Log.Type.TRG, "Invoked.");
    // After any release the half-press menu item is cleared, since the half press has ended.
    releaseTriggerButton(true);
    mHalfPressCheckBoxMenuItem.setSelected(false);
  }//GEN-LAST:event_mTriggerToggleButtonMouseReleased
  
  /**
   * Parameter indicates if the trigger was released by a mouse release action (true) or space-bar
   * release action (false)
   */
  private void releaseTriggerButton(boolean isMouseRelease) {
    boolean isMovieMode = mCameraProxy == null ? mCameraMode == CameraMode.TAKE_MOVIE : mCameraProxy.getIsMovieMode();
    boolean isContShooting = mCameraProxy == null ? mCameraMode == CameraMode.TAKE_CONT : mCameraProxy.getIsContShooting();
    boolean isMouseOverTriggerButton = isMouseOverTriggerButton();
    final CameraState cameraState = getCameraState();
    
    Log.logMsg(Log.Type.TRG, "isMovieMode: " + isMovieMode + ", isContShooting: " + isContShooting);
    
    // A mouse release outside the button sends nothing. Leaving the button with the left button
    // held was already handled in mTriggerToggleButtonMouseExited.
    if (isMouseRelease && !isMouseOverTriggerButton) {
      return;
    }
    
    // In movie mode each release toggles between recording and idle.
    if (isMovieMode) {
      if (cameraState == CameraState.RECORDING) {
        setCameraState(CameraState.IDLE);
        mTriggerToggleButton.setSelected(false);
        mTriggerCheckBoxMenuItem.setSelected(false);
      } else {
        setCameraState(CameraState.RECORDING);
        mTriggerCheckBoxMenuItem.setSelected(true);
      }
    } else if (isContShooting) {
      // Releasing stops continuous shooting.
      setCameraState(CameraState.IDLE);
      mTriggerToggleButton.setSelected(false);
    } else {
      // A single shot, then IDLE, which in TAKE_PIC mode releases the half press taken on mouse
      // press.
      setCameraState(CameraState.SHOOTING);
      mTriggerToggleButton.setSelected(false);
      setCameraState(CameraState.IDLE);
    }
  }
  
  /**
   * Makes a test whether the mouse is over the trigger button.
   */
  boolean isMouseOverTriggerButton() {
    PointerInfo pointerInfo = MouseInfo.getPointerInfo();
    Point mousePoint = pointerInfo.getLocation();
    Rectangle mouseRec = mTriggerToggleButton.getBounds();
    
    // getBounds is relative to the parent, so its origin is moved to screen coordinates to match
    // the pointer location. The button must be showing on screen.
    mouseRec.setLocation(mTriggerToggleButton.getLocationOnScreen());
    
    return mouseRec.contains(mousePoint);
  }
  
  private void triggerButtonsMouseReleased() {
    boolean isMovieMode = mCameraProxy == null ? false : mCameraProxy.getIsMovieMode();
    boolean isContShooting = mCameraProxy == null ? false : mCameraProxy.getIsContShooting();
    Log.logMsg(Log.Type.TRG, "Invoked. isMovieMode: " + isMovieMode + ", isContShooting: " + isContShooting);
    
    if (isMovieMode) {
      return;
    }
    
    if (mCameraProxy != null && isContShooting) {
      // Mirrors triggerButtonsMousePressed: continuous shooting stops, or the half press is
      // released under the same PRESS and enabled conditions.
      mCameraProxy.stopContShooting();
    } else if (mCameraProxy != null && mSettings.mHpsm == Settings.HpsMode.PRESS && mTriggerToggleButton.isEnabled()) {
      mCameraProxy.releaseShutterHalf();
    }
  }
  
  private void mTriggerToggleButtonMouseEntered(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_mTriggerToggleButtonMouseEntered
  }//GEN-LAST:event_mTriggerToggleButtonMouseEntered
  
  private void mTriggerToggleButtonMouseExited(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_mTriggerToggleButtonMouseExited
    final CameraState cameraState = getCameraState();
    Log.logMsg(Log.Type.TRG, "Invoked.");
    
    // Only a drag with the left button alone counts; any other modifier combination returns at
    // once.
    if (evt.getModifiersEx() != MouseEvent.BUTTON1_DOWN_MASK) {
      return;
    }
    
    // Leaving the button while focusing or shooting continuously cancels back to idle, so a later
    // release outside sends nothing.
    if (cameraState == CameraState.FOCUSING || cameraState == CameraState.CONT_SHOOTING) {
      setCameraState(CameraState.IDLE);
      mTriggerToggleButton.setSelected(false);
    }
  }//GEN-LAST:event_mTriggerToggleButtonMouseExited
  
  private void mShutterLabelMouseEntered(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_mShutterLabelMouseEntered
    JPopupMenu pm;
    
    pm = createPopupMenu("getAvailableShutterSpeeds");
    
    // A null menu means no connection, so the label is disabled.
    if (pm == null) {
      mShutterLabel.setEnabled(false);
    } else {
      pm.show(evt.getComponent(), evt.getX(), evt.getY());
    }
  }//GEN-LAST:event_mShutterLabelMouseEntered
  
  /**
   * Creates a shutter speed, aperture, iso or image size menu - depending on the given parameter
   * which may be:
   * - "getAvailableShutterSpeeds" for the shutter speed menu
   * - "getAvailableFNumbers" for the F-number menu
   * - "getAvailableIsoSpeedRates" for the iso speed rates menu
   * - "getAvailablePostViewImageSizes" for the post view image sizes menu.
   *
   * @param which
   * @return reference to created popup menu, null if there is no camera connection
   */
  private JPopupMenu createPopupMenu(String which) {
    JPopupMenu pm;
    ArrayList<String> speeds;
    
    // Without a camera no menu is built and callers get null.
    if (mCameraProxy == null) {
      return null;
    }
    
    // A menu may take at most a quarter of the screen height before it is split into submenus.
    double mxMenuHeight = Toolkit.getDefaultToolkit().getScreenSize().getHeight() / 4.0;
    
    speeds = mCameraProxy.getAvailableData(which);
    pm = createSimplePopupMenu(speeds);
    
    double height = pm.getPreferredSize().getHeight();
    // Example: a 1080-pixel screen allows 270 pixels. A 900-pixel menu gives 3, so it is split. A
    // height up to twice the limit still gives 1 and keeps the simple menu.
    int numMenus = (int) (height / mxMenuHeight);
    
    if (numMenus > 1) {
      pm = createSplittedPopupMenu(speeds, height, mxMenuHeight);
    }
    return pm;
  }
  
  /**
   * Creates a popup menu without separating the speed menu into submenus.
   *
   * @param speeds
   * @return
   */
  private JPopupMenu createSimplePopupMenu(ArrayList<String> speeds) {
    // One item per value, all sharing mPmal. An empty list gives an empty menu.
    JPopupMenu ssm;
    JMenuItem mi;
    
    ssm = new JPopupMenu();
    
    for (String s : speeds) {
      mi = new JMenuItem(s);
      mi.addActionListener(mPmal);
      ssm.add(mi);
    }
    
    return ssm;
  }
  
  /**
   * Creates the complicated combination of menus and submenus ...
   *
   * @param speeds
   * @return
   */
  private JPopupMenu createSplittedPopupMenu(ArrayList<String> speeds, double height, double mxMenuHeight) {
    JPopupMenu ssm;
    JMenu sm = null;
    JMenuItem mi;
    int menuItemsPerSm;
    String items = "";
    String s;
    int size;
    // The same quotient as in createPopupMenu, so it is at least 2 here.
    int numSms = (int) (height / mxMenuHeight);
    
    size = speeds.size();
    // The +1 makes the groups cover all items. Example: 30 values over 3 submenus gives 11 per
    // group.
    menuItemsPerSm = size / numSms + 1;
    ssm = new JPopupMenu();
    
    for (int i = 0; i < size; i++) {
      s = speeds.get(i);
      mi = new JMenuItem(s);
      mi.addActionListener(mPmal);
      
      // A group starts at every multiple of menuItemsPerSm and is labeled with its first and last
      // value. Example: with 30 values and 11 per group the groups are 0-10, 11-21 and 22-29; the
      // last index is capped by size - 1.
      if (i % menuItemsPerSm == 0) {
        int j = Math.min(i + menuItemsPerSm - 1, size - 1);
        items = s + " - " + speeds.get(j);
        sm = new JMenu(items);
        ssm.add(sm);
      }
      
      // sm is set when i is 0, so every item ends up in a submenu.
      if (sm != null) {
        sm.add(mi);
      }
    }
    
    return ssm;
  }
  
  private void mApertureLabelMouseEntered(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_mApertureLabelMouseEntered
    JPopupMenu pm = createPopupMenu("getAvailableFNumbers");
    
    if (pm == null) {
      mApertureLabel.setEnabled(false);
    } else {
      pm.show(evt.getComponent(), evt.getX(), evt.getY());
    }
  }//GEN-LAST:event_mApertureLabelMouseEntered
  
  private void mIsoLabelMouseEntered(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_mIsoLabelMouseEntered
    JPopupMenu pm = createPopupMenu("getAvailableIsoSpeedRates");
    
    if (pm == null) {
      mIsoLabel.setEnabled(false);
    } else {
      pm.show(evt.getComponent(), evt.getX(), evt.getY());
    }
  }//GEN-LAST:event_mIsoLabelMouseEntered
  
  private void aboutMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_aboutMenuItemActionPerformed
    mAboutDlg.setVisible(true);
  }//GEN-LAST:event_aboutMenuItemActionPerformed
  
  private void contentsMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_contentsMenuItemActionPerformed
    String file = "manual_";
    Desktop desktop;
    boolean isSupported;
    String sf;
    
    isSupported = Desktop.isDesktopSupported();
    
    // The English manual is always opened.
    sf = mApplHomeDir + "/doc/" + file + "en" + ".html";
    // Backslashes become slashes and spaces become %20. Example: "C:\My App/doc/manual_en.html"
    // becomes "C:/My%20App/doc/manual_en.html". Other special characters are not encoded and lead
    // to the error dialog.
    sf = sf.replace("\\", "/");
    sf = sf.replace(" ", "%20");
    
    if (isSupported) {
      desktop = Desktop.getDesktop();
      
      if (desktop != null) {
        desktop.isSupported(Desktop.Action.BROWSE);
        
        try {
          // If the desktop API is unsupported nothing happens; failures to open show an error
          // dialog.
          desktop.browse(new URI("file:///" + sf));
        } catch (IOException | URISyntaxException ex) {
          JOptionPane.showMessageDialog(this,
                  "'file:///" + sf + "' could not be opened!",
                  "RalviVan Error",
                  JOptionPane.ERROR_MESSAGE);
        }
      }
    }
  }//GEN-LAST:event_contentsMenuItemActionPerformed
  
  private void formComponentResized(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_formComponentResized
    // Read before the pane is blocked below.
    boolean isMinimized = mLiveAndPicFseSplitPane.isMinimized();
    boolean isMaximized = mLiveAndPicFseSplitPane.isMaximized();
    
    Log.logMsg(Log.Type.DBG, "Invoked.");
    // Every resize blocks the split pane; setIsInitializing unblocks it.
    mLiveAndPicFseSplitPane.setIsBlocked(true);
    mSettings.mWinWidth = getWidth();
    mSettings.mWinHeight = getHeight();
    
    // The stored ratio is applied again so both panes scale with the window. This is skipped while
    // a pane is collapsed or while a fit is running.
    if (!isMinimized && !isMaximized && !mIsFitting) {
      mLiveAndPicFseSplitPane.setDividerLocation(mSettings.mLivePicPanelDivLoc.mValue);
    }
    
    Log.logMsg(Log.Type.DBG, "formComponentResized():");
    mSettings.logGeometry(Log.Type.DBG);
  }//GEN-LAST:event_formComponentResized
  
  private void mFitLiveViewMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mFitLiveViewMenuItemActionPerformed
    fitLiveViewPanel();
  }//GEN-LAST:event_mFitLiveViewMenuItemActionPerformed
  
  private void mFolderButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mFolderButtonActionPerformed
    // On cancel the chooser returns the current path, so the folder stays as it was.
    mSettings.mPicSaveFolder = openFolderChooser(mSettings.mPicSaveFolder);
  }//GEN-LAST:event_mFolderButtonActionPerformed
  
  public String openFolderChooser(String initPath) {
    JFileChooser jfc = new JFileChooser();
    File f = new File(initPath);
    
    jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    // Opens in the current folder so the user starts from the existing setting.
    jfc.setCurrentDirectory(f);
    
    if (jfc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
      f = jfc.getSelectedFile();
    }
    
    // Either the chosen folder or the path of the initial File.
    return f.getPath();
  }
  
  private void mSaveButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mSaveButtonActionPerformed
    saveTakenPicture();
  }//GEN-LAST:event_mSaveButtonActionPerformed
  
  private void saveTakenPicture() {
    FileOutputStream fos;
    File f = new File(mSettings.mPicSaveFolder);
    // Example: folder "/home/u/Pictures" and label "DSC0001.JPG" give
    // "/home/u/Pictures/DSC0001.JPG".
    String sp = mSettings.mPicSaveFolder + System.getProperty("file.separator") + mDataLabel.getText();
    Cursor startCursor = getCursor();
    
    // A missing folder shows a message and returns before the cursor changes.
    if (!f.exists()) {
      showFolderNotFoundMessage(sp);
      return;
    }
    
    setCursor(new Cursor(Cursor.WAIT_CURSOR));
    
    try {
      // Example: the label "../a.jpg" resolves outside the folder, so the error is logged and
      // nothing is written. An empty label resolves to the folder itself and is rejected the same
      // way.
      if (!isInsideFolder(f, new File(sp))) {
        Log.logMsg(Log.Type.ERR, "File '" + sp + "' is outside of the picture save folder!");
      } else {
        if (mLastTakenImage == null) {
          Log.logMsg(Log.Type.ERR, "File '" + sp + "' not retrieved!");
        } else if (mSettings.mIsTpInverted) {
          // With inversion on, the picture panel writes the inverted image instead of the raw
          // bytes.
          mPicPanel.saveInvertedImage(sp);
        } else {
          // Otherwise the JPEG bytes are written exactly as received, with no new encoding.
          fos = new FileOutputStream(sp);
          fos.write(mLastTakenImage);
          fos.close();
        }
      }
    } catch (FileNotFoundException ex) {
      Logger.getLogger(RalviVan.class.getName()).log(Level.SEVERE, null, ex);
    } catch (IOException ex) {
      Logger.getLogger(RalviVan.class.getName()).log(Level.SEVERE, null, ex);
    }
    
    // The cursor is also restored after the logged errors, since they are caught above.
    setCursor(startCursor);
  }
  
  private static boolean isInsideFolder(File folder, File file) throws IOException {
    // Canonical forms resolve ".." and links before comparing.
    File base = folder.getCanonicalFile();
    File target = file.getCanonicalFile();
    
    // Path.startsWith compares whole name elements, so "/a/bc" is not inside "/a/b". The folder
    // itself doesn't count as inside.
    return !target.equals(base) && target.toPath().startsWith(base.toPath());
  }
  
  public void showFolderNotFoundMessage(String msg) {
    String sp;
    String sf;
    
    sf = "Camera RC - Error writing file";
    sp = "Folder '" + msg + "'\n" + "could not be found!";
    Toolkit.getDefaultToolkit().beep();
    JOptionPane.showMessageDialog(this, sp, sf, JOptionPane.ERROR_MESSAGE);
  }
  
  private byte[] invertImage(final byte[] imgBytes) {
    ByteArrayInputStream bais;
    BufferedImage bim;
    MediaTracker mt;
    ByteArrayOutputStream baos;
    byte[] bytes = null;
    
    bais = new ByteArrayInputStream(imgBytes);
    mt = new MediaTracker(this);
    baos = new ByteArrayOutputStream();
    
    try {
      bim = ImageIO.read(bais);
      mt.addImage(bim, 0);
      mt.waitForAll();
      // Each sample is inverted through the shared 255 - i table.
      mLookupOp.filter(bim, bim);
      
      // The picture is encoded again as JPEG. On failure the method returns null.
      ImageIO.write(bim, "jpg", baos);
      baos.flush();
      bytes = baos.toByteArray();
      baos.close();
    } catch (InterruptedException | IOException ex) {
      Logger.getLogger(SonyLiveViewReader.class.getName()).log(Level.SEVERE, null, ex);
    }
    
    return bytes;
  }
  
  private void mLiveViewPanelMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_mLiveViewPanelMouseClicked
    int clickCount = evt.getClickCount();
    int x = evt.getX();
    int y = evt.getY();
    Point2D.Double po2d = new Point2D.Double();
    
    // A single click sets the AF point only while touch AF is on; the pixel is first turned into
    // image percents.
    if (clickCount == 1 && mIsTouchAf) {
      mLiveViewPanel.panelPixelToImgPercents(x, y, po2d);
      triggerTouchAf(po2d.x, po2d.y);
    }
    
    // A double click also delivers a first event with click count 1, so with touch AF on it sets
    // the point and then fits.
    if (clickCount == 2) {
      fitLiveViewPanel();
    }
  }//GEN-LAST:event_mLiveViewPanelMouseClicked
  
  /**
   * Sets the Touch AF point (x and y are measured in %).
   *
   * @param mTouchAfX
   * @param mTouchAfY
   * @return true if triggering was made, false else
   */
  public boolean triggerTouchAf(double mTouchAfX, double mTouchAfY) {
    // Example: 25 and 75 give "25.0, 75.0".
    String arguments = String.valueOf(mTouchAfX) + ", " + String.valueOf(mTouchAfY);
    boolean isOk = false;
    
    try {
      String result;
      String afResult;
      
      result = mCameraProxy.triggerMethod("camera", "setTouchAFPosition", arguments);
      Log.logMsg(Log.Type.DBG, result);
      // Expects a "result" array whose second element is itself JSON text carrying "AFResult";
      // missing nodes end in the null pointer case below.
      NodeArray na = (NodeArray) new JsonObj(result).getValue("result");
      NodeValue val = na.get(1);
      Log.logMsg(Log.Type.DBG, val.getAsString());
      afResult = new JsonObj(val.getAsString()).getValue("AFResult").getAsString();
      Log.logMsg(Log.Type.DBG, afResult);
      
      // The sound plays only when the camera reports "true", but the position is stored either
      // way.
      if (afResult.equals("true")) {
        if (mSettings.mIsTouchAfPlaySound) {
          mAfClip.start();
          // Blocks the calling thread for 250 ms while the sound plays, then rewinds for the next
          // start.
          Thread.sleep(250);
          mAfClip.setFramePosition(0);
        }
      }
      
      // Panel marker and stored point are updated only when no exception occurred, so failures
      // leave the previous point.
      mLiveViewPanel.setTouchAf(mTouchAfX, mTouchAfY);
      mSettings.mTouchAfX = mTouchAfX;
      mSettings.mTouchAfY = mTouchAfY;
      isOk = true;
    } catch (SonyCameraProxy.ConnectionException ex) {
      Log.logMsg(Log.Type.ERR, "triggerTouchAf() could not be executed - connection error!");
    } catch (ParseErrorEx ex) {
      Log.logMsg(Log.Type.ERR, "triggerTouchAf() could not be executed - parse error!");
    } catch (InterruptedException ex) {
      Log.logMsg(Log.Type.ERR, "Timer interrupted!");
    } catch (NullPointerException ex) {
      // Ends with false, like the other failures.
      Log.logMsg(Log.Type.ERR, "triggerTouchAf() could not be executed - probably na = null!");
    }
    
    return isOk;
  }
  
  private void fitLiveViewPanel() {
    // Rotations 1 and 3 turn the image sideways, so its width and height swap.
    boolean isSideways = (mSettings.mRotation == 1) || (mSettings.mRotation == 3);
    final int imgW = isSideways ? mLiveViewPanel.getImgHeight() : mLiveViewPanel.getImgWidth();
    final int imgH = isSideways ? mLiveViewPanel.getImgWidth() : mLiveViewPanel.getImgHeight();
    int lvpW = mLiveViewPanel.getWidth();
    int lvpH = mLiveViewPanel.getHeight();
    int leftPaneW = mLiveAndPicFseSplitPane.getLeftComponent().getWidth();
    int rightPaneW = mLiveAndPicFseSplitPane.getRightComponent().getWidth();
    int thisW = getWidth();
    int thisH = getHeight();
    // Example: a 640x480 image in a 600x450 panel inside a 1000x600 window gives differences of 40
    // and 30, so a new size of 1040x630.
    int difW = imgW - lvpW;
    int difH = imgH - lvpH;
    // The width of the borders and insets between the left pane and the live view panel.
    int wImgDiff = leftPaneW - lvpW;
    int width = thisW + difW;
    int height = thisH + difH;
    
    if (rightPaneW > 0) {
      // Only when the picture pane is shown: the divider moves so the left pane fits the image
      // plus its borders and one pixel.
      mLiveAndPicFseSplitPane.setDividerLocation(1 + wImgDiff + imgW);
    }
    
    // Set before setSize so formComponentResized doesn't restore the old ratio.
    mIsFitting = true;
    setSize(width, height);
    
    // Deferred until after layout, so the new pane widths are real when the ratio is computed.
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        int width;
        int width2;
        
        width = mLiveAndPicFseSplitPane.getLeftComponent().getWidth();
        width2 = mLiveAndPicFseSplitPane.getRightComponent().getWidth();
        // Example: panes of 700 and 300 pixels give 0.7.
        mSettings.mLivePicPanelDivLoc.mValue = (double) width / (width + width2);
        mIsFitting = false;
        Log.logMsg(Log.Type.DBG, "imgW: " + imgW + ", lvpW: " + lvpW + ", difW: " + difW);
        Log.logMsg(Log.Type.DBG, "imgH: " + imgH + ", lvpH: " + lvpH + ", difH: " + difH);
      }
    });
  }
  
  private void mPicPanelMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_mPicPanelMouseClicked
    if (evt.getClickCount() == 2) {
      fitPicPanel();
    }
  }//GEN-LAST:event_mPicPanelMouseClicked
  
  private void fitPicPanel() {
    Image img = mPicPanel.getImage();
    
    // Nothing is done until a picture has been shown.
    if (img == null) {
      return;
    }
    
    boolean isSideways = (mSettings.mRotation == 1) || (mSettings.mRotation == 3);
    // The target is half the image size. Example: a 6000x4000 picture aims for a 3000x2000 panel,
    // with the values swapped when sideways.
    final int imgW = isSideways ? img.getHeight(this) / 2 : img.getWidth(this) / 2;
    final int imgH = isSideways ? img.getWidth(this) / 2 : img.getHeight(this) / 2;
    final int ppW = mPicPanel.getWidth();
    final int ppH = mPicPanel.getHeight();
    int thisW = getWidth();
    int thisH = getHeight();
    int difW = imgW - ppW;
    int difH = imgH - ppH;
    int width = thisW + difW;
    int height = thisH + difH;
    
    // Same pattern as fitLiveViewPanel: the flag is set before the resize and cleared after the
    // deferred ratio update.
    mIsFitting = true;
    setSize(width, height);
    
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        int width;
        int width2;
        
        width = mLiveAndPicFseSplitPane.getLeftComponent().getWidth();
        width2 = mLiveAndPicFseSplitPane.getRightComponent().getWidth();
        mSettings.mLivePicPanelDivLoc.mValue = (double) width / (width + width2);
        mIsFitting = false;
        Log.logMsg(Log.Type.DBG, "imgW: " + imgW + ", ppW: " + ppW + ", difW: " + difW);
        Log.logMsg(Log.Type.DBG, "imgH: " + imgH + ", ppH: " + ppH + ", difH: " + difH);
      }
    });
  }
  
  private void mAutoSaveCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mAutoSaveCheckBoxActionPerformed
    mSettings.mIsAutoSave = mAutoSaveCheckBox.isSelected();
  }//GEN-LAST:event_mAutoSaveCheckBoxActionPerformed
  
  private void mSizeLabelMouseEntered(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_mSizeLabelMouseEntered
    JPopupMenu pm = createPopupMenu("getAvailablePostViewImageSizes");
    
    if (pm != null) {
      pm.show(evt.getComponent(), evt.getX(), evt.getY());
    }
  }//GEN-LAST:event_mSizeLabelMouseEntered
  
  private void mWindowMenuMouseEntered(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_mWindowMenuMouseEntered
    enDisableMenuItems();
  }//GEN-LAST:event_mWindowMenuMouseEntered
  
  private void mTimerMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mTimerMenuItemActionPerformed
    // The timer dialog's data is pushed before it is shown.
    mTimerDlg.pushData();
    mTimerDlg.setVisible(true);
  }//GEN-LAST:event_mTimerMenuItemActionPerformed
  
  private void mFitPicPanelMenutemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mFitPicPanelMenutemActionPerformed
    fitPicPanel();
  }//GEN-LAST:event_mFitPicPanelMenutemActionPerformed
  
  private void mLiveViewPanelMouseEntered(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_mLiveViewPanelMouseEntered
  }//GEN-LAST:event_mLiveViewPanelMouseEntered
  
  private void mLiveViewPanelMouseExited(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_mLiveViewPanelMouseExited
  }//GEN-LAST:event_mLiveViewPanelMouseExited
  
  private void mTouchAfToggleButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mTouchAfToggleButtonActionPerformed
    touchAfButtonsActionPerformed(mTouchAfToggleButton.isSelected());
  }//GEN-LAST:event_mTouchAfToggleButtonActionPerformed
  
  private void touchAfButtonsActionPerformed(boolean isSelected) {
    // Read before any change, then passed to setModeLabel at the end.
    String mode = mModeLabel.getText();
    // The pointer position relative to the frame, or null when the pointer is outside.
    Point p = getMousePosition();
    
    // Both controls are synchronized first, since this method is called from the button, the menu
    // item and signalConnectionState.
    setTouchAFButtonsSelected(isSelected);
    
    if (isSelected) {
      // The stored setting and the local flag change together.
      mSettings.mIsTouchAf = mIsTouchAf = true;
      mLiveViewPanel.setIsTouchAf(true);
      // The stored point is sent again; its result is not checked, so the buttons stay selected
      // even if the call fails.
      triggerTouchAf(mSettings.mTouchAfX, mSettings.mTouchAfY);
    } else {
      try {
        // Needs a proxy; the controls that lead here are enabled only while connected.
        mCameraProxy.triggerMethod("camera", "cancelTouchAFPosition", "");
        // The flags are cleared only after the cancel call has returned without error.
        mSettings.mIsTouchAf = mIsTouchAf = false;
        mLiveViewPanel.setIsTouchAf(false);
        // Passes -1 and -1 to the panel when touch AF is switched off.
        mLiveViewPanel.setTouchAf(-1, -1);
      } catch (SonyCameraProxy.ConnectionException ex) {
        Log.logMsg(Log.Type.ERR, "cancelTouchAFPosition() could not be executed!");
      }
    }
    
    // Enable or disable camera parameters:
    setModeLabel(mode);
    // Set cursor to new values of mIsTouchAf and mouse position:
    mLiveViewPanel.setIsMouseInImgOld(false);
    
    // The cursor update runs only when the pointer is over the frame.
    if (p != null) {
      mLiveViewPanel.moveMouse(p.x, p.y);
    }
  }
  
  private void mShowTakenPictureCheckBoxMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mShowTakenPictureCheckBoxMenuItemActionPerformed
    if (mShowTakenPictureCheckBoxMenuItem.isSelected()) {
      showTakenPicture();
    } else {
      hideTakenPicture();
    }
  }//GEN-LAST:event_mShowTakenPictureCheckBoxMenuItemActionPerformed
  
  private void showTakenPicture() {
    int width = getWidth();
    int height = getHeight();
    
    // Example: an 800-pixel window becomes 1600 wide with the divider in the middle and a ratio of
    // 0.5.
    setSize(width * 2, height);
    mLiveAndPicFseSplitPane.setDivLocWithMinMax(0.5);
    mSettings.mLivePicPanelDivLoc.mValue = 0.5;
  }
  
  private void hideTakenPicture() {
    int width = getWidth();
    int height = getHeight();
    // Example: at 1600 pixels with a 790-pixel picture pane the window shrinks to 810, and the
    // ratio becomes 1.0.
    int diff = mLiveAndPicFseSplitPane.getRightComponent().getWidth();
    
    setSize(width - diff, height);
    mLiveAndPicFseSplitPane.setDivLocWithMinMax(1.0);
    mSettings.mLivePicPanelDivLoc.mValue = 1.0;
  }
  
  private void mTestMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mTestMenuItemActionPerformed
    // Cycles through picture, movie and continuous modes; TAKE_NOTHING is never reached this way.
    if (mCameraMode == CameraMode.TAKE_PIC) {
      setCameraMode(CameraMode.TAKE_MOVIE, "");
    } else if (mCameraMode == CameraMode.TAKE_MOVIE) {
      setCameraMode(CameraMode.TAKE_CONT, "");
    } else if (mCameraMode == CameraMode.TAKE_CONT) {
      setCameraMode(CameraMode.TAKE_PIC, "");
    }
  }//GEN-LAST:event_mTestMenuItemActionPerformed
  
  public void setCameraMode(CameraMode newCameraMode, String suffix) {
    Log.logMsg(Log.Type.TRC, "Camera mode: " + newCameraMode.toString());
    mCameraMode = newCameraMode;
    
    switch (mCameraMode) {
      case TAKE_PIC:
        mTriggerToggleButton.setText("Trigger");
        mTriggerCheckBoxMenuItem.setText("Trigger");
        break;
        
      case TAKE_MOVIE:
        // The suffix appears only on the button, never on the menu item.
        mTriggerToggleButton.setText("Rec." + suffix);
        mTriggerCheckBoxMenuItem.setText("Rec.");
        break;
        
      case TAKE_CONT:
        mTriggerToggleButton.setText("Cont.");
        mTriggerCheckBoxMenuItem.setText("Trigger");
        break;
    }
    
    // TAKE_NOTHING has no case above, so both texts stay as they were and only the controls are
    // disabled.
    mTriggerToggleButton.setEnabled(mCameraMode != CameraMode.TAKE_NOTHING);
    mTriggerCheckBoxMenuItem.setEnabled(mCameraMode != CameraMode.TAKE_NOTHING);
    // Half press is disabled only in movie mode.
    mHalfPressCheckBoxMenuItem.setEnabled(mCameraMode != CameraMode.TAKE_MOVIE);
  }
  
  private void m000RadioButtonMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_m000RadioButtonMenuItemActionPerformed
    setRot(0);
  }//GEN-LAST:event_m000RadioButtonMenuItemActionPerformed
  
  private void setRot(int rot) {
    // Rotation is counted in quarter turns, 0 to 3. The panels and the setting change together,
    // but it is stored on disk only by save.
    mSettings.mRotation = rot;
    mLiveViewPanel.setRot(rot);
    mPicPanel.setRot(rot);
  }
  
  private void m090RadioButtonMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_m090RadioButtonMenuItemActionPerformed
    setRot(1);
  }//GEN-LAST:event_m090RadioButtonMenuItemActionPerformed
  
  private void m180RadioButtonMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_m180RadioButtonMenuItemActionPerformed
    setRot(2);
  }//GEN-LAST:event_m180RadioButtonMenuItemActionPerformed
  
  private void m270RadioButtonMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_m270RadioButtonMenuItemActionPerformed
    setRot(3);
  }//GEN-LAST:event_m270RadioButtonMenuItemActionPerformed
  
  private void mLiveViewPanelMouseMoved(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_mLiveViewPanelMouseMoved
    // Coordinates are relative to the live view panel.
    mLiveViewPanel.moveMouse(evt.getX(), evt.getY());
  }//GEN-LAST:event_mLiveViewPanelMouseMoved
  
  private void mSaveAndExitMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mSaveAndExitMenuItemActionPerformed
    // The only path that writes the settings file, and it writes before the JVM exits.
    mSettings.save(this);
    exitApplication();
  }//GEN-LAST:event_mSaveAndExitMenuItemActionPerformed
  
  private void mMenuBarMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_mMenuBarMouseClicked
    // Keyboard focus goes back to the frame.
    requestFocus();
  }//GEN-LAST:event_mMenuBarMouseClicked
  
  private void mInvertTpCheckBoxMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mInvertTpCheckBoxMenuItemActionPerformed
    // The picture is repainted at once with the new inversion; the live view handler below only
    // stores its flag.
    mSettings.mIsTpInverted = mInvertTpCheckBoxMenuItem.isSelected();
    mPicPanel.repaint();
  }//GEN-LAST:event_mInvertTpCheckBoxMenuItemActionPerformed
  
  private void mInvertLvCheckBoxMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mInvertLvCheckBoxMenuItemActionPerformed
    mSettings.mIsLvInverted = mInvertLvCheckBoxMenuItem.isSelected();
  }//GEN-LAST:event_mInvertLvCheckBoxMenuItemActionPerformed
  
  private void mCameraSettingsMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mCameraSettingsMenuItemActionPerformed
    // The status dialog is filled and placed before being shown.
    mCameraStatusDlg.pushData();
    mCameraStatusDlg.setFirstLocation();
    mCameraStatusDlg.setVisible(true);
  }//GEN-LAST:event_mCameraSettingsMenuItemActionPerformed
  
  private void mCommandsMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mCommandsMenuItemActionPerformed
    mGenericMethodsDlg.setVisible(true);
  }//GEN-LAST:event_mCommandsMenuItemActionPerformed
  
  private void mLiveViewCheckBoxMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mLiveViewCheckBoxMenuItemActionPerformed
    // Ignores auto-repeated actions while the accelerator key is still held.
    if (mIsKeyPressed && mIsStillPressed) {
      return;
    }
    
    boolean isSelected = mLiveViewCheckBoxMenuItem.isSelected();
    
    Log.logMsg(Log.Type.TRC, "Invoked. ");
    
    // The first action during a key hold sets the guard; CustomEventQueue clears it on release.
    if (mIsKeyPressed) {
      mIsStillPressed = true;
    }
    
    liveViewButtonsActionPerformed(isSelected);
  }//GEN-LAST:event_mLiveViewCheckBoxMenuItemActionPerformed
  
  private void mTouchAfCheckBoxMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mTouchAfCheckBoxMenuItemActionPerformed
    if (mIsKeyPressed && mIsStillPressed) {
      return;
    }
    
    boolean isSelected = mTouchAfCheckBoxMenuItem.isSelected();
    
    Log.logMsg(Log.Type.TRC, "Invoked. ");
    
    if (mIsKeyPressed) {
      mIsStillPressed = true;
    }
    
    touchAfButtonsActionPerformed(isSelected);
  }//GEN-LAST:event_mTouchAfCheckBoxMenuItemActionPerformed
  
  private void mHalfPressCheckBoxMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mHalfPressCheckBoxMenuItemActionPerformed
    if (mIsKeyPressed && mIsStillPressed) {
      return;
    }
    
    boolean isMovieMode = mCameraProxy == null ? mCameraMode == CameraMode.TAKE_MOVIE : mCameraProxy.getIsMovieMode();
    boolean isContShooting = mCameraProxy == null ? mCameraMode == CameraMode.TAKE_CONT : mCameraProxy.getIsContShooting();
    
    Log.logMsg(Log.Type.TRC, "Invoked. ");
    
    if (mIsKeyPressed) {
      mIsStillPressed = true;
    }
    
    // Checking the item focuses the camera, and unchecking it returns to idle.
    if (mHalfPressCheckBoxMenuItem.isSelected()) {
      setCameraState(CameraState.FOCUSING);
      
      // In movie mode the button is not shown as pressed, since a half press means nothing there.
      if (!isMovieMode) {
        mTriggerToggleButton.setSelected(true);
      }
    } else {
      setCameraState(CameraState.IDLE);
      mTriggerToggleButton.setSelected(false);
    }
  }//GEN-LAST:event_mHalfPressCheckBoxMenuItemActionPerformed
  
  private void mTriggerCheckBoxMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mTriggerCheckBoxMenuItemActionPerformed
    if (mIsKeyPressed && mIsStillPressed) {
      return;
    }
    
    boolean isMovieMode = mCameraProxy == null ? mCameraMode == CameraMode.TAKE_MOVIE : mCameraProxy.getIsMovieMode();
    boolean isContShooting = mCameraProxy == null ? mCameraMode == CameraMode.TAKE_CONT : mCameraProxy.getIsContShooting();
    final CameraState cameraState = getCameraState();
    
    Log.logMsg(Log.Type.TRC, "Invoked. ");
    
    if (mIsKeyPressed) {
      mIsStillPressed = true;
    }
    
    // In movie mode the menu trigger toggles recording.
    if (isMovieMode) {
      if (cameraState == CameraState.RECORDING) {
        setCameraState(CameraState.IDLE);
        mTriggerToggleButton.setSelected(false);
        mTriggerCheckBoxMenuItem.setSelected(false);
      } else {
        setCameraState(CameraState.RECORDING);
        mTriggerToggleButton.setSelected(true);
        mHalfPressCheckBoxMenuItem.setSelected(false);
      }
    } else {
      // Both paths return to IDLE right away, making the menu trigger a one-shot. For continuous
      // mode that means a start followed at once by a stop through setCameraToIdle.
      if (isContShooting) {
        setCameraState(CameraState.CONT_SHOOTING);
      } else {
        setCameraState(CameraState.SHOOTING);
      }
      
      mTriggerToggleButton.setSelected(false);
      setCameraState(CameraState.IDLE);
      mTriggerCheckBoxMenuItem.setSelected(false);
      mHalfPressCheckBoxMenuItem.setSelected(false);
    }
  }//GEN-LAST:event_mTriggerCheckBoxMenuItemActionPerformed
  
  private void mTriggerToggleButtonKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_mTriggerToggleButtonKeyPressed
    Log.logMsg(Log.Type.TRC, "Invoked.");
    
    // Only the space key starts a press here.
    if (evt.getKeyCode() != KeyEvent.VK_SPACE) {
      return;
    }
    
    // Auto-repeated space presses are ignored until the release clears the flag.
    if (!mIsSpacePressed) {
      mIsSpacePressed = true;
      pressTriggerButton();
    }
  }//GEN-LAST:event_mTriggerToggleButtonKeyPressed
  
  private void mTriggerToggleButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mTriggerToggleButtonActionPerformed
    boolean isMovieMode = mCameraProxy == null ? mCameraMode == CameraMode.TAKE_MOVIE : mCameraProxy.getIsMovieMode();
    
    Log.logMsg(Log.Type.TRC, "isMovieMode: " + isMovieMode);
    
    // Mouse clicks also fire this action but are ignored, because only a space press sets the
    // flag; the toggle button fires its action when space is released.
    if (mIsSpacePressed) {
      releaseTriggerButton(false);
      
      // In movie mode the button's selection shows the recording state, so it is left as
      // releaseTriggerButton set it.
      if (!isMovieMode) {
        mTriggerToggleButton.setSelected(false);
      }
      
      mIsSpacePressed = false;
    }
  }//GEN-LAST:event_mTriggerToggleButtonActionPerformed
  
  private void mTransferFilesMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mTransferFilesMenuItemActionPerformed
    // The proxy is passed on every open, since it may have changed since the last one.
    mTransferImagesDlg.setCameraProxy(mCameraProxy);
    mTransferImagesDlg.fillTargetTextField();
    mTransferImagesDlg.refreshList(true);
    mTransferImagesDlg.setVisible(true);
  }//GEN-LAST:event_mTransferFilesMenuItemActionPerformed
  
  private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
    // Closing the window exits without saving the settings.
    exitApplication();
  }//GEN-LAST:event_formWindowClosing
  
  private void mToolsMenuActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mToolsMenuActionPerformed
  }//GEN-LAST:event_mToolsMenuActionPerformed
  
  private int askExitFcmWoSaving() {
    String sf_t;
    String msg;
    int res;
    
    // A missing bundle or key throws MissingResourceException.
    sf_t = ResourceBundle.getBundle("sc_gui/ScGuiBundle").getString("EXITING KOMET CONTROL");
    msg = ResourceBundle.getBundle("sc_gui/ScGuiBundle").getString("REALLY EXIT SPACECONTROLLER PANEL WITHOUT SAVING PREFERENCES?");
    Toolkit.getDefaultToolkit().beep();
    res = JOptionPane.showOptionDialog(this, msg, sf_t,
            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null);
    
    // The JOptionPane result: YES_OPTION, NO_OPTION or CLOSED_OPTION when the dialog was
    // dismissed.
    return res;
  }
  
  /**
   * Reads the transformation needed for the smallest zoom (rotated or unrotated) of the source image
   * to fit into the destination panel.
   *
   * @param sw source width
   * @param sh source height
   * @param dw destination width
   * @param dh destination height
   * @param rot rotation factor (0: no rotation, 1: 90°, 2: 180°, 3: 270°)
   * @param isUniformZoom does the zoom apply on both x and y?
   * @param at transformation is calculated here
   */
  public void calcTransform(int sw, int sh, int dw, int dh, int rot, boolean isUniformZoom, AffineTransform at) {
    // The source's aspect ratio as displayed, with width and height swapped for rotations 1 and 3.
    double sur = rot == 0 || rot == 2 ? ((double) sw / sh) : (double) sh / sw;
    double dur = (double) dw / dh;
    double xZoom = (double) dw / sw;
    double yZoom = (double) dh / sh;
    double zoom;
    int tx0;
    int ty0;
    int tx1;
    int ty1;
    
    // Example: a 640x480 source in an 800x400 panel with rotation 0 gives 1.333 <= 2.0, so the
    // height decides the zoom.
    if (sur <= dur) {
      // Destination panel is relatively wider compared to source - height has to be made fit first.
      if (rot == 0 || rot == 2) {
        zoom = yZoom;
        // Continuing the example: the zoom is 400/480 = 0.833, the scaled width is 533, and tx0 =
        // (800 - 533) / 2 = 133 centers it.
        int sw2 = (int) (zoom * sw);
        if (rot == 0) {
          tx0 = (dw - sw2) / 2;
          tx1 = 0;
          ty0 = 0;
          ty1 = 0;
        } else { // rot = 2
          // For 180 degrees both axes flip, so the origin moves to the far corner of the centered
          // area, at x = (800 + 533) / 2 = 666 and y = dh.
          tx0 = (dw + sw2) / 2;
          tx1 = dw;
          ty0 = dh;
          ty1 = dh;
        }
      } else {
        // Turned sideways, the source width spans the panel height, so the zoom is dh / sw.
        zoom = (double) dh / sw;
        xZoom = (double) dw / sh;
        yZoom = zoom;
        int sh2 = (int) (zoom * sh);
        if (rot == 1) {
          // Example: 640x480 into 800x400 with rotation 1 gives a zoom of 0.625 and 300 pixels of
          // width, so tx0 = 550 and the picture covers x from 250 to 550.
          tx0 = (dw + sh2) / 2;
          tx1 = dw;
          ty0 = 0;
          ty1 = 0;
        } else { // rot = 3
          // For 270 degrees the origin sits at the bottom left of the centered area.
          tx0 = (dw - sh2) / 2;
          tx1 = 0;
          ty0 = dh;
          ty1 = dh;
        }
      }
    } else {
      // Destination panel is relatively higher compared to source - width has to be made fit first.
      if (rot == 0 || rot == 2) {
        zoom = xZoom;
        int sh2 = (int) (zoom * sh);
        if (rot == 0) {
          tx0 = 0;
          tx1 = 0;
          // Example: 640x480 into 400x600 gives a zoom of 0.625 and a height of 300, so ty0 = 150
          // centers it vertically.
          ty0 = (dh - sh2) / 2;
          ty1 = 0;
        } else { // rot = 2
          tx0 = dw;
          tx1 = dw;
          ty0 = (dh + sh2) / 2;
          ty1 = dh;
        }
      } else {
        // Sideways with width deciding: the source height spans the panel width, so the zoom is dw
        // / sh.
        zoom = (double) dw / sh;
        yZoom = (double) dh / sw;
        xZoom = zoom;
        int sw2 = (int) (zoom * sw);
        int sh2 = (int) (zoom * sh);
        if (rot == 1) {
          tx0 = (dw + sh2) / 2;
          tx1 = dw;
          ty0 = (dh - sw2) / 2;
          ty1 = 0;
        } else { // rot = 3
          tx0 = 0;
          tx1 = 0;
          ty0 = (dh + sw2) / 2;
          ty1 = dh;
        }
      }
    }
    
    // Reset first, so whatever the caller's transform held does not add up with the new values.
    at.setToIdentity();
    
    if (isUniformZoom) {
      // The steps combine so that points are scaled first, then rotated, then moved to the
      // centered origin, giving a uniform fit with borders.
      at.translate(tx0, ty0);
      at.quadrantRotate(rot);
      at.scale(zoom, zoom);
    } else {
      // Here points are rotated first, then stretched per axis, then moved to a corner, so the
      // picture fills the whole panel. Example for rotation 1: (x, y) goes to (dw - y * xZoom, x *
      // yZoom).
      at.translate(tx1, ty1);
      at.scale(xZoom, yZoom);
      at.quadrantRotate(rot);
    }
  }
  
  /**
   * @param args the command line arguments
   */
  public static void main(String args[]) {
    try {
      for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
        // The "Windows" look and feel is used only if it is installed; otherwise the default
        // stays.
        if ("Windows".equals(info.getName())) {
          UIManager.setLookAndFeel(info.getClassName());
          break;
        }
      }
    } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | javax.swing.UnsupportedLookAndFeelException ex) {
      Logger.getLogger(RalviVan.class.getName()).log(Level.SEVERE, null, ex);
    }
    
    // Create and display the form.
    java.awt.EventQueue.invokeLater(new Runnable() {
      @Override
      public void run() {
        // The window is built on the event thread.
        new RalviVan(args);
        // Started only after the constructor has created the static reader.
        mEventReader.start();
      }
    });
  }
  
  /**
   * Prints the exposure values from -5 to +5 EV in steps of thirds.
   */
  static void test() {
    // Each step is one third of an EV. The range -15 to 15 covers -5 to +5 EV.
    int steps = 3;
    
    for (int ev = -15; ev <= 15; ev++) {
      // Java's remainder and division keep the sign of ev. Example: -4 gives rest -1 and whole -1,
      // printed "-1-1/3 EV".
      int rest = ev % steps;
      int whole = ev / steps;
      String wholeStr = whole == 0 ? "0" : String.valueOf(whole);
      String restSign = rest > 0 ? "+" : "";
      String restStr = restSign + rest;
      // Values between -1 and +1 EV get a space prefix. Example: 1 prints " 0+1/3 EV", -1 prints "
      // 0-1/3 EV", and 4 prints "+1+1/3 EV".
      String prefix = whole == 0 ? " " : whole >= 0 ? "+" : "";
      // Whole values are padded with four spaces instead of a fraction. Example: 3 prints "+1
      // EV".
      String value = prefix + (rest == 0 ? wholeStr + "    " : wholeStr + restStr + "/" + steps);
      String line = value + " EV";
      
      System.out.println(line);
    }
  }
}
