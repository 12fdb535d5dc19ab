package de.dravozo.server.core;

import de.dravozo.AbstractInterface;
import de.dravozo.DataObject;
import de.dravozo.ObjectInterface;
import de.dravozo.server.logging.Logger;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The DataRepository contains all DataObjects updated for subscribed Sessions.
 */
public final class DataRepository {

    /**
     * The repository keys RepositoryItems by data object url, and each item holds the
     * subscriptions plus one stored object per session or a single global one.
     */
    private static final Logger log=Logger.getLogger(DataRepository.class);
    private final Hashtable repositoryItems;
    private final ServerCore serverCore;
    /**
     * This is the key under which a global object is stored. A session-related object must use a
     * session ID greater than this value, which updateDataObject checks.
     */
    public static final int SESSION_GLOBAL_ITEM=-1;
    
    /**
     * The constructor of the repository
     * @param core of the server to be able to notify sessions
     */
    public DataRepository(ServerCore core)
    {
        this.serverCore=core;
        // Hashtable methods are synchronized, so single get/put calls from session threads and the
        // update path do not corrupt the map. A containsKey followed by a get is still two
        // separate steps, though.
        this.repositoryItems=new Hashtable();
    }
    
    /**
     * Removes all entries from the repository
     */
    public void clear()
    {
        this.repositoryItems.clear();
    }
    
    /**
     * Adds a subscription for the given url and session
     * @param sessionID of the session
     * @param url of the dataobject
     * @throws IllegalArgumentException
     */
    public void addSubscribtion(int sessionID, String url) throws IllegalArgumentException
    {
        // The session must be active. Otherwise the first-time notification below would fail in
        // notifyDataObjectUpdate, and the subscription could never be served.
        log.trace("Add subscription for url: "+url+" and session:"+sessionID);

        if(this.serverCore.isSessionIDActive(sessionID))
        {
            // The current value is fetched before the subscription is recorded. A new subscriber
            // then receives it at once and does not wait for the next update. A null value,
            // meaning nothing was stored yet, sends nothing.
            DataObject currentDataObject=this.serverCore.getDataObject(url, sessionID);
            
            if(this.repositoryItems.containsKey(url))
            {
                RepositoryItem repositoryItem=(RepositoryItem)this.repositoryItems.get(url);
                repositoryItem.addSubscribedSession(sessionID);
                if(currentDataObject!=null)
                    serverCore.notifyDataObjectUpdate(currentDataObject, sessionID);                
            }
            else
            {
                // No item exists yet for this url, so the url is checked against the interface
                // definition first. Unknown urls and non-object interfaces are rejected before any
                // entry is created.
                AbstractInterface iface=this.serverCore.getInterfaceByUrl(url);
                // interface type 1 denotes a data object
                if(iface==null || iface.getInterfaceType()!=1)
                    throw new IllegalArgumentException("Given url: "+url+" does not match to a known data object.");
                boolean globalContext=((ObjectInterface)iface).getContext()==ObjectInterface.CONTEXT_GLOBAL;                
                // Whether the item is global is fixed here from the interface context and never
                // changes afterwards. Later updates are validated against it.
                RepositoryItem repositoryItem=new RepositoryItem(url, globalContext);
                repositoryItem.addSubscribedSession(sessionID);
                // An item created meanwhile by a first update on another thread is kept, and the
                // subscription is added to it through the branch above.
                if(this.repositoryItems.putIfAbsent(url, repositoryItem)!=null)
                    addSubscribtion(sessionID, url);
                else if(currentDataObject!=null)
                    serverCore.notifyDataObjectUpdate(currentDataObject, sessionID);
            }            
        }
        else
            throw new IllegalArgumentException("The given sessionID: "+sessionID+" is not currently active or known");
    }
    
    /**
     * Removes the subscription of the given session for the data object with the given url
     * @param sessionID of the session
     * @param url of the dataobject
     * @return result of the item's removal, true if no item exists
     */
    public boolean removeSubscription(int sessionID, String url)
    {
        // An unknown url counts as a successful removal, so callers can unsubscribe without first
        // checking for a subscription.
        log.trace("Remove subscription for url: "+url+" and session:"+sessionID);

        if(this.repositoryItems.containsKey(url))
        {
            RepositoryItem repositoryItem=(RepositoryItem)this.repositoryItems.get(url);
            if(repositoryItem!=null)
                return repositoryItem.removeSubscribedSession(sessionID);
            else
                return true;
        }
        else
            return true;
    }
    
    
    /**
     * Remove all subscriptions from a given session
     * @param sessionID of the session
     */
    public void removeSubscriptionsForSession(int sessionID)
    {
        log.trace("Remove all subscription for session:"+sessionID);

        // Each item ignores a session that never subscribed, so walking every item is harmless.
        // The items themselves stay in the map even when they have no subscribers left.
        Enumeration allItems=this.repositoryItems.elements();
        while(allItems.hasMoreElements())
        {
            ((RepositoryItem)allItems.nextElement()).removeSubscribedSession(sessionID);
        }
    }
    
    
    /**
     * Returns a global data object for the given url. If none exists it will return null.
     * @param url of the dataobject
     * @return DataObject
     */
    public DataObject getDataObject(String url)
    {
        // This always asks for the global slot. For a session-related item that has only
        // per-session objects, the result is null.
        if(this.repositoryItems.containsKey(url))        
            return ((RepositoryItem)this.repositoryItems.get(url)).getDataObject(SESSION_GLOBAL_ITEM);
        else
            return null;
    }
    
    /**
     * Returns a session specific data object for the given url. 
     * If none exists it will return the global one matching to the given url.
     * 
     * If neither a global object nor a object related to the asked session exists, then null is returned. 
     * @param url of the dataobject
     * @return DataObject
     */
    public DataObject getDataObject(String url, int forSessionID)
    {
        // Through RepositoryItem.getDataObject, this falls back to the global object when the
        // session has none of its own.
        if(this.repositoryItems.containsKey(url))        
            return ((RepositoryItem)this.repositoryItems.get(url)).getDataObject(forSessionID);
        else
            return null;
    }
    
    
    /**
     * Updates a given dataobject and enqueues it for all subscribed sessions.
     * 
     * Updates a global session object.
     * 
     * @param dataObject to be updated
     * @throws IllegalArgumentException
     */
    public void updateDataObject(DataObject dataObject) throws IllegalArgumentException
    {
        updateDataObject(dataObject, DataRepository.SESSION_GLOBAL_ITEM);
    }
    
    
    /**
     * Updates a given dataobject for a given session.
     * 
     * If the sessionID is DataRepository.SESSION_GLOBAL_ITEM the object is stored globally and notifications for updates
     * are queued for each subscribed session.
     * 
     * Otherwise only the given session is notified, if it is subscribed.
     * 
     * @param dataObject to be updated
     * @param forSessionID to store the object in
     * @throws IllegalArgumentException
     */
    public void updateDataObject(DataObject dataObject, int forSessionID) throws IllegalArgumentException
    {
        if(dataObject!=null)
        {
            // The item, and with it the global or session context, is created either by the first
            // subscription or by the first update, whichever comes first.
            RepositoryItem repositoryItem=(RepositoryItem)this.repositoryItems.get(dataObject.getUrl());
            if(repositoryItem!=null)
            {
                // A global item only accepts SESSION_GLOBAL_ITEM, and a session item only accepts
                // IDs greater than it. For example, updating a session item with -1 or -5 throws
                // here.
                if( (repositoryItem.isGlobalContext() && forSessionID!=DataRepository.SESSION_GLOBAL_ITEM) || 
                		(!repositoryItem.isGlobalContext() && forSessionID<=DataRepository.SESSION_GLOBAL_ITEM))
                    throw new IllegalArgumentException("The context of the object (i.e. session/global) and the given update context are not matching.");

                synchronized (repositoryItem) {
                    // The store is written before notifying. A subscriber that reacts by reading
                    // the repository therefore sees the new value.
                    repositoryItem.setDataObject(dataObject, forSessionID);
                }
                // notify all subscribed sessions
                if(forSessionID==DataRepository.SESSION_GLOBAL_ITEM)
                {
                    Enumeration subscriptionsToNotify=repositoryItem.subscribedSessionElements();
                    while(subscriptionsToNotify.hasMoreElements())
                    {
                        Integer sessionID=(Integer)subscriptionsToNotify.nextElement();
                        try {
                            this.serverCore.notifyDataObjectUpdate(dataObject, sessionID.intValue());
                        } catch (Exception e) {
                            // A failed notification, such as a session that has already left
                            // activeSessions, drops that session's subscription. This removal
                            // happens inside the enumeration over the same subscriptions.
                            repositoryItem.removeSubscribedSession(sessionID.intValue());
                        }                        
                    }                    
                }
                else if(repositoryItem.isSessionSubscribed(forSessionID))
                {
                    try {
                        // A per-session update is only sent when that session is subscribed.
                        // Otherwise the update is stored silently.
                        this.serverCore.notifyDataObjectUpdate(dataObject, forSessionID);
                    } catch (Exception e) {
                        repositoryItem.removeSubscribedSession(forSessionID);
                    }
                }
            }
            else // if no repository item exists -> create one!
            {
                // This first update also creates the item. The context check is repeated here with
                // the same rule, because no item exists yet to hold it.
                AbstractInterface iface=this.serverCore.getInterfaceByUrl(dataObject.getUrl());
                // interface type 1 denotes a data object
                if(iface==null || iface.getInterfaceType()!=1)
                    throw new IllegalArgumentException("The given url: "+dataObject.getUrl()+" does not match to a known data object.");
                
                boolean globalContext=((ObjectInterface)iface).getContext()==ObjectInterface.CONTEXT_GLOBAL;
                if( (globalContext && forSessionID==DataRepository.SESSION_GLOBAL_ITEM) || 
                		(!globalContext && forSessionID>DataRepository.SESSION_GLOBAL_ITEM))
                {
	                repositoryItem=new RepositoryItem(dataObject.getUrl(), globalContext);
	                repositoryItem.setDataObject(dataObject, forSessionID);
	                // No one can be subscribed to a brand-new item, so no notification is sent.
	                // Subscribers added later get this stored value on subscribe. An item created
	                // meanwhile on another thread is kept, and the update goes through it instead.
	                if(this.repositoryItems.putIfAbsent(dataObject.getUrl(), repositoryItem)!=null)
	                    updateDataObject(dataObject, forSessionID);
                }
                else
                    throw new IllegalArgumentException("Implementation error: The context of the object (i.e. session/global) and the given update context are not matching for url: "+iface.getUrl());
                
            }
        }
        else
            throw new IllegalArgumentException("The given reference for the data object can't be null.");
    }
    
    
    /**
     * Currently does nothing.
     */
    public void close()
    {
        
    }
    
}
