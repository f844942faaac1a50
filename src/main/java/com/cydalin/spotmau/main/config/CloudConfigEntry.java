package com.cydalin.spotmau.main.config;

/**
 * One item of the cloud's app configuration list: a label and its value.
 */
public class CloudConfigEntry {

    public String label;

    public String value;
}
