/*
 * Two USB connector kinds, held as plain constants with no behavior.
 */
package com.oplus.engineermode.device.config.constant;

public enum USBType {
    USB_MICRO_USB,
    USB_TYPE_C
}
