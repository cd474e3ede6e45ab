/*
 * Holds the imitated camera's settings, picture card and flags under this object's lock, and turns
 * each JSON call body into a JSON reply string. answer parses method and params, checks the method
 * against the service's name|in|out table, serves getVersions and getMethodTypes from that table,
 * and sends avContent calls to avContent and other calls to camera only if availableApis lists
 * them for the current function, rec, exposure, shoot, continuous and focus modes. Calls that
 * change state end in changed, which bumps a version and wakes a getEvent with waitForChange true,
 * which otherwise waits up to eight one-second waits until the version differs from the one last
 * sent. Unknown candidates, bad numbers or wrong parameter shapes throw and come back as error 3.
 */
package camera;

import BradeVel.JsonObj;
import BradeVel.NodeArray;
import BradeVel.NodeObj;
import BradeVel.NodeTrue;
import BradeVel.NodeValue;
import BradeVel.ParseErrorEx;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Part of the camera stand-in: the camera's state and the answer to every call, computed from that
 * state. Changes wake a waiting getEvent.
 */
public class CameraState
{
    static final String[] EXPOSURE_MODES = {"Intelligent Auto", "Program Auto", "Aperture", "Shutter", "Manual"};
    static final String[] SHUTTER_SPEEDS = {"30\"", "25\"", "20\"", "15\"", "13\"", "10\"", "8\"", "6\"", "5\"", "4\"",
        "3.2\"", "2.5\"", "2\"", "1.6\"", "1.3\"", "1\"", "0.8\"", "0.6\"", "0.5\"", "0.4\"", "1/3", "1/4", "1/5", "1/6",
        "1/8", "1/10", "1/13", "1/15", "1/20", "1/25", "1/30", "1/40", "1/50", "1/60", "1/80", "1/100", "1/125", "1/160",
        "1/200", "1/250", "1/320", "1/400", "1/500", "1/640", "1/800", "1/1000", "1/1250", "1/1600", "1/2000", "1/2500",
        "1/3200", "1/4000"};
    static final String[] F_NUMBERS = {"2.8", "4.0", "5.6", "8.0", "11", "16", "22"};
    static final String[] ISO_RATES = {"AUTO", "100", "200", "400", "800", "1600", "3200", "6400"};
    static final String[] FOCUS_MODES = {"AF-S", "AF-C", "DMF", "MF"};
    static final String[] POSTVIEW_SIZES = {"2M", "Original"};
    static final String[] SHOOT_MODES = {"still", "movie"};
    static final String[] MOVIE_QUALITIES = {"HQ", "STD"};
    static final String[] CONT_MODES = {"Single", "Continuous"};
    static final String[] FUNCTIONS = {"Remote Shooting", "Contents Transfer"};
    static final String[] WB_MODES = {"Auto WB", "Daylight", "Shade", "Cloudy", "Incandescent", "Color Temperature"};
    static final String[] SELF_TIMERS = {"0", "2", "10"};
    static final int EV_MIN = -9;
    static final int EV_MAX = 9;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");

    /** name|in types|out types, types separated by ';'. */
    static final String[] CAMERA_METHODS = {"getVersions||string*", "getMethodTypes|string|string*;string*;string*;string",
        "getApplicationInfo||string;string", "getAvailableApiList||string*", "getEvent|bool|json*",
        "startRecMode||int", "stopRecMode||int", "startLiveview||string", "stopLiveview||int",
        "actTakePicture||string*", "awaitTakePicture||string*", "actHalfPressShutter||int",
        "cancelHalfPressShutter||int", "startMovieRec||int", "stopMovieRec||string",
        "startContShooting||int", "stopContShooting||int",
        "setTouchAFPosition|double;double|int;{\"AFResult\":\"bool\",\"AFType\":\"string\"}",
        "cancelTouchAFPosition||int", "setShutterSpeed|string|int", "setFNumber|string|int",
        "setIsoSpeedRate|string|int", "setExposureMode|string|int", "setExposureCompensation|int|int",
        "setFocusMode|string|int", "setPostviewImageSize|string|int", "getAvailablePostviewImageSize||string;string*",
        "setShootMode|string|int", "setContShootingMode|{\"contShootingMode\":\"string\"}|int", "setSelfTimer|int|int",
        "setWhiteBalance|string;bool;int|int",
        "getAvailableWhiteBalance||{\"whiteBalanceMode\":\"string\",\"colorTemperature\":\"int\"};"
            + "{\"whiteBalanceMode\":\"string\",\"colorTemperatureRange\":\"int*\"}*",
        "setCameraFunction|string|int", "getStorageInformation||{\"storageID\":\"string\",\"numberOfRecordableImages\":\"int\"}*"};
    static final String[] SYSTEM_METHODS = {"getVersions||string*", "getMethodTypes|string|string*;string*;string*;string"};
    static final String[] AV_CONTENT_METHODS = {"getVersions||string*", "getMethodTypes|string|string*;string*;string*;string",
        "getSchemeList||{\"scheme\":\"string\"}*", "getSourceList|{\"scheme\":\"string\"}|{\"source\":\"string\"}*",
        "getContentCount|{\"uri\":\"string\",\"target\":\"string\",\"view\":\"string\"}|{\"count\":\"int\"}",
        "getContentList|{\"uri\":\"string\",\"stIdx\":\"int\",\"cnt\":\"int\",\"view\":\"string\",\"sort\":\"string\"}|json*",
        "deleteContent|{\"uri\":\"string*\"}|"};

    /** One picture on the card. */
    static class Picture
    {
        String mName;
        int mFileNo;
        String mCreated;
        byte[] mJpeg;
        byte[] mThumb;
    }

    private final String mBaseUrl;
    private final List<Picture> mCard = new ArrayList<>();
    private int mNextFileNo = 1;
    private long mVersion = 1;
    private long mSentVersion = 0;
    private boolean mShutDown = false;

    String mFunction = "Remote Shooting";
    boolean mRecMode = false;
    boolean mLiveView = false;
    String mShootMode = "still";
    String mMovieQuality = "HQ";
    String mContMode = "Single";
    String mExposureMode = "Program Auto";
    String mShutter = "1/125";
    String mFNumber = "5.6";
    String mIso = "AUTO";
    int mEv = 0;
    String mWbMode = "Auto WB";
    int mColorTemp = -1;
    String mFocusMode = "AF-S";
    String mPostviewSize = "2M";
    String mSelfTimer = "0";
    boolean mFocused = false;
    boolean mRecording = false;
    long mRecStart;
    boolean mContShooting = false;
    long mContStart;
    boolean mAfSet = false;
    double mAfX = 50;
    double mAfY = 50;
    public int mBatteryNumer = 3;
    public int mBatteryDenom = 4;
    String mLastPictureUrl = null;
    List<String> mContUrls = new ArrayList<>();

    CameraState(String baseUrl)
    {
        mBaseUrl = baseUrl;
        OffsetDateTime t = OffsetDateTime.now().truncatedTo(ChronoUnit.SECONDS).minusDays(1);
        for (int i = 0; i < 12; i++)
        {
            shoot(t.plusMinutes(i));
        }
    }

    // ---------------------------------------------------------------- calls

    synchronized String answer(String service, String body)
    {
        String method;
        NodeArray params;
        try
        {
            JsonObj req = new JsonObj(body);
            method = req.getValue("method").getAsStrippedString();
            params = (NodeArray) req.getValue("params");
        }
        catch (ParseErrorEx | RuntimeException ex)
        {
            return error(1, "Any");
        }
        String[] methods = service.equals("camera") ? CAMERA_METHODS
                : service.equals("system") ? SYSTEM_METHODS : service.equals("avContent") ? AV_CONTENT_METHODS : null;
        if (methods == null || Arrays.stream(methods).noneMatch(m -> m.startsWith(method + "|")))
        {
            return error(12, "No Such Method");
        }
        try
        {
            if (method.equals("getVersions"))
            {
                return result("[\"1.0\"]");
            }
            if (method.equals("getMethodTypes"))
            {
                return methodTypes(methods);
            }
            if (service.equals("avContent"))
            {
                return avContent(method, params);
            }
            if (!availableApis().contains(method))
            {
                return error(1, "Not Available Now");
            }
            return camera(method, params);
        }
        catch (RuntimeException | InterruptedException ex)
        {
            return error(3, "Illegal Argument");
        }
    }

    private String camera(String method, NodeArray p) throws InterruptedException
    {
        switch (method)
        {
            case "getApplicationInfo": return result(q("Camera Stand-in") + ", " + q("2.1.4"));
            case "getAvailableApiList": return result(strings(availableApis()));
            case "getEvent": return event(p.get(0) instanceof NodeTrue);
            case "startRecMode": mRecMode = true; break;
            case "stopRecMode": mRecMode = false; mLiveView = false; break;
            case "startLiveview": mLiveView = true; changed(); return result(q(mBaseUrl + "/liveview"));
            case "stopLiveview": mLiveView = false; break;
            case "actTakePicture":
                mLastPictureUrl = url(shoot(OffsetDateTime.now().truncatedTo(ChronoUnit.SECONDS)));
                changed();
                return result(strings(List.of(mLastPictureUrl)));
            case "awaitTakePicture":
                return mLastPictureUrl == null ? error(40403, "Already Finished") : result(strings(List.of(mLastPictureUrl)));
            case "actHalfPressShutter": mFocused = true; break;
            case "cancelHalfPressShutter": mFocused = false; break;
            case "startMovieRec": mRecording = true; mRecStart = System.currentTimeMillis(); break;
            case "stopMovieRec": mRecording = false; changed(); return result(q(""));
            case "startContShooting": mContShooting = true; mContStart = System.currentTimeMillis(); break;
            case "stopContShooting":
                mContShooting = false;
                mContUrls.clear();
                long shots = Math.min(10, Math.max(1, (System.currentTimeMillis() - mContStart) / 500));
                for (int i = 0; i < shots; i++)
                {
                    mContUrls.add(url(shoot(OffsetDateTime.now().truncatedTo(ChronoUnit.SECONDS))));
                }
                break;
            case "setTouchAFPosition":
                double x = Double.parseDouble(p.get(0).getAsString());
                double y = Double.parseDouble(p.get(1).getAsString());
                if (x < 0 || x > 100 || y < 0 || y > 100)
                {
                    return error(3, "Illegal Argument");
                }
                mAfSet = true; mAfX = x; mAfY = y;
                changed();
                return result("0, {\"AFResult\": true, \"AFType\": \"Touch\"}");
            case "cancelTouchAFPosition": mAfSet = false; break;
            case "setShutterSpeed": mShutter = choose(SHUTTER_SPEEDS, str(p.get(0))); break;
            case "setFNumber": mFNumber = choose(F_NUMBERS, str(p.get(0))); break;
            case "setIsoSpeedRate": mIso = choose(ISO_RATES, str(p.get(0))); break;
            case "setExposureMode": mExposureMode = choose(EXPOSURE_MODES, str(p.get(0))); break;
            case "setFocusMode": mFocusMode = choose(FOCUS_MODES, str(p.get(0))); mAfSet &= !mFocusMode.equals("MF"); break;
            case "setPostviewImageSize": mPostviewSize = choose(POSTVIEW_SIZES, str(p.get(0))); break;
            case "setShootMode": mShootMode = choose(SHOOT_MODES, str(p.get(0))); break;
            case "setSelfTimer": mSelfTimer = choose(SELF_TIMERS, p.get(0).getAsString()); break;
            case "setCameraFunction":
                mFunction = choose(FUNCTIONS, str(p.get(0)));
                mRecMode = false;
                mLiveView = false;
                break;
            case "setContShootingMode":
                mContMode = choose(CONT_MODES, str(((NodeObj) p.get(0)).getValue("contShootingMode")));
                break;
            case "setExposureCompensation":
                int ev = Integer.parseInt(p.get(0).getAsString());
                if (ev < EV_MIN || ev > EV_MAX)
                {
                    return error(3, "Illegal Argument");
                }
                mEv = ev;
                break;
            case "setWhiteBalance":
                String mode = choose(WB_MODES, str(p.get(0)));
                boolean withTemp = p.get(1) instanceof NodeTrue;
                int temp = withTemp ? Integer.parseInt(p.get(2).getAsString()) : -1;
                if (withTemp != mode.equals("Color Temperature") || (withTemp && (temp < 2500 || temp > 9900 || temp % 100 != 0)))
                {
                    return error(3, "Illegal Argument");
                }
                mWbMode = mode;
                mColorTemp = temp;
                break;
            case "getAvailableWhiteBalance":
                StringBuilder modes = new StringBuilder();
                for (String m : WB_MODES)
                {
                    modes.append(modes.length() == 0 ? "" : ", ").append("{\"whiteBalanceMode\": ").append(q(m))
                         .append(", \"colorTemperatureRange\": [").append(m.equals("Color Temperature") ? colorTemperatures() : "")
                         .append("]}");
                }
                return result("{\"whiteBalanceMode\": " + q(mWbMode) + ", \"colorTemperature\": " + mColorTemp + "}, [" + modes + "]");
            case "getAvailablePostviewImageSize": return result(q(mPostviewSize) + ", " + strings(Arrays.asList(POSTVIEW_SIZES)));
            case "getStorageInformation": return result("[" + storage() + "]");
            default: return error(12, "No Such Method");
        }
        changed();
        return result("0");
    }

    private String avContent(String method, NodeArray p)
    {
        switch (method)
        {
            case "getSchemeList": return result("[{\"scheme\": \"storage\"}]");
            case "getSourceList":
                return str(((NodeObj) p.get(0)).getValue("scheme")).equals("storage")
                        ? result("[{\"source\": \"storage:memoryCard1\"}]") : error(3, "Illegal Argument");
            case "getContentCount": return result("{\"count\": " + mCard.size() + "}");
            case "getContentList":
                NodeObj o = (NodeObj) p.get(0);
                int start = Integer.parseInt(o.getValue("stIdx").getAsString());
                int cnt = Integer.parseInt(o.getValue("cnt").getAsString());
                StringBuilder items = new StringBuilder();
                for (int i = start; i < Math.min(mCard.size(), start + cnt); i++)
                {
                    items.append(items.length() == 0 ? "" : ", ").append(contentItem(mCard.get(i)));
                }
                return result("[" + items + "]");
            case "deleteContent":
                NodeArray uris = (NodeArray) ((NodeObj) p.get(0)).getValue("uri");
                int before = mCard.size();
                for (NodeValue uri = uris.getNext(); uri != null; uri = uris.getNext())
                {
                    String u = str(uri);
                    mCard.removeIf(pic -> u.equals(uri(pic)));
                }
                changed();
                return before == mCard.size() ? error(3, "Illegal Argument") : result("");
            default: return error(12, "No Such Method");
        }
    }

    // ---------------------------------------------------------------- state

    List<String> availableApis()
    {
        List<String> a = new ArrayList<>(List.of("getVersions", "getMethodTypes", "getApplicationInfo",
                "getAvailableApiList", "getEvent", "setCameraFunction", "getStorageInformation"));
        if (mFunction.equals("Contents Transfer"))
        {
            return a;
        }
        if (!mRecMode)
        {
            a.add("startRecMode");
            return a;
        }
        a.addAll(List.of("stopRecMode", "startLiveview", "stopLiveview", "setShootMode", "setExposureMode",
                "setFocusMode", "setIsoSpeedRate", "setExposureCompensation", "setWhiteBalance", "getAvailableWhiteBalance",
                "setPostviewImageSize", "getAvailablePostviewImageSize", "setSelfTimer"));
        if (mExposureMode.equals("Shutter") || mExposureMode.equals("Manual"))
        {
            a.add("setShutterSpeed");
        }
        if (mExposureMode.equals("Aperture") || mExposureMode.equals("Manual"))
        {
            a.add("setFNumber");
        }
        if (mShootMode.equals("movie"))
        {
            a.add(mRecording ? "stopMovieRec" : "startMovieRec");
            return a;
        }
        if (mContMode.equals("Continuous"))
        {
            a.add(mContShooting ? "stopContShooting" : "startContShooting");
        }
        else
        {
            a.addAll(List.of("actTakePicture", "awaitTakePicture", "actHalfPressShutter", "cancelHalfPressShutter"));
        }
        if (!mContShooting)
        {
            a.add("setContShootingMode");
        }
        if (!mFocusMode.equals("MF"))
        {
            a.addAll(List.of("setTouchAFPosition", "cancelTouchAFPosition"));
        }
        return a;
    }

    private String status()
    {
        return mFunction.equals("Contents Transfer") ? "ContentsTransfer" : !mRecMode ? "NotReady"
                : mRecording ? "MovieRecording" : mContShooting ? "StillCapturing" : "IDLE";
    }

    private void changed()
    {
        mVersion++;
        notifyAll();
    }

    synchronized void shutDown()
    {
        mShutDown = true;
        mLiveView = false;
        changed();
    }

    /** The next live view frame, or null once live view is off. */
    byte[] liveViewFrame()
    {
        String text;
        synchronized (this)
        {
            if (!mLiveView || mShutDown)
            {
                return null;
            }
            text = settingsText() + (mRecording ? "  REC" : "");
        }
        return Scene.jpeg(640, 424, text, System.currentTimeMillis());
    }

    synchronized byte[] pictureBytes(String name, boolean thumb)
    {
        for (Picture pic : mCard)
        {
            if (pic.mName.equals(name))
            {
                return thumb ? pic.mThumb : pic.mJpeg;
            }
        }
        return null;
    }

    private String settingsText()
    {
        return mExposureMode + "  " + mShutter + "  F" + mFNumber + "  ISO " + mIso + "  " + mEv + "/3 EV  " + mWbMode;
    }

    private Picture shoot(OffsetDateTime time)
    {
        Picture pic = new Picture();
        pic.mFileNo = mNextFileNo++;
        pic.mName = String.format("DSC%05d.JPG", pic.mFileNo);
        pic.mCreated = time.format(TIME);
        String text = pic.mName + "\n" + settingsText();
        boolean original = mPostviewSize.equals("Original");
        pic.mJpeg = Scene.jpeg(original ? 2400 : 1728, original ? 1600 : 1152, text, time.toEpochSecond() * 1000);
        pic.mThumb = Scene.jpeg(160, 120, pic.mName, time.toEpochSecond() * 1000);
        mCard.add(pic);
        return pic;
    }

    // ---------------------------------------------------------------- answers

    private String event(boolean waitForChange) throws InterruptedException
    {
        for (int i = 0; waitForChange && i < 8 && mVersion == mSentVersion && !mShutDown; i++)
        {
            wait(1000);
            if (mRecording)
            {
                break;
            }
        }
        mSentVersion = mVersion;
        List<String> e = new ArrayList<>();
        e.add(ev("availableApiList", "\"names\": " + strings(availableApis())));
        e.add(ev("cameraStatus", "\"cameraStatus\": " + q(status())));
        e.add(ev("liveviewStatus", "\"liveviewStatus\": " + mLiveView));
        e.add("[" + ev("storageInformation", storage().substring(1, storage().length() - 1)) + "]");
        e.add(list("cameraFunction", "CameraFunction", mFunction, FUNCTIONS));
        e.add(list("exposureMode", "ExposureMode", mExposureMode, EXPOSURE_MODES));
        e.add(list("postviewImageSize", "PostviewImageSize", mPostviewSize, POSTVIEW_SIZES));
        e.add(ev("selfTimer", "\"currentSelfTimer\": " + mSelfTimer + ", \"selfTimerCandidates\": [" + String.join(", ", SELF_TIMERS) + "]"));
        e.add(list("shootMode", "ShootMode", mShootMode, SHOOT_MODES));
        e.add(list("movieQuality", "MovieQuality", mMovieQuality, MOVIE_QUALITIES));
        e.add(ev("exposureCompensation", "\"currentExposureCompensation\": " + mEv + ", \"maxExposureCompensation\": " + EV_MAX
                + ", \"minExposureCompensation\": " + EV_MIN + ", \"stepIndexOfExposureCompensation\": 1"));
        e.add(list("fNumber", "FNumber", mFNumber, F_NUMBERS));
        e.add(list("focusMode", "FocusMode", mFocusMode, FOCUS_MODES));
        e.add(list("isoSpeedRate", "IsoSpeedRate", mIso, ISO_RATES));
        e.add(list("shutterSpeed", "ShutterSpeed", mShutter, SHUTTER_SPEEDS));
        e.add(ev("whiteBalance", "\"currentWhiteBalanceMode\": " + q(mWbMode) + ", \"currentColorTemperature\": " + mColorTemp
                + ", \"checkAvailability\": true"));
        e.add(ev("touchAFPosition", "\"currentSet\": " + mAfSet + ", \"currentTouchCoordinates\": ["
                + (mAfSet ? mAfX + ", " + mAfY : "") + "]"));
        e.add(ev("focusStatus", "\"focusStatus\": " + q(mFocused ? "Focused" : "Not Focusing")));
        e.add(ev("contShootingMode", "\"contShootingMode\": " + q(mContMode) + ", \"candidate\": " + strings(Arrays.asList(CONT_MODES))));
        e.add("[" + ev("batteryInfo", "\"batteryInfo\": [{\"batteryID\": \"1\", \"status\": \"active\", \"levelNumer\": "
                + mBatteryNumer + ", \"levelDenom\": " + mBatteryDenom + "}]") + "]");
        e.add(mRecording ? ev("recordingTime", "\"recordingTime\": " + (System.currentTimeMillis() - mRecStart) / 1000) : "null");
        e.add(mLastPictureUrl == null ? "null" : "[" + ev("takePicture", "\"takePictureUrl\": " + strings(List.of(mLastPictureUrl))) + "]");
        StringBuilder cont = new StringBuilder();
        for (String u : mContUrls)
        {
            cont.append(cont.length() == 0 ? "" : ", ").append("{\"postviewUrl\": ").append(q(u))
                .append(", \"thumbnailUrl\": ").append(q(u.replace("/content/", "/thumb/"))).append("}");
        }
        e.add(mContUrls.isEmpty() ? "null" : ev("contShooting", "\"contShootingUrl\": [" + cont + "]"));
        return "{\"result\": [" + String.join(", ", e) + "], \"id\": 1}";
    }

    private String storage()
    {
        return "{\"storageID\": \"Memory Card 1\", \"recordTarget\": true, \"numberOfRecordableImages\": "
                + (999 - mCard.size()) + ", \"recordableTime\": -1, \"storageDescription\": \"Storage Media\"}";
    }

    private String contentItem(Picture pic)
    {
        String url = url(pic);
        return "{\"uri\": " + q(uri(pic)) + ", \"title\": " + q(pic.mName) + ", \"createdTime\": " + q(pic.mCreated)
                + ", \"contentKind\": \"still\", \"folderNo\": \"100\", \"fileNo\": " + q(String.format("%04d", pic.mFileNo))
                + ", \"isPlayable\": \"false\", \"isBrowsable\": \"false\", \"isProtected\": \"false\""
                + ", \"content\": {\"original\": [{\"fileName\": " + q(pic.mName) + ", \"stillObject\": \"jpeg\", \"url\": "
                + q(url) + "}], \"smallUrl\": " + q(url + "?size=Small") + ", \"largeUrl\": " + q(url + "?size=Large")
                + ", \"thumbnailUrl\": " + q(mBaseUrl + "/thumb/" + pic.mName) + "}}";
    }

    private String methodTypes(String[] methods)
    {
        List<String> rows = new ArrayList<>();
        for (String m : methods)
        {
            String[] parts = (m + "| ").split("\\|");
            rows.add("[" + q(parts[0]) + ", " + strings(types(parts[1])) + ", " + strings(types(parts[2])) + ", \"1.0\"]");
        }
        return "{\"results\": [" + String.join(", ", rows) + "], \"id\": 1}";
    }

    private static List<String> types(String s)
    {
        return s.isBlank() ? List.of() : Arrays.asList(s.trim().split(";"));
    }

    private String colorTemperatures()
    {
        StringBuilder sb = new StringBuilder();
        for (int t = 2500; t <= 9900; t += 100)
        {
            sb.append(t == 2500 ? "" : ", ").append(t);
        }
        return sb.toString();
    }

    private String url(Picture pic)
    {
        return mBaseUrl + "/content/" + pic.mName;
    }

    private static String uri(Picture pic)
    {
        return "image:content?contentId=" + pic.mName;
    }

    private static String choose(String[] candidates, String value)
    {
        if (!Arrays.asList(candidates).contains(value))
        {
            throw new IllegalArgumentException(value);
        }
        return value;
    }

    private static String ev(String type, String fields)
    {
        return "{\"type\": " + q(type) + ", " + fields + "}";
    }

    private static String list(String type, String name, String current, String[] candidates)
    {
        return ev(type, "\"current" + name + "\": " + q(current) + ", \"" + type + "Candidates\": " + strings(Arrays.asList(candidates)));
    }

    private static String result(String values)
    {
        // Every reply carries id 1 whatever id the request sent, whereas the camera's API answers
        // with the id of the request.
        return "{\"result\": [" + values + "], \"id\": 1}";
    }

    private static String error(int code, String msg)
    {
        return "{\"error\": [" + code + ", " + q(msg) + "], \"id\": 1}";
    }

    private static String strings(List<String> values)
    {
        StringBuilder sb = new StringBuilder("[");
        for (String v : values)
        {
            sb.append(sb.length() == 1 ? "" : ", ").append(q(v));
        }
        return sb.append("]").toString();
    }

    static String q(String s)
    {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** The text of a JSON string value: each backslash escape stands for the character after it. */
    static String str(NodeValue v)
    {
        return v.getAsStrippedString().replaceAll("\\\\(.)", "$1");
    }
}
