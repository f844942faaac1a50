/*
 * Describes one outgoing device command: a CoapMessage descriptor plus its target device, adapter
 * choice, timing limits and a ReplyListener. Attaching a CommandQueue assigns a message id,
 * encodeRequest serializes the command once through CoapProxy, and markSent starts the timeout
 * clock. Whichever of handleReply or handleExpiry arrives first completes the command, guarded by
 * the delivered flag; forwardReply passes replies on without that guard. Non-200 outcomes of
 * non-GET commands are recorded through the log component.
 */
package com.cydalin.spotmau.coredev.command;

import android.os.SystemClock;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.Log.upload.LogComponent;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.coredev.coap.CoapMessage;
import com.cydalin.spotmau.coredev.coap.CoapProxy;
import com.cydalin.spotmau.coredev.command.callback.ReplyListener;
import com.cydalin.spotmau.coredev.hal.AdapterType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.californium.core.coap.CoAP;

public class Command {

    private final CoapMessage coapOptions;
    private DeviceBase device;
    private AdapterType adapterType = AdapterType.Auto;

    private byte[] requestData;
    private int messageId;

    /**
     * Set by the first completion and never cleared. It is volatile so the unsynchronised log
     * reads see it, while the check-and-set itself happens under the object lock.
     */
    private volatile boolean delivered; // 消息被分派
    private AtomicBoolean cancelled = new AtomicBoolean(false);
    /**
     * Default 20 s, measured by isTimedOut from sentTime. replyTimeout, resendInterval and
     * deadline use -1 to mean unset and are only read through getters here.
     */
    private long timeoutMs = 20 * 1000;
    private long replyTimeout = -1;
    private long resendInterval = -1;
    private long deadline = -1;
    private ReplyListener listener;
    private JsonPayload callback;
    private Object tag;
    private long sentTime = -1;
    private boolean silent;
    private CommandQueue queue;
    private Reply reply;

    public Command(int mid, DeviceBase device, AdapterType aType, Type type, String uri, JsonPayload param) {
        this(mid, device, aType, type, uri, param, Code.POST);
    }

    /**
     * device must not be null, because its id is read here. The callback object is later passed to
     * buildRequestBytes by encodeRequest.
     */
    public Command(int mid, DeviceBase device, AdapterType aType, Type type, String uri, JsonPayload param, Code code) {
        this.messageId = mid;
        this.adapterType = aType;
        this.device = device;
        this.coapOptions = new CoapMessage();
        this.coapOptions.id = device.id;
        this.coapOptions.type = type.toCoapType();
        this.coapOptions.path = uri;
        this.coapOptions.code = code.value;
        this.callback = param;
    }

    /**
     * Leaves device null and messageId 0, so setQueue will assign an id; CommandBuilder.build
     * fills in the other fields.
     */
    public Command(CoapMessage opts) {
        if (opts == null) {
            throw new NullPointerException("Command option cannot be null");
        }
        this.coapOptions = opts;
    }

    public Command(DeviceBase device, AdapterType aType, Type type, String uri, JsonPayload param) {
        // A messageId of -1 marks an id still to be assigned by setQueue.
        this(-1, device, aType, type, uri, param);
    }

    public static Command newAutoCommand(DeviceBase device, Type type, String uri) {
        return new Command(device, AdapterType.Auto, type, uri, null);
    }

    public static Command newLocalWifiCommand(DeviceBase device, Type type, String uri) {
        return new Command(device, AdapterType.LocalWifi, type, uri, null);
    }

    public static Command newRemoteCommand(DeviceBase device, Type type, String uri) {
        return new Command(device, AdapterType.Remote, type, uri, null);
    }

    public CommandQueue getQueue() {
        return queue;
    }

    /**
     * Ids below 1 (0 or -1) are replaced by the queue's next sequence, while a positive id is
     * kept. queue must not be null.
     */
    public void setQueue(CommandQueue queue) {
        this.queue = queue;
        if (messageId < 1) {
            this.messageId = queue.nextSequence();
        }
    }

    public boolean isCancelled() {
        return cancelled.get();
    }

    public void cancel() {
        cancelled.set(true);
    }

    /**
     * The synchronized check-and-set makes a reply and an expiry race: whichever enters first
     * marks the command delivered and notifies the listener, and the other returns quietly. The
     * listener is then called outside the lock.
     */
    public void handleReply(Reply reply) {
        Logs.debug("CmdQueue", "id=" + messageId + "-reply-" + delivered);
        synchronized (this) {
            if (delivered) {
                return;
            }
            markDelivered();
        }
        ReplyListener l = getListener();
        if (l != null) {
            l.onReply(this, reply);
            // Runs after the listener, so an exception thrown by the listener skips the failure
            // report.
            reportFailure(reply);
        } else {
            Logs.warn("CmdQueue", "id=" + messageId + "-listen null-");
        }
    }

    /**
     * Neither checks nor sets delivered, so it can hand replies to the listener even after
     * completion, and it never reports failures.
     */
    public void forwardReply(Reply reply) {
        Logs.debug("CmdQueue", "id=" + messageId + "-reply-" + delivered);
        ReplyListener l = getListener();
        if (l != null) {
            l.onReply(this, reply);
        } else {
            Logs.warn("CmdQueue", "id=" + messageId + "-listen null-");
        }
    }

    public void handleExpiry() {
        Logs.debug("CmdQueue", "id=" + messageId + "-expired-" + delivered);
        synchronized (this) {
            if (delivered) {
                return;
            }
            markDelivered();
        }
        ReplyListener l = getListener();
        if (l != null) {
            // An expiry reaches the listener as a Reply with code 1000, this command's id and the
            // descriptor's device id.
            final Reply reply = new Reply(1000, messageId, coapOptions.id, null);
            l.onReply(this, reply);
            reportFailure(reply);
        } else {
            Logs.warn("CmdQueue", "id=" + messageId + "-listen null-");
        }
    }

    private void reportFailure(final Reply reply) {
        // Only non-200 replies to non-GET commands are recorded; for example, an expired POST
        // (code 1000) is logged but a failed GET is not. Nothing happens if the log component or
        // its uploader is missing.
        if (200 != reply.errorCode) {
            if (Code.GET.value == getCoapOptions().code) {
                return;
            }
            LogComponent logComponent = ComponentHub.getComponent(LogComponent.class);
            if (logComponent != null && logComponent.getUploader() != null) {
                logComponent.getUploader().recordError(this.getDeviceId(), reply.errorCode, this.getUri());
            }
        }
    }

    /**
     * Returns the command through postFinish on its queue; for a command never attached to a queue
     * this does nothing.
     */
    public void requeue() {
        if (queue != null) {
            queue.postFinish(this);
        }
    }

    public void markSent() {
        sentTime = SystemClock.elapsedRealtime();
    }

    public void setTimeout(long ms) {
        timeoutMs = ms;
    }

    public long getReplyTimeout() {
        return replyTimeout;
    }

    public void setReplyTimeout(long replyTimeout) {
        this.replyTimeout = replyTimeout;
    }

    public long getResendInterval() {
        return resendInterval;
    }

    public void setResendInterval(long resendInterval) {
        this.resendInterval = resendInterval;
    }

    public long getDeadline() {
        return deadline;
    }

    public boolean isSilent() {
        return silent;
    }

    /**
     * False until markSent has run. After that it is true once more than timeoutMs of
     * elapsedRealtime has passed, a clock unaffected by wall-clock changes; for example, a command
     * sent at 5000 with a 20000 ms timeout is timed out from 25001.
     */
    public boolean isTimedOut() {
        if (sentTime < 0) {
            return false;
        }
        return (SystemClock.elapsedRealtime() - sentTime) > timeoutMs;
    }

    public CoapMessage getCoapOptions() {
        return coapOptions;
    }

    public DeviceBase getDevice() {
        return device;
    }

    public String getDeviceId() {
        if (device == null) {
            return null;
        }
        return device.id;
    }

    public String getUri() {
        return this.coapOptions.path;
    }

    public AdapterType getAdapterType() {
        return adapterType;
    }

    public void setAdapterType(AdapterType adapterType) {
        this.adapterType = adapterType;
    }

    public Type getType() {
        return Type.valueOf(coapOptions.type);
    }

    public JsonPayload getCallback() {
        return callback;
    }

    public void setCallback(JsonPayload callback) {
        this.callback = callback;
    }

    /**
     * The bytes are built once and cached, so later calls return the same array even if the
     * descriptor has changed. Data supplied through the builder or setRequestData skips encoding
     * entirely. A missing host or port gets a fixed default, and secure is forced off before
     * building.
     */
    public byte[] encodeRequest() {
        if (requestData == null) {
            if (StringUtils.isEmpty(coapOptions.host)) {
                this.coapOptions.host = "10.10.10.10";
            }
            if (coapOptions.port <= 0) {
                this.coapOptions.port = 8090;
            }
            this.coapOptions.secure = false;
            requestData = CoapProxy.getInstance().buildRequestBytes(messageId, coapOptions, callback);
        }
        return requestData;
    }

    public void setRequestData(byte[] requestData) {
        this.requestData = requestData;
    }

    /**
     * A CON (confirmable) request, or one marked so by the builder: its reply and expiry are
     * called back on the main thread, where the pages that sent it update their views.
     */
    public boolean isConfirmable() {
        return coapOptions.confirmable || coapOptions.type == CoAP.Type.CON;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    /**
     * A command without a callback passes; otherwise the callback's valid() must return 0.
     */
    public boolean passesFilter() {
        if (callback == null) return true;
        return callback.valid() == 0;
    }

    public void markDelivered() {
        this.delivered = true;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public ReplyListener getListener() {
        return listener;
    }

    public void setListener(ReplyListener listener) {
        this.listener = listener;
    }

    /**
     * Priority is stored in the descriptor's version field, the same field
     * CommandBuilder.setPriority writes.
     */
    public void setPriority(int priority) {
        coapOptions.version = priority;
    }

    public boolean isResponseOnly() {
        return coapOptions.responseOnly;
    }

    /**
     * Hashing and equality use only messageId and device, and device must be non-null for either
     * to work. setQueue and setMessageId change the hash, so don't change the id while the command
     * sits in a hashed collection.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + messageId;
        result = prime * result + device.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Command other = (Command) obj;
        if (messageId != other.messageId)
            return false;
        if (!device.equals(other.getDevice()))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "Cmd{" +
                "mid=" + messageId +
                ", t=" + adapterType +
                ", opt=" + coapOptions +
                ", CL=" + cancelled +
                ", snt=" + sentTime +
                ", DLV=" + delivered +
                ", requestData=" + requestData +
                ", reply=" + reply +
                '}';
    }

    /**
     * Builds its own CoapMessage, which build passes straight to the new Command without copying,
     * so several builds from one builder share a single descriptor.
     */
    public static class CommandBuilder {

        private DeviceBase device;
        private CoapMessage coapOptions = new CoapMessage();

        private AdapterType adapterType = AdapterType.Auto;

        private byte[] data;
        private JsonPayload callback;
        private Reply reply;
        private long replyTimeout = -1;
        private long resendInterval = -1;
        private long deadline;
        private boolean silent;

        public CommandBuilder setAdapterType(AdapterType adapterType) {
            this.adapterType = adapterType;
            return this;
        }

        public CommandBuilder setCode(Code code) {
            this.coapOptions.code = code.value;
            return this;
        }

        public CommandBuilder setType(Type type) {
            this.coapOptions.type = type.toCoapType();
            return this;
        }

        /**
         * Unlike the other setters, this one rejects null. It copies device.id into the descriptor
         * at the moment it is called.
         */
        public CommandBuilder setDevice(DeviceBase device) {
            if (device == null) {
                throw new NullPointerException("Device object cannot be NULL");
            }
            this.device = device;
            this.coapOptions.id = device.id;
            return this;
        }

        public CommandBuilder setUri(String uri) {
            this.coapOptions.path = uri;
            return this;
        }

        public CommandBuilder setCallback(JsonPayload callback) {
            this.callback = callback;
            return this;
        }

        public CommandBuilder setHeaders(Map<String, String> headers) {
            if (headers == null) {
                return this;
            }
            this.coapOptions.addQueryMap(headers);
            return this;
        }

        public CommandBuilder setConfirmable(boolean confirmable) {
            this.coapOptions.confirmable = confirmable;
            return this;
        }

        public CommandBuilder setPriority(int priority) {
            this.coapOptions.version = priority;
            return this;
        }

        public CommandBuilder setSilent(boolean silent) {
            this.silent = silent;
            return this;
        }

        /**
         * Takes an int although the target fields are long. build ignores values of 0 or below, so
         * the command keeps -1.
         */
        public CommandBuilder setReplyTimeout(int replyTimeout) {
            this.replyTimeout = replyTimeout;
            return this;
        }

        public CommandBuilder setResendInterval(int resendInterval) {
            this.resendInterval = resendInterval;
            return this;
        }

        public CommandBuilder setData(byte[] data) {
            this.data = data;
            return this;
        }

        public CommandBuilder setDeadline(long deadline) {
            this.deadline = deadline;
            return this;
        }

        /**
         * reply is never set on the builder, so it stays null. messageId stays 0, so setQueue
         * assigns one, and an unset deadline (0) leaves the command at -1.
         */
        public Command build() {
            Command cmd = new Command(coapOptions);
            cmd.adapterType = adapterType;
            cmd.callback = callback;
            cmd.device = device;
            cmd.reply = reply;
            cmd.requestData = data;
            if (replyTimeout > 0) {
                cmd.replyTimeout = replyTimeout;
            }
            if (resendInterval > 0) {
                cmd.resendInterval = resendInterval;
            }
            if (deadline > 0) {
                cmd.deadline = deadline;
            }
            cmd.silent = silent;
            return cmd;
        }

    }

    public enum Type {
        CON,
        NON,
        ACK,
        RST;

        /**
         * Any type other than CON, NON or ACK, including null, maps to RST.
         */
        static Type valueOf(CoAP.Type type) {
            if (CoAP.Type.CON.equals(type)) {
                return CON;
            }
            if (CoAP.Type.NON.equals(type)) {
                return NON;
            }
            if (CoAP.Type.ACK.equals(type)) {
                return ACK;
            }
            return RST;
        }

        CoAP.Type toCoapType() {
            switch (this) {
                case CON:
                    return CoAP.Type.CON;
                case NON:
                    return CoAP.Type.NON;
                case ACK:
                    return CoAP.Type.ACK;
            }
            return CoAP.Type.RST;
        }
    }

    public enum Code {

        GET(1), POST(2), PUT(3), DELETE(4);
        public final int value;

        Code(int value) {
            this.value = value;
        }

        /**
         * Only 1 to 4 are accepted, matching the CoAP method codes for GET, POST, PUT and DELETE;
         * for example, 5 throws IllegalArgumentException.
         */
        public static Code valueOf(int value) {
            switch (value) {
                case 1:
                    return GET;
                case 2:
                    return POST;
                case 3:
                    return PUT;
                case 4:
                    return DELETE;
            }
            throw new IllegalArgumentException("Unknwon CoAP request code " + value);
        }

        /**
         * POST has no case of its own because it is the default branch.
         */
        public CoAP.Code toCoapCode() {
            switch (this) {
                case GET:
                    return CoAP.Code.GET;
                case PUT:
                    return CoAP.Code.PUT;
                case DELETE:
                    return CoAP.Code.DELETE;
                default:
                    return CoAP.Code.POST;
            }
        }

    }

}
