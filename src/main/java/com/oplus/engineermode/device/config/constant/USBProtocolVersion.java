/*
 * Two USB protocol generations, held as plain enum constants.
 */
package com.oplus.engineermode.device.config.constant;

public enum USBProtocolVersion {
    USB_PROTOCOL_2_X,
    USB_PROTOCOL_3_X
}
