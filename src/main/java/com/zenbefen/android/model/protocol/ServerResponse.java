package com.zenbefen.android.model.protocol;

import com.zenbefen.android.util.ByteBufferIntWriter;

import java.nio.ByteBuffer;

/**
 * Represents response from a server
 */
public class ServerResponse {

	/**
	 * Default for projectId until setProjectId is called; zero is an ordinary id, so it is not
	 * used as the "none" marker.
	 */
	public static final int NO_PROJECT = -1;

    /**
     * The 1000s, 2000s, 3000s and 4000s groups stay clear of the small codes below and of OK. A
     * new code must not reuse any value here, since equality and isSuccess go by code.
     */
    public static final short INTERNET_NOT_ALLOWED = 2000;

    public static final short FACEBOOK_NOT_ALLOWED = 2001;
    public static final short BLUETOOTH_NOT_ALLOWED = 2002;
    public static final short INTERNET_NOT_AVAILABLE = 2003;

	/**
	 * Negative, so these never collide with any of the positive codes declared in this class.
	 */
	public static final short ACTION_SOCKET = (short)-100;
	public static final short ACTION_BLUETOOTH = (short)-200;

    public static final short SERVER_CONNECT_BROKEN = 1001;
    public static final short SERVER_CONNECT_EXCEPTION = 1002;
    public static final short SERVER_CONNECT_TIMEOUT = 1003;
    public static final short SERVER_RECONNECTING = 1004;
    public static final short SERVER_CLOSED = 1005;

    public static final short BLUETOOTH_CONNECTING = 3001;
    public static final short BLUETOOTH_CONNECTED = 3002;
    public static final short BLUETOOTH_DISCONNECTED = 3003;
    public static final short BLUETOOTH_NOT_PAIRED = 3004;
    public static final short BLUETOOTH_UNKNOWN_DEVICE = 3005;
    public static final short BLUETOOTH_CONNECT_EXCEPTION = 3006;
    public static final short BLUETOOTH_CONNECT_TIMEOUT = 3007;
    public static final short BLUETOOTH_CLOSED = 3008;
    public static final short BLUETOOTH_LOGIN_FAILED = 3009;

    /**
     * 200 OK
     */
    public static final short OK = 200;

    /**
     * 1 Quota limit exception
     */
    public static final short QUOTA_LIMIT_EXCEPTION = 1;
    /**
     * 2 Command is not recognized by a server
     */
    public static final short ILLEGAL_COMMAND = 2;
    /**
     * 3 User with same email is not registered
     */
    public static final short USER_NOT_REGISTERED = 3;
    /**
     * 4 User already registered
     */
    public static final short USER_ALREADY_REGISTERED = 4;
    /**
     * 5 User was not authenticated
     */
    public static final short USER_NOT_AUTHENTICATED = 5;
    /**
     * 6 Operation is not allowed
     */
    public static final short NOT_ALLOWED = 6;
    /**
     * 7 Device not in network
     */
    public static final short DEVICE_NOT_IN_NETWORK = 7;
    /**
     * 8 No active dashboard
     */
    public static final short NO_ACTIVE_DASHBOARD = 8;
    /**
     * 9 Invalid dashboard token
     */
    public static final short INVALID_TOKEN = 9;
    /**
     * 11 Command body incorrect or invalid
     */
    public static final short ILLEGAL_COMMAND_BODY = 11;
    /**
     * 12 Cant get graph data exception
     */
    public static final short GET_GRAPH_DATA_EXCEPTION = 12;
    /**
     * 17 No data exception for current period
     */
    public static final short NO_DATA_EXCEPTION = 17;
    /**
     * 18 Device with supplied credentials went offline
     */
    public static final short DEVICE_WENT_OFFLINE = 18;
    /**
     * 19 Some server exception happened
     */
    public static final short SERVER_EXCEPTION = 19;
    /**
     * 20 Mobile App version is not compatible with server, force update
     */
    public static final short NOT_SUPPORTED_VERSION = 20;
    /**
     * 21 Reached monthly energy quota
     */
    public static final short ENERGY_LIMIT = 21;

    public static final short FACEBOOK_USER_LOGIN_WITH_PASS = 22;

	public static final short GET_SERVER_EXCEPTION = 4000;
	
	private final short code;
	private final int messageId;
	/**
	 * Left at 0 by the two-argument constructor.
	 */
	private byte actionId;
	//extra project id info
	private int projectId = NO_PROJECT;
	private String body;
	
	/**
	 * Creates server response with an action id
	 * @param actionId action id
	 * @param messageId endpoint message id
	 * @param code response code
	 */
	public ServerResponse(int messageId, short code, byte actionId) {
		this.messageId = messageId;
		this.code = code;
		this.actionId = actionId;
	}
	
	/**
	 * Creates server response from code and messageId
	 * @param messageId endpoint message id
	 * @param code response code
	 */
	public ServerResponse(int messageId, short code) {
		// actionId keeps its default of 0 here.
		this.messageId = messageId;
		this.code = code;
	}
	
	/**
	 * Serialize server response as byte array
	 * @return server response body representation
	 */
	public byte[] getBytes() {
		// Layout is action id, then message id, then code, in this order. The buffer is fixed at 5
		// bytes, so any added field needs a larger allocation. putShort writes big-endian,
		// ByteBuffer's default order.
		ByteBuffer buffer = ByteBuffer.allocate(5);
		buffer.put(actionId);
		ByteBufferIntWriter.write(buffer, messageId);
		buffer.putShort(code);
		// array() returns the whole backing array, including any bytes left unwritten.
		return buffer.array();
	}

	public byte getActionId() {
		return actionId;
	}

	public int getProjectId() {
		return projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public int getMessageId() {
		return messageId;
	}

	public short getCode() {
		return code;
	}
	
	/**
	 * Only OK (200) counts; every other code, including the 1000s to 4000s groups and the negative
	 * ones, is a failure.
	 */
	public boolean isSuccess() {
		return (code == OK);
	}

	/**
	 * Identity is messageId plus code only. actionId, projectId and body are ignored, so two
	 * responses that differ only in body are equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		ServerResponse that = (ServerResponse) o;

		if (messageId != that.messageId) {
			return false;
		}

		return code == that.code;

	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals. Example: messageId 5 and code 200 give 31 * 5 + 200
		// = 355.
		int result = messageId;
		result = 31 * result + code;
		return result;
	}

	@Override
	public String toString() {
		return "ServerResponse{" +
				"code=" + code +
				", messageId=" + messageId +
				", projectId=" + projectId +
				", body='" + body + '\'' +
				'}';
	}
}
