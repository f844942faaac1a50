/*
 * Checks for app upgrades on a private HandlerThread. start posts message 1, whose handler runs
 * UpgradeChecker.checkVersion and, from the result callback, reschedules itself two hours later. A
 * newer first version item is stored in versionInfo and announced with a broadcast. getVersionInfo
 * and setCallback both cancel the pending check: the first requeues it after 100 ms, and the
 * second runs a check at once and maps its result to callback codes. start must run first, because
 * getVersionInfo, setCallback and stop use handler.
 */
package com.cydalin.spotmau.upgrade.updater;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.upgrade.bean.VersionInfo;
import com.cydalin.spotmau.upgrade.contract.UpgradeSource;
import com.cydalin.spotmau.upgrade.manager.AppDownloader;
import com.cydalin.spotmau.upgrade.manager.UpgradeChecker;

public class AppUpdater implements UpgradeSource {

    private AppDownloader versionChecker;

    /**
     * Holds the last result whose first item was newer than appVersion; null until such a check
     * succeeds.
     */
    private VersionInfo versionInfo;

    private HandlerThread updateThread;

    private Context context;

    private String channel;
    private String appVersion;

    private Handler handler;

    public AppUpdater(Context context, String appVersion, String channel) {
        this.context = context.getApplicationContext();
        this.channel = channel;
        this.appVersion = appVersion;
    }

    public void start() {
        updateThread = new HandlerThread(AppUpdater.class.getSimpleName());
        updateThread.start();

        handler = new Handler(updateThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    UpgradeChecker.checkVersion(new UpgradeChecker.CheckCallback() {

                        @Override
                        public void onCheckResult(int resultCode, VersionInfo versionInfo) {
                            // Whatever the code, the next check is queued 7,200,000 ms (two hours)
                            // after this result arrives.
                            switch (resultCode) {
                                case 1101:
                                    // Only the first list item is compared; an empty or missing
                                    // list leaves versionInfo unchanged.
                                    if (versionInfo != null && versionInfo.versions != null && versionInfo.versions.size() > 0) {
                                        VersionInfo.VersionItem forceVerItem = versionInfo.versions.get(0);
                                        if (isNewerVersion(appVersion, forceVerItem.version)) {
                                            AppUpdater.this.versionInfo = versionInfo;
                                            Logs.info("AppUpdaterImp", "==== App has new ver : " + forceVerItem.version);
                                            Intent intent = new Intent();
                                            intent.setAction("com.e1719.app.broadcast.appupdate");
                                            // The whole VersionInfo is sent in its toString form
                                            // under the extra key progress.
                                            intent.putExtra("progress", AppUpdater.this.versionInfo.toString());
                                            context.sendBroadcast(intent);
                                        }
                                    }
                                    break;
                                case 1102:
                                case 1103:
                                case 1104:
                                case 1105:
                                case 1106:
                                    Logs.info("AppUpdaterImp", "==== App updater request err : " + resultCode);
                                    break;
                                default:
                                    break;
                            }

                            // 下次检测时间
                            handler.sendEmptyMessageDelayed(1, 7200000L);
                        }
                    });
                }
            }
        };
        handler.sendEmptyMessage(1);
    }

    public void stop() {
        if (versionChecker != null) {
            versionChecker.cancelDownload();
        }
        // Removing message 1 before quitting drops the next scheduled check; quitting the looper
        // also discards any other queued messages.
        handler.removeMessages(1);
        updateThread.getLooper().quit();
    }

    @Override
    public VersionInfo getVersionInfo() {
        handler.removeMessages(1);
        // The returned value comes from earlier checks; the check queued here only updates
        // versionInfo later, at the earliest about 100 ms from now.
        handler.sendEmptyMessageDelayed(1, 100); // 重新检查升级

        return versionInfo;
    }

    @Override
    public void setCallback(final Callback callback) {
        // Cancels the queued periodic check because this method runs its own check and requeues
        // the two-hour timer when the result arrives.
        handler.removeMessages(1);
        UpgradeChecker.checkVersion(new UpgradeChecker.CheckCallback() {

            @Override
            public void onCheckResult(int resultCode, VersionInfo versionInfo) {
                // Result mapping: 1101 with a newer first item gives 3 with the info, 1106 gives 4
                // with null, and 1102 to 1105 give -3 with null. 1101 without a newer item, and
                // any other code, call nothing.
                switch (resultCode) {
                    case 1101:
                        if (versionInfo != null && versionInfo.versions != null && versionInfo.versions.size() > 0) {
                            VersionInfo.VersionItem forceVerItem = versionInfo.versions.get(0);
                            if (isNewerVersion(appVersion, forceVerItem.version)) {
                                AppUpdater.this.versionInfo = versionInfo;
                                Logs.info("AppUpdaterImp", "==== App has new ver : " + forceVerItem.version);
                                if (callback != null) {
                                    callback.onResult(3, AppUpdater.this.versionInfo);
                                }
                            }
                        }
                        break;
                    case 1106:
                        Logs.info("AppUpdaterImp", "==== App updater no new ver : ");
                        if (callback != null) {
                            callback.onResult(4, null);
                        }
                        break;
                    case 1102:
                    case 1103:
                    case 1104:
                    case 1105:
                        Logs.info("AppUpdaterImp", "==== App updater request err : " + resultCode);
                        if (callback != null) {
                            callback.onResult(-3, null);
                        }
                        break;
                    default:
                        break;
                }

                // 下次检测时间
                handler.sendEmptyMessageDelayed(1, 7200000L);
            }
        });
    }

    /**
     * Compares dot-separated parts in order; all-digit parts compare as numbers, so 1.10.0 is
     * newer than 1.9.0. Other parts compare as strings. A null on either side gives false.
     */
    private static boolean isNewerVersion(String currVer, String newVer) {
        // Equal strings stop here, so 2.0 against 2.0 is false.
        if (currVer == null || newVer == null) return false;

        if (currVer.equals(newVer)) {
            return false;
        }

        String[] currParts = currVer.split("\\.");
        String[] newParts = newVer.split("\\.");
        for (int i = 0; i < Math.max(currParts.length, newParts.length); i++) {
            // Missing parts count as 0, so 1.2 against 1.2.0 is not newer, while 1.2 against 1.2.1
            // compares 0 with 1 and is newer.
            String c = i < currParts.length ? currParts[i] : "0";
            String n = i < newParts.length ? newParts[i] : "0";
            if (c.matches("\\d+") && n.matches("\\d+")) {
                // Strips leading zeros but the lookahead keeps a lone 0, so 007 becomes 7 and 000
                // becomes 0.
                c = c.replaceFirst("^0+(?!$)", "");
                n = n.replaceFirst("^0+(?!$)", "");
                // Without leading zeros, a longer digit string is the larger number: 12 against 9
                // returns true by length alone.
                if (c.length() != n.length()) {
                    return n.length() > c.length();
                }
            }
            // Same-length digit strings compare correctly as text (45 against 46). Non-digit or
            // mixed parts, such as 3a against 3b, compare by String.compareTo.
            if (!c.equals(n)) {
                return n.compareTo(c) > 0;
            }
        }
        // Reached when all parts match after padding and zero stripping, e.g. 1.01 against 1.1.
        return false;
    }
}
