/*
 * Runs a login on its own thread. It first picks an AS address, either from a stored AsAddressInfo
 * that is still marked valid and under seven days old, or by asking an AM server over a plain
 * socket, trying two configured domains in turn. It then opens an SSL session to that address and
 * sends ServInit, and only a 200 reply to that leads to ServLogin. Each path ends in a listener
 * callback: onLoginSuccess hands over the registered session, while reportFailure marks the cached
 * address invalid, calls onLoginError and closes the session. InterruptedException is rethrown at
 * every level so that run() can report it with its own code.
 */
package com.cydalin.spotmau.coredev.gpb.task;

import com.cydalin.core.gpb.jni.PbQueryLoginServ;
import com.cydalin.core.gpb.jni.PbQueryLoginServReply;
import com.cydalin.core.gpb.jni.PbServInit;
import com.cydalin.core.gpb.jni.PbServInitReply;
import com.cydalin.core.gpb.jni.PbServLogin;
import com.cydalin.core.gpb.jni.PbServLoginReply;
import com.cydalin.core.gpb.jni.ProtobufCodec;
import com.cydalin.core.gpb.jni.ProtobufException;
import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.coredev.gpb.GpbConfig;
import com.cydalin.spotmau.coredev.gpb.GpbIoProtocolCodec;
import com.cydalin.spotmau.coredev.gpb.bean.AppInfo;
import com.cydalin.spotmau.coredev.gpb.bean.AsAddressInfo;
import com.cydalin.spotmau.coredev.gpb.bean.GpbMessage;
import com.cydalin.spotmau.coredev.gpb.bean.UserInfo;
import com.cydalin.spotmau.coredev.gpb.communitcation.connector.ConnectionFactory;
import com.cydalin.spotmau.coredev.gpb.communitcation.session.SocketSession;
import com.cydalin.spotmau.coredev.gpb.communitcation.session.SslSession;
import com.cydalin.spotmau.coredev.gpb.util.BinaryUtils;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;

import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.cert.CertificateException;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 登录的任务
 * 依赖于链接工厂和协议IO编解码器
 */
public class LoginTask extends Thread {

    /**
     * Both methods are called on the login thread, not on the thread that started the task;
     * errorCode is either a server status or one of the fixed codes passed to reportFailure.
     */
    public interface LoginListener {
        void onLoginError(int errCode, String msg);

        void onLoginSuccess(SslSession connection, GpbMessage rspMessage, PbServLoginReply reply);
    }

    private LoginListener listener;

    private AppInfo appInfo;
    private UserInfo userInfo;

    private int netType;

    // 链接工厂。
    private ConnectionFactory connector;
    /**
     * Set by connectAs and passed to the listener after a successful login; reportFailure closes
     * it and sets it back to null.
     */
    private SslSession asConnection;

    /**
     * The entry read at the start of doLogin, kept so that reportFailure can flag it invalid and
     * store it again, which makes the next login query AM instead of reusing it.
     */
    private AsAddressInfo cachedAsInfo;
    private int factoryType;
    /**
     * Non-null only when the address came from an AM query, so a successful login stores only
     * freshly queried addresses and never refreshes the timestamp of a cached one.
     */
    private InetSocketAddress asAddress;

    public LoginTask(AppInfo appInfo, UserInfo userInfo, int netType, ConnectionFactory connector, LoginListener listener) {
        super("LoginThread");

        this.listener = listener;
        this.appInfo = appInfo;
        this.userInfo = userInfo;
        this.netType = netType;

        this.connector = connector;

        // Read once here and sent in both the QueryLoginServ and the ServInit requests.
        this.factoryType = AppContext.getInstance().getAppConfig().getFactoryType();
    }

    @Override
    public void run() {

        // Interruption at any step surfaces here as code 1000; any other exception that escapes
        // the steps below is reported as -1.
        try {
            doLogin();
        } catch (InterruptedException e) {
            // 登录线程被停了
            String msg = e.toString();
            reportFailure(1000, msg);
        } catch (Exception e) {
            // 未知的错误
            String msg = e.toString();
            reportFailure(-1, msg);
        }

    }

    private void doLogin() throws Exception {
        // 定义目标地址
        InetSocketAddress targetAddress;

        // 首先加载AS地址信息
        cachedAsInfo = loadCachedAsAddress();

        // 判断是否从缓存中获取为服务器地址
        long now = System.currentTimeMillis();
        Logs.debug("gpb$LoginTask", "#login# start login..." + ",netType:" + netType + ",as cache:" + cachedAsInfo + ",now:" + now);
        // The limit is 7*24*3600*1000 = 604,800,000 ms; the long literal keeps the product in long
        // arithmetic. The now > createTime check rejects entries stamped in the future, for
        // example after the clock was set back, and those fall through to a fresh query.
        if (cachedAsInfo != null && cachedAsInfo.isValid && now > cachedAsInfo.createTime && (now - cachedAsInfo.createTime) < 7 * 24 * 3600 * 1000L) {
            // 缓存有效，直接从缓存获取地址
            targetAddress = new InetSocketAddress(cachedAsInfo.ip, cachedAsInfo.port);
            asAddress = null;
        } else {
            // 如果缓存无效，则获取地址（可能很耗时）

            // 获取AS地址信息(耗时)
            targetAddress = resolveAsAddress();
            // 记录当前地址，登录成功后保存
            asAddress = targetAddress;
        }

        // Null here means both AM domains failed, because the cached branch always builds an
        // address.
        if (targetAddress != null) {
            // 连接AS服务器
            if (connectAs(targetAddress)) {
                // 发起服务初始化
                requestServiceInit();

            } else {
                // 连接服务器失败
                reportFailure(1244, "AS server connect fail");
            }

        } else {
            // 从AM获取地址、从缓存中获取都失败了
            reportFailure(1226, "get as address failed");
        }

    }

    /**
     * 解析AS地址
     *
     * @return AS的地址，若返回null则没有获取到地址
     */
    private InetSocketAddress resolveAsAddress() throws InterruptedException {
        GpbConfig gpbConfig = GpbConfig.getInstance();

        // 尝试通过第一个域名去获取地址
        String domain = gpbConfig.getUsername();
        // The value of getUsername() is used as the first AM host, with the default port.
        InetSocketAddress targetAddress = queryAsAddress(domain, gpbConfig.getDefaultPort());

        // 如果没获取到，尝试通过第二个域名去进行获取
        if (targetAddress == null) {
            // Second attempt, using the value of getPassword() as the host, made only if the first
            // query returned null.
            domain = gpbConfig.getPassword();
            targetAddress = queryAsAddress(domain, gpbConfig.getDefaultPort());
        }

        return targetAddress;
    }

    /**
     * 从域名解析获取地址服务器
     *
     * @param domain 域名
     */
    private InetSocketAddress queryAsAddress(String domain, int port) throws InterruptedException {
        InetSocketAddress targetAddress = null;

        SocketSession amSession = null;
        try {
            Logs.debug("gpb$LoginTask", "#login# getASAddressFromAM domain=" + domain);

            InetSocketAddress amInetAddress = new InetSocketAddress(domain, port);

            // 连接AM服务器
            ConnectionFactory amConnector = new ConnectionFactory(new GpbIoProtocolCodec());
            // A separate factory with its own GpbIoProtocolCodec is used for AM, and the session
            // is closed in the finally block whatever the outcome.
            amSession = amConnector.createSocketSession(amInetAddress);

            // 查询登录服务器
            GpbMessage reqAm = new GpbMessage("ezAppApp.QueryLoginServ");

            PbQueryLoginServ gpbRequest = new PbQueryLoginServ();
            gpbRequest.user_id = userInfo.getUserName();
            gpbRequest.app_name = appInfo.getAppName();
            gpbRequest.app_ver = appInfo.getAppVer();
            gpbRequest.login_label = "NEW_OPENSSL"; // 登录标识声明当前登录为新版本
            gpbRequest.app_os_info = appInfo.getAppOsInfo();
            gpbRequest.factory_type = factoryType;

            reqAm.setGpbData(ProtobufCodec.encodeMessage(gpbRequest));

            GpbMessage resAm = (GpbMessage) amSession.sendAndReceive(reqAm);
            byte[] reply = resAm.getGpbData();

            PbQueryLoginServReply gpbReply = new PbQueryLoginServReply();
            ProtobufCodec.decodeMessage(gpbReply, reply, 0, reply.length);

            // Only status 200 yields an address. A 701 is logged, and any other status falls
            // through, so in both cases the method returns null and the caller tries the next
            // domain.
            if (gpbReply.status_code == 200) {

                String hostIp = BinaryUtils.ipToString(gpbReply.sever_ip);
                // The reply port is written out as two bytes with intToBytesLittle and read back
                // with bytesToIntBig before it is used.
                int hostPort = BinaryUtils.bytesToIntBig(BinaryUtils.intToBytesLittle(gpbReply.sever_port, 2));
                Logs.debug("gpb$LoginTask", "as address ip:" + hostIp + ", port:" + hostPort);

                // 创建地址
                targetAddress = new InetSocketAddress(hostIp, hostPort);

            } else if (gpbReply.status_code == 701) {
                Logs.error("gpb$LoginTask", "没有可用的AS模块");
            }

        } catch (InterruptedException e) {
            // 线程被停止了，直接抛出异常，不做任何处理
            throw e;

        } catch (Exception e) {
            // Errors other than interruption are only logged, so a failure on the first domain
            // still lets resolveAsAddress try the second.
            Logs.error("gpb$LoginTask", "#login# get as address fail by domain:" + domain + ",e:" + e.toString());

        } finally {
            // 关闭socket
            if (amSession != null) {
                // A failure to close is logged rather than thrown, so it cannot replace the
                // address already obtained.
                try {
                    amSession.close();
                } catch (Exception e) {
                    Logs.error(e.getMessage());
                }
            }
        }

        return targetAddress;
    }

    /**
     * 连接AS地址
     *
     * @param asInetAddress AS的地址
     */
    private boolean connectAs(InetSocketAddress asInetAddress) throws InterruptedException {
        // Cleared first so that a failed attempt leaves no session behind for closeConnection or
        // the listener.
        asConnection = null;
        try {
            asConnection = connector.createSslSession(asInetAddress);
            return true;

        } catch (UnknownHostException e) {
            Logs.error("gpb$LoginTask", "#login# AS host unknow :" + e);

        } catch (CertificateException e) {
            Logs.error("gpb$LoginTask", "#login# ssl certificate exception:" + e);

        } catch (ConnectTimeoutException e) {
            Logs.error("gpb$LoginTask", "#login# AS server connect timeout:" + e);

        } catch (SocketTimeoutException e) {
            Logs.error("gpb$LoginTask", "#login# AS server socket timeout:" + e);

        } catch (InterruptedException e) {
            throw e;

        } catch (Exception e) {
            Logs.error("gpb$LoginTask", "#login# AS server connect exception:" + e);

        }

        return false;
    }

    /**
     * 发起服务初始化
     */
    private void requestServiceInit() throws Exception {
        try {
            GpbMessage reqMessage = new GpbMessage("ezAppApp.ServInit");
            PbServInit req = new PbServInit();
            req.app_name = appInfo.getAppName();
            req.app_ver = appInfo.getAppVer();
            req.app_os_info = appInfo.getAppOsInfo();
            req.user_name = userInfo.getUserName();
            req.net_type = netType;
            // The request carries the session id of its own envelope message.
            req.session_id = reqMessage.getSessionId();
            req.login_resource = appInfo.getAppResource();

            req.factory_type = factoryType;

            reqMessage.setGpbData(ProtobufCodec.encodeMessage(req));

            Logs.debug("gpb$LoginTask", "#login# request Service Init:" + req.user_name);

            // 发送服务信息
            GpbMessage rsp = (GpbMessage) asConnection.sendAndReceive(reqMessage);

            byte[] pData = rsp.getGpbData();
            PbServInitReply resData = new PbServInitReply();
            ProtobufCodec.decodeMessage(resData, pData, 0, pData.length);
            // A non-200 status is passed on to the listener unchanged as the error code.
            if (resData.status == 200) {
                requestServiceLogin();
            } else {
                String msg = "request Service Init failed! errorCode=" + resData.status;
                reportFailure(resData.status, msg);

            }

        } catch (SocketTimeoutException e) {
            // 对于超时错误
            reportFailure(1227, "request Service Init socket timeout!");

        } catch (InterruptedException e) {
            throw e;

        } catch (Exception e) {
            reportFailure(1228, "request Service Init exception:" + e.toString());

        }
    }


    private void requestServiceLogin() throws InterruptedException {
        try {
            GpbMessage reqMessage = new GpbMessage("ezAppApp.ServLogin");
            PbServLogin logRequest = new PbServLogin();
            logRequest.user_name = userInfo.getUserName();
            // Exactly one credential is sent: the auto-login password when no plain password is
            // set, otherwise the plain password.
            if (userInfo.getPassWord() == null){
                logRequest.autolog_password = userInfo.getAutologPwd();
            } else {
                logRequest.user_pwd = userInfo.getPassWord();
            }
            logRequest.expired_time = userInfo.getExpiredTime();
            logRequest.session_id = reqMessage.getSessionId();

            byte[] logReqData = ProtobufCodec.encodeMessage(logRequest);
            Logs.debug("gpb$LoginTask", "#login# request Service Init:" + logRequest.user_name);

            reqMessage.setGpbData(logReqData);

            // 发送登录请求
            GpbMessage logRsp = (GpbMessage) asConnection.sendAndReceive(reqMessage);
            // The reply is decoded in handleLoginReply, whose own catch blocks report decode
            // errors as 1231.
            handleLoginReply(logRsp);

        } catch (ProtobufException e) {
            reportFailure(1001, "encode err=" + e);

        } catch (SocketTimeoutException e) {
            // 对于超时错误
            reportFailure(1229, "request Service Login socket timeout!");

        } catch (InterruptedException e) {
            throw e;

        } catch (Exception e) {
            reportFailure(1230, "request Service Login exception:" + e.toString());

        }
    }

    /**
     * 处理响应
     */
    private void handleLoginReply(GpbMessage rsp) throws InterruptedException {
        try {
            PbServLoginReply resData = new PbServLoginReply();
            byte[] resBuf = rsp.getGpbData();
            ProtobufCodec.decodeMessage(resData, resBuf, 0, resBuf.length);
            if (resData.status == 200) {

                Logs.debug("gpb$LoginTask", "#login# Login success!!!");

                // 向AS注册
                asConnection.register();

                // 记录地址
                if (asAddress != null) {
                    Logs.debug("gpb$LoginTask", "#login# save as address after success");
                    // The new entry is stamped with the current time and marked valid, so the next
                    // login within seven days connects to it directly.
                    saveAsAddress(new AsAddressInfo(asAddress.getAddress().getHostAddress(), asAddress.getPort(), System.currentTimeMillis(), true));
                }

                if (listener != null) {
                    listener.onLoginSuccess(asConnection, rsp, resData);
                }

            } else {
                reportFailure(resData.status, "response Service Login failed!errorCode:" + resData.status);
            }


        } catch (InterruptedException e) {
            throw e;

        } catch (Exception e) {
            reportFailure(1231, "responseS ervice Login result handle Exception:" + e.toString());

        }
    }


    /**
     * Called only from reportFailure; the session is left open after a successful login for the
     * listener to use.
     */
    private void closeConnection() {
        if (asConnection != null) {
            asConnection.close();
            asConnection = null;
        }
    }

    /**
     * 存储AS地址的信息
     *
     * @param address AS地址信息
     */
    private void saveAsAddress(AsAddressInfo address) {
        IAppSettingManager appSettings = AppSettings.getInstance();
        // Stored under the same module, id 0 and key that loadCachedAsAddress reads back.
        appSettings.putObject(0, IAppSettingManager.ModuleType.APP, "as_address_info", address);
    }

    /**
     * 加载存储的AS地址信息
     */
    private AsAddressInfo loadCachedAsAddress() {
        IAppSettingManager appSettings = AppSettings.getInstance();
        AsAddressInfo addressInfo = (AsAddressInfo) appSettings.getObject(0, IAppSettingManager.ModuleType.APP, "as_address_info");
        return addressInfo;
    }

    /**
     * Called at most once per login step. It invalidates and stores the cached entry even when
     * that entry was not the address used, notifies the listener, and closes any open AS session.
     */
    private void reportFailure(int errorCode, String msg) {
        Logs.error("gpb$LoginTask","msg="+msg);
        if (cachedAsInfo != null) {
            Logs.debug("gpb$LoginTask", "#login# as address is valid");
            cachedAsInfo.isValid = false;
            saveAsAddress(cachedAsInfo);
        }

        if (listener != null) {
            listener.onLoginError(errorCode, msg);
        }


        // 关闭连接
        closeConnection();
    }

}
