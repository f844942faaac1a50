/*
 * Status holder extending IpcInfoBase, with public fields only: mostly ints, four nested groups
 * and two Integer lists. It has no methods, so every value is whatever other code fills in; unset
 * ints stay 0 and unset objects and lists stay null.
 */
package com.cydalin.spotmau.dev.ipc.bean;

import java.util.List;

public class IpcStatus extends IpcInfoBase {
    public String sn;
    public String wid;
    public String ppid;
    public String ver;

    public int ses;

    public int ust;

    public int lgs;

    public int smt;

    public int smtc;

    public int scbc;

    public int volc;

    public int mdsc;

    public int smuc;

    public int rglmc;

    public int rgs;

    public int rgbsc;

    public int pwv;

    public int sdtc;

    public int tabc;
    public int hatc;
    public int hasc;
    public int has;
    public int mdic;
    public int mdec;

    public int rklc;

    public PosConfig posc;
        public static class PosConfig {
            public int t;
            public int st;
            public int ena;
        }

    public MotionAction mdac;
        /**
         * MotionAction, HumanAction and RingAction have the same act and t fields but are separate
         * types, so one cannot be assigned where another is expected.
         */
        public static class MotionAction {
            public int act;
            public int t;
        }

    public HumanAction haac;
        public static class HumanAction {
            public int act;
            public int t;
        }

    public RingAction rgac;
        public static class RingAction {
            public int act;
            public int t;
        }

    public int excc;
    public int frhac;
    public int cavt;
    public int cavs;
    public int haec;
    public int moas;
    public List<Integer> frhpc;
    public List<Integer> frmpc;
    public int frrcc;
    public int frmdc;
    public int frbc;
    public int sgn;

    public int sduc;
    public int atc;
    public int res;
    public int des;
    public int pas;
    public int pac;
    public int rgtc;
    public int rgrcc;
    public int rgric;
    public int rtac;

    public int inbc;
}
