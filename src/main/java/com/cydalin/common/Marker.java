package com.cydalin.common;

/**
  Marker interface.
 */
public interface Marker {
}
