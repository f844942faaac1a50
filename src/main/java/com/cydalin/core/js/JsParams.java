/*
 * Generic wrapper whose one public field carries a payload of any type.
 */
package com.cydalin.core.js;

public class JsParams<T> {
     public T params;
}
