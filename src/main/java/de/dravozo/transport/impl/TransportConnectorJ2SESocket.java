package de.dravozo.transport.impl;

import de.dravozo.ContentStream;
import de.dravozo.discovery.DiscoveryListener;
import de.dravozo.transport.TransportConnection;
import de.dravozo.transport.TransportConnector;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * This object implements and instance of {@link TransportConnector} for Java SE and
 * socket connections. Discovery is done via {@link DiscoveryJ2SESocket}, open() opens
 * a socket connection.
 */
public class TransportConnectorJ2SESocket implements TransportConnector {

  /** the Socket Service Discovery */
  private DiscoveryJ2SESocket socketDiscovery;

  /**
   * Stays false only if building a DiscoveryJ2SESocket throws; its constructor does nothing, so
   * this is true in practice.
   */
  private boolean discoverySupported = false;

  /**
   * Constructor. Checks whether the socket discovery is available.
   */
  public TransportConnectorJ2SESocket() {
    socketDiscovery = null;
    try {
      new DiscoveryJ2SESocket();
      discoverySupported = true;
    }
    catch (Exception e) {
      discoverySupported = false;
    }
  }

  /**
	 * Opens a socket connection to the given address
	 * @param address address to connect to
	 * @param timeoutMs if > 0, specifies the timeout in milliseconds for the connect. 0 means no timeout.
	 * @return Connection to the address
	 * @throws IOException on any error during parsing and connect
	 * @throws IllegalArgumentException If the given address is null or does not start with <code>socket://</code>
	 */
	public TransportConnection open(String address, int timeoutMs) throws IOException , IllegalArgumentException {

		// address string must be non zero or throw exception:
		if (address == null || !address.startsWith("socket://")) {
		  // Rejected before parsing; a URI with no port gives getPort() == -1, which the Socket
		  // calls then refuse.
		  throw new IllegalArgumentException("Address must start with 'socket://'");
		}

		// Connect to the address using java.net.*
		try
		{
			final URI uri = new URI(address);
			final Socket socket;

		  // A negative timeout is treated like 0 and uses the blocking constructor with the system
		  // connect timeout.
		  if (timeoutMs > 0) {
	      socket = new Socket();
	      socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort()), timeoutMs);
			}
			else {
				socket = new Socket(uri.getHost(), uri.getPort());
			}
			return new TransportConnectionJ2SESocket(socket);
		}
		catch (UnknownHostException uhe)
		{
		  // An unknown host is reported as a bad argument rather than an I/O failure, and with
		  // timeoutMs > 0 it surfaces as an IOException instead.
		  throw new IllegalArgumentException("Unknown host: '" + address);
		}
		catch (URISyntaxException use)
		{
		  throw new IllegalArgumentException("Bad address syntax: '" + address + "'!");
		}
		catch (IOException ioe)
		{
		  throw new IOException("Socket SE transport could not connect to: '" + address + "'. Root cause:" + ioe.getMessage());
		}
	}

	/**
	 * retrieves the protokol scheme as english lower-case text
	 * (f.ex. "socket" or "ble")
	 */
	public String getProtocolScheme() {
		return "socket";
	}

	/**
	 * Tests if the service-description in this adapter is supported
	 * @return true, if the adapter supports services-description via this method
	 */
	public boolean isDiscoverySupported() {
		return discoverySupported;
	}

	/**
 	 * See {@link TransportConnector#discoverServices}
	 */
	public void discoverServices(DiscoveryListener listener, String serviceNameOrID, boolean oneTime)
											throws IOException {
		// The one discovery object is reused, so one connector instance runs only one discovery at
		// a time.
		if (this.socketDiscovery != null && this.socketDiscovery.isPerformingDiscovery()) {
			throw new IOException("Already engaged in a active discovery");
		}
		if (this.socketDiscovery == null) {
		  this.socketDiscovery = new DiscoveryJ2SESocket();
		}
		this.socketDiscovery.discoverServices(listener, serviceNameOrID, oneTime);
	}

	/** see {@link TransportConnector#cancelDiscovery} */
	public void cancelDiscovery() throws IOException {
		if (this.socketDiscovery != null) {
			this.socketDiscovery.cancelDiscovery();
		}
	}

  /**
	 * Tests if the jDravozo-client with current configuration will be able to execute methods for file upload/download
	 * @return true, if the adapter supports these services
	 */
  public boolean isContentStreamTransportSupported() {
    return true;
  }

  /**
	 * Gets the content from the given URL
	 * @param address URL to get the content from.
	 * @param streamWhenNoContentLength If true, this method will return a ContentStream that holds the input stream
	 * 					received from the server. This can be the case if the server does not provide a valid content length.
	 * 					if streamWhenNoContentLength is false in such an instance, the stream data is read into a byte array to
	 * 					create the ContentStream instance.
	 * @return <code>ContentStream</code> object of received data
	 * @throws IOException if any error during fetch
   * @throws IllegalArgumentException when the given URL cannot be parsed.
	 */
  public ContentStream getFile(String address, boolean streamWhenNoContentLength) throws IOException, IllegalArgumentException {

    HttpURLConnection conn = null;
    InputStream httpData = null;
    try {
      URL url = new URL(address);

      // open connection:
      conn = (HttpURLConnection) url.openConnection();

      conn.setRequestMethod("GET");
      conn.setRequestProperty("User-Agent", "jDravozo");
      conn.setUseCaches(false);

	    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK ) {
        throw new IOException("Could not GET the url, HTTP error: " + conn.getResponseCode()+ ", message: " + conn.getResponseMessage());
      }

      httpData = conn.getInputStream();

      // Zero is a valid length and gives an empty array; -1 means the length is unknown and falls
      // through to the branches below.
      if (conn.getContentLength() >= 0) {
        // valid content length - read data and instatiate ContentStream:
        byte[] resultData = new byte[conn.getContentLength()];
        int offset = 0;
        while (offset < resultData.length) {
          // read may return fewer bytes than asked; the loop stops early at end of stream, leaving
          // the tail of the array zero.
          int count = httpData.read(resultData, offset, resultData.length - offset);
          if (count < 0) {
            break;
          }
          offset += count;
        }
        // The HTTP stream is not closed on this path or the buffered one; only the URL parse error
        // closes anything.
        return new ContentStream(resultData, conn.getContentType());
      }
      else if (streamWhenNoContentLength) {
        // content length is unspecified, but streaming is wanted
        return new ContentStream(httpData, conn.getContentType());
      }
      // content length is unspecified and no streaming - enclose data send from server into ContentStream:
      int segmentLength = 0;
      final byte[] buffer = new byte[1024];
      ByteArrayOutputStream resultData = new ByteArrayOutputStream();
      // Reads to end of stream, so memory use grows with the response and has no upper bound.
      while ((segmentLength = httpData.read(buffer)) >= 0) {
            resultData.write(buffer, 0, segmentLength);
      }
      return new ContentStream(resultData.toByteArray(), conn.getContentType());
    }
    catch (MalformedURLException e) {
      // close connections:
      if (httpData != null) {
        try { httpData.close(); } catch (Exception e2) {}
      }
      if (conn != null) {
        try { conn.disconnect(); } catch (Exception e2) {}
      }
      throw new IllegalArgumentException("Not an HTTP URL. Root cause: " + e.getMessage());
    }
  }

  /**
	 * POST data from stream to target
	 * @param address URL to post the content to
	 * @param data ContentStream to read from
	 * @throws IOException if any error
   * @throws IllegalArgumentException on any error, including a URL that cannot be parsed.
	 */
  public void putFile(String address, ContentStream data) throws IOException, IllegalArgumentException {
    HttpURLConnection conn = null;
    DataOutputStream httpData = null;
    try {
      URL url = new URL( address );

      // open connection:
      conn = (HttpURLConnection) url.openConnection();

      conn.setRequestMethod("POST");
      conn.setUseCaches (false);
      conn.setRequestProperty("User-Agent", "jDravozo");
      conn.setRequestProperty("Content-Type", data.getType());

      // A negative length marks a ContentStream backed by a stream with an unknown size.
      if (data.getLength() < 0) {
        // chunked transfer encoding, the connection writes the chunks
        conn.setChunkedStreamingMode(1024);
      }
      else {
        conn.setRequestProperty("Content-Length", String.valueOf(data.getLength()));
      }
      conn.setDoInput (true);
      conn.setDoOutput (true);

      httpData = new DataOutputStream( conn.getOutputStream());

      if (data.getLength() < 0) {

        // chunked transfer encoding
        int bytesRead = 0;
        byte[] buffer = new byte[1024];
        InputStream contentStream = data.getContentStream();
        while ( (bytesRead = contentStream.read(buffer)) >= 0)
        {
          // send each chunk
          httpData.write(buffer, 0, bytesRead);
        }
      }
      else {
        // getContent is used only when the length is known, which matches the Content-Length
        // header set above.
        httpData.write(data.getContent());
      }

      httpData.flush();
      httpData.close();
	    // Reading the response code is what completes the request; only 200 counts as success.
	    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
        // throw IOException with streams code and error-string
        throw new IOException("Could not POST the data at the given url, HTTP error: " + conn.getResponseCode()+
																					", message: " + conn.getResponseMessage());
      }
    }
	  catch (Exception e) {
      // close connections:
      if (httpData != null) {
        try { httpData.close(); } catch (Exception e2) {}
      }
      if (conn != null) {
        try { conn.disconnect();} catch (Exception e2) {}
      }

      // every error is reported as IllegalArgumentException
      throw new IllegalArgumentException("Not an HTTP URL. Root cause: " + e.getMessage());
  	}
  }

	/**
	 * retrieve string representation for this object
	 * @return string identified as this class.
	 */
	public String toString() {
		return "Transport adapter: de.dravozo.transport.impl.TransportConnectorJ2SESocket";
	}
}
