package com.cydalin.core.js.bean;

/**
 * Payload of SP_APP_SHOW_CALENDAR (a date to pick).
 */
public class ShowCalendarInfo {
}
