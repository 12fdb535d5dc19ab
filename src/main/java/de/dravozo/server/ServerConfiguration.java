package de.dravozo.server;

import de.dravozo.server.utils.InterfaceDefinition;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * Representation of the server configuration
 * It can be stored and loaded and for the runtime the property tuples can be accessed via getConfigProperty
 */
public class ServerConfiguration {
	public static final String PROPERTY_LOG_LEVEL = "log.level";
	public static final String PROPERTY_IP4_ADDRESS = "ip4.address";
	public static final String PROPERTY_IP4_DISCOVERY_ENABLED = "ip4.discovery.enabled";
	public static final String PROPERTY_ENVELOPE = "encoding.envelope";
	public static final String PROPERTY_BLUETOOTH_ENABLED = "bluetooth.enabled";
	public static final String PROPERTY_SERVICE_ID = "service.id";
	public static final String PROPERTY_LOCATION = "config.location";
	
	public static final String PROPERTY_RM_PORT = "rm.port";
	
	public static final int ENVELOPE_PLAIN = 0;
	public static final int ENVELOPE_PRETTY = 2;
	public static final int ENVELOPE_PADDED = 1;
	
	private static final String ENVELOPE_PRETTY_STRING = "pretty";
	private static final String ENVELOPE_PLAIN_STRING = "plain";
	private static final String ENVELOPE_PADDED_STRING = "padded";
	
	private static final String RANDOM_CHARSET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	
	/**
	 * Keys and comment lines in file order; storeConfig replays this list, so layout and comments
	 * survive a load and store.
	 */
	private final Vector configLineData;
	/**
	 * Only values set with persist true land here; storeConfig writes nothing else.
	 */
	private final Hashtable configToPersistData;   // data to persist
	
	// config properties
	private final Hashtable configPendingData;     // property changes waiting for activation
	/**
	 * Getters read only this map, so a change made after lockConfig stays invisible until
	 * applyConfigChanges.
	 */
	private final Hashtable configWorkData;        // the active config data for the runtime
	
	private SessionFactory sessionFactory;
	private final InterfaceDefinition interfaceDefinition;
	private Permissions permissions;
	
	// other runtime properties
	private final Hashtable runtimeProperties;
	private String configLocation;
	private boolean locked;
	
	
	public ServerConfiguration(final InterfaceDefinition interfaceDefinition)
	{
		if(interfaceDefinition==null)
			throw new IllegalArgumentException("The interface definition parameter can't be null");
		this.interfaceDefinition=interfaceDefinition;
		sessionFactory=null;
		permissions=null;
		runtimeProperties=new Hashtable();
		
		configLineData=new Vector();
		configPendingData=new Hashtable();
		configWorkData=new Hashtable();
		configToPersistData=new Hashtable();
		
		configLocation=null;
		// A null service ID yields a random 32-character ID, so every instance starts with one
		// even without a config file.
		setHostAddress(null);
		setServiceID(null);
		setEnvelope(ENVELOPE_PLAIN);
		setDiscoveryEnabled(true);
		setBluetoothEnabled(false);
		// Defaults go in before locked is set false on purpose and are not persisted, so a loaded
		// file replaces them and storeConfig writes back only what came from the file.
		setRemoteManagementPort(1);
		locked=false;
	}
	
	/**
	 * Locks the configuration. Further property changes are kept pending until applyConfigChanges is called
	 */
	public void lockConfig()
	{
		locked=true;
	}
	
	/**
	 * Activates the pending property changes
	 */
	public void applyConfigChanges()
	{
		// Pending entries are copied but never cleared, so a later apply writes them again. A key
		// removed while locked is only dropped from pending and stays in the active data.
		for (Enumeration configKeys = configPendingData.keys();configKeys.hasMoreElements();)
		{
			String key=(String) configKeys.nextElement();
			String value=(String) configPendingData.get(key);
			configWorkData.put(key,value);
		}
	}
	
	/**
	 * Sets the session factory for this configuration
	 * @param sessionFactoryClass Session factory class that is instantiated
	 */
	public void setSessionFactory(final Class sessionFactoryClass)
	{
		// Throws once locked, so the factory cannot be swapped after startup. A null class is
		// ignored and leaves the current factory in place.
		if(locked)
			throw new IllegalStateException("The server configuration is already locked.");
		if(sessionFactoryClass!=null)
		{
			try
			{
				// The class needs a public no-arg constructor and must implement SessionFactory;
				// any failure, including a ClassCastException, becomes IllegalArgumentException.
				this.sessionFactory=(SessionFactory) sessionFactoryClass.newInstance();
			}
			catch(Exception e)
			{
				throw new IllegalArgumentException("Error initializing the given SessionFactory class. Root cause: "+e.getMessage());
			}
		}
	}
	
	/**
	 * Sets the SessionFactory for this configuration
	 * @param sessionFactory the session factory
	 */
	public void setSessionFactory(final SessionFactory sessionFactory)
	{
		if(locked)
			throw new IllegalStateException("The server configuration is already locked.");
		if(sessionFactory==null)
			throw new IllegalArgumentException("The sessionFactory parameter can't be null");
		this.sessionFactory=sessionFactory;
	}
	
	/**
	 * Returns all runtime property keys.
	 * @return Enumeration of the runtime property keys
	 */
	public Enumeration getRuntimePropertyKeys()
	{
		return runtimeProperties.keys();
	}
	
	/**
	 * Adds a property to the server runtime properties
	 * @param key Name/key of the property
	 * @param value Property value
	 */
	public void addProperty(final String key, final Object value)
	{
		runtimeProperties.put(key,value);
	}
	
	/**
	 * Sets a runtime property; a null value removes it
	 * @param key
	 * @param value
	 */
	public void setRuntimeProperty(String key, Object value)
	{
		// Null removes the key because Hashtable rejects null values.
		if( value==null )
			runtimeProperties.remove(key);
		else
			runtimeProperties.put(key,value);
	}
	
	public Object getProperty(final String key)
	{
		return runtimeProperties.get(key);
	}
	public Object getRuntimeProperty(final String key)
	{
		return runtimeProperties.get(key);
	}
	
	public SessionFactory getSessionFactory()
	{
		return sessionFactory;
	}
	
	public InterfaceDefinition getInterfaceDefinition()
	{
		return interfaceDefinition;
	}
	
	public String getConfigLocation()
	{
		return configLocation;
	}
	
	public Permissions getPermissions() 
	{
		return permissions;
	}
	
	public void setPermissions(final Permissions permissions) 
	{
		this.permissions = permissions;
	}

	/**
	 * @return passed on port to offer a way to manage the server remotely 
	 * (default: 1)
	 */
	public int getRemoteManagementPort() 
	{		
		// Throws NumberFormatException if the stored value is not an integer, and
		// NullPointerException if the key was removed.
		return Integer.parseInt(getConfigProperty(PROPERTY_RM_PORT));
	}
	/**
	 * 
	 * @param remoteManagementPort passed on port to offer a way to manage the server remotely 
	 * (default: 1)
	 */
	public void setRemoteManagementPort(final int remoteManagementPort) 
	{
		setRemoteManagementPort(remoteManagementPort, false);
	}
	/**
	 * 
	 * @param remoteManagementPort passed on port to offer a way to manage the server remotely 
	 * (default: 1)
	 * @param persist in persistance?
	 */
	public void setRemoteManagementPort(final int remoteManagementPort, boolean persist) 
	{
		setConfigProperty(PROPERTY_RM_PORT,new Integer(remoteManagementPort).toString(),persist);
	}
	
	public String getServiceID()
	{
		return getConfigProperty(PROPERTY_SERVICE_ID);
	}
	
	public static String getRandomID(int length)
	{
		// Unseeded, so two calls in the same millisecond still return different IDs. The
		// charset has 62 symbols, so 32 characters give 62^32 possible IDs.
		Random rand = new Random();
		StringBuffer sb=new StringBuffer();
		for(int i=0;i<length;++i)
		{
			int pos=rand.nextInt(RANDOM_CHARSET.length());
			sb.append(RANDOM_CHARSET.charAt(pos));
		}
		return sb.toString();
	}
	
	public void setServiceID(final String serviceID)
	{
		setServiceID(serviceID, false);
	}
	
	public void setServiceID(final String serviceID, boolean persist)
	{
		// An empty or null ID is replaced by a random one, so the service ID is never unset
		// through this method.
		if(serviceID==null||serviceID.length()==0)
		{
			setConfigProperty(PROPERTY_SERVICE_ID,getRandomID(32),persist);
		}
		else
			setConfigProperty(PROPERTY_SERVICE_ID,serviceID,persist);
	}
	
	public int getEnvelope()
	{
		return convertEnvelopeName(getConfigProperty(PROPERTY_ENVELOPE));
	}
	
	public void setEnvelope(final int envelope)
	{
		setEnvelope(envelope, false);
	}
	
	public void setEnvelope(final int envelope, boolean persist)
	{
		setConfigProperty(PROPERTY_ENVELOPE,convertEnvelope(envelope),persist);
	}
	
	public String getHostAddress()
	{
		return getConfigProperty(PROPERTY_IP4_ADDRESS);
	}
	
	public void setHostAddress(final String hostAddress) throws IllegalArgumentException
	{
		setHostAddress(hostAddress, false);
	}
	
	public void setHostAddress(final String hostAddress, boolean persist) throws IllegalArgumentException
	{
		if(hostAddress==null||hostAddress.startsWith("socket://")||hostAddress.startsWith("ws://"))
			setConfigProperty(PROPERTY_IP4_ADDRESS,hostAddress,persist);
		else
			throw new IllegalArgumentException("Illegal url: "+hostAddress+". Format is 'socket://{host}:[port], but was: "+hostAddress);
	}
	
	public void setDiscoveryEnabled(final boolean discoveryEnabled)
	{
		setDiscoveryEnabled(discoveryEnabled, false);
	}
	
	public void setDiscoveryEnabled(final boolean discoveryEnabled, boolean persist)
	{
		setConfigProperty(PROPERTY_IP4_DISCOVERY_ENABLED,discoveryEnabled,persist);
	}
	
	public boolean isDiscoveryEnabled()
	{
		String val=getConfigProperty(PROPERTY_IP4_DISCOVERY_ENABLED);
		// Only the exact lowercase "true" counts; "TRUE" or a missing key reads as false.
		if(val != null && val.equals("true"))
		{
			return true;
		}
		return false;
	}
	
	public boolean isBluetoothEnabled() {
		String val=getConfigProperty(PROPERTY_BLUETOOTH_ENABLED);
		if(val != null && val.equals("true"))
		{
			return true;
		}
		return false;
	}
	
	public void setBluetoothEnabled(final boolean bluetoothEnabled)
	{
		setBluetoothEnabled(bluetoothEnabled, false);
	}
	
	public void setBluetoothEnabled(final boolean bluetoothEnabled, boolean persist)
	{
		setConfigProperty(PROPERTY_BLUETOOTH_ENABLED,bluetoothEnabled,persist);
	}
	
	public static String convertEnvelope(final int envelopeInt) throws IllegalArgumentException
	{
		if(envelopeInt==ENVELOPE_PADDED)
			return ENVELOPE_PADDED_STRING;
		else if(envelopeInt==ENVELOPE_PRETTY)
			return ENVELOPE_PRETTY_STRING;
		else if(envelopeInt==ENVELOPE_PLAIN)
			return ENVELOPE_PLAIN_STRING;
		else
			throw new IllegalArgumentException("Illegal envelope value '"+envelopeInt+"'.");
	}
	
	public static int convertEnvelopeName(final String envelopeName) throws IllegalArgumentException
	{
		// Matches ignoring case, so "Pretty" from a file is accepted. A null name throws
		// NullPointerException, which happens when the envelope key is missing.
		if(envelopeName.equalsIgnoreCase(ENVELOPE_PADDED_STRING))
			return ENVELOPE_PADDED;
		else if(envelopeName.equalsIgnoreCase(ENVELOPE_PLAIN_STRING))
			return ENVELOPE_PLAIN;
		else if(envelopeName.equalsIgnoreCase(ENVELOPE_PRETTY_STRING))
			return ENVELOPE_PRETTY;
		else
			throw new IllegalArgumentException("Illegal envelope value '"+envelopeName+"'.");
	}
	
	public void loadConfig(final String configFile) throws IOException
	{
		// Set before opening, so a missing file still leaves this as the target for storeConfig.
		configLocation=configFile;
		loadConfig(new FileInputStream(configFile));
	}
	
	public void loadConfig(final InputStream stream) throws IOException
	{
		// ISO-8859-1 matches storeConfig, so bytes round-trip unchanged.
		final BufferedReader reader=new BufferedReader(new InputStreamReader(stream,"ISO-8859-1"));
		try
		{
			for(String line=reader.readLine();line!=null;line=reader.readLine())
			{
				line=line.trim();
				// Blank and '#' lines are kept verbatim so storeConfig can reproduce them.
				if(line.length()==0||line.charAt(0)=='#')
				{
					configLineData.add(line);
				}
				else
				{
					int delimeter=line.indexOf('=');
					// Also rejects a line with no '=' at all (index -1), although the message only
					// names a leading '='.
					if(delimeter<1)
					{
						throw new IOException("Property file has '=' at the begin of a line");
					}
					final String key=line.substring(0,delimeter).trim();
					final String value=line.substring(delimeter+1).trim();
					// Stored with persist true, so every loaded key is written back. A repeated
					// key keeps its first position and takes the last value.
					setConfigProperty(key,value,true);
				}
			}
		}
		finally
		{
			reader.close();
		}
	}
	
	public void storeConfig(final OutputStream stream) throws IOException
	{
		final BufferedWriter writer=new BufferedWriter(new OutputStreamWriter(stream,"ISO-8859-1"));
		try
		{
			for(int i=0;i<configLineData.size();++i)
			{
				String keyOrComment=(String) configLineData.get(i);
				// Same blank or '#' test as loadConfig, so stored keys can never start with '#'
				// and still be written.
				if(keyOrComment.length()==0||keyOrComment.charAt(0)=='#')
				{
					writer.write(keyOrComment+'\r'+'\n');
				}
				else
				{
					String value=(String) configToPersistData.get(keyOrComment);
					// Keys removed from persistence stay in the line list but are skipped here, so
					// they vanish from the file.
					if(value!=null)
					{
						writer.write(keyOrComment+" = "+value+'\r'+'\n');
					}
				}
			}
			writer.flush();
		}
		finally
		{
			writer.close();
		}
	}
	
	public void storeConfig() throws IOException,IllegalArgumentException
	{
		if(configLocation!=null)
		{
			// Truncates the file before writing, so an exception mid-write leaves it incomplete.
			storeConfig(new FileOutputStream(configLocation));
		}
		else
		{
			throw new IllegalArgumentException("No config location for storage configured");
		}
	}
	
	public void setConfigProperty(String key, String value, boolean persist)
	{
		// While locked, writes go to pending only and take effect in applyConfigChanges.
		if(locked)
		{
			if(value==null)
				configPendingData.remove(key);
			else
				configPendingData.put(key,value);
		}
		else
		{
			if(value==null)
				configWorkData.remove(key);
			else
				configWorkData.put(key,value);
		}
		
		if(persist)
		{
			if(value==null)
				configToPersistData.remove(key);
			else
			{
				// A key is added to the line list only when it is not listed yet, so re-persisting
				// it does not duplicate its line. A key removed and later persisted again is kept once.
				if(!configLineData.contains(key))
					configLineData.addElement(key);
				configToPersistData.put(key,value);
			}
		}
	}
	
	private void setConfigProperty(final String key, final boolean value, final boolean persist)
	{
		if(value)
			setConfigProperty(key, "true", persist);
		else
			setConfigProperty(key, "false", persist);
	}
	
	/**
	 * 
	 * @param key
	 * @return the active config property value for the key
	 */
	public String getConfigProperty(final String key)
	{
		return (String) configWorkData.get(key);
	}
	
	/**
	 * Return all keys of the configWorkData
	 * @return an Enumeration of the configWorkData keys
	 */
	public Enumeration getConfigPropertyKeys()
	{
		return configWorkData.keys();
	}
}
