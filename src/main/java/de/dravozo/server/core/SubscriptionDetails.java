package de.dravozo.server.core;

/**
 * The subscription of one session to one url: send options and the throttling state.
 */
final class SubscriptionDetails {

	private final String url;
	private final int ival;
	private final boolean content;
	private final boolean timeStamp;

	/** Time of the last send in ms; 0 so the first value goes out at once. */
	private long lastSend = 0;

	/**
	 * @param url the subscribed url
	 * @param ival minimum time between two sends in ms (0 = no throttling)
	 * @param content false sends the url without members
	 * @param timeStamp true stamps the object before sending
	 */
	SubscriptionDetails(String url, int ival, boolean content, boolean timeStamp) {
		this.url = url;
		// With ival 0, a send is due as soon as now is at or past lastSend.
		this.ival = ival;
		this.content = content;
		this.timeStamp = timeStamp;
	}

	String getUrl() {
		return url;
	}

	int getIval() {
		return ival;
	}

	boolean isContent() {
		return content;
	}

	boolean isTimeStamp() {
		return timeStamp;
	}

	long getLastSend() {
		return lastSend;
	}

	void setLastSend(long lastSend) {
		this.lastSend = lastSend;
	}

	/**
	 * Nothing marks a subscription as delayed, so this is always false.
	 */
	boolean isAlreadyDelayed() {
		return false;
	}

	/**
	 * @return ms until the next send is allowed; 0 or less means due
	 */
	long getTimeToNextSend(long now) {
		// Example: lastSend 1000, ival 500, now 1200 gives 300 (wait). At now 1600 it gives -100,
		// so a send is due.
		return lastSend + ival - now;
	}
}
