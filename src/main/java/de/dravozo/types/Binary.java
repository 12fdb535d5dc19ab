package de.dravozo.types;

import de.dravozo.markup.DravozoElementFactory;
import de.dravozo.types.impl.AbstractType;

/**
 * Objects of type {@code Binary} represent binary data. The Binary data can
 * either be directly embedded into the event or it can be referenced as an
 * external resource. In both cases, the data has to be coded into an specific,
 * textual form at the markup stage, that can then be stored within the event.
 * In case of an embedded realization, the real, unencoded binary data can be
 * retrieved by decoding at the application stage.
 */
public final class Binary extends AbstractType {

    private final String contentType;

    /**
     * Initializes the {@code Binary} object. Calls the super constructor and
     * sets the correct type and the content type (MIME type).
     *
     * @param name
     *          the name of the type
     * @param description
     *          a (short) description of self; may be {@code null} if there is no
     *          description
     * @param required
     *          {@code true}, if the element is required,
     *          {@code false} if it is optional
     * @param contentType
     *          content type describes the format of the Binary data,
     *          e.g. "image/jpeg"
     */
    public Binary(String name, String description, boolean required,
                  String contentType) {

        // TYPE_DATA is the type code for binary data, distinct from the codes the other types
        // pass.
        super(name, description, required, DravozoElementFactory.TYPE_DATA);
        // Stored exactly as given with no check, so null or any string is accepted. It describes
        // the format of the decoded bytes, for example "image/jpeg".
        this.contentType = contentType;
    }

    /**
     * @return the contentType
     */
    public String getContentType() {
        return contentType;
    }

    @Override
    public String toString() {
        // The content type is printed under the label "encoding" and the description is left out.
        return "[Binary: name=" + getName() + ", encoding="
                + contentType + "]";
    }
}
