package com.cydalin.common.json;

/**
 * A plain record written as JSON.
 */
public class JsonBean extends JsonModel {
}
