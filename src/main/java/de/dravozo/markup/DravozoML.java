/*
 * Holds the element names, attribute names and status values of the Dravozo XML markup as string
 * constants, so code that writes or reads messages can share one spelling of each. Its one method,
 * attributeToXML, formats a single name/value pair so that it can be appended straight after an
 * element name.
 */
package de.dravozo.markup;

/** This class contains the XML Tags and Attributes used by DRAVOZO communication as static final String
 *  @see de.dravozo.AbstractDravozoClient
 *  @see de.dravozo.AbstractDravozoServer
 *
 **/

public class DravozoML {
    //Response section
    public static final String RSP_ELEMENT="Rsp";
    /**
     * Attribute names of the Rsp element. RSP_ATTRIBUTE_ID and REQ_ATTRIBUTE_ID both hold the text
     * id, but they are separate constants.
     */
    public static final String RSP_ATTRIBUTE_MSG="msg";
    public static final String RSP_ATTRIBUTE_STATUS="status";
    public static final String RSP_ATTRIBUTE_ID="id";

    //Request section
    public static final String REQ_ELEMENT="Req";
    public static final String REQ_ATTRIBUTE_ID="id";

    /**
     * Dat stands apart from the request and response sections, with no attribute constants of its
     * own here.
     */
    public static final String DAT_ELEMENT="Dat";

    //status message values
    public static final String STATUS_MSG_OK="ok";
    /**
     * Status values are camel-case tokens. Thirteen are defined, and only STATUS_MSG_OK and
     * STATUS_MSG_PROCESSING are not named after a failure.
     */
    public static final String STATUS_MSG_ERROR="error";
    public static final String STATUS_MSG_PROCESSING="processing";
    public static final String STATUS_MSG_NOTIMPLEMENTED="notImplemented";
    public static final String STATUS_MSG_SUBSCRIPTIONLIMIT_REACHED="subscriptionLimitReached";
    public static final String STATUS_MSG_NOMATCHINGURL="noMatchingUrl";
    public static final String STATUS_MSG_VERSIONNOTSUPPORTED="versionNotSupported";
    public static final String STATUS_MSG_AUTHENTICATIONFAILED="authenticationFailed";
    public static final String STATUS_MSG_SYNTAXERROR="syntaxError";
    public static final String STATUS_MSG_INTERNALERROR="internalError";
    public static final String STATUS_MSG_ACCESSVIOLATION="accessViolation";
    public static final String STATUS_MSG_NOSUBSCRIPTION="noSubscription";
    public static final String STATUS_MSG_INVALIDPARAMATER="invalidParameter";

    /**
     * Status is an element name, unlike the status attribute value constants above it.
     */
    public static final String STATUS_ELEMENT="Status";

    //command element names
    public static final String ALIVE_CMD_ELEMENT="Alive";
    public static final String AUTHENTICATE_CMD_ELEMENT="Authenticate";

    /**
     * The phase attribute takes one of the two values that follow it. The attributes user, cnonce,
     * nonce and digest complete the Authenticate command.
     */
    public static final String AUTHENTICATE_CMD_ATTRIBUTE_PHASE="phase";
    public static final String AUTHENTICATE_CMD_ATTRIBUTE_PHASE_CHALLENGE="challenge";
    public static final String AUTHENTICATE_CMD_ATTRIBUTE_PHASE_RESPONSE="response";
    public static final String AUTHENTICATE_CMD_ATTRIBUTE_USER="user";
    public static final String AUTHENTICATE_CMD_ATTRIBUTE_CNONCE="cnonce";
    public static final String AUTHENTICATE_CMD_ATTRIBUTE_NONCE="nonce";
    public static final String AUTHENTICATE_CMD_ATTRIBUTE_DIGEST="digest";

    /**
     * The Challenge element has its own nonce constant, with the same text as
     * AUTHENTICATE_CMD_ATTRIBUTE_NONCE.
     */
    public static final String AUTHENTICATE_CHALLENGE_ELEMENT="Challenge";

    public static final String AUTHENTICATE_CHALLENGE_ATTRIBUTE_NONCE="nonce";

    /**
     * Unsubscribe, Call, Get, Interface, Set and Subscribe each have their own url constant, all
     * with the same text. Editing one leaves the others unchanged.
     */
    public static final String UNSUBSCRIBE_CMD_ATTRIBUTE_URL="url";

    public static final String UNSUBSCRIBE_CMD_ELEMENT="Unsubscribe";
    public static final String BYE_CMD_ELEMENT="Bye";
    public static final String CALL_CMD_ELEMENT="Call";
    public static final String CALL_CMD_ATTRIBUTE_URL="url";

    public static final String CALL_CMD_RESULT_ELEMENT="Result";

    public static final String DIR_CMD_ELEMENT="Dir";

    public static final String DIR_CMD_ATTRIBUTE_URLPATTERN="urlPattern";
    public static final String DIR_CMD_ATTRIBUTE_FROMENTRY="fromEntry";
    public static final String DIR_CMD_ATTRIBUTE_NUMOFENTRIES="numOfEntries";
    /**
     * The constant is named ACCESSFILTER, but its text is typeFilter. none is the only value
     * defined for it here.
     */
    public static final String DIR_CMD_ATTRIBUTE_ACCESSFILTER="typeFilter";
    public static final String DIR_CMD_ATTRIBUTE_ACCESSFILTER_NONE="none";

    public static final String GET_CMD_ELEMENT="Get";
    public static final String GET_CMD_ATTRIBUTE_URL="url";
    public static final String HEARTBEAT_CMD_ELEMENT="Heartbeat";
    public static final String HEARTBEAT_CMD_ATTRIBUTE_IVAL="ival";

    public static final String INTERFACE_CMD_ELEMENT="Interface";
    /**
     * ObjectInfo is kept beside Interface as that command's deprecated element name.
     */
    public static final String INTERFACE_CMD_ELEMENT_DEPRECATED="ObjectInfo";
    public static final String INTERFACE_CMD_ATTRIBUTE_URL="url";

    public static final String PROTOCOL_CMD_ELEMENT="Protocol";
    public static final String PROTOCOL_CMD_ATTRIBUTE_VERSION="version";
    public static final String PROTOCOL_CMD_ATTRIBUTE_RETURN_CAPABILITIES="returnCapabilities";

    public static final String SET_CMD_ELEMENT="Set";
    public static final String SET_CMD_ATTRIBUTE_URL="url";
    public static final String SUBSCRIBE_CMD_ELEMENT="Subscribe";
    public static final String SUBSCRIBE_CMD_ATTRIBUTE_URL="url";
    public static final String SUBSCRIBE_CMD_ATTRIBUTE_IVAL="ival";
    public static final String SUBSCRIBE_CMD_ATTRIBUTE_TIMESTAMP="timeStamp";
    public static final String SUBSCRIBE_CMD_ATTRIBUTE_RESOLUTION="resolution";

    /**
     * The timeStamp attribute has two defined values here: true, and the deprecated enable.
     */
    public static final String SUBSCRIBE_CMD_ATTRIBUTE_TIMESTAMP_TRUE="true";
    public static final String SUBSCRIBE_CMD_ATTRIBUTE_TIMESTAMP_ENABLED_DEPRECATED="enable";

    /**
     * For the content attribute only the value false is defined.
     */
    public static final String SUBSCRIBE_CMD_ATTRIBUTE_CONTENT="content";
    public static final String SUBSCRIBE_CMD_ATTRIBUTE_CONTENT_FALSE="false";

    public static final String CAPABILITIES_CMD_ELEMENT="Capabilities";
    /**
     * ServerInfo is kept beside Capabilities as that element's deprecated name.
     */
    public static final String CAPABILITIES_CMD_ELEMENT_DEPRECATED="ServerInfo";

    /**
     * The notification values are onceAvailable, never and onUpdate, plus the deprecated onChange.
     */
    public static final String SUBSCRIBE_CMD_ATTRIBUTE_NOTIFICATION="notification";
    public static final String SUBSCRIBE_CMD_ATTRIBUTE_NOTIFICATION_ONCEAVAILABLE="onceAvailable";
    public static final String SUBSCRIBE_CMD_ATTRIBUTE_NOTIFICATION_NEVER="never";
    public static final String SUBSCRIBE_CMD_ATTRIBUTE_NOTIFICATION_ONCHANGE_DEPRECATED="onChange";
    public static final String SUBSCRIBE_CMD_ATTRIBUTE_NOTIFICATION_ONUPDATE="onUpdate";

    /**
     *    Delivers the attribute in XML format.
     *
     *    @param attribute Name of the attribute.
     *    @param value Value of the attribute.
     *    @return The attribute in XML format as a String.
     *
     **/
    public static String attributeToXML(String attribute, String value) {
        // The initial capacity of 40 is only a starting size, and the buffer grows for longer
        // pairs.
        StringBuffer toXML = new StringBuffer(40);
        // The leading space lets several results be joined after an element name. For example,
        // attributeToXML("id","7") gives the text  id="7", with one space before id.
        toXML.append(" ");
        toXML.append(attribute);
        toXML.append("=\"");
        // The value is appended exactly as passed. A null value becomes the four letters null, as
        // StringBuffer.append(String) writes it.
        toXML.append(value);
        toXML.append('"');
        return toXML.toString();
    }

}
