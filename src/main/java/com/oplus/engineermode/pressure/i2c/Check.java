package com.oplus.engineermode.pressure.i2c;

/**
 * Checksums of the pressure chip's frames: a 16-bit sum of the unsigned bytes, and the CRC-16
 * (Modbus: polynomial 0xA001 reflected, start 0xFFFF) of its firmware status frames.
 */
public class Check {
    public static short checkSum(byte[] data, int length) {
        int sum = 0;
        for (int i = 0; i < length; i++) {
            sum += data[i] & 0xff;
        }
        return (short) sum;
    }

    public static char calc_crc16(byte[] data, int length) {
        int crc = 0xffff;
        for (int i = 0; i < length; i++) {
            crc ^= data[i] & 0xff;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xa001 : crc >> 1;
            }
        }
        return (char) crc;
    }
}
