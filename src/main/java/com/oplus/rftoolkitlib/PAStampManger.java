/*
 * Reads PA-related records from the system stamp content provider and decides from them whether a
 * given band, or any band, needs checking. A load goes from tryLoad, which stores the wizard mode,
 * through the parent's loop loader to initloopHandle, which picks the platform reader. On MTK,
 * records with the MTK event id mark LTE or SUB6 as suspicious in suspiciousTechs. On other
 * platforms, each key of the Qualcomm records adds FBRx OK and error counts per band to
 * fbrxStampMap. The isSuspiciousBand queries read whichever structure the platform fills, and in
 * CLSS and RSETEST modes they always answer true.
 */
package com.oplus.rftoolkitlib;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Message;
import android.util.Log;

import com.oplus.rftoolkitlib.enumtype.RadioTech;
import com.oplus.rftoolkitlib.enumtype.WizardMode;
import com.oplus.rftoolkitlib.util.EngineerRfSystemProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PAStampManger extends CommonCfgManager {

  private static final String TAG = "PAStampManger";
  private static final boolean IS_MTK_PLATFORM = EngineerRfSystemProperties.isMtkPlatform();
  private static final String MTK_PA_EVENT = "053301";
  private static final String QCOM_PA_EVENT = "053300";
  private static final String MTK_LTE_OCP = "LTE_OCP";
  private static final String MTK_NR_OCP = "NR_OCP";
  private static final String QCOM_ERR_CODE = "ErrCode";
  private static final String QCOM_FBRX_OK = "0";
  private static final String QCOM_FBRX_ERR = "2";
  private static final String DB_URI = "content://SystemStampDbProvider/systemstamp";
  private static final String ORDER_STR_DESC = "dayno desc";
  private static final String ORDER_STR = "dayno asc";
  private static final String SELECTION_STR = " eventid=? ";
  private static final String[] DB_COLUMNS = {"timestamp", "dayno", "otaversion", "hour", "eventid",
      "logmap"};
  /**
   * Created lazily on the first getInstance call, and the context of that first call is the one
   * kept.
   */
  private static PAStampManger _instance = null;
  private ArrayList<RadioTech> suspiciousTechs = new ArrayList<RadioTech>();
  private HashMap<Band, ErrorCode> fbrxStampMap = new HashMap<Band, ErrorCode>();
  private WizardMode mMode;

  private PAStampManger(Context ctxt) {
    super(ctxt, TAG);
    mMode = WizardMode.Diagnostic;
  }

  public static PAStampManger getInstance(Context ctxt) {
    if (_instance == null) {
      _instance = new PAStampManger(ctxt);
    }
    return _instance;
  }

  private synchronized void getStampsMtk() {
    // The tech list is rebuilt from scratch on each MTK load.
    suspiciousTechs.clear();
    int counter = 0;
    //query
    Uri systemstamp = Uri.parse(DB_URI);
    ContentResolver cr = mCtxt.getContentResolver();
    Cursor rs = cr.query(systemstamp, DB_COLUMNS, SELECTION_STR, new String[] {MTK_PA_EVENT},
        ORDER_STR);
    //get result
    if (rs != null) {
      while (rs.moveToNext()) {
        //get system stamp from cursor
        int stampIndex = rs.getColumnIndex(DB_COLUMNS[5]);
        if (stampIndex == (-1)) {
          continue;
        }
        try {
          JSONObject jsonStamp = new JSONObject(rs.getString(stampIndex));
          String stamp = jsonStamp.getString("content");
          Log.e(TAG, "content =" + stamp);
          RadioTech tech = RadioTech.UNKNOWN;
          // LTE_OCP is tested first, so content that names both marks only LTE. Content that names
          // neither adds nothing.
          if (stamp.indexOf(MTK_LTE_OCP) > 0) {
            tech = RadioTech.LTE;
          } else if (stamp.indexOf(MTK_NR_OCP) > 0) {
            tech = RadioTech.SUB6;
          }
          if (!suspiciousTechs.contains(tech) && tech != RadioTech.UNKNOWN) {
            suspiciousTechs.add(tech);
          }
        } catch (JSONException e) {
          Log.e(TAG, "parser json error, " + e);
          continue;
        }
        // counter counts only rows whose logmap parsed as JSON with a content string.
        counter++;
      }
      rs.close();
    }
    Log.e(TAG, "MTK PA record number = " + counter);
  }

  private void addErrCode(String key, String counter) {
    // The pattern may match anywhere inside the key. For ErrCode2Cnt4N_B78 with value 5, group 1
    // is 2, group 2 is N and group 3 is 78, so SUB6 band 78 gets 5 added to its error count. A
    // band number of 0 is skipped, and a count that does not parse adds 0.
    Pattern compile = Pattern.compile("ErrCode(\\d+)Cnt4([LN])[^0-9]+([0-9]+)");
    Matcher matcher = compile.matcher(key);
    if (matcher.find()) {
      RadioTech tech = RadioTech.UNKNOWN;
      if ("L".equals(matcher.group(2))) {
        tech = RadioTech.LTE;
      } else if ("N".equals(matcher.group(2))) {
        tech = RadioTech.SUB6;
      }
      int ba = 0;
      try {
        ba = Integer.parseInt(Objects.requireNonNull(matcher.group(3)));
      } catch (NumberFormatException e) {
        ba = 0;
      }
      if (tech != RadioTech.UNKNOWN && ba != 0) {
        Band band = new Band(tech, ba);
        int cnt = 0;
        try {
          cnt = Integer.parseInt(counter);
        } catch (NumberFormatException e) {
          cnt = 0;
        }
        // The entry is created before the code is checked. A key with a code other than 0 or 2
        // therefore still adds the band with zero counts, which is enough for the no-argument
        // isSuspiciousBand to return true.
        if (!fbrxStampMap.containsKey(band)) {
          fbrxStampMap.put(band, new ErrorCode());
        }
        ErrorCode errCode = fbrxStampMap.get(band);
        if (errCode != null) {
          if (QCOM_FBRX_OK.equals(matcher.group(1))) {
            errCode.code0 += cnt;
          } else if (QCOM_FBRX_ERR.equals(matcher.group(1))) {
            errCode.code2 += cnt;
          }
          Log.e(TAG, "add error code " + matcher.group(1) + " " + cnt + " times for " + band);
        }
      }
    }
  }

  private synchronized void getStampsQcom() {
    suspiciousTechs.clear();
    //query
    Uri systemstamp = Uri.parse(DB_URI);
    ContentResolver cr = mCtxt.getContentResolver();
    Cursor rs = cr.query(systemstamp, DB_COLUMNS, SELECTION_STR, new String[] {QCOM_PA_EVENT},
        ORDER_STR_DESC);
    //get result
    if (rs != null) {
      while (rs.moveToNext()) {
        //get system stamp from cursor
        int stampIndex = rs.getColumnIndex(DB_COLUMNS[5]);
        if (stampIndex == (-1)) {
          continue;
        }
        JSONObject jsonStamp = null;
        try {
          jsonStamp = new JSONObject(rs.getString(stampIndex));
          // Every key of the stamp object is tried, and addErrCode ignores keys that do not match
          // its pattern.
          Iterator<String> keys = jsonStamp.keys();
          while (keys.hasNext()) {
            String k = keys.next();
            String v = jsonStamp.getString(k);
            addErrCode(k, v);
          }
        } catch (JSONException e) {
          Log.e(TAG, "parser json error, " + e);
        }
      }
      rs.close();
    }

    for (Map.Entry<Band, ErrorCode> entry : fbrxStampMap.entrySet()) {
      Log.e(TAG, " " + entry.getKey() + " " + entry.getValue());
    }
  }

  @Override
  protected int initloopHandle() {
    Log.d(TAG, "load stamp db ... ");
    // read db
    if (IS_MTK_PLATFORM) {
      // get stamps from MTK platform
      getStampsMtk();
    } else {
      // get stamps from Qualcomm platform
      getStampsQcom();
    }
    return 1;
  }

  public synchronized void tryLoad(Message msg, WizardMode mode) {
    mMode = mode;
    super.tryLoopLoad(msg);
  }

  public boolean isSuspiciousBand(Band band) {
    // These two modes treat every band as suspicious, whatever the stamps say.
    if (mMode == WizardMode.CLSS){
      return true;
    }
    if (mMode == WizardMode.RSETEST){
      return true;
    }

    if (IS_MTK_PLATFORM) {
      // On MTK only the band's tech matters, so any LTE band is suspicious once an LTE OCP record
      // has been seen.
      return suspiciousTechs.contains(band.getTech());
    } else {
      ErrorCode errCode = fbrxStampMap.get(band);
      // A band with no recorded counts is not suspicious.
      return errCode != null && errCode.needFurtherCheck();
    }
  }

  public boolean isSuspiciousBand() {
    if (mMode == WizardMode.CLSS){
      return true;
    }
    if (mMode == WizardMode.RSETEST){
      return true;
    }

    if (IS_MTK_PLATFORM) {
      return suspiciousTechs.size() > 0;
    } else {
      return fbrxStampMap.size() > 0;
    }
  }

  class ErrorCode {

    public int code0 = 0;
    public int code2 = 0;

    public ErrorCode() {
    }

    public boolean needFurtherCheck() {
      // Needs more than 10 errors, then an error rate above 80 percent, rounded to a whole number.
      // 12 errors and 2 OK give 86 and return true, while 12 errors and 4 OK give 75 and return
      // false.
      if (code2 <= 10) {
        return false;
      }
      int error_rate = Math.round((float) code2 / (float) (code2 + code0) * 100);
      Log.d(TAG, "error rate = " + error_rate);

      return error_rate > 80;
    }

    @Override
    public String toString() {
      String ok = "FBRx OK=" + code0;
      String error = " Err=" + code2;
      return ok + error;
    }
  }

}
