/*
 * Exposes modem settings as get, set and delete calls, each forwarding a fixed integer item id to
 * RadioManager: EFS items go through readEfsItem, writeEfsItem and deleteEfsItem, and NV items
 * through readNv and writeNv. Setters turn their typed argument into bytes before writing, through
 * toByteArray everywhere except setrfhwid. No method returns a value; the caller's Message is
 * passed on unchanged, so any result or error reaches the caller through it. All calls go to
 * RadioManager.getInstance() except the subscription-id overload of setNr5gRrcPciLockInfo. Beyond
 * its single instance the class keeps no state.
 */
package com.oplus.telephony;

import android.os.Message;

public class RadioConfig {
    static final String LOG_TAG = "RadioConfig";
    /**
     * Lazily created shared instance, assigned once in getInstance and never cleared in this
     * class.
     */
    private static RadioConfig sInstance;

    /**
     * Private, so getInstance is the only way to obtain an object.
     */
    private RadioConfig() {
    }

    /**
     * The null check and the construction both run under the class lock, so two threads calling at
     * once cannot each build an instance; every call after the first returns that same object.
     */
    public static RadioConfig getInstance() {
        synchronized (RadioConfig.class) {
            if (sInstance == null) {
                sInstance = new RadioConfig();
            }
        }
        return sInstance;
    }

    /**
     * Reads EFS item 0, the id that both setNr5gRrcPciLockInfo overloads write, so a change to
     * this id has to be made in all three methods.
     */
    public void getNr5gRrcPciLockInfo(Message message) {
        RadioManager.getInstance().readEfsItem(0, message);
    }

    /**
     * A null argument throws NullPointerException at toByteArray before RadioManager is reached;
     * the same holds for every typed setter in this class.
     */
    public void setNr5gRrcPciLockInfo(EfsItems.Nr5gRrcPciLockInfo nr5gRrcPciLockInfo, Message message) {
        RadioManager.getInstance().writeEfsItem(0, nr5gRrcPciLockInfo.toByteArray(), message);
    }

    /**
     * Same write as the overload above, but it goes to the RadioManager from
     * createForSubscriptionId(subId) instead of getInstance(); no getter here takes a subId, so
     * getNr5gRrcPciLockInfo reads through the default instance.
     */
    public void setNr5gRrcPciLockInfo(int subId, EfsItems.Nr5gRrcPciLockInfo nr5gRrcPciLockInfo, Message message) {
        RadioManager.createForSubscriptionId(subId).writeEfsItem(0, nr5gRrcPciLockInfo.toByteArray(), message);
    }

    /**
     * EFS item 1, paired with setGrrCsfbFilterArfcn, which writes the same id.
     */
    public void getGrrCsfbFilterArfcn(Message message) {
        RadioManager.getInstance().readEfsItem(1, message);
    }

    public void setGrrCsfbFilterArfcn(EfsItems.GrrCsfbFilterArfcn grrCsfbFilterArfcn, Message message) {
        RadioManager.getInstance().writeEfsItem(1, grrCsfbFilterArfcn.toByteArray(), message);
    }

    public void getGeranGrrGeranFakeBsWeight(Message message) {
        RadioManager.getInstance().readEfsItem(3, message);
    }

    public void setGeranGrrGeranFakeBsWeight(EfsItems.GeranGrrGeranFakeBsWeight geranGrrGeranFakeBsWeight,
            Message message) {
        RadioManager.getInstance().writeEfsItem(3, geranGrrGeranFakeBsWeight.toByteArray(), message);
    }

    /**
     * EFS item 15; setLteBsrTimerConfig writes the same id with a LteBsrTimerConfig payload.
     */
    public void getLteBsrTimerConfig(Message message) {
        RadioManager.getInstance().readEfsItem(15, message);
    }

    public void setLteBsrTimerConfig(EfsItems.LteBsrTimerConfig lteBsrTimerConfig, Message message) {
        RadioManager.getInstance().writeEfsItem(15, lteBsrTimerConfig.toByteArray(), message);
    }

    /**
     * Lower band range lives in EFS item 16 and the upper range in item 39; both halves use the
     * one EfsItems.LteBandPref type, so the method chosen, not the payload type, decides which
     * range is read or written.
     */
    public void getLteBandPref_1_64(Message message) {
        RadioManager.getInstance().readEfsItem(16, message);
    }

    public void setLteBandPref_1_64(EfsItems.LteBandPref lteBandPref, Message message) {
        RadioManager.getInstance().writeEfsItem(16, lteBandPref.toByteArray(), message);
    }

    public void getLteBandPref_65_256(Message message) {
        RadioManager.getInstance().readEfsItem(39, message);
    }

    /**
     * Passing the same LteBandPref to setLteBandPref_1_64 would write it to item 16 instead of 39;
     * nothing in the object marks which range it belongs to.
     */
    public void setLteBandPref_65_256(EfsItems.LteBandPref lteBandPref, Message message) {
        RadioManager.getInstance().writeEfsItem(39, lteBandPref.toByteArray(), message);
    }

    public void getLteRoamingSetting(Message message) {
        RadioManager.getInstance().readEfsItem(17, message);
    }

    public void setLteRoamingSetting(EfsItems.LteRoamingSettings lteRoamingSettings, Message message) {
        RadioManager.getInstance().writeEfsItem(17, lteRoamingSettings.toByteArray(), message);
    }

    public void getLte4x4MimoSetting(Message message) {
        RadioManager.getInstance().readEfsItem(20, message);
    }

    public void setLte4x4MimoSetting(EfsItems.Lte44MimoSetting lte44MimoSetting, Message message) {
        RadioManager.getInstance().writeEfsItem(20, lte44MimoSetting.toByteArray(), message);
    }

    /**
     * EFS item 23; the matching setter takes a CellRestrictOptParams, the payload type stored
     * under this id.
     */
    public void getLtePciEarfcnLock(Message message) {
        RadioManager.getInstance().readEfsItem(23, message);
    }

    public void setLtePciEarfcnLock(EfsItems.CellRestrictOptParams cellRestrictOptParams, Message message) {
        RadioManager.getInstance().writeEfsItem(23, cellRestrictOptParams.toByteArray(), message);
    }

    public void getNasT3402(Message message) {
        RadioManager.getInstance().readEfsItem(24, message);
    }

    public void setNasT3402(EfsItems.NasT3402 nasT3402, Message message) {
        RadioManager.getInstance().writeEfsItem(24, nasT3402.toByteArray(), message);
    }

    /**
     * From here on several getters and setters use NV ids through readNv and writeNv rather than
     * EFS item ids; the two kinds go through separate RadioManager calls.
     */
    public void getSlotCycle(Message message) {
        RadioManager.getInstance().readNv(5, message);
    }

    /**
     * Each NV setter serializes its NvItems object with toByteArray and writes it under the same
     * id its getter reads, here 5.
     */
    public void setSlotCycle(NvItems.Nv5 nv5, Message message) {
        RadioManager.getInstance().writeNv(5, nv5.toByteArray(), message);
    }

    public void getModTerm(Message message) {
        RadioManager.getInstance().readNv(34, message);
    }

    public void setModTerm(NvItems.Nv34 nv34, Message message) {
        RadioManager.getInstance().writeNv(34, nv34.toByteArray(), message);
    }

    public void getModTermForSid(Message message) {
        RadioManager.getInstance().readNv(35, message);
    }

    public void setModTermForSid(NvItems.Nv35 nv35, Message message) {
        RadioManager.getInstance().writeNv(35, nv35.toByteArray(), message);
    }

    public void getModTermForNid(Message message) {
        RadioManager.getInstance().readNv(36, message);
    }

    public void setModTermForNid(NvItems.Nv36 nv36, Message message) {
        RadioManager.getInstance().writeNv(36, nv36.toByteArray(), message);
    }

    public void getConKeyDtmf(Message message) {
        RadioManager.getInstance().readNv(67, message);
    }

    public void setConKeyDtmf(NvItems.Nv67 nv67, Message message) {
        RadioManager.getInstance().writeNv(67, nv67.toByteArray(), message);
    }

    public void getLockCode(Message message) {
        RadioManager.getInstance().readNv(82, message);
    }

    public void setLockCode(NvItems.Nv82 nv82, Message message) {
        RadioManager.getInstance().writeNv(82, nv82.toByteArray(), message);
    }

    /**
     * NV id 85; deleteMcc2ArfcnFile uses the number 85 too, but through deleteEfsItem, a different
     * call.
     */
    public void getSecCode(Message message) {
        RadioManager.getInstance().readNv(85, message);
    }

    public void setSecCode(NvItems.Nv85 nv85, Message message) {
        RadioManager.getInstance().writeNv(85, nv85.toByteArray(), message);
    }

    public void getVoicePrivacy(Message message) {
        RadioManager.getInstance().readNv(179, message);
    }

    public void setVoicePrivacy(NvItems.Nv179 nv179, Message message) {
        RadioManager.getInstance().writeNv(179, nv179.toByteArray(), message);
    }

    public void getOtksl(Message message) {
        RadioManager.getInstance().readNv(219, message);
    }

    public void setOtksl(NvItems.Nv219 nv219, Message message) {
        RadioManager.getInstance().writeNv(219, nv219.toByteArray(), message);
    }

    public void getRadioConfigrationPref(Message message) {
        RadioManager.getInstance().readNv(405, message);
    }

    public void setRadioConfigrationPref(NvItems.Nv405 nv405, Message message) {
        RadioManager.getInstance().writeNv(405, nv405.toByteArray(), message);
    }

    public void getBandPref(Message message) {
        RadioManager.getInstance().readNv(441, message);
    }

    public void setBandPref(NvItems.Nv441 nv441, Message message) {
        RadioManager.getInstance().writeNv(441, nv441.toByteArray(), message);
    }

    public void getHdrRxDiversity(Message message) {
        RadioManager.getInstance().readNv(818, message);
    }

    public void setHdrRxDiversity(NvItems.Nv818 nv818, Message message) {
        RadioManager.getInstance().writeNv(818, nv818.toByteArray(), message);
    }

    public void getCdmaRxDiversity(Message message) {
        RadioManager.getInstance().readNv(1018, message);
    }

    public void setCdmaRxDiversity(NvItems.Nv1018 nv1018, Message message) {
        RadioManager.getInstance().writeNv(1018, nv1018.toByteArray(), message);
    }

    public void getDdtmSettings(Message message) {
        RadioManager.getInstance().readNv(3634, message);
    }

    public void setDdtmSettings(NvItems.Nv3634 nv3634, Message message) {
        RadioManager.getInstance().writeNv(3634, nv3634.toByteArray(), message);
    }

    public void getCdmaSo68Enabled(Message message) {
        RadioManager.getInstance().readNv(4102, message);
    }

    public void setCdmaSo68Enabled(NvItems.Nv4102 nv4102, Message message) {
        RadioManager.getInstance().writeNv(4102, nv4102.toByteArray(), message);
    }

    public void getHdrscpAtConfig(Message message) {
        RadioManager.getInstance().readNv(4964, message);
    }

    public void setHdrscpAtConfig(NvItems.Nv4964 nv4964, Message message) {
        RadioManager.getInstance().writeNv(4964, nv4964.toByteArray(), message);
    }

    public void getCdmaSo73Enabled(Message message) {
        RadioManager.getInstance().readNv(7166, message);
    }

    public void setCdmaSo73Enabled(NvItems.Nv7166 nv7166, Message message) {
        RadioManager.getInstance().writeNv(7166, nv7166.toByteArray(), message);
    }

    /**
     * NV id 5153, written by setImeiSvn from an NvItems.ImeiSvn payload.
     */
    public void getImeiSvn(Message message) {
        RadioManager.getInstance().readNv(5153, message);
    }

    public void setImeiSvn(NvItems.ImeiSvn imeiSvn, Message message) {
        RadioManager.getInstance().writeNv(5153, imeiSvn.toByteArray(), message);
    }

    /**
     * EFS item 25 holds what setNvBackupEnableOrDisable writes through an OemMcfgItem; a different
     * item, 112, is written by setDisableNvBackup and removed by deleteDisableNvBackup.
     */
    public void getNvBackupState(Message message) {
        RadioManager.getInstance().readEfsItem(25, message);
    }

    public void setNvBackupEnableOrDisable(EfsItems.OemMcfgItem oemMcfgItem, Message message) {
        RadioManager.getInstance().writeEfsItem(25, oemMcfgItem.toByteArray(), message);
    }

    public void getHangupEnabledConfig(Message message) {
        RadioManager.getInstance().readEfsItem(26, message);
    }

    public void setHangupEnabledConfig(EfsItems.HangupEnabled hangupEnabled, Message message) {
        RadioManager.getInstance().writeEfsItem(26, hangupEnabled.toByteArray(), message);
    }

    public void getPsActiveDurationConfig(Message message) {
        RadioManager.getInstance().readEfsItem(27, message);
    }

    public void setPsActiveDurationConfig(EfsItems.PsActiveDuration psActiveDuration, Message message) {
        RadioManager.getInstance().writeEfsItem(27, psActiveDuration.toByteArray(), message);
    }

    public void getPsDormancyConfig(Message message) {
        RadioManager.getInstance().readEfsItem(28, message);
    }

    public void setPsDormancyConfig(EfsItems.PsDormancy psDormancy, Message message) {
        RadioManager.getInstance().writeEfsItem(28, psDormancy.toByteArray(), message);
    }

    public void getMaxScanTimeConfig(Message message) {
        RadioManager.getInstance().readEfsItem(29, message);
    }

    public void setMaxScanTimeConfig(EfsItems.MaxScanTime maxScanTime, Message message) {
        RadioManager.getInstance().writeEfsItem(29, maxScanTime.toByteArray(), message);
    }

    public void getCustomScanEnabledConfig(Message message) {
        RadioManager.getInstance().readEfsItem(30, message);
    }

    public void setCustomScanEnabledConfig(EfsItems.CustomScanEnabled customScanEnabled, Message message) {
        RadioManager.getInstance().writeEfsItem(30, customScanEnabled.toByteArray(), message);
    }

    public void getLteHdrScanIntervalConfig(Message message) {
        RadioManager.getInstance().readEfsItem(31, message);
    }

    public void setLteHdrScanIntervalConfig(EfsItems.LteHdrScanInterval lteHdrScanInterval, Message message) {
        RadioManager.getInstance().writeEfsItem(31, lteHdrScanInterval.toByteArray(), message);
    }

    /**
     * NV id 6, read here and written by setMobCaiRevConfig as NvItems.Nv6.
     */
    public void getMobCaiRevConfig(Message message) {
        RadioManager.getInstance().readNv(6, message);
    }

    public void setMobCaiRevConfig(NvItems.Nv6 nv6, Message message) {
        RadioManager.getInstance().writeNv(6, nv6.toByteArray(), message);
    }

    /**
     * Setter declared before its getter; both use EFS item 14.
     */
    public void setCdma1xAdvanceCapability(EfsItems.Cdma1xAdvanceCapability cdma1xAdvanceCapability, Message message) {
        RadioManager.getInstance().writeEfsItem(14, cdma1xAdvanceCapability.toByteArray(), message);
    }

    public void getCdma1xAdvanceCapability(Message message) {
        RadioManager.getInstance().readEfsItem(14, message);
    }

    /**
     * Removes EFS item 37 through deleteEfsItem rather than writing a value; resetLteNotAvailFile
     * does the same for item 38, and neither id is read in this class.
     */
    public void resetLteAvailFile(Message message) {
        RadioManager.getInstance().deleteEfsItem(37, message);
    }

    public void resetLteNotAvailFile(Message message) {
        RadioManager.getInstance().deleteEfsItem(38, message);
    }

    /**
     * Deletes EFS item 85; no getter or setter in this class uses that EFS id.
     */
    public void deleteMcc2ArfcnFile(Message message) {
        RadioManager.getInstance().deleteEfsItem(85, message);
    }

    /**
     * getDssSettings and setDssSetting share EFS item 11, written with a DSSBandInfo payload.
     */
    public void getDssSettings(Message message) {
        RadioManager.getInstance().readEfsItem(11, message);
    }

    public void setDssSetting(EfsItems.DSSBandInfo dssBandInfo, Message message) {
        RadioManager.getInstance().writeEfsItem(11, dssBandInfo.toByteArray(), message);
    }

    /**
     * EFS item 36 is only written here; this class has no read or delete for it.
     */
    public void setPubkeyIndexToModem(EfsItems.PubkeyIndex pubkeyIndex, Message message) {
        RadioManager.getInstance().writeEfsItem(36, pubkeyIndex.toByteArray(), message);
    }

    /**
     * NV id 4193 is only read here; this class has no setter for it.
     */
    public void getHdrSlottedModeConfigration(Message message) {
        RadioManager.getInstance().readNv(4193, message);
    }

    /**
     * NV id 3520; the GPS NV items 3520, 5596 and 6264 follow the same read and write pairing,
     * with payload types named after the setting rather than the id.
     */
    public void getGpsoneSeedposOption(Message message) {
        RadioManager.getInstance().readNv(3520, message);
    }

    public void setGpsoneSeedposOption(NvItems.GpsoneSeedposOption gpsoneSeedposOption, Message message) {
        RadioManager.getInstance().writeNv(3520, gpsoneSeedposOption.toByteArray(), message);
    }

    public void getCgpsDpoControl(Message message) {
        RadioManager.getInstance().readNv(5596, message);
    }

    public void setCgpsDpoControl(NvItems.CgpsDpoControl cgpsDpoControl, Message message) {
        RadioManager.getInstance().writeNv(5596, cgpsDpoControl.toByteArray(), message);
    }

    public void getCgpsMinimumGpsWeekNumber(Message message) {
        RadioManager.getInstance().readNv(6264, message);
    }

    public void setCgpsMinimumGpsWeekNumber(NvItems.CgpsMinimumGpsWeekNumber cgpsMinimumGpsWeekNumber, Message message) {
        RadioManager.getInstance().writeNv(6264, cgpsMinimumGpsWeekNumber.toByteArray(), message);
    }

    /**
     * EFS items 52 to 56 form the GPS group below; each getter reads one id and the setter beside
     * it writes the same id.
     */
    public void getGpsCgpsMeGnssConfig(Message message) {
        RadioManager.getInstance().readEfsItem(52, message);
    }

    public void setGpsCgpsMeGnssConfig(EfsItems.GpsCgpsMeGnssConfig gpsCgpsMeGnssConfig, Message message) {
        RadioManager.getInstance().writeEfsItem(52, gpsCgpsMeGnssConfig.toByteArray(), message);
    }

    public void getGpsCgpsPeGnssNvVehicleDrTimeout(Message message) {
        RadioManager.getInstance().readEfsItem(53, message);
    }

    public void setGpsCgpsPeGnssNvVehicleDrTimeout(EfsItems.GpsCgpsPeGnssNvVehicleDrTimeout gpsCgpsPeGnssNvVehicleDrTimeout, Message message) {
        RadioManager.getInstance().writeEfsItem(53, gpsCgpsPeGnssNvVehicleDrTimeout.toByteArray(), message);
    }

    public void getGpsCgpsSmGnssLmHepeThresholdDrFixes(Message message) {
        RadioManager.getInstance().readEfsItem(54, message);
    }

    public void setGpsCgpsSmGnssLmHepeThresholdDrFixes(EfsItems.GpsCgpsSmGnssLmHepeThresholdDrFixes gpsCgpsSmGnssLmHepeThresholdDrFixes, Message message) {
        RadioManager.getInstance().writeEfsItem(54, gpsCgpsSmGnssLmHepeThresholdDrFixes.toByteArray(), message);
    }

    public void getGpsCgpsMeGnssMeForcedMbEngagementConfig(Message message) {
        RadioManager.getInstance().readEfsItem(55, message);
    }

    public void setGpsCgpsMeGnssMeForcedMbEngagementConfig(EfsItems.GpsCgpsMeGnssMeForcedMbEngagementConfig gpsCgpsMeGnssMeForcedMbEngagementConfig, Message message) {
        RadioManager.getInstance().writeEfsItem(55, gpsCgpsMeGnssMeForcedMbEngagementConfig.toByteArray(), message);
    }

    public void getGpsCgpsMeGnssMultibandConfiguration(Message message) {
        RadioManager.getInstance().readEfsItem(56, message);
    }

    public void setGpsCgpsMeGnssMultibandConfiguration(EfsItems.GpsCgpsMeGnssMultibandConfiguration gpsCgpsMeGnssMultibandConfiguration, Message message) {
        RadioManager.getInstance().writeEfsItem(56, gpsCgpsMeGnssMultibandConfiguration.toByteArray(), message);
    }

    /**
     * NV id 4205, written by setPowerUpDelayValue.
     */
    public void getPowerUpDelayValue(Message message) {
        RadioManager.getInstance().readNv(4205, message);
    }

    public void setPowerUpDelayValue(NvItems.PowerUpDelayValue powerUpDelayValue, Message message) {
        RadioManager.getInstance().writeNv(4205, powerUpDelayValue.toByteArray(), message);
    }

    /**
     * EFS item 88 is only read here; this class never writes or deletes it.
     */
    public void getModePref(Message message) {
        RadioManager.getInstance().readEfsItem(88, message);
    }

    /**
     * Writes EFS item 112; deleteDisableNvBackup removes the same item, so the two ids must stay
     * equal.
     */
    public void setDisableNvBackup(EfsItems.OemNvRestoreDisable oemNvRestoreDisable, Message message) {
        RadioManager.getInstance().writeEfsItem(112, oemNvRestoreDisable.toByteArray(), message);
    }
    /**
     * Deletes EFS item 112 through deleteEfsItem instead of writing a new value.
     */
    public void deleteDisableNvBackup(Message message) {
        RadioManager.getInstance().deleteEfsItem(112, message);
    }
    /**
     * Reads EFS item 111, the item setrfhwid writes.
     */
    public void getrfhwid(Message message) {
        RadioManager.getInstance().readEfsItem(111, message);
    }

    /**
     * The only setter here that does not call toByteArray: it hands rfhwid.mHwid to writeEfsItem
     * as it is, so whatever that field holds is what goes to item 111.
     */
    public void setrfhwid(EfsItems.RFHWID rfhwid, Message message) {
        RadioManager.getInstance().writeEfsItem(111, rfhwid.mHwid, message);
    }
}
