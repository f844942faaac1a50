/*
 * Lists the recommended scenes, each with a numeric id used as a key in the scene-bean map, a
 * drawable resource and a gif flag; getRecommend maps an id back to its constant.
 */
package com.cydalin.ui.smartctrl.adapter;

import com.cydalin.spotmau.R;

public enum Recommend {
    Capture(2, R.drawable.select_recommend_captrue, true),
    MDB_MODE_SAVING(8,R.drawable.select_recommend_saving_mode,true);

    public final int id;
    public final int imageId;
    public final boolean hasGif;

    Recommend(int id, int imageId, boolean hasGif) {
        this.id = id;
        this.imageId = imageId;
        this.hasGif = hasGif;
    }

    /**
     * An id matching no constant, for example 5, falls back to Capture rather than returning null.
     */
    public static Recommend getRecommend(int id){
        for(Recommend recommend : Recommend.values()){
            if (recommend.id == id){
                return recommend;
            }
        }
        return Capture;
    }
}
