/*
 * Serializable holder of one point of the sensor chart: the hour and the temperature and humidity
 * read then, as floats. The fields are primitives with no initial values, so an unset reading is
 * 0.
 */
package com.cydalin.spotmau.dev.sensor.bean;

import java.io.Serializable;

/**
 * One hour's temperature and humidity reading of a sensor, for the chart.
 */
public class ReadData implements Serializable {
    private int hour;
    private float readerTemper;
    private float readerHumid;

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public float getReaderTemper() {
        return readerTemper;
    }

    public void setReaderTemper(float readerTemper) {
        this.readerTemper = readerTemper;
    }

    public float getReaderHumid() {
        return readerHumid;
    }

    public void setReaderHumid(float readerHumid) {
        this.readerHumid = readerHumid;
    }
}
