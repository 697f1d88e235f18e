/*
 * Answers yes/no questions about which sensors and sensor variants the device has, through static
 * methods that keep no state and query shared singletons afresh on every call. Architecture checks
 * read the sensor-architecture string from the platform config held by EngineerSensorConfigManager
 * and compare it, ignoring case, to fixed names. Presence checks ask EngineerSensorManager whether
 * it has a sensor of a given EngineerSensorType. Variant checks fetch that sensor's object with
 * getEngineerSensor, cast it to its concrete class and ask it directly, falling back to false, or
 * null for the mean range, when no object comes back.
 */
package com.oplus.engineermode.sensornew.featureoptions;

import com.oplus.engineermode.sensornew.config.EngineerSensorConfigManager;
import com.oplus.engineermode.sensornew.config.EngineerSensorPlatformConfig;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.sensor.FakeProximitySensor;
import com.oplus.engineermode.sensornew.sensor.FoldHall;
import com.oplus.engineermode.sensornew.sensor.GyroscopeSensor;
import com.oplus.engineermode.sensornew.sensor.HingeDetect;
import com.oplus.engineermode.sensornew.sensor.InfraredProximitySensor;
import com.oplus.engineermode.sensornew.sensor.LightSensor;
import com.oplus.engineermode.sensornew.sensor.ProximitySensor;
import com.oplus.engineermode.sensornew.sensor.RGBSensor;
import com.oplus.engineermode.sensornew.sensor.SarSensor;
import com.oplus.engineermode.sensornew.sensor.StepCounterSensor;

public class SensorFeatureOptions {
    /**
     * Returns null when the config manager has no platform config, so every architecture check
     * below must accept a null name.
     */
    private static String getSensorArchitecture() {
        EngineerSensorPlatformConfig platformConfig =
                EngineerSensorConfigManager.getInstance().getPlatformConfig();
        if (platformConfig != null) {
            return platformConfig.getSensorArchitecture();
        }
        return null;
    }

    public static boolean isQCOMSensorSeeArchitecture() {
        String name = getSensorArchitecture();
        // The literal is the receiver, so a null name gives false rather than a
        // NullPointerException. Matching ignores case, so "QCOM_SENSOR_SEE" also counts.
        return "qcom_sensor_see".equalsIgnoreCase(name);
    }

    public static boolean isMtkSensorArchitecture_1_0() {
        // Both MTK checks follow the same null-tolerant compare; at most one of the three
        // architecture checks can be true, since the name is equal to at most one literal.
        String name = getSensorArchitecture();
        return "mtk_sensor_arch_1_0".equalsIgnoreCase(name);
    }

    public static boolean isMtkSensorArchitecture_2_0() {
        String name = getSensorArchitecture();
        return "mtk_sensor_arch_2_0".equalsIgnoreCase(name);
    }

    /**
     * Plain presence checks like this one pass the type straight to hasSensor and add no logic of
     * their own; the answer depends entirely on what the manager reports for that type.
     */
    public static boolean isAccelerometerSensorSupport() {
        return EngineerSensorManager.getInstance()
                .hasSensor(EngineerSensorType.AccelerometerSensor);
    }

    public static boolean isSubAccelerometerSensorSupport() {
        return EngineerSensorManager.getInstance()
                .hasSensor(EngineerSensorType.SubAccelerometerSensor);
    }

    public static boolean isFakeProximitySensorSupport() {
        return EngineerSensorManager.getInstance()
                .hasSensor(EngineerSensorType.FakeProximitySensor);
    }

    public static boolean isInfraredProximitySensorSupport() {
        return EngineerSensorManager.getInstance()
                .hasSensor(EngineerSensorType.InfraredProximitySensor);
    }

    public static boolean isFlickerSensorSupport() {
        return EngineerSensorManager.getInstance().hasSensor(EngineerSensorType.FlickerSensor);
    }

    public static boolean isGyroscopeSensorSupport() {
        return EngineerSensorManager.getInstance().hasSensor(EngineerSensorType.GyroscopeSensor);
    }

    public static boolean isSubGyroscopeSensorSupport() {
        return EngineerSensorManager.getInstance()
                .hasSensor(EngineerSensorType.SubGyroscopeSensor);
    }

    public static boolean isVirtualGyroscopeSensor() {
        // The cast assumes the manager hands back a GyroscopeSensor for this type; any other class
        // would throw ClassCastException here instead of returning false.
        GyroscopeSensor gyroscopeSensor = (GyroscopeSensor)
                EngineerSensorManager.getInstance()
                        .getEngineerSensor(EngineerSensorType.GyroscopeSensor, true);
        // No gyroscope object means the device cannot be treated as having a virtual gyroscope, so
        // the answer is false rather than an error.
        if (gyroscopeSensor != null) {
            return gyroscopeSensor.isVirtualSensor();
        } else {
            return false;
        }
    }

    public static boolean isLightSensorSupport() {
        return EngineerSensorManager.getInstance().hasSensor(EngineerSensorType.LightSensor);
    }

    public static boolean isIndependentLightSensor() {
        // Unlike isLightSensorSupport, this asks the LightSensor object itself, so it returns
        // false both when no light sensor exists and when it exists but is not independent.
        LightSensor lightSensor =
                (LightSensor) EngineerSensorManager.getInstance()
                        .getEngineerSensor(EngineerSensorType.LightSensor, true);
        if (lightSensor != null) {
            return lightSensor.isIndependentLightSensor();
        } else {
            return false;
        }
    }

    public static boolean isMicroGapLightSensor() {
        // Any RGB sensor counts as a micro-gap light sensor.
        RGBSensor rgbSensor =
                (RGBSensor) EngineerSensorManager.getInstance()
                        .getEngineerSensor(EngineerSensorType.RGBSensor, true);
        // An RGB sensor object decides the result before the light sensor is ever fetched. For
        // example, a device with an RGB sensor and a LightSensor whose isMicroGapLightSensor is
        // false still returns true.
        if (rgbSensor != null) {
            return true;
        }
        LightSensor lightSensor =
                (LightSensor) EngineerSensorManager.getInstance()
                        .getEngineerSensor(EngineerSensorType.LightSensor, true);
        // Only reached when there is no RGB sensor object; the light sensor's own flag then
        // decides.
        if (lightSensor != null) {
            return lightSensor.isMicroGapLightSensor();
        } else {
            return false;
        }
    }

    public static boolean isLightSensorLCDLightLeakMode() {
        // Same fetch, cast and null-to-false pattern as the other light sensor checks; the leak
        // mode is read from the LightSensor object only.
        LightSensor lightSensor =
                (LightSensor) EngineerSensorManager.getInstance()
                        .getEngineerSensor(EngineerSensorType.LightSensor, true);
        if (lightSensor != null) {
            return lightSensor.isLightSensorLCDLightLeakMode();
        } else {
            return false;
        }
    }

    public static boolean isLogSensorSupport() {
        return EngineerSensorManager.getInstance().hasSensor(EngineerSensorType.LogSensor);
    }

    public static boolean isMagneticSensorSupport() {
        return EngineerSensorManager.getInstance().hasSensor(EngineerSensorType.MagneticSensor);
    }

    public static boolean isPressureSensorSupport() {
        return EngineerSensorManager.getInstance().hasSensor(EngineerSensorType.PressureSensor);
    }

    public static boolean isProximitySensorSupport() {
        return EngineerSensorManager.getInstance().hasSensor(EngineerSensorType.ProximitySensor);
    }

    public static boolean isRearProximitySensorSupport() {
        return EngineerSensorManager.getInstance()
                .hasSensor(EngineerSensorType.RearProximitySensor);
    }

    public static boolean isTpProximitySensorSupport() {
        // Touch-panel proximity is a property of the ordinary proximity sensor object rather than
        // a separate sensor type, so it is read from that object and not from hasSensor.
        ProximitySensor proximitySensor =
                (ProximitySensor) EngineerSensorManager.getInstance()
                        .getEngineerSensor(EngineerSensorType.ProximitySensor, true);
        if (proximitySensor != null) {
            return proximitySensor.isTpProximity();
        } else {
            return false;
        }
    }

    public static boolean isUltrasoundProximitySensorSupport() {
        return EngineerSensorManager.getInstance()
                .hasSensor(EngineerSensorType.UltrasoundProximitySensor);
    }

    public static boolean isMicroGapProximity() {
        ProximitySensor proximitySensor =
                (ProximitySensor) EngineerSensorManager.getInstance()
                        .getEngineerSensor(EngineerSensorType.ProximitySensor, true);
        if (proximitySensor != null) {
            return proximitySensor.isMicroGapProximity();
        } else {
            return false;
        }
    }

    public static boolean isNativeProximitySupportWithFake() {
        // The answer comes from the native proximity object's isFakeProximity flag, not from the
        // separate FakeProximitySensor type checked by isFakeProximitySensorSupport.
        ProximitySensor proximitySensor =
                (ProximitySensor) EngineerSensorManager.getInstance()
                        .getEngineerSensor(EngineerSensorType.ProximitySensor, true);
        if (proximitySensor != null) {
            return proximitySensor.isFakeProximity();
        } else {
            return false;
        }
    }

    public static boolean isDualProximitySensor() {
        // Dual-sensor status is read from the proximity object; with no proximity object the
        // device is reported as single, i.e. false.
        ProximitySensor proximitySensor =
                (ProximitySensor) EngineerSensorManager.getInstance()
                        .getEngineerSensor(EngineerSensorType.ProximitySensor, true);
        if (proximitySensor != null) {
            return proximitySensor.isDualSensor();
        } else {
            return false;
        }
    }

    public static boolean isProximityTestIgnoreMean() {
        ProximitySensor proximitySensor =
                (ProximitySensor) EngineerSensorManager.getInstance()
                        .getEngineerSensor(EngineerSensorType.ProximitySensor, true);
        // A native proximity sensor that says true ends the search at once; one that says false
        // does not, and the fake or infrared sensor is still consulted.
        if (proximitySensor != null && proximitySensor.isProximityTestIgnoreMean()) {
            // From native proximity sensor
            return true;
        }

        // Fake proximity takes precedence over infrared: when both are present the infrared sensor
        // is never asked. For example, native false and fake present but false gives false even if
        // the infrared sensor would say true.
        if (isFakeProximitySensorSupport()) {
            FakeProximitySensor fakeProximitySensor =
                    (FakeProximitySensor) EngineerSensorManager
                            .getInstance()
                            .getEngineerSensor(EngineerSensorType.FakeProximitySensor, true);
            // If the fake type is reported present but no object comes back, neither branch
            // returns, so the method falls through to false without trying the infrared sensor.
            if (fakeProximitySensor != null) {
                return fakeProximitySensor.isProximityTestIgnoreMean();
            }
        } else if (isInfraredProximitySensorSupport()) {
            InfraredProximitySensor infraredProximitySensor =
                    (InfraredProximitySensor) EngineerSensorManager.getInstance()
                            .getEngineerSensor(
                                    EngineerSensorType.InfraredProximitySensor, true);
            if (infraredProximitySensor != null) {
                return infraredProximitySensor.isProximityTestIgnoreMean();
            }
        }

        return false;
    }

    public static int[] getProximityTestMeanRange() {
        // Only the native proximity object supplies a range; fake and infrared sensors are not
        // consulted here, unlike in isProximityTestIgnoreMean.
        ProximitySensor proximitySensor =
                (ProximitySensor) EngineerSensorManager.getInstance()
                        .getEngineerSensor(EngineerSensorType.ProximitySensor, true);
        if (proximitySensor != null) {
            return proximitySensor.getProximityTestMeanRange();
        }
        // Callers get null, not an empty array, when no proximity object exists, and must check
        // for it before indexing.
        return null;
    }

    public static boolean isRearFlickerSensorSupport() {
        return EngineerSensorManager.getInstance().hasSensor(EngineerSensorType.RearFlickerSensor);
    }

    public static boolean isRearRGBSensorSupport() {
        return EngineerSensorManager.getInstance().hasSensor(EngineerSensorType.RearRGBSensor);
    }

    public static boolean isRGBSensorSupport() {
        return EngineerSensorManager.getInstance().hasSensor(EngineerSensorType.RGBSensor);
    }

    /**
     * Left and right variants are separate sensor types, each checked on its own; one being
     * present says nothing about the other.
     */
    public static boolean isMainWiseRGBSensorLeftSupport() {
        return EngineerSensorManager.getInstance()
                .hasSensor(EngineerSensorType.MainWiseRGBSensorLeft);
    }

    public static boolean isMainWiseRGBSensorRightSupport() {
        return EngineerSensorManager.getInstance()
                .hasSensor(EngineerSensorType.MainWiseRGBSensorRight);
    }

    public static boolean isWiseRGBSensorSupport() {
        return EngineerSensorManager.getInstance().hasSensor(EngineerSensorType.WiseRGBSensor);
    }

    public static boolean isSarSensorSupport() {
        return EngineerSensorManager.getInstance().hasSensor(EngineerSensorType.SarSensor);
    }

    public static boolean isSarDownSensorSupport() {
        return EngineerSensorManager.getInstance().hasSensor(EngineerSensorType.SarDownSensor);
    }

    public static boolean isConsumerIrSupport() {
        // This and the next four checks use dedicated manager queries instead of hasSensor with a
        // sensor type, so their answers follow whatever those queries report.
        return EngineerSensorManager.getInstance().hasConsumerIr();
    }

    public static boolean isDumpSensorSupport() {
        return EngineerSensorManager.getInstance().hasDumpSensor();
    }

    public static boolean isScreenSnSupport() {
        return EngineerSensorManager.getInstance().hasScreenSn();
    }

    public static boolean isMainRGBSensorLeftSupport() {
        return EngineerSensorManager.getInstance().hasMainRGBLeft();
    }

    public static boolean isMainRGBSensorRightSupport() {
        return EngineerSensorManager.getInstance().hasMainRGBRight();
    }

    public static boolean isUnderScreenRGBSensorSupport() {
        return EngineerSensorManager.getInstance()
                .hasSensor(EngineerSensorType.UnderScreenRGBSensor);
    }

    @Deprecated
    public static boolean isDualSarSensor() {
        // Still callable; it asks the SAR sensor object whether it is dual and gives false when
        // there is no SAR object.
        SarSensor sarSensor =
                (SarSensor) EngineerSensorManager.getInstance()
                        .getEngineerSensor(EngineerSensorType.SarSensor, true);
        if (sarSensor != null) {
            return sarSensor.isDualSensor();
        } else {
            return false;
        }
    }

    public static boolean isStepCounterSensorSupport() {
        return EngineerSensorManager.getInstance().hasSensor(EngineerSensorType.StepCounterSensor);
    }

    public static boolean isVirtualStepCounterSensor() {
        // A step counter that exists but reports itself as not virtual, and a device with no step
        // counter at all, both give false.
        StepCounterSensor stepCounterSensor = (StepCounterSensor)
                EngineerSensorManager.getInstance()
                        .getEngineerSensor(EngineerSensorType.StepCounterSensor, true);
        if (stepCounterSensor != null) {
            return stepCounterSensor.isVirtualSensor();
        } else {
            return false;
        }
    }

    public static boolean isStructureProximitySensorSupport() {
        return EngineerSensorManager.getInstance()
                .hasSensor(EngineerSensorType.StructureProximitySensor);
    }

    public static boolean isWiseLightSensorSupport() {
        return EngineerSensorManager.getInstance().hasSensor(EngineerSensorType.WiseLightSensor);
    }

    public static boolean isMainWiseLightSensorLeftSupport() {
        return EngineerSensorManager.getInstance()
                .hasSensor(EngineerSensorType.MainWiseLightSensorLeft);
    }

    public static boolean isMainWiseLightSensorRightSupport() {
        return EngineerSensorManager.getInstance()
                .hasSensor(EngineerSensorType.MainWiseLightSensorRight);
    }

    public static boolean isBackLightSensorSuport() {
        return EngineerSensorManager.getInstance().hasSensor(EngineerSensorType.BackLightSensor);
    }

    public static boolean isSpectrumSensorSuport() {
        return EngineerSensorManager.getInstance().hasSensor(EngineerSensorType.SpectrumSensor);
    }

    public static boolean isAngelHallSensorSupport() {
        return EngineerSensorManager.getInstance().hasSensor(EngineerSensorType.AngelHall);
    }

    public static boolean isHingeDetectSensorSupport() {
        return EngineerSensorManager.getInstance().hasSensor(EngineerSensorType.HingeDetect);
    }

    public static boolean isHallEffectSensorSupport() {
        return EngineerSensorManager.getInstance().hasSensor(EngineerSensorType.HallEffect);
    }

    public static boolean isFoldHallSensorSupport() {
        return EngineerSensorManager.getInstance().hasSensor(EngineerSensorType.FoldHall);
    }

    public static boolean isPocketFoldHallSensorSupport() {
        // The presence check comes first, so the FoldHall object is only fetched on devices that
        // report a fold hall sensor.
        if (!isFoldHallSensorSupport()) {
            return false;
        }

        FoldHall foldHall =
                (FoldHall) EngineerSensorManager.getInstance()
                        .getEngineerSensor(EngineerSensorType.FoldHall, true);
        // Even after the presence check the object can still be null, which is treated as not a
        // pocket fold hall.
        if (foldHall != null) {
            return foldHall.isPocketFoldHall();
        }
        return false;
    }

    public static boolean isHingeDetectSensorWithoutAngelhallSupport() {
        // Both guards must pass before the hinge detector's own flag is read: the type must be
        // reported present and an object must come back.
        if (!isHingeDetectSensorSupport()) {
            return false;
        }

        HingeDetect hingeDetect =
                (HingeDetect) EngineerSensorManager.getInstance()
                        .getEngineerSensor(EngineerSensorType.HingeDetect, true);
        if (hingeDetect == null) {
            return false;
        }

        // True only when a hinge detector exists and reports that it works without an angel hall
        // sensor; isAngelHallSensorSupport is not consulted here.
        return hingeDetect.isWithoutAngelHallSensor();
    }
}
