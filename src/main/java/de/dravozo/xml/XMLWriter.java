package de.dravozo.xml;

import de.dravozo.transport.TransportConnection;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Stack;

/**
 * Streaming, stack-based writer for DRAVOZO markup. Only elements, attributes and comments are
 * written, UTF-8 encoded and without an XML declaration. The writer has no own locking; callers
 * synchronize on the writer instance.
 * <p>
 * Envelopes: 0 (plain) and 3 (compact) write no whitespace, 1 (padded) writes a line break after
 * each top-level element, 2 (pretty) additionally breaks lines and indents two spaces per level.
 * Unknown values are treated like 0.
 */
public class XMLWriter {

    /** Envelope value for a line break after each top-level element. */
    private static final int ENVELOPE_PADDED = 1;
    /** Envelope value for indented output. */
    private static final int ENVELOPE_PRETTY = 2;

    /** UTF-8 encoder on the target stream. */
    private final Writer out;

    /** The connection to notify on flush, or {@code null} for a plain stream. */
    private final TransportConnection connection;

    /** Output envelope, see the class description. */
    private final int envelope;

    /** Names of the open elements, innermost on top. */
    private final Stack elements = new Stack();

    /** {@code true} while the start tag of the innermost element still lacks its '&gt;'. */
    private boolean startTagOpen = false;

    /** Protocol version the output is written for. */
    private int protocolMajorVersion = 1;
    /**
     * Only stored and returned; nothing in this class writes differently because of these values.
     */
    private int protocolMinorVersion = 0;

    /**
     * Creates a writer on an output stream. Nothing is written yet.
     *
     * @param outputStream
     *        the target stream
     * @param envelope
     *        the output envelope (0 plain, 1 padded, 2 pretty, 3 compact)
     */
    public XMLWriter(OutputStream outputStream, int envelope) {
        this(outputStream, null, envelope);
    }

    /**
     * Creates a writer on the output stream of a connection. Nothing is written yet.
     *
     * @param connection
     *        the connection to write to
     * @param envelope
     *        the output envelope (0 plain, 1 padded, 2 pretty, 3 compact)
     * @throws IOException
     *         if the output stream of the connection is not available
     */
    public XMLWriter(TransportConnection connection, int envelope) throws IOException {
        // The output stream is fetched before the private constructor runs, so a null connection
        // fails here with NullPointerException.
        this(connection.getOutputStream(), connection, envelope);
    }

    private XMLWriter(OutputStream outputStream, TransportConnection connection, int envelope) {
        // The encoder buffers, so bytes reach the stream only when a top-level item ends or on
        // flush().
        this.out = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8);
        this.connection = connection;
        this.envelope = envelope;
    }

    /**
     * Opens a new element inside the current one.
     *
     * @param name
     *        the element name
     * @throws IOException
     *         on write errors
     */
    public void appendOpenElement(String name) throws IOException {
        // A child means the parent can no longer self-close, so its pending '>' is written first.
        finishStartTag();
        // Top-level elements get no leading break. In pretty mode a child at depth n gets a
        // newline and 2n spaces, e.g. depth 2 gives "\n    ".
        if (!elements.isEmpty()) {
            writeIndent(elements.size());
        }
        out.write('<');
        // The name is written unchecked and unescaped.
        out.write(name);
        // Pushed after writing, so the stack size is the depth of the next child.
        elements.push(name);
        startTagOpen = true;
    }

    /**
     * Adds an attribute to the open start tag; &amp;, &lt;, &gt; and &quot; are escaped.
     * A {@code null} value writes nothing.
     *
     * @param name
     *        the attribute name
     * @param value
     *        the attribute value, may be {@code null}
     * @throws IOException
     *         on write errors
     */
    public void appendAttribute(String name, String value) throws IOException {
        // Valid only while this element's start tag is still open, i.e. before any child or
        // comment is appended to it.
        writeAttribute(name, value, false);
    }

    /**
     * Adds an attribute to the open start tag like {@link #appendAttribute(String, String)},
     * and also escapes line breaks and tabs so they survive reading.
     *
     * @param name
     *        the attribute name
     * @param value
     *        the attribute value, may be {@code null}
     * @throws IOException
     *         on write errors
     */
    public void appendAttributeProtected(String name, String value) throws IOException {
        // An XML reader turns literal line breaks and tabs in attribute values into spaces;
        // character references keep them.
        writeAttribute(name, value, true);
    }

    /**
     * Writes a comment {@code <!-- text -->} inside the current element; text is written
     * verbatim.
     *
     * @param text
     *        the comment text
     * @throws IOException
     *         on write errors
     */
    public void appendComment(String text) throws IOException {
        finishStartTag();
        if (!elements.isEmpty()) {
            writeIndent(elements.size());
        }
        // The text is not checked; XML forbids "--" inside a comment, so callers must not pass it.
        out.write("<!-- ");
        out.write(text);
        out.write(" -->");
        // A top-level comment is a complete item and is passed on like a closed top-level element.
        if (elements.isEmpty()) {
            writeTopLevelEnd();
        }
    }

    /**
     * Closes the innermost open element: {@code />} if it has no children, otherwise an end
     * tag. When a top-level element is closed, its bytes are passed on to the stream.
     * Does nothing if no element is open.
     *
     * @throws IOException
     *         on write errors
     */
    public void appendCloseElement() throws IOException {
        // Extra closes are ignored, so unbalanced calls never throw.
        if (elements.isEmpty()) {
            return;
        }
        String name = (String) elements.pop();
        // The start tag is still open only if no child or comment followed it, so the element is
        // empty and self-closes.
        if (startTagOpen) {
            out.write("/>");
            startTagOpen = false;
        }
        else {
            // The size after the pop is the parent's depth, so the end tag lines up with its start
            // tag.
            writeIndent(elements.size());
            out.write("</");
            out.write(name);
            out.write('>');
        }
        // An empty stack after the pop means a top-level element was just closed.
        if (elements.isEmpty()) {
            writeTopLevelEnd();
        }
    }

    /**
     * Flushes the encoder and the stream and marks the message as completed on the connection.
     *
     * @throws IOException
     *         on write errors
     */
    public void flush() throws IOException {
        out.flush();
        if (connection != null) {
            // Called on every flush, even if nothing was written since the last one.
            connection.messageCompleted();
        }
    }

    /**
     * Flushes, then closes the stream.
     *
     * @throws IOException
     *         on write errors
     */
    public void close() throws IOException {
        // Flushing first notifies the connection before the stream closes.
        flush();
        // Closing the OutputStreamWriter also closes the underlying stream, including a
        // connection's stream.
        out.close();
    }

    /**
     * @return the major protocol version the output is written for, default 1
     */
    public int getProtocolMajorVersion() {
        return protocolMajorVersion;
    }

    /**
     * @return the minor protocol version the output is written for, default 0
     */
    public int getProtocolMinorVersion() {
        return protocolMinorVersion;
    }

    /**
     * @param protocolMajorVersion the major protocol version the output is written for
     */
    public void setProtocolMajorVersion(int protocolMajorVersion) {
        this.protocolMajorVersion = protocolMajorVersion;
    }

    /**
     * @param protocolMinorVersion the minor protocol version the output is written for
     */
    public void setProtocolMinorVersion(int protocolMinorVersion) {
        this.protocolMinorVersion = protocolMinorVersion;
    }

    // ---- internals

    /** Writes the '&gt;' of a start tag that is still open. */
    private void finishStartTag() throws IOException {
        if (startTagOpen) {
            out.write('>');
            startTagOpen = false;
        }
    }

    /** Pretty envelope only: line break and indentation for the given depth. */
    private void writeIndent(int depth) throws IOException {
        // Plain, padded, compact and unknown envelopes write no whitespace inside elements.
        if (envelope != ENVELOPE_PRETTY) {
            return;
        }
        out.write('\n');
        for (int i = 0; i < depth; i++) {
            out.write("  ");
        }
    }

    /** After a top-level item: line break for padded/pretty, then pass the bytes on. */
    private void writeTopLevelEnd() throws IOException {
        // Plain, compact and unknown envelopes end top-level items with no break.
        if (envelope == ENVELOPE_PADDED || envelope == ENVELOPE_PRETTY) {
            out.write('\n');
        }
        // Passes each top-level item on at once without waiting for flush(); messageCompleted is
        // not called here.
        out.flush();
    }

    /** Writes {@code  name="value"} with escaping; nothing for a null value. */
    private void writeAttribute(String name, String value, boolean protect) throws IOException {
        // A null value drops the whole attribute, name included; an empty string still writes
        // name="".
        if (value == null) {
            return;
        }
        out.write(' ');
        out.write(name);
        out.write("=\"");
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Values are always quoted with '"', so the apostrophe needs no escape.
            switch (c) {
                case '&':
                    out.write("&amp;");
                    break;
                case '<':
                    out.write("&lt;");
                    break;
                case '>':
                    out.write("&gt;");
                    break;
                case '"':
                    out.write("&quot;");
                    break;
                case '\n':
                    out.write(protect ? "&#10;" : "\n");
                    break;
                case '\r':
                    out.write(protect ? "&#13;" : "\r");
                    break;
                case '\t':
                    out.write(protect ? "&#9;" : "\t");
                    break;
                default:
                    // Every other char, including other control characters, is written unchanged.
                    // Surrogate pairs pass through as two chars and are encoded together as UTF-8.
                    out.write(c);
            }
        }
        out.write('"');
    }
}
