package de.dravozo.server.markup;

import de.dravozo.DataObject;
import de.dravozo.markup.DataObjectFactory;
import de.dravozo.server.command.AbstractServerCommand;
import de.dravozo.server.command.CallCommandSrv;
import de.dravozo.server.command.SubscribeCommandSrv;
import de.dravozo.server.command.internal.AliveCommandSrv;
import de.dravozo.server.command.internal.AuthCommandSrv;
import de.dravozo.server.command.internal.ByeCommandSrv;
import de.dravozo.server.command.internal.DirCommandSrv;
import de.dravozo.server.command.internal.GetCommandSrv;
import de.dravozo.server.command.internal.HeartbeatCommandSrv;
import de.dravozo.server.command.internal.InterfaceCommandSrv;
import de.dravozo.server.command.internal.ProtocolCommandSrv;
import de.dravozo.server.command.internal.UnsubscribeCommandSrv;
import de.dravozo.xml.Base64;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;

import java.io.IOException;

/**
 * The server command factory creates a new server command object if a new
 * command is received from client.
 * This only performs parsing from XML. If anything else needs to
 * be done (like sending data to client), it has to be done by the callling method.
 * <p><code>
 * public final class ServerCommandFactory<br>
 * extends java.lang.Object<br>
 * </code><p>
 * <b>Methods</b>:
 * <li>createServerCommand</li>
 * <p>
 */
public final class ServerCommandFactory
{
    /**
     * Is used to create a new server command object from an XML file.
     * The parser must be positioned on the opening tag element.
     * @param xmlp the parser which is parsing the XML messages from client.
     * @param requestID is the id of the request. Can be used to relate client-server answers.
     * @param sessionID is the id of the current session.
     * @return an instance of a server command object
     * @throws IllegalArgumentException
     * @throws XMLParserException
     * @throws IOException
     */
    public static AbstractServerCommand createServerCommand(XMLParser xmlp, Integer requestID, int sessionID)
        throws IllegalArgumentException, XMLParserException, IOException
    {
        // Stays null only on paths that throw, so a normal return always carries a command built
        // by one of the branches below.
        AbstractServerCommand serverCommand = null;
        // Precondition: the caller must have positioned the parser on the command's opening tag;
        // any other event is a caller error, reported as IllegalArgumentException rather than a
        // parse error.
        if (xmlp.isStartTagEvent())
        {
            String cmdName = xmlp.getName();
            /*** create command ***/
            if (cmdName.equals("Subscribe"))
            {
                serverCommand = createSubscribeCommand(xmlp, requestID, sessionID);
            }
            else if (cmdName.equals("Dir"))
            {
                serverCommand = createDirCommand(xmlp, requestID, sessionID);
            }
            else if (cmdName.equals("Unsubscribe"))
            {
                serverCommand = createUnsubscribeCommand(xmlp, requestID, sessionID);
            }
            else if (cmdName.equals("Call"))
            {
                serverCommand = createCallCommand(xmlp, requestID, sessionID);
            }
            else if (cmdName.equals("Get"))
            {
                serverCommand = createGetCommand(xmlp, requestID, sessionID);
            }
            else if (cmdName.equals("Interface") || cmdName.equals("ObjectInfo"))
            {
                // "Interface" and "ObjectInfo" both map to the same command, and the closing-tag
                // check below then expects whichever name was actually opened.
                serverCommand = createInterfaceCommand(xmlp, requestID, sessionID);
            }
            else if (cmdName.equals("Heartbeat"))
            {
                serverCommand = createHeartbeatCommand(xmlp, requestID, sessionID);
            }
            else if (cmdName.equals("Protocol"))
            {
                serverCommand = createProtocolCommand(xmlp, requestID, sessionID);
            }
            else if (cmdName.equals("Bye"))
            {
                // Bye and Alive carry no attributes or content, so they are built directly without
                // reading the parser.
                serverCommand = new ByeCommandSrv(requestID, sessionID);
            }
            else if (cmdName.equals("Alive"))
            {
                serverCommand = new AliveCommandSrv(requestID, sessionID);
            }
            else if (cmdName.equals("Authenticate"))
            {
                serverCommand = createAuthCommand(xmlp, requestID, sessionID);
            }
            else
            {
                // An unrecognised element name is treated as malformed input from the client, so
                // nothing is skipped and no command is returned.
                throw new XMLParserException("Unknown command received: " + cmdName);
            }

            /*** skip close tag of open command element ***/
            
            if (! cmdName.equals("Call"))
            {
                // Every builder except Call reads attributes only and leaves the parser on the
                // opening tag, so one step forward must land on the closing tag. Call has already
                // consumed its content through DataObjectFactory and is expected to sit on its
                // closing tag, so stepping here would overshoot it.
                xmlp.next();
            }
            
            // Requires an empty element for all commands but Call; any child element or text
            // inside, for example, a Get element fails here rather than being ignored.
            if (xmlp.isEndTagEvent() && xmlp.getName().equals(cmdName) )
            {
                // at closing element, ok.
            }
            else
            {
                throw new XMLParserException("Expected: Closing " + cmdName + " element.");
            }
        }
        else
        {
            throw new IllegalArgumentException("Expected opening XML element");
        }
        
        return serverCommand;
    }

    /**
     * Creates a new unsubscribe command object and initializes it. The url is
     * checked too.
     * @param xmlp the parser which is parsing the XML messages from client.
     * @param requestID is the id of the request. Can be used to relate client-server answers.
     * @param sessionID is the id of the current session.
     * @return an instance of a unsubscribe server command object.
     * @throws IllegalArgumentException if the element or the url is invalid.
     * @throws XMLParserException
     * @throws IOException
     */
    private static UnsubscribeCommandSrv createUnsubscribeCommand(XMLParser xmlp, Integer requestID, int sessionID)
        throws IllegalArgumentException, XMLParserException, IOException
    {
        // Each builder rechecks the tag itself so it stays correct if called from somewhere other
        // than the dispatcher above.
        if ( ! (xmlp.isStartTagEvent() && xmlp.getName().equals("Unsubscribe")) )
        {
            throw new IllegalArgumentException("Expected: Opening Unsubscribe element.");
        }
        
        /*** read attributes ***/
        String url = null;
        url = xmlp.getAttribute("url");
        
        // A missing url and an empty url="" are both rejected the same way.
        if (url == null || url.length() == 0)
        {
            throw new IllegalArgumentException("Mandatory attribute url not present or invalid!");
        }
        
        /*** create object ***/
        return new UnsubscribeCommandSrv(requestID, sessionID, url);
    }
    
    /**
     * Creates a new interface command object and initializes it. The url is
     * checked too.
     * @param xmlp the parser which is parsing the XML messages from client.
     * @param requestID is the id of the request. Can be used to relate client-server answers.
     * @param sessionID is the id of the current session.
     * @return an instance of an interface server command object.
     * @throws IllegalArgumentException if the element or the url is invalid.
     * @throws XMLParserException
     * @throws IOException
     */
    private static InterfaceCommandSrv createInterfaceCommand(XMLParser xmlp, Integer requestID, int sessionID)
        throws IllegalArgumentException, XMLParserException, IOException
    {
        if ( ! (xmlp.isStartTagEvent() && (xmlp.getName().equals("Interface") || xmlp.getName().equals("ObjectInfo")) ) )
        {
            throw new IllegalArgumentException("Expected: Opening Interface element.");
        }
        
        /*** read attributes ***/
        String url = null;
        url = xmlp.getAttribute("url");
        
        if (url == null || url.length() == 0)
        {
            throw new IllegalArgumentException("Mandatory attribute url not present or invalid!");
        }
        
        /*** create object ***/
        return new InterfaceCommandSrv(requestID, sessionID, url);
    }
    
    /**
     * Creates a new call command object and initializes it. The url is
     * checked too.
     * @param xmlp the parser which is parsing the XML messages from client.
     * @param requestID is the id of the request. Can be used to relate client-server answers.
     * @param sessionID is the id of the current session.
     * @return an instance of a call server command object.
     * @throws IllegalArgumentException if the element or the url is invalid.
     * @throws XMLParserException
     * @throws IOException
     */
    private static CallCommandSrv createCallCommand(XMLParser xmlp, Integer requestID, int sessionID)
        throws IllegalArgumentException, XMLParserException, IOException
    {
        if ( ! (xmlp.isStartTagEvent() && xmlp.getName().equals("Call")) )
        {
            throw new IllegalArgumentException("Expected: Opening Call element.");
        }

        /*** read attributes ***/
        String url = null;
        // Filled from the element's children, so for Call the parser moves past the opening tag.
        DataObject requestData = null;
        
        url = xmlp.getAttribute("url");
        
        if (url == null || url.length() == 0)
        {
            throw new IllegalArgumentException("Mandatory attribute url not present or invalid!");
        }
        
        // read element content
        requestData = DataObjectFactory.createDataObject(xmlp);
        
        /*** create object ***/
        return new CallCommandSrv(requestID, sessionID, url, requestData);
    }
    
    /**
     * Creates a new get command object and initializes it. The url is
     * checked too.
     * @param xmlp the parser which is parsing the XML messages from client.
     * @param requestID is the id of the request. Can be used to relate client-server answers.
     * @param sessionID is the id of the current session.
     * @return an instance of a get server command object.
     * @throws IllegalArgumentException if the element or the url is invalid.
     * @throws XMLParserException
     * @throws IOException
     */
    private static GetCommandSrv createGetCommand(XMLParser xmlp, Integer requestID, int sessionID)
        throws IllegalArgumentException, XMLParserException, IOException
    {
        if ( ! (xmlp.isStartTagEvent() && xmlp.getName().equals("Get")) )
        {
            throw new IllegalArgumentException("Expected: OpeningGet element.");
        }

        /*** read attributes ***/
        String url = null;
        url = xmlp.getAttribute("url");
        
        if (url == null || url.length() == 0)
        {
            throw new IllegalArgumentException("Mandatory attribute url not present or invalid!");
        }
        
        /*** create object ***/
        return new GetCommandSrv(requestID, sessionID, url);
    }
    
    /**
     * Creates a new subscribe command object and initializes it. The url is
     * checked too. A notification of "onceAvailable" or "never" sets ival to 60000.
     * @param xmlp the parser which is parsing the XML messages from client.
     * @param requestID is the id of the request. Can be used to relate client-server answers.
     * @param sessionID is the id of the current session.
     * @return an instance of a subscribe command object.
     * @throws IllegalArgumentException if the element or the url is invalid.
     * @throws XMLParserException
     * @throws IOException
     */
    private static SubscribeCommandSrv createSubscribeCommand(XMLParser xmlp, Integer requestID, int sessionID)
        throws IllegalArgumentException, XMLParserException, IOException
    {
        if ( ! (xmlp.isStartTagEvent() && xmlp.getName().equals("Subscribe")) )
        {
            throw new IllegalArgumentException("Expected: OpeningSubscribe element.");
        }

        /*** read attributes ***/
        String url = null;
        // 0 is the interval used when neither ival nor a matching notification attribute is given.
        int ival = 0;
        boolean content = true;
        boolean timeStamp = false;
        
        // url
        url = xmlp.getAttribute("url");
        
        if (url == null || url.length() == 0)
        {
            throw new IllegalArgumentException("Mandatory attribute url not present or invalid!");
        }
        
        // ival
        if (xmlp.isAttributeThere("ival"))
        {
            ival = xmlp.getAttributeAsInt("ival");
        }
        
        // content
        if (xmlp.isAttributeThere("content"))
        {
            content = xmlp.getAttributeAsBool("content");
        }
        
        // notification
        if (xmlp.isAttributeThere("notification"))
        {
            String notificationValue = xmlp.getAttribute("notification");
            // "onceAvailable" or "never" overrides any explicit ival with 60000, because this
            // check runs after ival is read. Any other notification value leaves ival unchanged.
            if(notificationValue.equals("onceAvailable") || notificationValue.equals("never"))
            {
              ival = 60000;
            }
        }
        
        // timeStamp
        if (xmlp.isAttributeThere("timeStamp"))
        {
            String value = xmlp.getAttribute("timeStamp");
            // "enable" and "true" both turn time stamps on; any other value, including "false",
            // leaves them off without raising an error.
            if (value.equals("enable"))
            {
                timeStamp = true;
            }
            else if (value.equals("true"))
            {
                timeStamp = true;
            }
        }

        /*** create object ***/
        return new SubscribeCommandSrv(requestID, sessionID, url, ival, content, timeStamp);
    }
    
    /**
     * Creates a new dir command object and initializes it. If there is no
     * urlPattern, it is set to "*", the values for
     * fromEntry and numOfEntries are set to default values if not present.
     * @param xmlp the parser which is parsing the XML messages from client.
     * @param requestID is the id of the request. Can be used to relate client-server answers.
     * @param sessionID is the id of the current session.
     * @return an instance of a dir command object.
     * @throws IllegalArgumentException if the element is invalid.
     * @throws XMLParserException
     * @throws IOException
     */
    private static DirCommandSrv createDirCommand(XMLParser xmlp, Integer requestID, int sessionID)
        throws IllegalArgumentException, XMLParserException, IOException
    {
        if ( ! (xmlp.isStartTagEvent() && xmlp.getName().equals("Dir")) )
        {
            throw new IllegalArgumentException("Expected: Opening Dir element.");
        }

        /*** read attributes ***/
        int fromEntry = 1;
        // Default when numOfEntries is absent, large enough to act as "no limit"; fromEntry
        // defaults to 1, so entries appear to be counted from 1.
        int numOfEntries = 999999999;
        String urlPattern = "*";
        
        // check for urlPattern
        String attr = xmlp.getAttribute("urlPattern");
        // An empty urlPattern="" falls back to "*" just like a missing one, unlike url on the
        // other commands, which is rejected.
        if (attr != null && attr.length() > 0)
        {
            urlPattern = attr;
        }
        
        // check for fromEntry
        if (xmlp.isAttributeThere("fromEntry"))
        {
            fromEntry = xmlp.getAttributeAsInt("fromEntry");
        }
        
        // check for numOfEntries
        if (xmlp.isAttributeThere("numOfEntries"))
        {
            numOfEntries = xmlp.getAttributeAsInt("numOfEntries");
        }
        
        /*** create object ***/
        return new DirCommandSrv(requestID, sessionID, urlPattern, fromEntry, numOfEntries);
    }
    
    /**
     * Creates a new heart beat command object and initializes it.
     * @param xmlp the parser which is parsing the XML messages from client.
     * @param requestID is the id of the request. Can be used to relate client-server answers.
     * @param sessionID is the id of the current session.
     * @return an instance of a heart beat command object.
     * @throws IllegalArgumentException if the element is invalid or ival is missing.
     * @throws XMLParserException
     * @throws IOException
     */
    private static HeartbeatCommandSrv createHeartbeatCommand(XMLParser xmlp, Integer requestID, int sessionID)
        throws IllegalArgumentException, XMLParserException, IOException
    {
        if ( ! (xmlp.isStartTagEvent() && xmlp.getName().equals("Heartbeat")) )
        {
            throw new IllegalArgumentException("Expected: Opening Heartbeat element.");
        }
        
        /*** read attributes ***/
        int ival = 60;
        // ival is mandatory here, so the initial 60 is never passed on; it only gives the variable
        // a value.
        if (xmlp.isAttributeThere("ival"))
        {
            ival = xmlp.getAttributeAsInt("ival");
        }
        else
        {
            throw new IllegalArgumentException("Mandatory attribute ival not present");
        }
        
        /*** create object ***/
        return new HeartbeatCommandSrv(requestID, sessionID, ival);
    }
    
    /**
     * Creates a new protocol command object and initializes it.
     * @param xmlp the parser which is parsing the XML messages from client.
     * @param requestID is the id of the request. Can be used to relate client-server answers.
     * @param sessionID is the id of the current session.
     * @return an instance of a protocol command object.
     * @throws IllegalArgumentException if the element is invalid or version is missing.
     * @throws XMLParserException
     * @throws IOException
     */
    private static ProtocolCommandSrv createProtocolCommand(XMLParser xmlp, Integer requestID, int sessionID)
        throws IllegalArgumentException, XMLParserException, IOException
    {
        if ( ! (xmlp.isStartTagEvent() && xmlp.getName().equals("Protocol")) )
        {
            throw new IllegalArgumentException("Expected: Opening Protocol element.");
        }
        
        /*** read attributes ***/
        int version = 1;
        boolean returnCapabilities = false;
        // returnCapabilities is only read when version is present; without version the command is
        // rejected before it is looked at.
        if (xmlp.isAttributeThere("version"))
        {
            version = xmlp.getAttributeAsInt("version");
            if (xmlp.isAttributeThere("returnCapabilities"))
            {
                returnCapabilities = xmlp.getAttributeAsBool("returnCapabilities");
            }
        }
        else
        {
            throw new IllegalArgumentException("Mandatory attribute version not present");
        }
        
        /*** create object ***/
        return new ProtocolCommandSrv(requestID, sessionID, version, returnCapabilities);
    }
    
    /**
     * Creates a new auth command object and initializes it from the phase
     * attribute: "challenge" or "response" (with user, cnonce and digest).
     * @param xmlp the parser which is parsing the XML messages from client.
     * @param requestID is the id of the request. Can be used to relate client-server answers.
     * @param sessionID is the id of the current session.
     * @return an instance of an auth command object.
     * @throws IllegalArgumentException if the element or its attributes are invalid.
     * @throws XMLParserException
     * @throws IOException
     */
    private static AuthCommandSrv createAuthCommand(XMLParser xmlp, Integer requestID, int sessionID)
        throws IllegalArgumentException, XMLParserException, IOException
    {
        if ( ! (xmlp.isStartTagEvent() && xmlp.getName().equals("Authenticate")) )
        {
            throw new IllegalArgumentException("Expected: Opening Authenticate element.");
        }
        
        /*** read attributes ***/
        String phaseStr;
        // Only the exact values "challenge" and "response" are accepted; other values, including a
        // different case, raise IllegalArgumentException.
        if (xmlp.isAttributeThere("phase"))
        {
            phaseStr = xmlp.getAttribute("phase");
            if (phaseStr.equals("challenge"))
            {
                // create challenge command
                return new AuthCommandSrv(requestID, sessionID);
            }
            else if(phaseStr.equals("response"))
            {
                // user is checked for presence and emptiness, but cnonce and digest are passed
                // straight to the Base64 decoder without that check.
                String username = xmlp.getAttribute("user");
                if (username == null || username.length() == 0)
                {
                    throw new IllegalArgumentException("Mandatory attribute user not present or empty");
                }
                // Both values are decoded from Base64 text into raw bytes before being handed to
                // the command.
                byte cnonce[] = Base64.base64ToByteArray(xmlp.getAttribute("cnonce"));
                byte digest[] =  Base64.base64ToByteArray(xmlp.getAttribute("digest"));
                // create response command
                return new AuthCommandSrv(requestID, sessionID, username, cnonce, digest);
            }
            else
            {
                throw new IllegalArgumentException("Illegal value for attribute phase: " + phaseStr);
            }
        }
        else
        {
            throw new IllegalArgumentException("Mandatory attribute phase not present");
        }
    }
    
}
