package de.dravozo.types;

import de.dravozo.markup.DravozoElementFactory;
import de.dravozo.types.impl.AbstractType;

/**
 * The {@code Text} type represents a string value, optionally restricted
 * by a regular expression.
 */
public final class Text extends AbstractType {

    /**
     * The pattern is kept as text. It is neither compiled nor checked here, so an invalid
     * expression is accepted.
     */
    private final String regExp;

    /**
     * Initializes the {@code Text} object. Calls the super constructor and
     * sets the correct type.
     *
     * @param name        the name of the type
     * @param description a (short) description of self; may be {@code null}
     *                    if there is no description
     * @param required    {@code true} if the element is required,
     *                    {@code false} if optional
     * @param regExp      the regular expression the text must match;
     *                    may be {@code null}
     */
    public Text(String name, String description, boolean required,
                String regExp) {
        // The type code is TYPE_STRING, although the class is named Text.
        super(name, description, required, DravozoElementFactory.TYPE_STRING);
        this.regExp = regExp;
    }

    /**
     * @return the regular expression, or {@code null} if not set
     */
    public String getRegExp() {
        return regExp;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // The superclass hash is included, so name, description, required flag and type code also
        // count.
        result = prime * result + ((regExp == null) ? 0 : regExp.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // super.equals rejects null and other classes and compares the common fields. Only regExp
        // is left to compare.
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        Text other = (Text) obj;
        // A null regExp equals only a null regExp. Patterns are compared as text, so equivalent
        // but differently written expressions differ.
        if (regExp == null) {
            if (other.regExp != null)
                return false;
        }
        else if (!regExp.equals(other.regExp))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "[Text: name=" + getName() + ";regExp=" + regExp + "]";
    }
}
