package de.dravozo.server.core;

import de.dravozo.DataObject;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The RepositoryItem contains all subscriptions for a specific URL. 
 * The object may be global or session related.
 */
public final class RepositoryItem {

    /**
     * The keys are Integer session IDs, with SESSION_GLOBAL_ITEM for the shared object. The values
     * are the most recent DataObject per key.
     */
    private final Hashtable dataObjects;
    /**
     * Key and value are the same Integer, so elements() yields the subscribed session IDs
     * directly.
     */
    private final Hashtable subscriptions=new Hashtable();
    private final String url;
    private final boolean globalContext;
    
    
    /**
     * Constructor of the repositoryItem
     * 
     * 
     * @param url The url of the object
     * @param globalContext if this is a global object and has to be updated on each session.
     */
    public RepositoryItem(String url, boolean globalContext)
    {
        this.dataObjects=new Hashtable();
        this.url=url;
        this.globalContext=globalContext;
    }
    
    
    /**
     * The url of the DataObject
     * @return the url
     */
    public String getUrl()
    {
        return this.url;
    }

    /**
     * If this respository item is global (needs to be updated on all sessions)
     * @return true for global
     */
    public boolean isGlobalContext()
    {
        return this.globalContext;
    }
    
    
    /**
     * Sets a DataObject into the repository
     * @param dataObject to store
     * @param forSessionID to store for
     */
    public void setDataObject(DataObject dataObject, int forSessionID)
    {
        // This replaces any earlier object for the same session ID. Only the latest value is kept.
        this.dataObjects.put(new Integer(forSessionID), dataObject);
    }
    
    
    /**
     * Gets a DataObject from the repository. If a data object for the given sessionID is specified
     * it is returned, if not the global (session independent) is returned.
     * If no matching item by ID was found the global element is returned.
     * @param forSessionID of the session to look up
     * @return DataObject or null
     */
    public DataObject getDataObject(int forSessionID)
    {
        // If the session has no object of its own, this returns the global one. That result is
        // null when neither slot is set.
        if(this.dataObjects.containsKey(new Integer(forSessionID)))
            return (DataObject)this.dataObjects.get(new Integer(forSessionID));
        else
            return (DataObject)this.dataObjects.get(new Integer(DataRepository.SESSION_GLOBAL_ITEM));
    }
    
    
    /**
     * Add a new subscription for a session
     * @param sessionID to be add
     */
    public void addSubscribedSession(int sessionID)
    {
        this.subscriptions.put(new Integer(sessionID),new Integer(sessionID));
    }
    
    /**
     * Remove a subscription for a session.
     * @param sessionID
     * @return true if the item is session related or a global item without remaining subscriptions; otherwise false
     */
    public boolean removeSubscribedSession(int sessionID)
    {
        // Removing an ID that was never subscribed is a no-op. The return value is computed the
        // same way either way.
        this.subscriptions.remove(new Integer(sessionID));
        
        // For a global item, true means the last subscriber is gone. A session item always reports
        // true, whatever subscriptions remain.
        if(this.globalContext)
        {
            if(this.subscriptions.size()==0)
                return true;
            else
                return false;
        }
        else        
            return true;
    }
    
    
    /**
     * Enumeration of all subscriptions. Elements are Integer elements.
     * These elements have to be handled in read-only. 
     * Adding or removing them will lead to unpredictable results.
     * @return Enumeration with Integer-Elements
     */
    public Enumeration subscribedSessionElements()
    {
        // This is a live view over the Hashtable. It must not be used while the table is changed
        // elsewhere.
        return this.subscriptions.elements();
    }
    
    /**
     * Checks if a session is actually subscribed.
     * @param sessionID of the session to check
     * @return true if so, otherwise false
     */
    public boolean isSessionSubscribed(int sessionID)
    {
        return this.subscriptions.containsKey(new Integer(sessionID));
    }
}
