/*
 * Empty class with no fields or methods.
 */
package com.cydalin.spotmau.coredev.hal;

public class HalPlaceholder {

}
