/*
 * Data holder for one parsed recognition sentence: ws lists WordSegment entries, each holding a cw
 * list of WordCandidate entries, beside a pgs string and the PGS_APD and PGS_RPL constants.
 */
package com.cydalin.asr.aiui.result;

import java.util.ArrayList;

public class SentenceResult {
    public static final String PGS_APD = "apd";
    public static final String PGS_RPL = "rpl";
    public ArrayList<WordSegment> ws;
    public int bg;
    public int ed;
    public boolean ls; //True表示最后一片结果
    public int sn;
    public String pgs;

    public class WordSegment
    {
        public ArrayList<WordCandidate> cw;
        public int bg;
    }

    public class WordCandidate
    {
        public String w;
        public float sc;
    }
}
