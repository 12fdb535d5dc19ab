package de.dravozo;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A simple class to hold the basic configuration data for opening
 * a connection to an DRAVOZO service.
 * <br>
 * It is possible to:<br>
 * <ul>
 * 	<li>Open the server and request connection information (see {@link ConnectionConfiguration#ConnectionConfiguration(String)})</li>
 * 	<li>Open the server and request connection information, but then again close the connection and continue immediately
 * 	    (see {@link #setReconnectOnCloseByBye(boolean)})</li>  
 * 	<li>Open the server and request connection information constantly
 * 	    (see {@link #setReconnectOnConnectionFailure(boolean)} or {@link #setReconnectOnCloseByError(boolean)})</li>  
 * </ul>
 * 
 */
public class ConnectionConfiguration {
	
	/**
	 * The address of the DRAVOZO server
	 */
	private final String address;

	
	/**
	 * Defines if the connection will be reopen automatically when the server closes
	 * is not possible in the case of a stream connection 
	 */
	private boolean reconnectOnCloseByError;
	
	/**
	 * Defines the delay time in seconds between a connection breakdown and a try to reconnect the server in seconds 
	 */
	private int reconnectDelay;
	
	/**
	 * Defines if a reconnection attempt is made when the connection on a connection failure
	 * This is not possible in the case of a stream connection 
	 */
	private boolean reconnectOnConnectionFailure;

	/**
	 * Defines if a reconnection attempt is made when the connection on closing by the server (Bye)
	 * This is not possible in the case of a stream connection 
	 */
	private boolean reconnectOnCloseByBye;

	/**
	 * Defines if a heartbeat is send to check if the service is alive
	 */
	private boolean useHeartbeat;
	
	/**
	 * Defines if the connect function waits until the capabilities was received or an error occurs
	 */
	private boolean blockingConnect;
	
	/**
	 * Defines the heartbeat interval in seconds
	 */
	private int heartbeatInterval;
	
	/**
	 * Defines the timeout for an connection try in millisecond.  <br>
	 * 0 = connection time defined by network
	 */
	private int connectTimeout;
	
	/**
	 * The initialized input stream
	 */
	private final java.io.InputStream inputStream;
	
	/**
	 * The initialized output stream
	 */
	private final java.io.OutputStream outputStream;
	
	/**
	 * Defines if receiving data is done asynchronously or synchronously 
	 */
	private boolean asyncOnData; 
	
	/**
	 * Defines if unique data objects are forwarded to listeners
	 */
	private boolean immutableOnData; 
	
	/**
	 * Defines a new connection configuration to an DRAVOZO service.
	 * The new object is initialized with default values: <br>
	 * <ul>
	 * <li>{@link ConnectionConfiguration#setReconnectOnCloseByError(boolean)} =  <b>false</b></li>
	 * <li>{@link ConnectionConfiguration#setReconnectOnCloseByBye(boolean)} =  <b>false</b></li>
	 * <li>{@link ConnectionConfiguration#setUseHeartbeat(boolean)} =  <b>false</b></li>
	 * <li>{@link ConnectionConfiguration#setBlockingConnect(boolean)} =  <b>true</b></li>
	 * <li>{@link ConnectionConfiguration#setConnectTimeout(int)} =  <b>0</b> (defined by network)</li>
	 * </ul><br>
	 * 
	 * @param address the address of the service in XAR notation
	 * @see #getAddress()
	 */
	public ConnectionConfiguration(String address)
	{
		// The defaults give one blocking connect attempt with no reconnects and no heartbeat, a 10
		// s reconnect delay, a 10 s heartbeat interval, and a connect timeout left to the network.
		// Data is delivered asynchronously by default.
		this.address = address;
		this.reconnectOnCloseByError = false;
		this.reconnectDelay = 10;
		this.reconnectOnCloseByBye = false;
		this.reconnectOnConnectionFailure = false;
		this.useHeartbeat = false;
		this.heartbeatInterval = 10;
		this.blockingConnect = true;
		this.connectTimeout = 0;
		// The streams are final and set to null for an address-based configuration. getInputStream
		// and getOutputStream return null in that case.
		this.inputStream = null;
		this.outputStream = null;
		asyncOnData = true;
		immutableOnData = false;
	}

	/**
	 * Defines a new connection configuration based on streams. See {@link #ConnectionConfiguration(String)}
	 * @param inputStream the stream to read data from
	 * @param outputStream the stream to write data to
	 */
	public ConnectionConfiguration(java.io.InputStream inputStream, java.io.OutputStream outputStream)
	{
		// The literal address "stream" is how stream-based connections are recognised. The
		// reconnect setters compare against it. This means an address-based configuration whose
		// address is exactly "stream" also cannot enable reconnects.
		this.address = "stream";
		this.reconnectOnCloseByError = false;
		this.reconnectDelay = 10;
		this.reconnectOnCloseByBye = false;
		this.reconnectOnConnectionFailure = false;
		this.useHeartbeat = false;
		this.heartbeatInterval = 10;
		this.blockingConnect = true;
		this.connectTimeout = 0;		
		this.inputStream = inputStream;
		this.outputStream = outputStream;
		asyncOnData = true;
		immutableOnData = false;	
	}
	
	/**
	 * REMARK: This function is only valid for a stream connection!
	 * Returns the inputstream to be used by the connector for communication.
	 * @return inputStream
	 */
	public java.io.InputStream getInputStream() {
		return inputStream;
	}
	
	/**
	 * REMARK: This function is only valid for a stream connection!
	 * Returns the outputstream to be used by the connector for communication.
	 * @return outputStream
	 */
	public java.io.OutputStream getOutputStream() {
		return outputStream;
	}	
	
	/**
	 * Returns the timeout for the connection try in millisecond<br>
	 * @return connectTimeout
	 */
	public int getConnectTimeout() {
		return connectTimeout;
	}	
	
	/**
	 * Sets the timeout for the connection try in millisecond<br>
	 * @param connectTimeoutMs
	 */
	public void setConnectTimeout(int connectTimeoutMs) {
		this.connectTimeout = connectTimeoutMs;
	}

	/**
	 * Defines if unique data objects are forwarded to listeners
	 * @return immutableOnData
	 */
	public boolean isImmutableOnData() {
		return immutableOnData;
	}


	/**
	 * Defines if unique data objects are forwarded to listeners
	 * @param immutableOnData
	 */
	public void setImmutableOnData(boolean immutableOnData) {
		this.immutableOnData = immutableOnData;
	}

	/**
	 * Returns if the connect function waits until the capabilities was received or an error occurs
	 * @return  blockingConnect
	 */
	public boolean isBlockingConnect() {
		return blockingConnect;
	}

	/**
	 * Sets if the connect function waits until the capabilities was received or an error occurs
	 * @param blockingConnect
	 */
	public void setBlockingConnect(boolean blockingConnect) {
		this.blockingConnect = blockingConnect;
	}

	/**
	 * Returns the address of the DRAVOZO service in XAR notation (like "http://left:22/right")
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * Returns if the connection will be reopen automatically when the server closes
	 * is not possible in the case of a stream connection
	 * @return true if it's reopen automatically
	 */
	public boolean isReconnectOnCloseByError() {
		return reconnectOnCloseByError;
	}

	/**
	 * Sets if the connection will be reopen automatically when the server closes
	 * is not possible in the case of a stream connection
	 * @param reconnectOnCloseByerror
	 */
	public void setReconnectOnCloseByError(boolean reconnectOnCloseByerror) {
		// For a stream configuration the call is silently ignored and the flag stays false,
		// because a stream cannot be reopened. A null address throws NullPointerException here.
		if(!this.address.equals("stream")) // stream connection is active and not possible to reconnect
			this.reconnectOnCloseByError = reconnectOnCloseByerror;
	}
	
	/**
	 * Returns the delay time in seconds between a connection breakdown and a try to reconnect the server
	 * @return delay time in seconds
	 */
	public int getReconnectDelay() {
		return reconnectDelay;
	}	
	
	/**
	 * Sets the delay time in seconds between a connection breakdown and a try to reconnect the server
	 * @param reconnectDelayInSeconds
	 */
	public void setReconnectDelay(int reconnectDelayInSeconds) {
		// The delay is stored as given, with no check for zero or negative values.
		this.reconnectDelay = reconnectDelayInSeconds;
	}

	
	
	/**
	 * Returns True if a reconnection attempt is made when the connection is closed by the server (Bye)
	 * is not possible in the case of a stream connection
	 * @return true if the connection is reopen
	 */
	public boolean isReconnectOnCloseByBye() {
		return reconnectOnCloseByBye;
	}

	/**
	 * Sets if a reconnection attempt has to be made when the connection is closed by the server (Bye)<br>
	 * Is not possible in the case of a stream connection
	 * @param reconnectOnCloseByBye
	 */
	public void setReconnectOnCloseByBye(boolean reconnectOnCloseByBye) {
		// This has the same silent no-op for stream configurations as setReconnectOnCloseByError.
		if(!this.address.equals("stream")) // stream connection is active and not possible to reconnect
			this.reconnectOnCloseByBye = reconnectOnCloseByBye;
		
	}

	/**
	 * Returns True if a heartbeat will be send to test the connection is active<br>
	 * @return true if a heartbeat will be send
	 */
	public boolean isUseHeartbeat() {
		return useHeartbeat;
	}

	/**
	 * Sets if a heartbeat will be send to test the connection is active<br>
	 * @param useHeartbeat
	 */
	public void setUseHeartbeat(boolean useHeartbeat) {
		this.useHeartbeat = useHeartbeat;
	}

	/**
	 * Returns the heartbeat interval in seconds
	 * @return heartbeatIntervall in seconds
	 */
	public int getHeartbeatInterval() {
		return heartbeatInterval;
	}

	/**
	 * Sets the heartbeat interval
	 * @param heartbeatIntervalInSeconds interval in seconds
	 */
	public void setHeartbeatInterval(int heartbeatIntervalInSeconds) {
		// The interval is stored without validation. It is used only when setUseHeartbeat(true)
		// has been called.
		this.heartbeatInterval = heartbeatIntervalInSeconds;
	}
	
	/**
	 * Returns if a reconnection attempt is made when the connection made a connection failure<br>
	 * Is not possible in the case of a stream connection
	 * @return true if the  reconnect attempt is made
	 */
	public boolean isReconnectOnConnectionFailure() {
		return reconnectOnConnectionFailure;
	}

	/**
	 * Sets if a reconnection attempt is made when the connection made a connection failure<br>
	 * Is not possible in the case of a stream connection
	 * @param reconnectOnConnectionFailure
	 */
	public void setReconnectOnConnectionFailure(boolean reconnectOnConnectionFailure) {
		// This has the same silent no-op for stream configurations as the other reconnect setters.
		if(!this.address.equals("stream"))
		this.reconnectOnConnectionFailure = reconnectOnConnectionFailure;
	}

	/**
	 * Returns if the client connection class is receiving data asynchronously or not
	 * @return true if data is received async
	 */
	public boolean isAsyncOnData() {
		return asyncOnData;
	}

	/**Sets if the client connection class receives data asynchronously or not
	 * @param asyncOnData
	 */
	public void setAsyncOnData(boolean asyncOnData) {
		this.asyncOnData = asyncOnData;
	}	
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		// The labels after reconnectDelay have no separator before their values, for example
		// "heartbeatInterval10". Anything parsing this text has to allow for that.
		return "[ConnectionConfiguration to address: " + this.address +
				"\nreconnectDelay: " + getReconnectDelay() +  
				"\nheartbeatInterval" + getHeartbeatInterval() + 
				"\nconnectTimeout" + getConnectTimeout() + 
				"\nblockingConnect" + isBlockingConnect() +
				"\nUseHeartbeat" + isUseHeartbeat() + "]";
	}
}
