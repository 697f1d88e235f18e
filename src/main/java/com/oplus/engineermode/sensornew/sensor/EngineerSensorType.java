/*
 * Lists every engineer-mode sensor. EngineerSensorManager builds a class name from each constant,
 * so each name must match a class in this package that has a Context constructor; a constant
 * without one leaves a null map entry.
 */
package com.oplus.engineermode.sensornew.sensor;

/**
 * all sensors defined here, every sensor should be inherited from EngineerSensor
 */
public enum EngineerSensorType {
    AccelerometerSensor,
    SubAccelerometerSensor,
    MagneticSensor,
    GyroscopeSensor,
    SubGyroscopeSensor,
    LightSensor,
    PressureSensor,
    ProximitySensor,
    RearProximitySensor,
    StepCounterSensor,
    SarSensor,
    SarDownSensor,
    RGBSensor,
    MainWiseRGBSensorLeft,
    MainWiseRGBSensorRight,
    FakeProximitySensor,
    StructureProximitySensor,
    LogSensor,
    WiseLightSensor,
    RearRGBSensor,
    FlickerSensor,
    RearFlickerSensor,
    BackLightSensor,
    SpectrumSensor,
    InfraredProximitySensor,
    UltrasoundProximitySensor,
    AngelHall,
    HingeDetect,
    HallEffect,
    FoldHall,
    FoldState,
    WiseRGBSensor,
    MainWiseLightSensorLeft,
    MainWiseLightSensorRight,
    UnderScreenRGBSensor,
    ProximityUltrasoundMicSensor,
    WiseRGBGainSensor,
    MainWiseRGBGainSensorRight,
    MainCTRGBSensorRight
}
