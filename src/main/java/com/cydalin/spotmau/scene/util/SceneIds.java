/*
 * Hands out int ids that do not repeat within one process, and copies or orders scene beans. Three
 * static counters keep the last id issued, each read and updated under the class lock. One counter
 * follows wall-clock seconds, and two follow uptime milliseconds since the class was loaded. Each
 * id is the current time value, or one more than the last id when time has not moved past it.
 */
package com.cydalin.spotmau.scene.util;

import android.os.SystemClock;

import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.scene.bean.CndBean;
import com.cydalin.spotmau.scene.bean.IntelligentBean;

import java.util.ArrayList;
import java.util.Comparator;

public class SceneIds {

    /**
     * Counters start at -1 on each class load, so uniqueness holds only within one process run.
     */
    private static int lastSecondId = -1;
    private static int lastIntelligentId = -1;
    private static int lastUptimeId = -1;
    private static final long startUptime = SystemClock.uptimeMillis();

    /**
     * 第2038年有问题...每次创建新的串行Id调用该函数
     * @return 单位为秒的时间戳（当前距1970年的秒数）可能会两次相同,该方法用来保证新的串行ID不重复
     */
    public static synchronized int nextSecondId() {
        int result = Math.abs((int)(System.currentTimeMillis() / 1000));
        if(result == 0) result += 1;
        // While the second has not passed the last id, ids rise by one from the last id, so
        // repeated calls within the same second do not repeat.
        if (lastSecondId < result) {
            lastSecondId = result;
        }
        else {
            // Example: clock 1000 with last id 1000 gives 1001, then 1002 in the same second; once
            // the clock reads 1003 that value is used directly.
            result = lastSecondId + 1;
            lastSecondId = result;
        }
        return lastSecondId;
    }

    /**
     * 每次创建新的串行Id调用该函数
     * @return 基于运行时长、不重复的id
     */
    public static synchronized int nextIntelligentId() {
        long interval = SystemClock.uptimeMillis() - startUptime;
        int result = Math.abs((int)interval);
        Logs.debug("createCacheScene", "interval:" + interval + " id" + result + " lastIntelligentId" + lastIntelligentId);
        // Same rule as nextUptimeId but with a separate counter, so the two sequences may yield
        // equal values.
        if (lastIntelligentId >=result) {
            lastIntelligentId++;
        }
        else{
            lastIntelligentId = result;
        }
        return lastIntelligentId;
    }

    /**
     * 获取自类加载以来的时间片,不受系统时间修改影响
     */
    public static synchronized int nextUptimeId() {
        int result = Math.abs((int) (SystemClock.uptimeMillis() - startUptime));
        if (lastUptimeId >= result) {
            result = ++lastUptimeId;
        } else {
            lastUptimeId = result;
        }
        return result;
    }

    /**
     * A null source gives null; null items are skipped, and items whose clone throws are logged
     * and left out, so the copy can be shorter than the source.
     */
    public static ArrayList<IntelligentBean> cloneBeans(ArrayList<IntelligentBean> source) {
        if (source == null)
            return null;
        ArrayList<IntelligentBean> result = new ArrayList<IntelligentBean>();
        for (IntelligentBean bean : source) {
            if (bean == null)
                continue;
            try {
                result.add(bean.clone());
            } catch (CloneNotSupportedException e) {
                Logs.debug("克隆异常");
            }
        }
        return result;
    }


    public static class CndKeyComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareKeys((CndBean) lhs, (CndBean) rhs);
        }

        /**
         * Both beans and their keys must be non-null.
         */
        public int compareKeys(CndBean lhs, CndBean rhs) {
            return lhs.key.compareTo(rhs.key);
        }

    }
}
