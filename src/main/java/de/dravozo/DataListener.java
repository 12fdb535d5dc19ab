package de.dravozo;

/**
 * A client has to implement this interface if it
 * is will to receive calls of incoming data from a DRAVOZO sevice.
 */

public interface DataListener {
	
	/**
	 * Any class interested in data from a DRAVOZO service and implementing this
	 * interface is called if relevant data were received.
	 * @param data the received data<br>
	 * NOTE: The data should be read only
	 */
	public void onData(DataObject data);

}
