/*
 * Empty marker interface; implementing it adds a type but no methods.
 */
package com.cydalin.core.av.interfaces;

public interface Releasable {

}
