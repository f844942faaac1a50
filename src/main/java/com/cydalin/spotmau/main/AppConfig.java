/*
 * Gathers the app's configuration from four places and serves it through getters: the build facts
 * handed to init, a JSON file named spotmau_app_cfg whose clouds and local sections loadConfig
 * reads into remoteConfig and localConfig, the host set in serverConfig, and AppSettings for the
 * app id. Remote-backed getters ask remoteConfig for a key and pass a built-in default. init
 * should run first: getters that use context throw NullPointerException before it, and build
 * getters fall back to empty strings, -1 or 0 while no build info is set. Changes to localConfig
 * reach the file only through persistConfig.
 */
package com.cydalin.spotmau.main;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.cydalin.common.util.AppInfoUtil;
import com.cydalin.common.util.JsonConfig;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.common.util.LocaleUtils;
import com.cydalin.common.util.NetworkUtil;
import com.cydalin.spotmau.main.config.CloudConfig;
import com.cydalin.spotmau.main.config.UrlConfig;
import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;

import java.io.File;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 应用配置类
 */
public class AppConfig {

    /**
     * 日志标记
     */
    private final String logTag = "AppConfig";

    /**
     * 设备类型
     */
    private int deviceType = 1;

    /**
     * 应用程序数据目录
     */
    public static String appDataDir;

    /**
     * 是否调试模式
     */
    private boolean debug = false;

    /**
     * 应用配置参数
     */
    public CloudConfig remoteConfig = new CloudConfig();

    /**
     * 本地配置参数
     */
    public LocalConfig localConfig = new LocalConfig();

    /**
     * 服务器相关配置
     */
    private ServerConfig serverConfig = ServerConfig.forDomain(null);

    /**
     * 编译信息
     */
    private AppBuildInfo buildInfo = null;

    /**
     * 应用程序上下文
     */
    private Context context;

    /**
     * 用户代理
     */
    private String userAgent = null;


    /**
     * Fields keep their initial values until init: device type 1, the legacy hosts chosen by
     * ServerConfig.forDomain(null), no build info and no context.
     */
    public AppConfig() {
    }

    /**
     * 初始化应用程序配置信息
     *
     * @param context   上下文
     * @param devType   设备类型
     * @param buildInfo 编译信息
     */
    public void init(Context context, int devType, AppBuildInfo buildInfo) {
        // The application context from AppContext.init is stored here and read by the label, icon,
        // cache folder, locale and user-agent getters.
        this.context = context;
        this.deviceType = devType;
        // appDataDir is static, so every instance sees the value from the latest init. For package
        // com.a it is the external storage root, a separator and com.a; getDownloadDir and
        // getStoragePath build on it.
        appDataDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + context.getPackageName();
        // A null buildInfo is allowed; each build getter then returns its fallback.
        this.buildInfo = buildInfo;
    }

    /**
     * 加载云端和本地保存的配置文件内容
     */
    public void loadConfig() {
        // Reads the same file that saveConfig writes. A missing section yields a fresh default
        // object instead of keeping the current one.
        JsonConfig jsonConfig = JsonConfig.getInstance("spotmau_app_cfg");
        JSONObject obj = jsonConfig.getJsonObject("clouds");
        if (null == obj) {
            remoteConfig = new CloudConfig();
        } else {
            remoteConfig = JsonUtils.fromJson(obj.toString(), CloudConfig.class);
        }
        obj = jsonConfig.getJsonObject("local");
        if (null == obj) {
            localConfig = new LocalConfig();
        } else {
            localConfig = JsonUtils.fromJson(obj.toString(), LocalConfig.class);
        }
    }

    /**
     * 重新持久化本地配置参数
     */
    public void persistConfig() {
        // Each config goes to JSON text and back to get the JSONObject that saveConfig takes; a
        // null config leaves its section object null.
        JSONObject remoteObj = null, localObj = null;
        if (null != remoteConfig) {
            remoteObj = JsonUtils.parseJsonObject(JsonUtils.toJson(remoteConfig));
        }
        if (null != localConfig) {
            localObj = JsonUtils.parseJsonObject(JsonUtils.toJson(localConfig));
        }
        // Both sections are written on every call, so saving local changes also rewrites the
        // clouds section from remoteConfig.
        saveConfig(remoteObj, localObj);
    }

    /**
     * 将新的参数持久化到配置文件中
     */
    public void saveConfig(JSONObject remoteObj, JSONObject localObj) {
        JsonConfig jsonConfig = JsonConfig.getInstance("spotmau_app_cfg");
        // Both sections are replaced in memory first and reach storage only with the save call
        // after them.
        jsonConfig.putJson("clouds", remoteObj);
        jsonConfig.putJson("local", localObj);
        jsonConfig.save();
    }

    /**
     * 当前是否是调试状态
     *
     * @return true - 调试状态，false - 非调试状态
     */
    public boolean isDebug() {
        // debug starts false and this class has no setter for it; isHelpToolsEnabled returns the
        // same value.
        return debug;
    }

    /**
     * 获取当前应用程序的设备类型
     *
     * @return 设备类型
     */
    public int getDeviceType() {
        return deviceType;
    }

    public String getAppId() {
        // The app id is stored in AppSettings under the app module, apart from the JSON file, so
        // persistConfig never touches it.
        return AppSettings.getInstance().getString(0, IAppSettingManager.ModuleType.APP, "app_id");
    }

    public void setAppId(String appId) {
        AppSettings.getInstance().putString(0, IAppSettingManager.ModuleType.APP, "app_id", appId);
    }

    /**
     * 获取当前设备的IMEI
     *
     * @return IMEI
     */
    public String getImei() {
        // Null until an IMEI is set or loaded from the local section.
        return localConfig.imei;
    }

    /**
     * 设置当前设备的IMEI
     *
     * @param imei IMEI号
     */
    public void setImei(String imei) {
        // An empty id, or one equal to the stored value, returns without writing; only a real
        // change leads to a file save.
        if (TextUtils.isEmpty(imei) || imei.equals(localConfig.imei))
            return;
        localConfig.imei = imei;
        // persistConfig rewrites the whole file, not just the IMEI.
        persistConfig();
    }

    /**
     * 获取应用程序下载目录
     *
     * @return 目录
     */
    public String getDownloadDir() {
        // Example: with appDataDir ending in com.a, this is that folder plus a downloads
        // subfolder; nothing here creates it.
        return appDataDir + File.separator + "downloads";
    }

    /**
     * 获取统计服务器
     *
     * @return 统计服务器
     */
    public String getStatHost() {
        return serverConfig.statHost;
    }

    /**
     * 获取H5页面服务
     *
     * @return 服务器
     */
    public String getEmbedHost() {
        return serverConfig.embedHost;
    }

    /**
     * 获取静态资源服务器
     *
     * @return 服务器
     */
    public String getStaticHost() {
        return serverConfig.staticHost;
    }

    /**
     * 获取API服务器
     *
     * @return 服务器
     */
    public String getApiHost() {
        return serverConfig.apiHost;
    }

    /**
     * 获取OCS接口
     *
     * @return OCS接口域名
     */
    public String getOcsApiHost() {
        return serverConfig.ocsApiHost;
    }

    /**
     * 获取对讲服务器1
     *
     * @return 服务器
     */
    public String getTalk1Host() {
        return serverConfig.talk1Host;
    }

    /**
     * 获取对讲服务器2
     *
     * @return 服务器地址
     */
    public String getTalk2Host() {
        return serverConfig.talk2Host;
    }


    /**
     * 获取服务器密钥字符串
     *
     * @return 密钥字符串
     */
    public String getHostKey() {
        return serverConfig.hostKey;
    }

    /**
     * 获取用户中心域名
     *
     * @return 域名
     */
    public String getUcHost() {
        return serverConfig.ucHost;
    }

    /**
     * 获取服务器配置的升级类型
     *
     * @return 升级类型
     */
    public String getRemoteUpgradeType() {
        // The build's own upgrade type is passed as the fallback; for device type 2 that is the
        // fixed pad type.
        return remoteConfig.getConfigValue("upgrade_type", getBuildUpgradeType());
    }

    /**
     * 获取分享页面的URL
     *
     * @return URL
     */
    public String getShareUrl() {
        // The built-in share page and share text are passed as fallbacks when the cloud section
        // supplies none.
        return remoteConfig.getConfigValue("share_url", "http://m.legacy-cn-host.example/download-ywapp.html");
    }

    /**
     * 获取分享页面显示的内容
     *
     * @return 显示内容
     */
    public String getShareContent() {
        return remoteConfig.getConfigValue("share_content", "我正在使用小威管家，快跟我一起来体验吧！");
    }

    /**
     * 获取商城页面的URL
     *
     * @return URL
     */
    public String getMallUrl() {
        return remoteConfig.getConfigValue("spotmau_mall", UrlConfig.DEFAULT_SPMALL);
    }

    private UrlConfig getBuyUrlConfig() {
        // buy_url holds a JSON string, not a URL. It is parsed into a UrlConfig, and a null or
        // empty value gives null.
        String json = remoteConfig.getConfigValue("buy_url", null);
        if (!TextUtils.isEmpty(json)) {
            return JsonUtils.fromJson(json, UrlConfig.class);
        }
        return null;
    }

    /**
     * 获取摄像机购买页面的URL
     *
     * @return URL
     */
    public String getIpcUrl() {
        UrlConfig cfg = getBuyUrlConfig();
        // Falls back to the built-in camera page both when there is no buy config and when its ipc
        // entry is empty.
        if (null == cfg || TextUtils.isEmpty(cfg.ipc)) {
            return UrlConfig.DEFAULT_IPC;
        }
        return cfg.ipc;
    }

    public String getFaqZigbeeCardUrl() {
        // From here on, each getter pairs one remote key with a fixed default page. Keys are
        // matched exactly, so each key's text must stay as written, even where it differs from the
        // getter's name.
        return remoteConfig.getConfigValue("faq_zigbee_card", "https://embed.legacy-cn-host.example/yw_service/faq-zigbee-card.html");
    }

    public String getFaqZigbeeFingerUrl() {
        return remoteConfig.getConfigValue("faq_zigbee_finger", "https://embed.legacy-cn-host.example/yw_service/faq-zigbee-finger.html");
    }

    public String getFaqWifiCardUrl() {
        return remoteConfig.getConfigValue("faq_wifi_card", "https://embed.legacy-cn-host.example/yw_service/faq-wifi-card.html");
    }

    public String getFaqWifiFingerUrl() {
        return remoteConfig.getConfigValue("faq_wifi_finger", "https://embed.legacy-cn-host.example/yw_service/faq-wifi-finger.html");
    }

    public String getServiceFaqUrl() {
        return remoteConfig.getConfigValue("service_faq", "https://embed.legacy-cn-host.example/yw_service/service-faq.html");
    }

    public String getFaqCateyeLeadUrl() {
        return remoteConfig.getConfigValue("faq_cateye_lead", "https://embed.legacy-cn-host.example/yw_service/faq-cateye-lead.html");
    }

    public String getFaqBlindLeadUrl() {
        return remoteConfig.getConfigValue("faq_blind_lead", "https://embed.legacy-cn-host.example/yw_service/faq-blind-lead.html");
    }

    public String getFaqInfraredLeadUrl() {
        return remoteConfig.getConfigValue("faq_infrared_lead", "https://embed.legacy-cn-host.example/yw_service/faq-infrared-lead.html");
    }

    public String getFaqIpcLeadUrl() {
        return remoteConfig.getConfigValue("faq_ipc_lead", "https://embed.legacy-cn-host.example/yw_service/faq-ipc-lead.html");
    }

    public String getFaqManagedLeadUrl() {
        return remoteConfig.getConfigValue("faq_managet_lead", "https://embed.legacy-cn-host.example/yw_service/faq-managet-lead.html");
    }

    public String getFaqNetLeadUrl() {
        return remoteConfig.getConfigValue("faq_net_lead", "https://embed.legacy-cn-host.example/yw_service/faq-net-lead.html");
    }

    public String getFaqSocketLeadUrl() {
        return remoteConfig.getConfigValue("faq_socket_lead", "https://embed.legacy-cn-host.example/yw_service/faq-socket-lead.html");
    }

    public String getFaqSwitchLeadUrl() {
        return remoteConfig.getConfigValue("faq_switch_lead", "https://embed.legacy-cn-host.example/yw_service/faq-switch-lead.html");
    }

    public String getFaqOtherQuestionUrl() {
        return remoteConfig.getConfigValue("faq_other_question", "https://embed.legacy-cn-host.example/yw_service/faq-other-question.html");
    }

    public String getFaqLockLeadUrl() {
        return remoteConfig.getConfigValue("faq_lock_leadTotal", "https://embed.legacy-cn-host.example/yw_service/faq-lock-leadTotal.html");
    }

    public String getWechatGuideUrl() {
        return remoteConfig.getConfigValue("wechat_guid", "https://embed.legacy-cn-host.example/yw_service/wechat-guid.html");
    }

    public String getUserAgreementUrl() {
        return remoteConfig.getConfigValue("user_agreement", "https://embed.legacy-cn-host.example/yw_service/user_agreement.html");
    }

    public String getHiddenPolicyUrl() {
        return remoteConfig.getConfigValue("hidden_policy", "https://embed.legacy-cn-host.example/yw_service/hidden_policy.html");
    }

    public String getLegalNoticeUrl() {
        return remoteConfig.getConfigValue("legal_notice", "https://embed.legacy-cn-host.example/yw_service/legal_notice.html");
    }

    public String getFaqDoorbellLeadUrl() {
        return remoteConfig.getConfigValue("faq_doorbell_lead", "http://embed.legacy-cn-host.example/yw_service/faq-doorbell-lead.html");
    }

    /**
     * 获取咨询页面
     *
     * @return URL
     */
    public String getSupportUrl() {
        // Unlike the FAQ pages, these three URLs are built straight from the embed host, and
        // remote config cannot override them.
        return "https://" + serverConfig.embedHost + "/support/index";
    }

    /**
     * 获取待安装页面
     *
     */
    public String getInstallPendingUrl() {
        return "https://" + serverConfig.embedHost + "/support/install_pending";
    }

    /**
     * 获取每日生活事件页面
     *
     */
    public String getDailyEventUrl() {
        return "https://" + serverConfig.embedHost + "/homeevent/daily/";
    }


    /**
     * 获取编译坂本号
     *
     * @return 坂本号
     */
    public int getBuildCode() {
        // Gives -1 when init received no build info.
        return null != buildInfo ? buildInfo.code : -1;
    }

    /**
     * 获取编译坂本的升级类型
     *
     * @return 升级类型
     */
    public String getBuildUpgradeType() {
        // Device type 2 gets the fixed pad type even when build info exists; other types use the
        // build's value, or an empty string without build info.
        if (getDeviceType() == 2)
            return "sl_app_android_pad"; //pad
        return null != buildInfo ? buildInfo.upgradeType : "";
    }

    /**
     * 获取编译时赋予的渠道
     *
     * @return 渠道
     */
    public String getBuildChannel() {
        // Build getters from here on return an empty string when no build info was given, so a
        // missing value looks the same as a blank one.
        return null != buildInfo ? buildInfo.channel : "";
    }

    /**
     * 获取编译坂本的版本号
     *
     * @return 版本号
     */
    public String getBuildVersion() {
        return null != buildInfo ? buildInfo.version : "";
    }

    /**
     * 获取编译坂本的分支
     *
     * @return 分支名称
     */
    public String getBuildFlavor() {
        return null != buildInfo ? buildInfo.flavor : "";
    }

    /**
     * 获取编译坂本产品标识
     *
     * @return 产品标识
     */
    public String getBuildProduct() {
        return null != buildInfo ? buildInfo.product : "";
    }

    /**
     * 获取编译坂本型号
     *
     * @return 型号
     */
    public String getBuildModel() {
        return null != buildInfo ? buildInfo.model : "";
    }

    /**
     * 获取编译坂本密钥
     *
     * @return 密钥
     */
    public String getBuildSecret() {
        return null != buildInfo ? buildInfo.secret : "";
    }

    /**
     * 获取编译坂本品牌
     *
     * @return 品牌
     */
    public String getBuildBrand() {
        return null != buildInfo ? buildInfo.brand : "";
    }

    /**
     * 获取编译坂本APPKEY
     *
     * @return APPKEY
     */
    public String getBuildAppKey() {
        return null != buildInfo ? buildInfo.appKey : "";
    }

    /**
     * Base URL of the log upload service (the statistics host).
     */
    public String getLogUploadUrl() {
        // Ends in a slash, so callers append relative paths.
        return "https://" + serverConfig.statHost + "/";
    }

    /**
     * Base URL of the cloud API host.
     */
    public String getBaseUrl() {
        return "https://" + serverConfig.apiHost + "/";
    }

    /**
     * The app's name as the user sees it (its label).
     */
    public String getAppName() {
        // Uses the context from init; called before init, context is null and this throws
        // NullPointerException. The same holds for getLogoResId, getCacheDir and getNetworkName.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * The app's icon.
     */
    public int getLogoResId() {
        return context.getApplicationInfo().icon;
    }

    /**
     * The copyright line of the About screen.
     */
    public String getCopyrightText() {
        // Without build info the brand is empty and only the prefix remains.
        return "Copyright \u00a9 " + getBuildBrand();
    }

    /**
     * The folder for cached files (images, videos) of the app.
     */
    public String getCacheDir() {
        // The app's internal cache folder, unlike appDataDir, which is on external storage.
        return context.getCacheDir().getAbsolutePath();
    }

    /**
     * The app's own folder on the external storage ("<storage>/<package>").
     */
    public String getStoragePath() {
        return appDataDir;
    }

    /**
     * Icon shown on the add-device button; empty keeps the built-in one.
     */
    public String getIconPath() {
        return "";
    }

    /**
     * Identifies the app's brand to the cloud's web pages (develop_ident).
     */
    public String getDevelopIdent() {
        return getBuildBrand();
    }

    /**
     * 1 on a phone, 2 on a pad: what the app tells the cloud it runs on.
     */
    public int getAppResource() {
        // Same value as getDeviceType.
        return deviceType;
    }

    /**
     * The factory (vendor) type of this build: 0, a standard build.
     */
    public int getFactoryType() {
        return 0;
    }

    /**
     * Developer aids (the floating debug overlay) are on in debug builds only.
     */
    public boolean isHelpToolsEnabled() {
        return isDebug();
    }

    /**
     * Ids and keys of outside services; this build carries none, so each is empty.
     */
    public String getWeChatAppId() {
        return "";
    }

    public String getWxAppSecret() {
        return "";
    }

    public String getQQAppId() {
        return "";
    }

    public String getWeiboAppKey() {
        return "";
    }

    public String getWeiboRedirectUrl() {
        return "";
    }

    public String getBuglyAppId() {
        return "";
    }

    public String getPpcsInitString() {
        return "";
    }

    /**
     * The host name the cloud gives a linked WeChat account.
     */
    public String getWechatHost() {
        return "wechat";
    }

    /**
     * Base of the app's own web pages: links under it open inside the app.
     */
    public String getEnvUrl() {
        // No trailing slash; the page getters below append paths that start with one.
        return "https://" + serverConfig.embedHost;
    }

    public String getDeviceWebUrl() {
        // Defaults follow the embed host through getEnvUrl, while the remote key can replace the
        // whole URL.
        return remoteConfig.getConfigValue("device_web", getEnvUrl() + "/device/index");
    }

    public String getCloudBuyUrl() {
        return remoteConfig.getConfigValue("cloud_buy", getEnvUrl() + "/cloud/buy");
    }

    public String getVoiceHelpUrl() {
        return remoteConfig.getConfigValue("voice_help", getEnvUrl() + "/support/voice");
    }

    public String getLockIdHelpUrl() {
        return remoteConfig.getConfigValue("lock_id_help", getEnvUrl() + "/support/lock_id");
    }

    public String getModeSavingGuideUrl() {
        return remoteConfig.getConfigValue("mode_saving_guide", getEnvUrl() + "/support/mode_saving");
    }

    public String getDisclaimerUrl() {
        return remoteConfig.getConfigValue("disclaimer", getEnvUrl() + "/support/disclaimer");
    }

    /**
     * Names of the device categories as the device list shows them.
     */
    public String getDoorLockCategoryName() {
        // Category labels are fixed English strings, not read from resources, so they do not
        // change with the app locale.
        return "Door lock";
    }

    public String getDoorbellCategoryName() {
        return "Video doorbell";
    }

    public String getDoorContactCategoryName() {
        return "Door contact";
    }

    public String getInfraredSensorCategoryName() {
        return "Motion sensor";
    }

    public String getCurtainCategoryName() {
        return "Curtain";
    }

    public String getCentralBoxCategoryName() {
        return "Hub";
    }

    public String getSwitcherCategoryName() {
        return "Switch";
    }

    public String getOutletCategoryName() {
        return "Plug";
    }

    public String getIpcCategoryName() {
        return "Camera";
    }

    public String getMdbCategoryName() {
        return "Doorbell";
    }

    public String getDefaultCategoryName() {
        return "Device";
    }

    /**
     * The kind of cloud the app talks to: 1 for the current hosts, 0 for the legacy ones.
     */
    public int getServerType() {
        // Checks the type of serverConfig, not its host names. forDomain(null) at construction
        // gives LegacyHosts, so this returns 0 unless serverConfig is replaced.
        return serverConfig instanceof ServerConfig.CurrentHosts ? 1 : 0;
    }

    /**
     * Xiaomi push registration id and key of this build; none are built in, so both are empty.
     */
    public String getMiPushAppId() {
        return "";
    }

    public String getMiPushAppKey() {
        return "";
    }

    /**
     * 获取编译坂本服务器端加密KEY
     *
     * @return 服务器端加密KEY
     */
    public String getBuildServerKey() {
        return null != buildInfo ? buildInfo.serverKey : "";
    }

    /**
     * 获取编译坂本服务器端密钥
     *
     * @return 服务器端密钥
     */
    public String getBuildServerSecret() {
        return null != buildInfo ? buildInfo.serverSecret : "";
    }

    /**
     * 获取编译坂本签名KEY
     *
     * @return 签名KEY
     */
    public String getBuildSignKey() {
        return null != buildInfo ? buildInfo.signKey : "";
    }

    /**
     * 获取编译坂本签名密钥
     *
     * @return 签名密钥
     */
    public String getBuildSignSecret() {
        return null != buildInfo ? buildInfo.signSecret : "";
    }

    /**
     * 获取编译坂本附加信息
     *
     * @return 附加信息
     */
    public String getBuildExtraA() {
        return null != buildInfo ? buildInfo.extraA : "";
    }

    public int getBuildExtraCount() {
        // Numeric extra from the build, 0 when there is no build info.
        return null != buildInfo ? buildInfo.extraCount : 0;
    }

    /**
     * 获取编译坂本附加信息
     *
     * @return 附加信息
     */
    public String getBuildExtraB() {
        return null != buildInfo ? buildInfo.extraB : "";
    }

    /**
     * 获取编译坂本附加信息
     *
     * @return 附加信息
     */
    public String getBuildExtraC() {
        return null != buildInfo ? buildInfo.extraC : "";
    }

    /**
     * 获取编译坂本附加信息
     *
     * @return 附加信息
     */
    public String getBuildExtraD() {
        return null != buildInfo ? buildInfo.extraD : "";
    }

    /**
     * 获取编译坂本附加信息
     *
     * @return 附加信息
     */
    public String getBuildExtraE() {
        return null != buildInfo ? buildInfo.extraE : "";
    }

    /**
     * 获取区域名称
     *
     * @return 区域，即语言
     */
    public String getNetworkName() {
        return LocaleUtils.getLocaleCode(context);
    }

    /**
     * 获取用户代理
     *
     * @return 用户代理
     */
    public String getUserAgent() {
        if (null == userAgent) {
            // Built once and cached, so the Android release, network type, channel and version in
            // the string are those of the first call; later network changes do not show up.
            userAgent = String.format(Locale.getDefault(), "Mozilla/5.0 (Linux; Android %s) NET/%d %s/%s",
                    android.os.Build.VERSION.RELEASE, NetworkUtil.getNetworkType(),
                    AppContext.getInstance().getAppConfig().getBuildChannel(), AppInfoUtil.getVersionName(context));
        }
        return userAgent;
    }

    /**
     * 获取占位图
     *
     * @return 占位图地址
     */
    public String getPlaceholder() {
        // Always null: no placeholder image is configured.
        return null;
    }

    /**
     * Round-trips through JsonUtils to the local section; the values set here are what a missing
     * section starts with.
     */
    static class LocalConfig {

        /**
         * 当前设备IMEI号
         */
        public String imei = null;

        /**
         * 添加设备引导页面URL
         */
        @SuppressWarnings("unused")
        private String dev_guide_url = "https://my.legacy-host.example/homeevent/app#/deviceManagement/addDevice/addDeviceGuidance";
        /**
         * PAD帮助中心URL
         */
        @SuppressWarnings("unused")
        private String pad_help_url = "https://my.legacy-host.example/homeevent/app#/deviceManagement/addDevice/faq";

        /**
         * Query suffix that starts with ?, so it fits a URL that has no query yet.
         */
        public String param_night = "?model=night";
    }
}
