package com.cydalin.core.js;

/**
 * Parameters the app sends with a call to the page.
 */
public class CallJsParams {
}
