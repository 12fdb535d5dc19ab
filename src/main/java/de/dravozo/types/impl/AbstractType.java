package de.dravozo.types.impl;

import de.dravozo.types.DravozoType;

/**
 * Base class of the DRAVOZO types. Holds name, description, required flag
 * and the type code.
 */
public abstract class AbstractType implements DravozoType {

    private final String name;
    private final String description;
    private final boolean required;
    /**
     * The type code is fixed by each subclass constructor and never changes afterwards.
     */
    private final int type;

    /**
     * @param name        the name of the type
     * @param description a (short) description; may be {@code null}
     * @param required    {@code true} if required, {@code false} if optional
     * @param type        the DRAVOZO type code
     */
    protected AbstractType(String name, String description, boolean required,
                           int type) {
        this.name = name;
        this.description = description;
        this.required = required;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean isRequired() {
        return required;
    }

    public int getType() {
        return type;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Every field used in equals feeds the hash, so equal objects always hash alike.
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result
                + ((description == null) ? 0 : description.hashCode());
        result = prime * result + (required ? 1231 : 1237);
        // The type code is added as is. Two types that differ only in code get different hashes.
        result = prime * result + type;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // getClass is used, not instanceof, so two different subclasses are never equal even with
        // the same fields. This keeps equals symmetric.
        if (getClass() != obj.getClass())
            return false;
        AbstractType other = (AbstractType) obj;
        // A null name or description equals only null.
        if (name == null) {
            if (other.name != null)
                return false;
        }
        else if (!name.equals(other.name))
            return false;
        if (description == null) {
            if (other.description != null)
                return false;
        }
        else if (!description.equals(other.description))
            return false;
        if (required != other.required)
            return false;
        if (type != other.type)
            return false;
        return true;
    }
}
