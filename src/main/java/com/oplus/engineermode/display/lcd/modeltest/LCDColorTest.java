package com.oplus.engineermode.display.lcd.modeltest;

/**
 * LCD Color Test
 */
public class LCDColorTest extends com.oplus.engineermode.display.lcd.diagnostic.LCDColorTest {
}
