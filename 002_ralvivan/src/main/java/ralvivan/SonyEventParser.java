/*
 * Turns the camera's JSON event responses into a status panel of read-only rows and combo boxes,
 * and turns combo box selections into set calls back to the camera. The constructor builds one
 * event object per event type, and each object registers itself in a shared list. parse walks the
 * result array and hands each event object, by its type string, to the matching event object. That
 * object stores the values, notes whether they changed and redraws its own panel.
 * fillCameraStatusPanel then sorts and filters the shared list by the dialog's settings, rebuilds
 * the status panel and forwards selected current values to the main window. Map entries show
 * name/value rows; list entries show a combo box whose selection each subclass formats into
 * parameters for the camera proxy.
 */
package ralvivan;

import BradeVel.JsonObj;
import BradeVel.NodeArray;
import BradeVel.NodeNull;
import BradeVel.NodeNumber;
import BradeVel.NodeObj;
import BradeVel.NodePair;
import BradeVel.NodeTrue;
import BradeVel.NodeValue;
import BradeVel.ParseErrorEx;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class SonyEventParser
{
    /**
     * Main window. It supplies the status dialog, the camera proxy, and the labels and icon that
     * fillCameraStatusPanel updates.
     */
    private final RalviVan mAppl;
    /**
     * Holds the visible event panels. fillCameraStatusPanel empties and refills it each time it
     * runs.
     */
    private final JPanel mCameraStatusPanel;
    /**
     * Every EventData appends itself here in its constructor, so this list must be assigned before
     * the first event object is built. The sort helpers reorder it in place, and
     * fillCameraStatusPanel iterates it.
     */
    private final ArrayList<EventData> mEventDataList;

    /**
     * Index 0 entry listing the API names the camera reports. Its combo box never triggers a set
     * call.
     */
    private final AvailableApiList mAvailableApiList;
    private final MapEventData mCameraStatus;
    private final MapEventData mZoomInformation;
    private final MapEventData mLiveviewStatus;
    private final MapEventData mLiveviewOrientation;
    private final ListEventData mTakePicture;
    private final MapEventData mStorageInformation;
    private final ListEventData mBeepMode;
    private final ListEventData mCameraFunction;
    private final ListEventData mMovieQuality;
    private final MapEventData mStillSize;
    private final MapEventData mCameraFunctionResult;
    private final ListEventData mSteadyMode;
    private final ListEventData mViewAngle;
    private final ListEventData mExposureMode;
    private final ListEventData mPostviewImageSize;
    private final ListEventData mSelfTimer;
    private final ListEventData mShootMode;
    /**
     * exposureCompensation and whiteBalance each have a map object and a list object with the same
     * type string. Only the map objects are matched in parseSingleEventData; their parse fills the
     * list objects through createExposureCompensationAsList and createWhiteBalanceAsList.
     */
    private final MapEventData mExposureCompensation;
    private final ListEventData mExposureCompensationAsList;
    private final ListEventData mFlashMode;
    private final ListEventData mFNumber;
    private final ListEventData mFocusMode;
    private final ListEventData mIsoSpeedRate;
    private final MapEventData mProgramShift;
    private final ListEventData mShutterSpeed;
    private final MapEventData mWhiteBalance;
    private final ListEventData mWhiteBalanceAsList;
    private final MapEventData mTouchAFPosition;
    private final MapEventData mFocusStatus;
    private final ListEventData mZoomSetting;
    private final ListEventData mStillQuality;
    private final ListEventData mContShootingMode;
    private final ListEventData mContShootingSpeed;
    private final MapEventData mContShooting;
    private final ListEventData mFlipSetting;
    private final ListEventData mSceneSelection;
    private final ListEventData mIntervalTime;
    private final ListEventData mColorSetting;
    private final ListEventData mMovieFileFormat;
    private final ListEventData mInfraredRemoteControl;
    private final ListEventData mTvColorSystem;
    private final MapEventData mTrackingFocusStatus;
    private final ListEventData mTrackingFocus;
    private final MapEventData mBatteryInfo;
    private final MapEventData mRecordingTime;
    private final MapEventData mNumberOfShots;
    private final ListEventData mAutoPowerOff;
    private final ListEventData mLoopRecTime;
    private final ListEventData mAudioRecording;
    private final ListEventData mWindNoiseReduction;

    /**
     * Sorting helpers for fillCameraStatusPanel. List.sort is stable, so entries with equal keys
     * keep their construction order. This covers the two priority-1000 entries, and the two
     * exposureCompensation and two whiteBalance entries when sorting alphabetically.
     */
    private void sortPrio()
    {
        mEventDataList.sort(new PrioComparator());
    }

    private void sortAlpha()
    {
        mEventDataList.sort(new AlphaComparator());
    }

    private void sortIndex()
    {
        mEventDataList.sort(new IndexComparator());
    }

    /**
     * These getters return the live candidate lists, not copies. Each parse of the matching event
     * clears and refills them.
     */
    public ArrayList<String> getAvailableApis() {
        return mAvailableApiList.getAvailableValues();
    }

    public ArrayList<String> getAvailableFNumbers() {
        return mFNumber.getAvailableValues();
    }

    public ArrayList<String> getAvailableShutterSpeeds() {
        return mShutterSpeed.getAvailableValues();
    }

    public ArrayList<String> getAvailableIsoSpeedRates() {
        return mIsoSpeedRate.getAvailableValues();
    }

    public ArrayList<String> getAvailablePostviewImageSizes() {
        return mPostviewImageSize.getAvailableValues();
    }

    /**
     * With an empty current value, fillCameraStatusPanel skips the recording-time call for index
     * 57 until the next recordingTime event stores a value again.
     */
    public void resetRecordingTime() {
        mRecordingTime.setCurrentValue("");
    }

    /**
     * Builds every event object. Each one appends itself to mEventDataList, so afterwards the list
     * holds one entry per field, in this order. The first argument is the event's index in the
     * camera's result array and selects the special cases in the switch statements. The last
     * argument is the sort priority; 1000 or more hides the entry unless unused data is shown.
     */
    public SonyEventParser(RalviVan appl)
    {
        // Read before any event object exists because setLabels needs it only after all
        // constructors have run.
        boolean showIndex = appl.getCameraStatusDialog().getShowIndex();
        mAppl = appl;
        mCameraStatusPanel = mAppl.getCameraStatusPanel();
        mEventDataList = new ArrayList<>();
        // ListEventData arguments are: index, type, name of the candidate array, name of the
        // current-value key, and priority. The subclass decides how a selected value is formatted
        // for the set call: quoted string, raw integer, JSON object, EV offset or white balance
        // triple.
        mFNumber = new ListEventDataStr(27, "fNumber", "fNumberCandidates", "currentFNumber", 100);
        mShutterSpeed = new ListEventDataStr(32, "shutterSpeed", "shutterSpeedCandidates", "currentShutterSpeed", 110);
        mIsoSpeedRate = new ListEventDataStr(29, "isoSpeedRate", "isoSpeedRateCandidates", "currentIsoSpeedRate", 120);
        mExposureCompensationAsList = new ListEventDataExp(98, "exposureCompensation", "candidate", "windNoiseReduction", 130);
        mWhiteBalanceAsList = new ListEventDataWbl(99, "whiteBalance", "candidate", "windNoiseReduction", 140);
        mFocusMode = new ListEventDataStr(28, "focusMode", "focusModeCandidates", "currentFocusMode", 150);
        mSelfTimer = new ListEventDataInt(20, "selfTimer", "selfTimerCandidates", "currentSelfTimer", 160);
        mContShootingMode = new ListEventDataObj(38, "contShootingMode", "candidate", "contShootingMode", 170);
        mContShootingSpeed = new ListEventDataObj(39, "contShootingSpeed", "candidate", "contShootingSpeed", 180);
        mPostviewImageSize = new ListEventDataStr(19, "postviewImageSize", "postviewImageSizeCandidates", "currentPostviewImageSize", 190);
        mZoomSetting = new ListEventDataObj(36, "zoomSetting", "candidate", "zoom", 200);
        mCameraFunction = new ListEventDataStr(12, "cameraFunction", "cameraFunctionCandidates", "currentCameraFunction", 210);
        mExposureMode = new ListEventDataStr(18, "exposureMode", "exposureModeCandidates", "currentExposureMode", 300);
        mFlashMode = new ListEventDataStr(26, "flashMode", "flashModeCandidates", "currentFlashMode", 310);
        mShootMode = new ListEventDataStr(21, "shootMode", "shootModeCandidates", "currentShootMode", 320);
        // takePicture has no current-value key, so parse leaves its current value empty. Priority
        // 1000 keeps it hidden unless unused data is shown.
        mTakePicture = new ListEventData(5, "takePicture", "takePictureUrl", null, 1000);
        mBeepMode = new ListEventDataStr(11, "beepMode", "beepModeCandidates", "currentBeepMode", 410);
        mMovieQuality = new ListEventDataStr(13, "movieQuality", "movieQualityCandidates", "currentMovieQuality", 430);
        mSteadyMode = new ListEventDataStr(16, "steadyMode", "steadyModeCandidates", "currentSteadyMode", 440);
        mViewAngle = new ListEventDataInt(17, "viewAngle", "viewAngleCandidates", "currentViewAngle", 450);
        mStillQuality = new ListEventDataObj(37, "stillQuality", "candidate", "stillQuality", 470);
        mFlipSetting = new ListEventDataObj(41, "flipSetting", "candidate", "flip", 480);
        mSceneSelection = new ListEventDataObj(42, "sceneSelection", "candidate", "scene", 490);
        mIntervalTime = new ListEventDataObj(43, "intervalTime", "candidate", "intervalTimeSec", 500);
        mColorSetting = new ListEventDataObj(44, "colorSetting", "candidate", "colorSetting", 510);
        mMovieFileFormat = new ListEventDataObj(45, "movieFileFormat", "candidate", "movieFileFormat", 520);
        mInfraredRemoteControl = new ListEventDataObj(52, "infraredRemoteControl", "candidate", "infraredRemoteControl", 530);
        mTvColorSystem = new ListEventDataObj(53, "tvColorSystem", "candidate", "tvColorSystem", 540);
        mTrackingFocus = new ListEventDataObj(55, "trackingFocus", "candidate", "trackingFocus", 550);
        mAutoPowerOff = new ListEventDataObj(59, "autoPowerOff", "candidate", "autoPowerOff", 560);
        mLoopRecTime = new ListEventDataObj(60, "loopRecTime", "candidate", "loopRecTime", 570);
        mAudioRecording = new ListEventDataObj(61, "audioRecording", "candidate", "audioRecording", 580);
        mWindNoiseReduction = new ListEventDataObj(62, "windNoiseReduction", "candidate", "windNoiseReduction", 590);

        // Map entries take only index, type and priority, because every name/value pair of the
        // event becomes a row.
        mAvailableApiList = new AvailableApiList(0, 1000);
        mCameraStatus = new MapEventData(1, "cameraStatus", 700);
        mZoomInformation = new MapEventData(2, "zoomInformation", 710);
        mLiveviewStatus = new MapEventData(3, "liveviewStatus", 720);
        mLiveviewOrientation = new MapEventData(4, "liveviewOrientation", 730);
        mStorageInformation = new MapEventData(10, "storageInformation", 740);
        mStillSize = new MapEventData(14, "stillSize", 750);
        mCameraFunctionResult = new MapEventData(15, "cameraFunctionResult", 760);
        mExposureCompensation = new MapEventData(25, "exposureCompensation", 770);
        mProgramShift = new MapEventData(31, "programShift", 780);
        mWhiteBalance = new MapEventData(33, "whiteBalance", 790);
        mTouchAFPosition = new MapEventData(34, "touchAFPosition", 800);
        mFocusStatus = new MapEventData(35, "focusStatus", 810);
        mContShooting = new MapEventData(40, "contShooting", 820);
        mTrackingFocusStatus = new MapEventData(54, "trackingFocusStatus", 830);
        mBatteryInfo = new MapEventData(56, "batteryInfo", 840);
        mRecordingTime = new MapEventData(57, "recordingTime", 850);
        mNumberOfShots = new MapEventData(58, "numberOfShots", 860);

        // Labels are set only after every event object exists. The first fill then shows the
        // initial state, in which maps hold only their spacer and lists have no items yet.
        setLabels(showIndex);
        fillCameraStatusPanel();  // Fill panel with initial values
    }

    /**
     * The response's result member must be an array. Each element is null (skipped), an array of
     * event objects, or a single event object, and each object goes through parseSingleEventData.
     * The status panel is rebuilt once, only after the whole array has been handled.
     */
    public void parse(JsonObj responseObj, boolean syncResp)
    {
        NodeArray nvAry = (NodeArray)responseObj.getValue("result");

        Log.logMsg(Log.Type.TRC, "Invoked.");

        // getNext reads from the array's current position, so rewinding lets a node that was
        // already iterated be read again from its start.
        nvAry.setIdx(0);  // Set nv array index to first element.
        for (NodeValue jsonNv = nvAry.getNext(); jsonNv != null; jsonNv = nvAry.getNext())
        {
            if (jsonNv instanceof NodeNull)
            {
                continue;
            }
            if (jsonNv instanceof NodeArray)
            {
                NodeArray ary = (NodeArray)jsonNv;
                // Elements of a nested array are read until getNext returns null. Each element
                // must be an object, otherwise the cast throws ClassCastException.
                NodeObj nvObj = (NodeObj)ary.getNext();
                while (nvObj != null)
                {
                    parseSingleEventData(nvObj);
                    nvObj = (NodeObj)ary.getNext();
                }
            }
            else
            {
                parseSingleEventData((NodeObj)jsonNv);
            }
        }
        fillCameraStatusPanel();
    }

    /**
     * Picks the event object whose type string equals the event's type value and lets it parse and
     * redraw. The types are checked one at a time and the first match wins. A type with no
     * matching object is only logged.
     */
    private void parseSingleEventData(NodeObj nvObj)
    {
        NodeValue typeVal = nvObj.getValue("type");
        String type = typeVal.getAsStrippedString();
        // An event without a readable type is ignored.
        if (type == null)
        {
            return;
        }

        if (type.equals(mAvailableApiList.mType))
        {
            mAvailableApiList.parseAndFillPanel(nvObj);
        }
        else if (type.equals(mCameraStatus.mType))
        {
            mCameraStatus.parseAndFillPanel(nvObj);
        }
        else if (type.equals(mZoomInformation.mType))
        {
            mZoomInformation.parseAndFillPanel(nvObj);
        }
        else if (type.equals(mLiveviewStatus.mType))
        {
            mLiveviewStatus.parseAndFillPanel(nvObj);
        }
        else if (type.equals(mLiveviewOrientation.mType))
        {
            mLiveviewOrientation.parseAndFillPanel(nvObj);
        }
        else if (type.equals(mTakePicture.mType))
        {
            mTakePicture.parseAndFillPanel(nvObj);
        }
        else if (type.equals(mStorageInformation.mType))
        {
            mStorageInformation.parseAndFillPanel(nvObj);
        }
        else if (type.equals(mBeepMode.mType))
        {
            mBeepMode.parseAndFillPanel(nvObj);
        }
        else if (type.equals(mCameraFunction.mType))
        {
            mCameraFunction.parseAndFillPanel(nvObj);
        }
        else if (type.equals(mMovieQuality.mType))
        {
            mMovieQuality.parseAndFillPanel(nvObj);
        }
        else if (type.equals(mStillSize.mType))
        {
            mStillSize.parseAndFillPanel(nvObj);
        }
        else if (type.equals(mCameraFunctionResult.mType))
        {
            mCameraFunctionResult.parseAndFillPanel(nvObj);
        }
        else if (type.equals(mSteadyMode.mType))
        {
            mSteadyMode.parseAndFillPanel(nvObj);
        }
        else if (type.equals(mViewAngle.mType))
        {
            mViewAngle.parseAndFillPanel(nvObj);
        }
        else if (type.equals(mExposureMode.mType))
        {
            mExposureMode.parseAndFillPanel(nvObj);
        }
        else if (type.equals(mPostviewImageSize.mType))
        {
            mPostviewImageSize.parseAndFillPanel(nvObj);
        }
        else if (type.equals(mSelfTimer.mType))
        {
            mSelfTimer.parseAndFillPanel(nvObj);
        }
        else if (type.equals(mShootMode.mType))
        {
            mShootMode.parseAndFillPanel(nvObj);
        }
        else if (type.equals(mExposureCompensation.mType))
        {
            mExposureCompensation.parseAndFillPanel(nvObj);
        }
        else if (type.equals(mFlashMode.mType))
        {
            mFlashMode.parseAndFillPanel(nvObj);
        }
        else if (type.equals(mFNumber.mType))
        {
            mFNumber.parseAndFillPanel(nvObj);
        }
        else if (type.equals(mFocusMode.mType))
        {
            mFocusMode.parseAndFillPanel(nvObj);
        }
        else if (type.equals(mIsoSpeedRate.mType))
        {
            mIsoSpeedRate.parseAndFillPanel(nvObj);
        }
        else if (type.equals(mProgramShift.mType))
        {
            mProgramShift.parseAndFillPanel(nvObj);
        }
        else if (type.equals(mShutterSpeed.mType))
        {
            mShutterSpeed.parseAndFillPanel(nvObj);
        }
        else if (type.equals(mWhiteBalance.mType))
        {
            mWhiteBalance.parseAndFillPanel(nvObj);
        }
        else if (type.equals(mTouchAFPosition.mType))
        {
            mTouchAFPosition.parseAndFillPanel(nvObj);
        }
        else if (type.equals(mFocusStatus.mType))
        {
            mFocusStatus.parseAndFillPanel(nvObj);
        }
        else if (type.equals(mZoomSetting.mType))
        {
            mZoomSetting.parseAndFillPanel(nvObj);
        }
        else if (type.equals(mStillQuality.mType))
        {
            mStillQuality.parseAndFillPanel(nvObj);
        }
        else if (type.equals(mContShootingMode.mType))
        {
            mContShootingMode.parseAndFillPanel(nvObj);
        }
        else if (type.equals(mContShootingSpeed.mType))
        {
            mContShootingSpeed.parseAndFillPanel(nvObj);
        }
        else if (type.equals(mContShooting.mType))
        {
            // contShooting carries an array of URL objects instead of flat pairs, so it uses its
            // own routine, which also clears the map before refilling it.
            mContShooting.parseAndFillPanelContShootingPanel(nvObj);
        }
        else if (type.equals(mFlipSetting.mType))
        {
            mFlipSetting.parseAndFillPanel(nvObj);
        }
        else if (type.equals(mSceneSelection.mType))
        {
            mSceneSelection.parseAndFillPanel(nvObj);
        }
        else if (type.equals(mIntervalTime.mType))
        {
            mIntervalTime.parseAndFillPanel(nvObj);
        }
        else if (type.equals(mColorSetting.mType))
        {
            mColorSetting.parseAndFillPanel(nvObj);
        }
        else if (type.equals(mMovieFileFormat.mType))
        {
            mMovieFileFormat.parseAndFillPanel(nvObj);
        }
        else if (type.equals(mInfraredRemoteControl.mType))
        {
            mInfraredRemoteControl.parseAndFillPanel(nvObj);
        }
        else if (type.equals(mTvColorSystem.mType))
        {
            mTvColorSystem.parseAndFillPanel(nvObj);
        }
        else if (type.equals(mTrackingFocusStatus.mType))
        {
            mTrackingFocusStatus.parseAndFillPanel(nvObj);
        }
        else if (type.equals(mTrackingFocus.mType))
        {
            mTrackingFocus.parseAndFillPanel(nvObj);
        }
        else if (type.equals(mBatteryInfo.mType))  // batteryInfo is an array of one object
        {
            // batteryInfo arrives as an array, and only its first object is parsed. The added type
            // pair gives the inner object the same type key other events carry, and fillPanel
            // skips that key, so only the battery fields become rows.
            NodeArray biAry = (NodeArray)nvObj.getValue("batteryInfo");
            NodeObj bi = (NodeObj)biAry.get(0);
            if (bi != null)
            {
                bi.add(new NodePair("type", "batteryInfo"));
                mBatteryInfo.parseAndFillPanel(bi);
            }
        }
        else if (type.equals(mRecordingTime.mType))
        {
            mRecordingTime.parseAndFillPanel(nvObj);
        }
        else if (type.equals(mNumberOfShots.mType))
        {
            mNumberOfShots.parseAndFillPanel(nvObj);
        }
        else if (type.equals(mAutoPowerOff.mType))
        {
            mAutoPowerOff.parseAndFillPanel(nvObj);
        }
        else if (type.equals(mLoopRecTime.mType))
        {
            mLoopRecTime.parseAndFillPanel(nvObj);
        }
        else if (type.equals(mAudioRecording.mType))
        {
            mAudioRecording.parseAndFillPanel(nvObj);
        }
        else if (type.equals(mWindNoiseReduction.mType))
        {
            mWindNoiseReduction.parseAndFillPanel(nvObj);
        }
        else
        {
            Log.logMsg(Log.Type.ERR, "Unhandled type '"+ type + "' detected!");
        }
    }

    /**
     * Sorts the event list by the dialog's sort mode and detaches all panels. It re-adds those
     * that pass the visibility rules and forwards the current values of selected indices to the
     * main window. It runs from the constructor and at the end of each parse.
     */
    public final void fillCameraStatusPanel()
    {
        CameraStatusDialog cd = mAppl.getCameraStatusDialog();
        boolean showChangeable = cd.getShowChangeableData();
        boolean showInfo = cd.getShowInfoData();
        boolean showUnused = cd.getShowUnusedData();
        RalviVan.Settings.SortMode sm = cd.getSortMode();

        // INDEX and ALPHA select their comparators; any other mode falls back to priority order.
        switch(sm)
        {
            case INDEX:
                sortIndex();
                break;
            case ALPHA:
                sortAlpha();
                break;
            default:
                sortPrio();
                break;
        }

        // Detach all
        mCameraStatusPanel.removeAll();

        for (EventData ed : mEventDataList)
        {
            JPanel ep = ed.mPanel;
            boolean isList = ed instanceof ListEventData;
            boolean isMap = ed instanceof MapEventData;
            // Lists are shown only when changeable data is wanted, and maps only when info data is
            // wanted.
            boolean show = (isList && showChangeable) || (isMap && showInfo);
            boolean isEmpty;  // Empty list has zero items. Empty map has only the spacer label.
            if (isList)
            {
                ListEventData led = (ListEventData)ed;
                // A list counts as empty only before its first fillPanel, because fillPanel always
                // adds at least one item: either all candidates or the current value alone.
                isEmpty = (led.mComboBox.getItemCount() == 0);
            }
            else
            {
                // A map panel holds only the spacer label after a fill with no rows. This is the
                // case right after construction, or when the map contains nothing but the type
                // key.
                isEmpty = ep.getComponentCount() == 1;
            }
            // Empty entries and entries with priority 1000 or more are hidden by default.
            if (isEmpty || ed.mPrioIdx >= 1000)
            {
                show = false;
            }
            // showUnused brings back empty lists and every entry with priority 1000 or more, but
            // not empty maps below that priority. For example, availableApiList (priority 1000)
            // appears only with showUnused.
            if ((showUnused && (isEmpty && isList)) || (showUnused && (ed.mPrioIdx >= 1000)))
            {
                show = true;
            }
            Log.logMsg(Log.Type.DBG, ed.mType + " (" + ed.mIdx +"): " + "isList: " + isList + ", isMap: " + isMap + ", isEmpty: " + isEmpty + ", isToShow: " + show + ", count: " + ep.getComponentCount());
            if (show)
            {
                mCameraStatusPanel.add(ep);
            }
            // Only non-empty values are forwarded, which also keeps substring(0, 1) from failing
            // for exposureMode. fNumber gets an F prefix and isoSpeedRate an ISO prefix.
            // batteryInfo sends the 0 to 4 level digit computed in createBatteryIndicator.
            if (!ed.mCurrentValue.equals(""))
            {
                switch (ed.mIdx)
                {
                    case 1: mAppl.setCameraTextLabel(ed.mCurrentValue); break;
                    case 3: mAppl.getCameraProxy().handleLiveViewStatus(ed.mCurrentValue); break;
                    case 18: mAppl.setModeLabel(ed.mCurrentValue.substring(0, 1)); break;
                    case 27: mAppl.setApertureLabel("F" + ed.mCurrentValue); break;
                    case 32: mAppl.setShutterLabel(ed.mCurrentValue); break;
                    case 29: mAppl.setIsoLabel("ISO " + ed.mCurrentValue); break;
                    case 56: mAppl.setBatteryIcon(ed.mCurrentValue); break;
                    case 57: mAppl.getCameraProxy().setRecTime(ed.mCurrentValue); break;
                }
            }
        }
        // After removeAll and the add calls, revalidate makes the layout recompute and repaint
        // draws the new set of children.
        cd.getCameraStatusPanel().revalidate();  // Force repaint
        cd.getCameraStatusPanel().repaint();  // Force repaint
    }

    /**
     * Orders by the Integer sort priority given to each constructor, lowest first.
     */
    private class PrioComparator implements Comparator<EventData>
    {
        @Override
        public int compare(EventData ed1, EventData ed2)
        {
            return ed1.mPrioIdx.compareTo(ed2.mPrioIdx);
        }
    }

    /**
     * String.compareTo compares UTF-16 code units, so the alphabetical order is case-sensitive.
     */
    private class AlphaComparator implements Comparator<EventData>
    {
        @Override
        public int compare(EventData ed1, EventData ed2)
        {
            return ed1.mType.compareTo(ed2.mType);
        }
    }

    /**
     * Orders by the event's index in the camera's result array.
     */
    private class IndexComparator implements Comparator<EventData>
    {
        @Override
        public int compare(EventData ed1, EventData ed2)
        {
            return Integer.valueOf(ed1.mIdx).compareTo(ed2.mIdx);
        }
    }

    /**
     * Re-titles every entry's panel or label, with or without the index. The constructor calls it
     * once after all event objects exist.
     */
    public final void setLabels(boolean showIndex)
    {
        for (EventData ed : mEventDataList)
        {
            ed.setLabel(showIndex);
        }
    }

    /**
     * AvailableApiList
     * Contains all available methods and events on server.
     * Result objects:
     *      id
     *      names
     */
    private class AvailableApiList extends ListEventData
    {
        /**
         * Reads the names array with no current-value key, so its current value stays empty.
         * Because its index is 0, its combo box never sends a set call.
         */
        public AvailableApiList(int idx, Integer prioIdx)
        {
            super(idx, "availableApiList", "names", null, prioIdx);
        }

        @Override
        public void parse(NodeValue nv)
        {
            // Uses the list parsing of the superclass unchanged.
            super.parse(nv);
        }
    }

    /**
     * EventData
     * Contains all common stuff of the event data objects.
     */
    private class EventData
    {
        /**
         * Index in the camera's result array. It selects the special handling in
         * MapEventData.parse and fillCameraStatusPanel.
         */
        protected int mIdx;
        protected String mType;
        protected NodeValue mNv;
        /**
         * Node text of the last event counted as changed. A new event is treated as unchanged when
         * its text is identical.
         */
        protected String mLastNvAsStr = "";
        /**
         * Value that fillCameraStatusPanel forwards to the main window; an empty string means
         * nothing is forwarded. ListEventData.fillPanel uses it to pick the selected item.
         */
        protected String mCurrentValue = "";
        /**
         * Used only by ListEventData, which also counts a changed current value as a change.
         */
        protected String mLastValue = "";
        protected boolean mHasChanged = false;
        protected boolean mIsChangeable = false;
        protected JPanel mPanel = new JPanel();
        /**
         * Fixed-width text in a typewriter font that gives each panel a minimum width.
         * MapEventData also uses its presence alone to detect an empty panel.
         */
        protected final JLabel mSpacerLabel = new JLabel("                      ");  // ensures a minimum width
        /**
         * Sort key for PrioComparator. A value of 1000 or more hides the entry unless unused data
         * is shown.
         */
        protected Integer mPrioIdx;

        /**
         * Constructor
         * @param idx event index in json. This idx is used in switch case and
         *            must be a constant.
         * @param type event name/description in json.
         * @param prioIdx sort priority
         */
        public EventData(int idx, String type, Integer prioIdx)
        {
            // Registering here collects every subclass instance automatically. This runs before
            // the subclass constructor body, so the object is in the list before its own fields
            // are set.
            mIdx = idx;
            mType = type;
            mPrioIdx = prioIdx;
            mEventDataList.add(this);
            Log.logMsg(Log.Type.CRT, "Adding " + mType + "(" + mIdx + ")");
            mSpacerLabel.setFont(new Font("Lucida Sans Typewriter", Font.PLAIN, 11));
        }

        /**
         * These base versions only log an error. MapEventData and ListEventData each override all
         * five of them.
         */
        public void setLabel(boolean showIndex)
        {
            Log.logMsg(Log.Type.ERR, "Event type '" + mType + "' not implemented yet!");
        }

        public void parseAndFillPanel(NodeValue nv)
        {
            Log.logMsg(Log.Type.ERR, "Event type '" + mType + "' not implemented yet!");
        }

        public void parse(NodeValue nv)
        {
            Log.logMsg(Log.Type.ERR, "Event type '" + mType + "' not implemented yet!");
        }

        public void fillPanel()
        {
            Log.logMsg(Log.Type.ERR, "Event type '" + mType + "' not implemented yet!");
        }

        public void log()
        {
            Log.logMsg(Log.Type.ERR, "Event type '" + mType + "' not implemented yet!");
        }

        /**
         * Shows if data has changed.
         * @return False, if json result and last response are equal.
         */
        public boolean hasChanged()
        {
            return mHasChanged;
        }

        public void setCurrentValue(String currentValue)
        {
            this.mCurrentValue = currentValue;
        }
    }

    /**
     * MapEventData
     * Stores name value pairs [<property_name>, <property_value>] in hash map.
     * Optimal for all events that has no array of objects [{}], since those
     * objects will be stored as string within value.
     */
    private class MapEventData extends EventData
    {
        // Hash map for name/value pairs.
        protected final HashMap mMap;
        protected final HashMap mLastMap;
        /**
         * The titled border carries the panel's visible name; setLabel rewrites its title.
         */
        protected TitledBorder mBorder;

        /**
         * Constructor
         * @param idx Id in Json array. Constant value, used for switch case,
         *            hard coded, therefore unable to change.
         * @param type Description text in Json array.
         * @param prioIdx sort priority
         */
        public MapEventData(int idx, String type, Integer prioIdx)
        {
            // The provisional title ending in "empty" is replaced when the outer constructor calls
            // setLabels. fillPanel here leaves only the spacer label, which fillCameraStatusPanel
            // treats as an empty map.
            super(idx, type, prioIdx);
            mMap = new HashMap();
            mLastMap = new HashMap();
            mBorder = BorderFactory.createTitledBorder("");
            mPanel.setBorder(mBorder);
            ((TitledBorder)mPanel.getBorder()).setTitle(mType + " (" + mIdx + ") empty");
            fillPanel();
        }

        @Override
        public void setLabel(boolean showIndex)
        {
            // With the index shown, the title reads e.g. "(56) batteryInfo"; without it, just
            // "batteryInfo".
            String label;
            if (showIndex)
            {
                label = "(" + mIdx + ") " + mType;
            }
            else
            {
                label = mType;
            }
            ((TitledBorder)mPanel.getBorder()).setTitle(label);
        }

        /**
         * Parses and fill panel
         */
        @Override
        public void parseAndFillPanel(NodeValue nv)
        {
            // Redraws only on a change, so repeated identical events do not rebuild the rows.
            Log.logMsg(Log.Type.TRC, "Parsing mType '"+ mType + "' ...");
            parse(nv);
            if (mHasChanged)  // Do refill panel only if new data
            {
                fillPanel();
            }
        }

        /**
         * Parses name-object pair
         * @param nv
         */
        @Override
        public void parse(NodeValue nv)
        {
            // A null node leaves the map, change flag and current value as they were.
            if (nv == null)
            {
                return;
            }

            // The map is not cleared, so keys from earlier events remain and later values
            // overwrite matching keys. The change flag depends only on the node text compared with
            // the previous event's text.
            NodeObj o = (NodeObj)nv;
            o.setIdx(0);
            NodePair entry = o.getNext();
            String nvStr = nv.getAsString();
            while (entry != null)
            {
                mMap.put(entry.getString().getAsStrippedString(), entry.getValue().getAsStrippedString());  // hier wird entry-objekt nur ausgewertet um daraus zwei strings zu gewinnen, nun kann entry wieder weg.
                entry = o.getNext();
            }

            if (nvStr.equals(mLastNvAsStr))  // Has changed?
            {
                mHasChanged = false;
            }
            else
            {
                mHasChanged = true;
                Log.logMsg(Log.Type.TRC, "Type '"+ mType + "' has changed.");
                Log.logMsg(Log.Type.DBG, "mLastNvAsStr: '" + mLastNvAsStr + "'");
                Log.logMsg(Log.Type.DBG, "       nvStr: '" + nvStr + "'");
                mLastNvAsStr = nvStr;
            }

            // Logs every pair in the map, old keys included.
            log();

            // These follow-ups run on every parse, whether or not the event changed. Index 25
            // rebuilds the exposure list, 33 queries white balance candidates and 56 derives the
            // battery level. Indices 1 and 3 take the value stored under their own type name, and
            // 57 takes recordingTime.
            if (mIdx == 25)
            {
                createExposureCompensationAsList(o);
            }
            if (mIdx == 33)
            {
                createWhiteBalanceAsList(o);
            }
            if (mIdx == 56)
            {
                createBatteryIndicator(o);
            }
            if (mIdx == 1 || mIdx == 3)
            {
                mCurrentValue = o.getValue(mType).getAsStrippedString();
            }
            if (mIdx == 57)
            {
                mCurrentValue = o.getValue("recordingTime").getAsStrippedString();
            }
        }

        /**
         * Reads only the contShootingUrl array. A change is detected by comparing the first URL
         * object's text with mLastNvAsStr. On a change, the map is rebuilt from the first two
         * pairs of every object, with the object's position appended to the key; a pair named a in
         * the second object becomes key "a 1". Escaped slashes \/ become /.
         */
        private void parseAndFillPanelContShootingPanel(NodeObj nv)
        {
            NodeArray contShootingUrlArray;
            NodeObj no;
            JsonObj nvJsonObj, valueObj;

            nvJsonObj = new JsonObj(nv);
            contShootingUrlArray = (NodeArray)nvJsonObj.getValue("contShootingUrl");
            no = (NodeObj)contShootingUrlArray.getNext();
            String nvStr = no.getAsString();
            Log.logMsg(Log.Type.EVT, nv.getAsString());
            mHasChanged = !nvStr.equals(mLastNvAsStr);
            if (mHasChanged)
            {
                int idx = 0;
                mMap.clear();
                while (no != null)
                {
                    valueObj = new JsonObj(no);
                    NodePair entry1 = valueObj.getNext();
                    mMap.put(entry1.getString().getAsStrippedString() + " " + idx, entry1.getValue().getAsStrippedString().replace("\\/", "/"));
                    NodePair entry2 = valueObj.getNext();
                    mMap.put(entry2.getString().getAsStrippedString() + " " + idx, entry2.getValue().getAsStrippedString().replace("\\/", "/"));
                    idx++;
                    no = (NodeObj)contShootingUrlArray.getNext();
                }
                fillPanel();
            }
        }

        /**
         * Turns levelNumer over levelDenom into the icon level by integer division. Numer 3 with
         * denom 4 gives 12 / 4 = 3, and numer 1 with denom 3 gives 4 / 3 = 1. For 0 <= numer <=
         * denom the result lies between 0 and 4. A zero denominator throws ArithmeticException,
         * and non-numeric text throws NumberFormatException.
         */
        private void createBatteryIndicator(NodeObj no)
        {
            if (no == null)
            {
                Log.logMsg(Log.Type.ERR, "no = null!\n" + no.getAsString());
                mCurrentValue = "9999";  // Should not be used as icon name.
                return;
            }
            NodeValue levelDenomNv = no.getValue("levelDenom");
            NodeValue levelNumerNv = no.getValue("levelNumer");
            int levelDenom = Integer.parseInt(levelDenomNv.getAsString());
            int levelNumer = Integer.parseInt(levelNumerNv.getAsString());
            int levelIdx = (levelNumer * 4) / levelDenom;
            Log.logMsg(Log.Type.DBG, "levelDenom: " + levelDenomNv.getAsString());
            Log.logMsg(Log.Type.DBG, "levelNumer: " + levelNumerNv.getAsString());
            mCurrentValue = String.valueOf(levelIdx);
        }

        /**
         * Builds one label per integer step from min to max and selects the label for the current
         * value. With min -9, max 9 and thirds there are 19 entries and middleIdx is 9. Current 0
         * selects entry 9, which has val 0; current -3 selects entry 6, which has val -3. The
         * index matches the value only when min equals -max.
         */
        void createExposureCompensationAsList(NodeObj jsonObj)
        {
            int step, maxEvInt, minEvInt, evInt, currentIdx, cnt = 0;

            if (mExposureCompensationAsList == null)
            {
                return;
            }
            if (jsonObj == null)
            {
                return;
            }
            NodeNumber nn = (NodeNumber)jsonObj.getValue("currentExposureCompensation");
            evInt = nn.getAsInt();
            nn = (NodeNumber)jsonObj.getValue("maxExposureCompensation");
            maxEvInt = nn.getAsInt();
            nn = (NodeNumber)jsonObj.getValue("minExposureCompensation");
            minEvInt = nn.getAsInt();
            nn = (NodeNumber)jsonObj.getValue("stepIndexOfExposureCompensation");
            step = nn.getAsInt();
            // stepIndex 1 means steps of a third of an EV; any other non-zero index means halves.
            int steps = (step == 1) ? 3 : 2;
            int maxIdx = (maxEvInt - minEvInt + 1);
            int middleIdx = (maxIdx - 1) / 2;
            currentIdx = evInt + middleIdx;
            // A zero step index leaves the previous list and selection untouched.
            if (step == 0)
            {
                return;
            }
            mExposureCompensationAsList.mAvailableValues.clear();
            for (int val = minEvInt; val <= maxEvInt; val++)
            {
                // Java's % and / truncate toward zero. For val -4 in thirds this gives rest -1
                // and whole -1, so the label is "-1-1/3 EV". For val 4 it gives "+1+1/3 EV", for
                // val 1 " 0+1/3 EV", and for val 3 "+1     EV". The padding keeps the labels
                // aligned in the monospaced font that createPanel sets for exposureCompensation.
                int rest = val % steps;
                int whole = val / steps;
                String wholeStr = (whole == 0) ? "0" : String.valueOf(whole);
                String restSign = (rest > 0) ? "+" : "";
                String restStr = restSign + rest;
                String prefix = ((whole == 0) ? " " : (whole > 0) ? "+" : "");
                String valStr = prefix + ((rest == 0) ? (wholeStr + "    ") : (wholeStr + restStr + "/" + steps)) + " EV";
                mExposureCompensationAsList.mAvailableValues.add(valStr);
                // cnt counts entries from 0 in the same order as val, so entry cnt has val min +
                // cnt.
                if (cnt++ == currentIdx)
                {
                    mExposureCompensationAsList.mCurrentValue = valStr;
                }
            }
            // The combo box is refilled here directly, because this list object is never
            // dispatched by type itself.
            mExposureCompensationAsList.fillPanel();
        }

        /**
         * Runs only when checkAvailability is the JSON literal true. It then calls
         * getAvailableWhiteBalance on the camera synchronously, during event parsing, and rebuilds
         * the list from the result. Connection failures and unparsable responses are logged and
         * leave the list as it was.
         */
        void createWhiteBalanceAsList(NodeObj jsonObj)
        {
            boolean checkAvailability = jsonObj.getValue("checkAvailability") instanceof NodeTrue;
            SonyCameraProxy cameraProxy = mAppl.getCameraProxy();
            if (checkAvailability == false)
            {
                return;
            }
            try
            {
                String response = cameraProxy.triggerMethod("camera", "getAvailableWhiteBalance", "");
                JsonObj json = new JsonObj(response);
                NodeValue result = json.getValue("result");
                if (result != null)
                {
                    parseWhiteBalance((NodeArray)result);
                    mWhiteBalanceAsList.fillPanel();
                }
            }
            catch (SonyCameraProxy.ConnectionException ex)
            {
                Log.logMsg(Log.Type.ERR, "Triggering method 'getAvailableWhiteBalance' failed!");
            }
            catch (ParseErrorEx ex2)
            {
                Log.logMsg(Log.Type.ERR, "Parsing 'getAvailableWhiteBalance' failed!");
            }
        }

        /**
         * The result array holds the current setting object first, then the array of available
         * modes. Color Temperature expands into one entry per value of colorTemperatureRange, each
         * written "Color Temperature: N". The current value uses the same form, so fillPanel can
         * select it and ListEventDataWbl can split it back.
         */
        void parseWhiteBalance(NodeArray nvArray)
        {
            NodeObj currSet = (NodeObj)nvArray.getNext();
            NodeArray avail = (NodeArray)nvArray.getNext();
            String mod = currSet.getValue("whiteBalanceMode").getAsStrippedString();
            if (mod.equals("Color Temperature"))
            {
                NodeValue colTemp = currSet.getValue("colorTemperature");
                mod += ": " + colTemp.getAsStrippedString();
            }
            mWhiteBalanceAsList.mCurrentValue = mod;
            mWhiteBalanceAsList.mAvailableValues.clear();
            for (NodeObj nvObj =(NodeObj)avail.getNext(); nvObj != null; nvObj = (NodeObj)avail.getNext())
            {
                mod = nvObj.getValue("whiteBalanceMode").getAsStrippedString();
                if (mod.equals("Color Temperature"))
                {
                    NodeArray colTempAvail = (NodeArray)nvObj.getValue("colorTemperatureRange");
                    for (NodeValue colTemp = colTempAvail.getNext(); colTemp != null; colTemp = colTempAvail.getNext())
                    {
                        String colTempStr = "Color Temperature: " + colTemp.getAsStrippedString();
                        mWhiteBalanceAsList.mAvailableValues.add(colTempStr);
                    }
                }
                else
                {
                    mWhiteBalanceAsList.mAvailableValues.add(mod);
                }
            }
        }

        /**
         * Fills panel with name/value pair information.
         */
        @Override
        public void fillPanel()
        {
            // Rows follow HashMap iteration order, which is unspecified, so their order can change
            // between fills. Constraints are stored on the layout with setConstraints, so the
            // plain add calls and the setLayout at the end still place every component. The type
            // key is skipped.
            Set entries = mMap.entrySet();
            Iterator<Map.Entry<String, String>> it = entries.iterator();
            int cnt = 0;
            GridBagLayout gbl = new GridBagLayout();

            Log.logMsg(Log.Type.EVT, "Filling panel with '"+ mType + "' ...");

            mPanel.removeAll();
            while(it.hasNext())
            {
                Map.Entry<String, String> entry = it.next();
                String key = entry.getKey();
                String val = entry.getValue();
                if (key.equals("type"))
                {
                    continue;
                }

                JLabel label = new JLabel(key + ":");
                GridBagConstraints labelGbc = new GridBagConstraints();
                labelGbc.gridx = 0;
                labelGbc.gridy = cnt;
                labelGbc.anchor = GridBagConstraints.EAST;
                Insets lblInsets = new Insets(0, 0, 0, 3);
                labelGbc.insets = lblInsets;
                gbl.setConstraints(label, labelGbc);

                JTextField textField = new JTextField(val);
                // A fixed preferred width of 250 keeps value columns aligned across map panels;
                // fill and weightx let the field grow beyond it.
                textField.setPreferredSize(new Dimension( 250, 16 ));
                textField.setEditable(false);  // Read only
                textField.setBorder(null);  // No border
                GridBagConstraints tgbc = new GridBagConstraints();
                tgbc.gridx = 1;
                tgbc.gridy = cnt;
                tgbc.anchor = GridBagConstraints.WEST;
                tgbc.fill = GridBagConstraints.HORIZONTAL;
                tgbc.weightx = 1.0;
                gbl.setConstraints(textField, tgbc);

                mPanel.add(label);
                mPanel.add(textField);
                cnt++;
            }

            // The spacer sits in column 0, row 0, giving the label column a minimum width. It is
            // added even when there are no rows, which leaves exactly one component in an empty
            // panel.
            GridBagConstraints sgbc = new GridBagConstraints();
            sgbc.gridx = 0;
            sgbc.gridy = 0;
            gbl.setConstraints(mSpacerLabel, sgbc);
            mPanel.add(mSpacerLabel);

            mPanel.setLayout(gbl);
        }

        @Override
        public void log()
        {
            // Writes the index, type and every map pair at debug level.
            Set entries = mMap.entrySet();
            Iterator<Map.Entry<String, String>> it = entries.iterator();

            Log.logMsg(Log.Type.DBG, "mIdx: " + mIdx + ", mType: " + mType);
            while(it.hasNext())
            {
                Map.Entry<String, String> entry = it.next();
                String key = entry.getKey();
                String val = entry.getValue();
                Log.logMsg(Log.Type.DBG, "\tentry: " + key + ", " + val);
            }
        }
    }

    /**
     * ListEventData
     * This represents sony events with and array of string values which results
     * in a combobox. Not more than one combo box per event is possible.
     * Result objects:
     *      Values of the list are parsed as string values.
     */
    private class ListEventData extends EventData
    {
        protected final ArrayList<String> mAvailableValues;
        protected final String mListName;  // List name in Json result
        protected final String mParName;  // Parameter name in Json result, ie. 'currentFNumber'
        protected final JLabel mLabel;
        protected final JComboBox mComboBox;
        protected final GridBagLayout mGbl;
        protected final GridBagConstraints mLabelGbc, mComboGbc, mSpacrGbc;
        protected final Insets mLabelInsets;
        /**
         * A single listener instance, so fillPanel can detach and reattach exactly this one.
         */
        protected final CbActionListener mCbActLstnr;
        /**
         * Index the combo box returns to when a set call fails.
         */
        protected int mLastSelIdx;

        public ArrayList<String> getAvailableValues() {
            return mAvailableValues;
        }

        /**
         * Constructor
         * @param idx Index of list data
         * @param type Event type description
         * @param listName Name of the JSON array that holds the available values.
         * @param parName The name of the parameter that contains the current
         *                selected value
         * @param prioIdx sort priority
         */
        public ListEventData(int idx, String type, String listName, String parName, Integer prioIdx)
        {
            // The panel is built once here; later changes only refill the combo box and relabel
            // mLabel.
            super(idx, type, prioIdx);
            mAvailableValues = new ArrayList<>();
            mLabel = new JLabel("unknown");
            mComboBox = new JComboBox();
            mGbl = new GridBagLayout();
            mLabelGbc = new GridBagConstraints();
            mComboGbc = new GridBagConstraints();
            mSpacrGbc = new GridBagConstraints();
            mLabelInsets = new Insets(4, 3, 0, 3);
            mCbActLstnr = new CbActionListener();
            mListName = listName;
            mParName = parName;
            createPanel();
        }

        /**
         * Fixed layout: the spacer spans columns 0 and 1, the label sits in column 1, and the
         * combo box in column 2 spans two rows and takes the extra width. The box starts disabled
         * until fillPanel finds at least two values. exposureCompensation gets a monospaced font
         * one point smaller, so its padded EV labels line up.
         */
        private void createPanel()
        {
            mPanel.setLayout(mGbl);

            mLabelGbc.gridx = 1;
            mLabelGbc.gridy = 0;
            mLabelGbc.anchor = GridBagConstraints.EAST;
            mLabelGbc.insets = mLabelInsets;
            mPanel.add(mLabel, mLabelGbc);

            mComboGbc.gridx = 2;
            mComboGbc.gridy = 0;
            mComboGbc.gridheight = 2;
            mComboGbc.fill = GridBagConstraints.HORIZONTAL;
            mComboGbc.anchor = GridBagConstraints.NORTHEAST;
            mComboGbc.weightx = 1.0;
            mPanel.add(mComboBox, mComboGbc);
            mComboBox.setEnabled(false);

            mSpacrGbc.gridx = 0;
            mSpacrGbc.gridy = 0;
            mSpacrGbc.gridwidth = 2;
            mSpacrGbc.insets = new Insets(0, 6, 0, 0);
            mPanel.add(mSpacerLabel, mSpacrGbc);

            if (mType.equals("exposureCompensation"))
            {
                mComboBox.setFont(new Font(Font.MONOSPACED, Font.PLAIN, mComboBox.getFont().getSize() - 1));
            }
        }

        @Override
        public void setLabel(boolean showIndex)
        {
            // The first letter is upper-cased: fNumber with the index shown gives "FNumber (27):",
            // without it "FNumber:".
            Character cap = Character.toUpperCase(mType.charAt(0));
            String label = cap + mType.substring(1);
            if (showIndex)
            {
                label += " (" + mIdx + "):";
            }
            else
            {
                label += ":";
            }
            mLabel.setText(label);
        }

        @Override
        public void parseAndFillPanel(NodeValue nv)
        {
            // The combo box is refilled only on a change, so an unchanged event does not reset a
            // selection.
            Log.logMsg(Log.Type.TRC, "Parsing mType '"+ mType + "' ...");
            parse(nv);
            if (mHasChanged)  // Do refill panel only if new data
            {
                fillPanel();
            }
        }

        /**
         * Reads the array named by the list name and the current value named
         * by the parameter name from the event object.
         * @param nv
         */
        @Override
        public void parse(NodeValue nv)
        {
            // The candidate array is rewound before reading. With a null mParName, the current
            // value keeps whatever it held before.
            NodeObj obj = (NodeObj)nv;
            NodeArray ary = (NodeArray)obj.getValue(mListName);
            ary.setIdx(0);
            NodeValue val = ary.getNext();
            String nvStr = nv.getAsString();
            if (mParName != null)
            {
                mCurrentValue = obj.getValue(mParName).getAsStrippedString();
            }
            // shutterSpeed strips backslashes from both the current value and the candidates, so
            // "1\/125" becomes "1/125" on both sides and they still compare equal in fillPanel.
            if (mIdx == 32)  // shutterSpeed
            {
                mCurrentValue = mCurrentValue.replace("\\", "");
            }
            // Candidates are replaced on every parse, even when the event turns out unchanged.
            mAvailableValues.clear();
            while (val != null)
            {
                String sVal = val.getAsStrippedString();
                if (mIdx == 32)
                {
                    sVal = sVal.replace("\\", "");
                }
                mAvailableValues.add(sVal);
                val = ary.getNext();
            }

            // The event counts as changed when either the node text or the current value differs.
            // Both are stored only on a change.
            if (nvStr.equals(mLastNvAsStr) && mCurrentValue.equals(mLastValue))  // Has changed?
            {
                mHasChanged = false;
            }
            else
            {
                mHasChanged = true;
                Log.logMsg(Log.Type.TRC, "Type '"+ mType + "' has changed.");
                Log.logMsg(Log.Type.DBG, "mLastNvAsStr: '" + mLastNvAsStr + "'");
                Log.logMsg(Log.Type.DBG, "      nv1Str: '" + nvStr + "'");
                mLastNvAsStr = nvStr;
                mLastValue = mCurrentValue;
            }

            log();
        }

        /**
         * Fills combo box with the available values.
         */
        @Override
        public void fillPanel()
        {
            int selIdx = 0;
            Log.logMsg(Log.Type.EVT, "Filling panel with '"+ mType + "' ...");
            // removeAllItems runs while the listener is still attached and can fire an action with
            // no selection, which the listener's null check ignores. Detaching the listener
            // afterwards keeps the adds and the selection below from sending set calls to the
            // camera.
            mComboBox.removeAllItems();
            mComboBox.removeActionListener(mCbActLstnr);
            if (mAvailableValues.isEmpty())
            {
                // Without candidates the box shows only the current value and stays disabled.
                mComboBox.addItem(mCurrentValue);
            }
            else
            {
                for (int idx = 0; idx < mAvailableValues.size(); idx++)
                {
                    String val = mAvailableValues.get(idx);
                    mComboBox.addItem(val);
                    // If no candidate equals the current value, the first item is selected. With
                    // duplicates, the last match wins.
                    if (val.equals(mCurrentValue))
                    {
                        selIdx = idx;
                    }
                }
            }
            mComboBox.setEnabled((mAvailableValues.size() > 1));
            mComboBox.setSelectedIndex(selIdx);
            // The selection made here becomes the restore point for a failed set call.
            mLastSelIdx = selIdx;
            mComboBox.addActionListener(mCbActLstnr);
        }

        /**
         * Subclasses return the parameter text of the set call; this base version only logs.
         */
        protected String createTriggerParams(String selVal)
        {
            Log.logMsg(Log.Type.ERR, "Not implemented yet.");
            return "Not implemented.";
        }

        @Override
        public void log()
        {
            Log.logMsg(Log.Type.DBG, "mIdx: " + mIdx + ", mType: " + mType);
            for (String entry : mAvailableValues)
            {
                Log.logMsg(Log.Type.DBG, "\tentry: " + entry);
            }
            Log.logMsg(Log.Type.DBG, "\tmParName: " + mParName + ", mCurrentValue: " + mCurrentValue);
        }

        /**
         * ActionListener to catch event if a combo box item is selected.
         */
        private class CbActionListener implements ActionListener
        {
            /**
             * The method name is "set" plus the capitalized type, so fNumber becomes setFNumber.
             * After a successful call the new index becomes the restore point; after a failure the
             * box returns to the last accepted index.
             */
            @Override
            public void actionPerformed(ActionEvent actEvent)
            {
                int selIdx = mComboBox.getSelectedIndex();
                String selVal = (String)mComboBox.getSelectedItem();
                Character cap = Character.toUpperCase(mType.charAt(0));
                String method = "set" + cap + mType.substring(1);
                // A null selection is ignored.
                if (selVal == null)  // Combobox updates caused by camera are also cought here ...
                {
                    return;
                }
                Log.logMsg(Log.Type.DBG, "mIdx: " + mIdx + ", mType: " + mType + ", method: " + method + ", selection: " + selVal);
                String params = createTriggerParams(selVal);
                if (mIdx != 0)  // availableApiList cannot be set
                {
                    if (triggerMethod(method, params))
                    {
                        mLastSelIdx = selIdx;
                    }
                    else  // restore previous selection
                    {
                        mComboBox.setSelectedIndex(mLastSelIdx);
                    }
                }
            }

            /**
             * Returns true only when the call went through and the response has no error member.
             * Connection failures are logged and return false.
             */
            private boolean triggerMethod(String method, String params)
            {
                String response;
                SonyCameraProxy cameraProxy = mAppl.getCameraProxy();
                boolean ok = false;

                if ((method == null) || (params == null) || (cameraProxy == null) || (mAppl == null))
                {
                    Log.logMsg(Log.Type.ERR, "Something is null!");
                    return ok;
                }
                try
                {
                    response = cameraProxy.triggerMethod("camera", method, params);
                    ok = checkOnError(response);
                    Log.logMsg(Log.Type.TRC, response);
                }
                catch (SonyCameraProxy.ConnectionException ex)
                {
                    Log.logMsg(Log.Type.ERR, "Triggering method '"+ method + "' failed!");
                }
                return ok;
            }

            /**
             * An error member is read as an array whose second element is the message, which is
             * shown in a modal dialog after a beep. A response that cannot be parsed also counts
             * as a failure.
             */
            private boolean checkOnError(String response)
            {
                try
                {
                    JsonObj json = new JsonObj(response);
                    NodeValue statusErr = json.getValue("error");
                    if (statusErr != null)
                    {
                        final String errStr = ((NodeArray)statusErr).get(1).getAsStrippedString();
                        Toolkit.getDefaultToolkit().beep();
                        JOptionPane.showMessageDialog(mAppl, errStr, "Camera RC Error", JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                    else
                    {
                        return true;
                    }
                }
                catch (ParseErrorEx ex)
                {
                    Logger.getLogger(SonyEventParser.class.getName()).log(Level.SEVERE, null, ex);
                }
                return false;
            }
        }
    }

    /**
     * ListEventDataStr
     *      String values
     *      Enclose with "" for set
     */
    private class ListEventDataStr extends ListEventData
    {
        ListEventDataStr(int idx,  String typ, String lName, String pName, Integer prioIdx)
        {
            super(idx, typ, lName, pName, prioIdx);
        }

        @Override
        protected String createTriggerParams(String selVal)
        {
            // A selection 5.6 becomes "5.6" with quotes, and a quote inside the value is escaped
            // with a backslash first.
            String newVal = selVal.replace("\"", "\\\""); // escape inner quotes
            return "\"" + newVal + "\"";  // enclose all strings with ""
        }
    }

    /**
     * ListEventDataInt
     *      Integer values
     *      Passed unchanged for set
     */
    private class ListEventDataInt extends ListEventData
    {
        ListEventDataInt(int idx,  String typ, String lName, String pName, Integer prioIdx)
        {
            super(idx, typ, lName, pName, prioIdx);
        }

        @Override
        protected String createTriggerParams(String selVal)
        {
            // Passed as written, so a selection of 10 stays the JSON number 10.
            return selVal;
        }
    }

    /**
     * ListEventDataObj
     *      Values wrapped in a JSON object for set
     */
    private class ListEventDataObj extends ListEventData
    {
        ListEventDataObj(int idx,  String typ, String lName, String pName, Integer prioIdx)
        {
            super(idx, typ, lName, pName, prioIdx);
        }

        @Override
        protected String createTriggerParams(String selVal)
        {
            String params;

            // autoPowerOff sends an unquoted number, as in { "autoPowerOff": 60 }. zoomSetting
            // uses the key zoom. Every other type uses its own name with a quoted value, as in {
            // "flipSetting": "X" }.
            if (mType.equals("autoPowerOff"))
            {
                params = "{ \"" + mType + "\": " + selVal + " }";  // enclose all strings with {}
            }
            else if (mType.equals("zoomSetting"))
            {
                params = "{ \"zoom\": \"" + selVal + "\" }";  // enclose all strings with {}
            }
            else
            {
                params = "{ \"" + mType + "\": \"" + selVal + "\" }";  // enclose all strings with {}
            }
            return params;
        }
    }

    /**
     * ListEventDataExp
     *      Values in EV.
     *      Set uses the selected index relative to the middle entry.
     */
    private class ListEventDataExp extends ListEventData
    {
        ListEventDataExp(int idx,  String typ, String lName, String pName, Integer prioIdx)
        {
            super(idx, typ, lName, pName, prioIdx);
        }

        @Override
        protected String createTriggerParams(String selVal)
        {
            // Sends the selected index relative to the middle entry. With 19 items and item 12
            // selected this gives 12 - 9 = 3, the reverse of currentIdx = ev + middleIdx in
            // createExposureCompensationAsList.
            int size = mComboBox.getItemCount();
            int idx = mComboBox.getSelectedIndex();
            idx -= (size - 1) / 2;
            String trigParam = Integer.toString(idx);
            return trigParam;
        }
    }

    /**
     * ListEventDataWbl
     *      White balance modes, optionally with color temperature.
     */
    private class ListEventDataWbl extends ListEventData
    {
        ListEventDataWbl(int idx,  String typ, String lName, String pName, Integer prioIdx)
        {
            super(idx, typ, lName, pName, prioIdx);
        }

        @Override
        protected String createTriggerParams(String selVal)
        {
            String trigParam;
            String searchStr = "Color Temperature: ";
            int searchStrLen = searchStr.length();
            // "Color Temperature: 5500" becomes "Color Temperature", true, 5500. Any other mode M
            // becomes "M", false, 0.
            if (selVal.startsWith(searchStr))
            {
                String numVal = selVal.substring(searchStrLen);
                trigParam = "\"Color Temperature\", true, " + numVal;
            }
            else
            {
                trigParam = "\"" + selVal + "\", false, 0";
            }
            return trigParam;
        }
    }
}
