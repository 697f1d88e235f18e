package com.oplus.engineermode.sensor.gyroscope;

/**
 * Gyroscope readings as GyroDataAdapter lists them.
 */
public class GyroDispalyData {

    /**
     * One row: the sample count and the x, y and z values, as text.
     */
    public static class Data {
        String count;
        String x;
        String y;
        String z;

        public Data(String count, String x, String y, String z) {
            this.count = count;
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }
}
