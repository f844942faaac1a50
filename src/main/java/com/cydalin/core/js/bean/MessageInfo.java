package com.cydalin.core.js.bean;

/**
 * Payload of SP_APP_HOME_MSG_DETAIL (a message to open).
 */
public class MessageInfo {
}
