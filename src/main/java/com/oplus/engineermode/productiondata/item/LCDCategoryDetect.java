/*
 * Checks that each display panel's color calibration data is present in persistent vendor storage,
 * and reports one pass/fail item per panel in category 3. startDetect does its work on a new
 * thread: it wakes the screen, turns both panels on for dual-panel devices, builds the main item
 * and, on dual-panel devices, the sub item, then passes the category to the callback and restores
 * the display state. mIsPanelChaplinOn, fixed at construction, picks one of two checkers for each
 * item. One walks a static table of ODF paths split evenly between the panels; the other reads
 * paths from DisplayCalibrateInterface, gated by panel feature flags. Both checkers require the
 * persisted panel ID to match the live one.
 */
package com.oplus.engineermode.productiondata.item;

import android.content.Context;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.oplus.engineermode.R;
import com.oplus.engineermode.display.pixelworks.base.DisplayCalibrateInterface;
import com.oplus.engineermode.display.sdk.EngineerDisplayManager;
import com.oplus.engineermode.display.sdk.OplusDisplayPanelFeature;
import com.oplus.engineermode.display.sdk.constants.DisplayID;
import com.oplus.engineermode.display.sdk.constants.DisplayState;
import com.oplus.engineermode.impl.EngineerHidlHelper;
import com.oplus.engineermode.productiondata.utils.ProductionDataDetailCategory;
import com.oplus.engineermode.productiondata.utils.ProductionDataDetailItem;
import com.oplus.engineermode.utils.Log;

import java.nio.charset.StandardCharsets;

public class LCDCategoryDetect extends BaseItem {
    private static final String TAG = "LCDCategoryDetect";
    /**
     * Per-panel file lists laid end to end: the first half is the main panel's and the second half
     * (the _d1 names) is the sub panel's. Both halves must keep the same length and order.
     */
    private static final String[] PERSIST_ODF_FILE_NAME;
    /**
     * Entry 0 gives the label of the panel ID detail line in the file-table checker.
     */
    private static final String[] RESULT_NAME;
    /**
     * Files checked per panel, and also the index where the sub panel's files begin in
     * PERSIST_ODF_FILE_NAME.
     */
    private static final int ODF_FILE_NUM_OF_ONE_PANEL;

    /**
     * True sends each panel to the file-table checker, false to the path-provider checker.
     */
    private boolean mIsPanelChaplinOn;

    static {
        // The 2-nit flag is read once at class load, so the tables stay fixed for as long as the
        // class is loaded.
        if (OplusDisplayPanelFeature.isNeedTest2Nit()) {
            PERSIST_ODF_FILE_NAME = new String[] {
                    "/mnt/vendor/persist/display/Loading_ON_1_100nit.odf",
                    "/mnt/vendor/persist/display/Loading_ON_1_max.odf",
                    "/mnt/vendor/persist/display/Loading_ON_2_100nit.odf",
                    "/mnt/vendor/persist/display/Loading_ON_2_max.odf",
                    "/mnt/vendor/persist/display/Loading_ON_2_2nit.odf",
                    "/mnt/vendor/persist/display/Loading_ON_1_100nit_d1.odf",
                    "/mnt/vendor/persist/display/Loading_ON_1_max_d1.odf",
                    "/mnt/vendor/persist/display/Loading_ON_2_100nit_d1.odf",
                    "/mnt/vendor/persist/display/Loading_ON_2_max_d1.odf",
                    "/mnt/vendor/persist/display/Loading_ON_2_2nit_d1.odf"
            };
            RESULT_NAME = new String[] {
                    "PanelID Match-",
                    "CaliDataExists-",
                    "StdCaliDataExists-",
                    "Std2LowBrightnessCaliDataExists-",
                    "2NitCaliDataExists-"
            };
        } else {
            PERSIST_ODF_FILE_NAME = new String[] {
                    "/mnt/vendor/persist/display/Loading_ON_1_100nit.odf",
                    "/mnt/vendor/persist/display/Loading_ON_1_max.odf",
                    "/mnt/vendor/persist/display/Loading_ON_2_100nit.odf",
                    "/mnt/vendor/persist/display/Loading_ON_2_max.odf",
                    "/mnt/vendor/persist/display/Loading_ON_1_100nit_d1.odf",
                    "/mnt/vendor/persist/display/Loading_ON_1_max_d1.odf",
                    "/mnt/vendor/persist/display/Loading_ON_2_100nit_d1.odf",
                    "/mnt/vendor/persist/display/Loading_ON_2_max_d1.odf"
            };
            RESULT_NAME = new String[] {
                    "PanelID Match-",
                    "CaliDataExists-",
                    "StdCaliDataExists-",
                    "Std2LowBrightnessCaliDataExists-"
            };
        }
        // Integer division of an even-length table: 10 / 2 = 5 when the 2-nit test is needed, 8 /
        // 2 = 4 otherwise.
        ODF_FILE_NUM_OF_ONE_PANEL = PERSIST_ODF_FILE_NAME.length / 2;
    }

    public LCDCategoryDetect(int id, Context context) {
        super(id, context);
        mIsPanelChaplinOn = OplusDisplayPanelFeature.isPanelChaplinSupport();
    }

    @Override
    public void startDetect(DetectCallback callback) {
        // The sleeps and vendor file reads below run off the caller's thread, and detectDone is
        // also called from this new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Context context = getContext();
                // If the default display is off, it is woken first; the one-second sleep gives the
                // wake-up time to take effect before panel data is read.
                if (!EngineerDisplayManager.isDefaultDisplayOn(context)) {
                    final PowerManager pms = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    pms.wakeUp(SystemClock.uptimeMillis(), PowerManager.WAKE_REASON_APPLICATION,
                            PowerManager.wakeReasonToString(PowerManager.WAKE_REASON_APPLICATION));
                    SystemClock.sleep(1000);
                }

                // On dual-panel devices, both panels are switched on so the sub panel can be
                // queried as well.
                if (OplusDisplayPanelFeature.isDualDisplayPanelSupport()) {
                    EngineerDisplayManager.switchDisplayState(context, DisplayState.BOTH_DISPLAY_ON);
                    SystemClock.sleep(1000);
                }

                ProductionDataDetailCategory category = new ProductionDataDetailCategory(
                        3, getCategoryTitle());
                // Items are built only when a callback exists, and the display state reset at the
                // end sits inside this branch too.
                if (null != callback) {
                    ProductionDataDetailItem item = getDisplayColorCaliResult(DisplayID.MAIN_DISPLAY_ID);
                    // A null item means no context was available; it is left out of the category
                    // rather than added empty.
                    if (null != item) {
                        category.updateDetailItem(item);
                    }
                    if (OplusDisplayPanelFeature.isDualDisplayPanelSupport()) {
                        item = getDisplayColorCaliResult(DisplayID.SUB_DISPLAY_ID);
                        if (null != item) {
                            category.updateDetailItem(item);
                        }
                    }
                    // The reset comes after detectDone returns, so both panels are still on while
                    // the callback runs.
                    callback.detectDone(category);
                    if (OplusDisplayPanelFeature.isDualDisplayPanelSupport()) {
                        EngineerDisplayManager.switchDisplayState(context, DisplayState.RESET_DISPLAY_STATE);
                    }
                }
            }
        }).start();
    }

    /**
     * Both checkers return null when getContext() is null, and throw for a display that is neither
     * main nor sub.
     */
    private ProductionDataDetailItem getDisplayColorCaliResult(DisplayID displayID) {
        if (mIsPanelChaplinOn) {
            return getDisplayColorCaliResultPC(displayID);
        } else {
            return getDisplayColorCaliResultPW(displayID);
        }
    }

    private ProductionDataDetailItem getDisplayColorCaliResultPC(DisplayID displayID) {
        boolean isAllOk = true;
        // Sized for the larger table of five files per panel. With four per panel the last slot
        // stays false, and the four-file check below does not read it.
        boolean[] isFileOk = new boolean[] {
                false, false, false, false, false };
        boolean isPanelIDMatch = false;
        int start;
        int end;
        StringBuilder detailBuilder = new StringBuilder();
        ProductionDataDetailItem item = null;

        // The live panel ID is compared with the ID saved in the persist file, both trimmed, so
        // trailing spaces or newlines do not cause a mismatch. The match stays false if the path
        // is empty, the file is unreadable or empty, or the live ID is empty.
        String panelID = DisplayCalibrateInterface.getPanelId(displayID);
        String panelIDPathFromReserve = DisplayCalibrateInterface.getPersistPanelIDPath(displayID);
        if (!TextUtils.isEmpty(panelIDPathFromReserve)) {
            final byte[] bytes = EngineerHidlHelper.readVendorFile(panelIDPathFromReserve);
            if ((null != bytes) && (bytes.length > 0)) {
                String panelIdFromReserve = new String(bytes, StandardCharsets.UTF_8);
                Log.i(TAG, "panelIdFromReserve = " + panelIdFromReserve.trim());
                if (!TextUtils.isEmpty(panelIdFromReserve) && !TextUtils.isEmpty(panelID)
                        && panelIdFromReserve.trim().equals(panelID.trim())) {
                    isPanelIDMatch = true;
                }
            }
        }

        // Selects this panel's slice of the table. With five files per panel, main reads indices
        // 0..4 and sub reads 5..9; with four per panel, sub reads 4..7. isFileOk is indexed
        // relative to start, so both panels fill slots from 0.
        start = 0;
        end = ODF_FILE_NUM_OF_ONE_PANEL;
        if (displayID == DisplayID.SUB_DISPLAY_ID) {
            start = ODF_FILE_NUM_OF_ONE_PANEL;
            end = ODF_FILE_NUM_OF_ONE_PANEL + ODF_FILE_NUM_OF_ONE_PANEL;
        }

        Context context = getContext();
        // With no context, no item is built and null is returned, even though the panel ID file
        // was already read above.
        if (null != context) {
            detailBuilder.append(RESULT_NAME[0]).append(isPanelIDMatch ?
                    context.getString(R.string.pass) : context.getString(R.string.fail)).append("\n");
            for (int i = start; i < end; i++) {
                byte[] bytes = EngineerHidlHelper.readVendorFile(PERSIST_ODF_FILE_NAME[i]);
                // A file counts as present when the read returns at least one byte; its content is
                // not checked.
                if ((null != bytes) && (bytes.length > 0)) {
                    isFileOk[i - start] = true;
                } else {
                    Log.i(TAG,"read cali data from reserve failed:"
                            + PERSIST_ODF_FILE_NAME[i]);
                }
                // Each file is labelled with its own path, after the panel ID line.
                detailBuilder.append(PERSIST_ODF_FILE_NAME[i]).append("-").append(isFileOk[i - start] ?
                        context.getString(R.string.pass) : context.getString(R.string.fail)).append("\n");
            }

            if (displayID == DisplayID.SUB_DISPLAY_ID) {
                item = new ProductionDataDetailItem(3002, "Sub Lcd Color Cali");
            } else if (displayID == DisplayID.MAIN_DISPLAY_ID) {
                item = new ProductionDataDetailItem(3001, "Lcd Color Cali");
            } else {
                // Reached only after the files have been read, for any ID other than main or sub.
                throw new RuntimeException("invalid display id");
            }

            // The panel ID match plus every slot in use must be true: five slots when the 2-nit
            // test is needed, four otherwise. Example: main panel with 2-nit needed and
            // Loading_ON_2_2nit.odf empty gives isFileOk[4] false, so the item fails.
            if (OplusDisplayPanelFeature.isNeedTest2Nit()) {
                if (isPanelIDMatch == false || isFileOk[0] == false || isFileOk[1] == false || isFileOk[2] == false
                        || isFileOk[3] == false || isFileOk[4] == false) {
                    isAllOk = false;
                } else {
                    isAllOk = true;
                }
            } else {
                if (isPanelIDMatch == false || isFileOk[0] == false || isFileOk[1] == false || isFileOk[2] == false
                        || isFileOk[3] == false) {
                    isAllOk = false;
                } else {
                    isAllOk = true;
                }
            }
            item.setItemResult(isAllOk);
            // trim drops the newline after the last detail line.
            item.setItemDetail(detailBuilder.toString().trim());
        }
        return item;
    }

    private ProductionDataDetailItem getDisplayColorCaliResultPW(DisplayID displayID) {
        boolean isAllOk = true;
        boolean isPanelIDMatch = false;
        boolean isStdCaliDataExist = false;
        // The optional checks start true, so a file whose feature flag is off never fails the
        // item. The panel ID and std file flags start false and must be proven.
        boolean isStd2CaliDataExist = true;
        boolean isStd2CaliLowDataExist = true;
        boolean isStd22NitCaliDataExist = true;
        boolean isStd1CaliLowDataExist = true;
        // When nature-profession support is on, this flag is set true without a read, and the std1
        // low-brightness file takes its place in both the overall result and the detail.
        boolean isPxlw5CaliDataExist = false;
        StringBuilder rststr = new StringBuilder();
        ProductionDataDetailItem item = null;

        //to receive hidl result
        byte[] bytes;

        //get std panel id
        String panelID = DisplayCalibrateInterface.getPanelId(displayID);
        String panelIDPathFromReserve = DisplayCalibrateInterface.getPersistPanelIDPath(displayID);

        // Same trimmed panel ID comparison as the file-table checker, with the same outcome when
        // the path, the file or the live ID is empty.
        if (!TextUtils.isEmpty(panelIDPathFromReserve)) {
            bytes = EngineerHidlHelper.readVendorFile(panelIDPathFromReserve);
            if ((null != bytes) && (bytes.length > 0)) {
                String panelIdFromReserve = new String(bytes, StandardCharsets.UTF_8);
                Log.i(TAG, "panelIdFromReserve = " + panelIdFromReserve.trim());
                if (!TextUtils.isEmpty(panelIdFromReserve) && !TextUtils.isEmpty(panelID)
                        && panelIdFromReserve.trim().equals(panelID.trim())) {
                    isPanelIDMatch = true;
                }
            }
        }

        //PXLW5 cali file check
        if (OplusDisplayPanelFeature.isNatureProfessionSupport()) {
            bytes = EngineerHidlHelper.readVendorFile(
                    DisplayCalibrateInterface.getLCFOn1LowBrightnessFilePath(displayID, true));
            if ((null != bytes) && (bytes.length > 0)) {
                isStd1CaliLowDataExist = true;
            } else {
                Log.i(TAG,"read pxlw_iris5_std1_low cali data from reserve failed");
                isStd1CaliLowDataExist = false;
            }
            isPxlw5CaliDataExist = true;
        } else {
            bytes = EngineerHidlHelper.readVendorFile(
                    DisplayCalibrateInterface.getLCFOffFilePath(displayID, true));
            if ((null != bytes) && (bytes.length > 0)) {
                isPxlw5CaliDataExist = true;
            } else {
                Log.i(TAG,"read pxlw_iris5 cali data from reserve failed");
            }
        }

        //STD cali file check
        bytes = EngineerHidlHelper.readVendorFile(
                DisplayCalibrateInterface.getLCFOn1FilePath(displayID, true));
        // The std file is read and required in every configuration.
        if ((null != bytes) && (bytes.length > 0)) {
            isStdCaliDataExist = true;
        } else {
            Log.i(TAG,"read pxlw_iris5_std cali data from reserve failed");
        }

        // Std2 files are read only when std2 calibration is supported; the low-brightness and
        // 2-nit variants also need their own flags. Example: std2 on, dual brightness off and
        // 2-nit on means the std2 and 2-nit files are read, while the low-brightness flag keeps
        // its true default.
        boolean stdMode2Cali = OplusDisplayPanelFeature.isDisplayColorModeSTD2CalibrateSupport();
        boolean displayColorCaliDualBrightnessSupport =
                OplusDisplayPanelFeature.isColorCaliDualBrightnessSupport();
        boolean displayColorCaliNeed2Nit = OplusDisplayPanelFeature.isNeedTest2Nit();
        if (stdMode2Cali) {
            //STD2 cali file check
            bytes = EngineerHidlHelper.readVendorFile(
                    DisplayCalibrateInterface.getLCFOn2FilePath(displayID, true));
            if ((null != bytes) && (bytes.length > 0)) {
                isStd2CaliDataExist = true;
            } else {
                Log.i(TAG,"read pxlw_iris5_std2 cali data from reserve failed");
                isStd2CaliDataExist = false;
            }
            //STD2 low brightness cali file check
            if (displayColorCaliDualBrightnessSupport) {
                bytes = EngineerHidlHelper.readVendorFile(
                        DisplayCalibrateInterface.getLCFOn2LowBrightnessFilePath(displayID, true));
                if ((null != bytes) && (bytes.length > 0)) {
                    isStd2CaliLowDataExist = true;
                } else {
                    Log.i(TAG,"read pxlw_iris5_std2_low cali data from reserve failed");
                    isStd2CaliLowDataExist = false;
                }
            }
            if (displayColorCaliNeed2Nit) {
                bytes = EngineerHidlHelper.readVendorFile(
                        DisplayCalibrateInterface.getLCFOn22NitBrightnessFilePath(displayID, true));
                if ((null != bytes) && (bytes.length > 0)) {
                    isStd22NitCaliDataExist = true;
                } else {
                    Log.i(TAG,"read pxlw_iris5_std2_2nit cali data from reserve failed");
                    isStd22NitCaliDataExist = false;
                }
            }
        }

        //Combine detail string
        Context context = getContext();
        // A detail line is written only for files that were actually checked, in the order they
        // were read, and uses a fixed label rather than the file path.
        if (null != context) {
            rststr.append("PanelID Match-").append(isPanelIDMatch ?
                    context.getString(R.string.pass) : context.getString(R.string.fail)).append("\n");
            if (OplusDisplayPanelFeature.isNatureProfessionSupport()) {
                rststr.append("Std1LowBrightnessCaliDataExists-").append(isStd1CaliLowDataExist ?
                        context.getString(R.string.pass) : context.getString(R.string.fail)).append("\n");
            } else {
                rststr.append("CaliDataExists-").append(isPxlw5CaliDataExist ?
                        context.getString(R.string.pass) : context.getString(R.string.fail)).append("\n");
            }
            rststr.append("StdCaliDataExists-").append(isStdCaliDataExist ?
                    context.getString(R.string.pass) : context.getString(R.string.fail)).append("\n");
            if (stdMode2Cali) {
                rststr.append("Std2CaliDataExists-").append(isStd2CaliDataExist ?
                        context.getString(R.string.pass) : context.getString(R.string.fail)).append("\n");
                if (displayColorCaliDualBrightnessSupport) {
                    rststr.append("Std2LowBrightnessCaliDataExists-").append(isStd2CaliLowDataExist ?
                            context.getString(R.string.pass) : context.getString(R.string.fail)).append("\n");
                }
                if (displayColorCaliNeed2Nit) {
                    rststr.append("Std22NitBrightnessCaliDataExists-").append(isStd22NitCaliDataExist ?
                            context.getString(R.string.pass) : context.getString(R.string.fail)).append("\n");
                }
            }

            if (displayID == DisplayID.SUB_DISPLAY_ID) {
                item = new ProductionDataDetailItem(3002, "Sub Lcd Color Cali");
            } else if (displayID == DisplayID.MAIN_DISPLAY_ID) {
                item = new ProductionDataDetailItem(3001, "Lcd Color Cali");
            } else {
                throw new RuntimeException("invalid display id");
            }
            // The item passes only when all seven flags are true; flags for unchecked files keep
            // their true default and cannot fail it.
            if (isPanelIDMatch == false || isPxlw5CaliDataExist == false || isStdCaliDataExist == false
                    || isStd2CaliDataExist == false || isStd2CaliLowDataExist == false || isStd22NitCaliDataExist == false
                    || isStd1CaliLowDataExist == false) {
                isAllOk = false;
            } else {
                isAllOk = true;
            }
            item.setItemResult(isAllOk);
            item.setItemDetail(rststr.toString().trim());
        }
        return item;
    }

    @Override
    public String getCategoryTitle() {
        return "LCD";
    }
}
