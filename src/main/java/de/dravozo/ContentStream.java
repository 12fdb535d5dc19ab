package de.dravozo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * This class represents a EXDAT content stream element (bulk data) as used with an dravozo::setDat or 
 * dravozo::getDat command. A content stream is a independent stream of binary data with an 
 * attached content type definition.
 * <p>
 * A content stream can be used in two forms:<br>
 * 	- as an stream of input or output data 
 * 	- as memory data buffer<br>
 * <br> 
 * If a content stream is incoming data, the content stream object shall  
 * represented as a stream to the client application. This solution  
 * shall be used especially for big content data. But an application  
 * can use simple as a stream of input or output data which operates  
 * until the buffer is empty. After that the end of the stream is reached. 
 * <br> 
 * Actually it is expected by the programmer that an content stream can be  
 * used only once. 
 *  
 * <p> 
 * If a content stream is outgoing data, the content stream object uses the object 
 * oriented principle that a buffer object gives hardly and absolutely into the hand 
 * of the client. But on a low level of bytes this seems not very natural, because 
 * a data stream has the principle that data write on it arrives on the other site in an 
 * independent manner. 
 *  
 * </p>
 * 
 *
 * 
 */

public class ContentStream {

	/**
	 * The content type of the stream as defined by a DRAVOZO server
	 */
	private final String contentType;
	
	/**
	 * The content Stream of data if the stream is initialized with a stream for incoming data
	 */
	private java.io.InputStream contentStream;
	
	/**
	 * The content buffer of the stream.	 
	 */
	private byte[] content;
	
	
	/**
	 * Initializes a new {@link ContentStream} element with content data and its content type.
	 * 
	 * <p>
	 * The content is cloned so that following changes does not influence the internal values
	 * of this {@link ContentStream} class
	 * </p>
	 * @param content the bytes
	 * @param contentType the type
	 * @throws IllegalArgumentException if the content or type is null
	 */
	public ContentStream(byte[] content, String contentType) throws IllegalArgumentException{
		// A null buffer is rejected. An empty array is accepted and gives a length of 0.
		if(content == null)
			throw new IllegalArgumentException("The content can not be empty");
		if(contentType == null)
			throw new IllegalArgumentException("The content type can not be empty");
		// The array is copied on the way in. getContent and getContentStream still expose the
		// internal copy, though, so changes made through the returned array show up here.
		this.content = content.clone(); // prevents later changes to this buffer by the caller
		this.contentType = contentType;
		this.contentStream = null;
	}
	

	/**
	 * Initializes a new {@link ContentStream} element with content data stream and its content type.
	 * This incoming stream data will be transparently transmitted to the client if the getContentStream method is 
	 * called by the client. If the getContent methode is called then all data from the stream are read and put in a internal 
	 * local buffer which will then used by the client in this application.  
	 * 
	 * @param contentStream the incoming data stream
	 * @param contentType the type
	 * @throws IllegalArgumentException if the content or type is null
	 */
	public ContentStream(InputStream contentStream, String contentType) throws IllegalArgumentException{
		// In stream mode, content stays null until getContent has drained the stream. getLength
		// returns -1 until then.
		if(contentStream == null)
			throw new IllegalArgumentException("The content stream can not be empty");
		if(contentType == null)
			throw new IllegalArgumentException("The content type can not be empty");
		this.content = null;
		this.contentType = contentType;
		this.contentStream = contentStream;
	}
	

	/**
	 * Returns the content type that is defined for this stream
	 * @return the content type
	 */
	public String getType() {
		return this.contentType;
	}

	/**
	 * Returns the content of the stream. If the stream was initialized with a incoming data stream object 
	 * this content will be read, internally stored and then send to the client referencing that object.
	 * @return the content or null
	 */
	public byte[] getContent() {
		
		// If the stream is initialized with a incoming stream, then read all the data from the incoming stream
		// and put it in an internal buffer
		if(this.content == null) { 
			// The whole remaining stream is read into memory in 1024-byte chunks. A stream that
			// never ends makes this call block or grow without limit.
			try {
				byte buffer[] = new byte[1024];
				java.io.ByteArrayOutputStream resultData = new java.io.ByteArrayOutputStream();
				while(true) {
					int readlength = contentStream.read(buffer);
					if(readlength < 0)
						break; // all data are read
					resultData.write(buffer, 0, readlength);				
				}
				// From this point on the object behaves as if it had been built from a byte array.
				// Later calls return this same buffer.
				this.content = resultData.toByteArray();
				// close the stream 
				try{
						contentStream.close();
				}catch(Exception e) {
					// error at closing is not interesting
				}
				// The stream reference is dropped after closing, so getContentStream now wraps the
				// buffer instead of returning a closed stream.
				this.contentStream = null;
			} catch (IOException e) {
				// On a read error, null is returned. content stays null and contentStream keeps
				// the partly read stream, so a retry continues from wherever the failed read
				// stopped.
				return null;
			}
		}		
		return this.content;		
	}

	/**
	 * Returns the content of this stream. If the stream was initialized with a 
	 * byte array then a stream object wil be returned that holds that byte array. 
	 * If the stream was initialized with incoming data stream then this stream wil be 
	 * returned.
	 * @return the content stream or null
	 */
	public InputStream getContentStream() {
		
		// In buffer mode, each call returns a fresh stream over the same bytes. In stream mode,
		// the one underlying stream is returned, and it can be consumed only once.
		if(this.content != null)
			return new java.io.ByteArrayInputStream(this.content);
		return this.contentStream;
	}
	
	/**
	 * Returns the length of the content 
	 * REMARK: NOT VALID for a stream initialized with an incoming data stream! 
	 * @return the length or -1
	 */
	public int getLength() {
		if(this.content != null)
			return this.content.length;
		else
			return -1;
	}
	
}
