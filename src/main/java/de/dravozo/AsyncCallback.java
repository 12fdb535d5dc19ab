package de.dravozo;

/**
 * A client implements this interface to receive the outcome of an asynchronous request.
 */

public interface AsyncCallback {

	/**
	 * Called when the request succeeded.
	 * 
	 * @param id
	 *            the id returned when the request was sent
	 * @param result
	 *            the result: null (subscribe, unsubscribe), a DataObject (call, get),
	 *            an UrlList (dir) or an AbstractInterface (interface)
	 */
	void onSuccess(int id, Object result);

	/**
	 * Called when the request failed or timed out.
	 * 
	 * @param id
	 *            the id returned when the request was sent
	 * @param t
	 *            the cause, a {@link DravozoException} holding the status
	 */
	void onFailure(int id, Throwable t);

}
