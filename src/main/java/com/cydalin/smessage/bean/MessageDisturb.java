/*
 * Holds a home's do-not-disturb setting as read and written by MessageService's disturb endpoints.
 * The field names are the snake_case JSON keys themselves, with no annotations. MessageShield is
 * an inner (non-static) class, so code outside an instance must create one through an outer
 * object, for example disturb.new MessageShield().
 */
package com.cydalin.smessage.bean;

import java.util.List;

/**
 * A home's do-not-disturb schedule (message_shield).
 */
public class MessageDisturb {

    /**
     * Null until it is set or filled from JSON.
     */
    private MessageShield message_shield;

    public MessageShield getMessage_shield() {
        return message_shield;
    }

    public void setMessage_shield(MessageShield message_shield) {
        this.message_shield = message_shield;
    }

    /**
     * On (enable 1) from begin to end ("HH:mm") on the repeat days (1 Monday … 7 Sunday), skipping holidays when
     * skip_holiday is 1.
     */
    public class MessageShield {

        /**
         * Being a primitive int, enable reads 0 when the key is absent, as does skip_holiday.
         */
        private int enable;
        private String begin;
        private String end;
        /**
         * Holds day numbers 1 to 7. It is null, not empty, when absent.
         */
        private List<Integer> repeat;
        private int skip_holiday;

        public int getEnable() {
            return enable;
        }

        public void setEnable(int enable) {
            this.enable = enable;
        }

        public String getBegin() {
            return begin;
        }

        public void setBegin(String begin) {
            this.begin = begin;
        }

        public String getEnd() {
            return end;
        }

        public void setEnd(String end) {
            this.end = end;
        }

        public List<Integer> getRepeat() {
            return repeat;
        }

        public void setRepeat(List<Integer> repeat) {
            this.repeat = repeat;
        }

        public int getSkip_holiday() {
            return skip_holiday;
        }

        public void setSkip_holiday(int skip_holiday) {
            this.skip_holiday = skip_holiday;
        }
    }
}
