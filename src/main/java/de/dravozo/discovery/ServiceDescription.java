package de.dravozo.discovery;

/**
 * Description of a discovered service, as announced by its beacon.
 */
public class ServiceDescription
{
	private final String address;
	private final String id;
	private final String description;
	private final String service;
	/**
	 * status is the only field that can change, and it takes part in equals and hashCode. Change
	 * it only while the object is not a key in a hash-based collection.
	 */
	private int status;
	private final int versionMajor;
	private final int versionMinor;
	private final String remoteManagementAddress;

	/* Time of receipt, not part of equals/hashCode */
	private final long timeStamp;

	/**
	 * @param address the address a client connects to, e.g. "socket://host:port".
	 * @param id the id of the advertising peer.
	 * @param description the description of the service.
	 * @param service the service name (implementation identifier).
	 * @param status 1 active, 2 unavailable, 0 offline.
	 * @param versionMajor major version.
	 * @param versionMinor minor version.
	 * @param remoteManagementAddress address of the remote management, may be null.
	 */
	public ServiceDescription(String address, String id, String description, String service, int status,
			int versionMajor, int versionMinor, String remoteManagementAddress)
	{
		this.address = address;
		this.id = id;
		this.description = description;
		this.service = service;
		this.status = status;
		this.versionMajor = versionMajor;
		this.versionMinor = versionMinor;
		this.remoteManagementAddress = remoteManagementAddress;
		// Taken at construction, so it is the time of receipt, not of the announcement.
		this.timeStamp = System.currentTimeMillis();
	}

	public String getServiceName()
	{
		return service;
	}

	public String getAddress()
	{
		return address;
	}

	public String getRemoteManagementAddress()
	{
		return remoteManagementAddress;
	}

	/**
	 * @return 1 active, 2 unavailable, 0 offline.
	 */
	public int getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	/**
	 * @return the time of creation in ms (System.currentTimeMillis()).
	 */
	public long getTimeStamp()
	{
		return timeStamp;
	}

	/**
	 * Compares all fields but the time stamp.
	 */
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		ServiceDescription other = (ServiceDescription) obj;
		// Each field is compared null-safely, and the time stamp is left out. The same
		// announcement received twice is therefore equal.
		return (address == null ? other.address == null : address.equals(other.address))
			&& (id == null ? other.id == null : id.equals(other.id))
			&& (description == null ? other.description == null : description.equals(other.description))
			&& (service == null ? other.service == null : service.equals(other.service))
			&& status == other.status
			&& versionMajor == other.versionMajor
			&& versionMinor == other.versionMinor
			&& (remoteManagementAddress == null ? other.remoteManagementAddress == null
					: remoteManagementAddress.equals(other.remoteManagementAddress));
	}

	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((address == null) ? 0 : address.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((description == null) ? 0 : description.hashCode());
		result = prime * result + ((service == null) ? 0 : service.hashCode());
		// The int fields are added directly. Only the strings need a null check.
		result = prime * result + status;
		result = prime * result + versionMajor;
		result = prime * result + versionMinor;
		result = prime * result + ((remoteManagementAddress == null) ? 0 : remoteManagementAddress.hashCode());
		return result;
	}
}
