package de.dravozo.types;

import de.dravozo.markup.DravozoElementFactory;
import de.dravozo.types.impl.AbstractType;

/**
 * The {@code ObjectEntity} type represents a nested data object whose
 * structure is given by a type or object interface (the type reference).
 */
public final class ObjectEntity extends AbstractType {

    /**
     * typeRef may be null. In equals a null typeRef matches only a null typeRef.
     */
    private final String typeRef;

    /**
     * Initializes the {@code ObjectEntity} object. Calls the super constructor and
     * sets the correct type.
     *
     * @param name        the name of the type
     * @param description a (short) description of self; may be {@code null}
     *                    if there is no description
     * @param required    {@code true} if the element is required,
     *                    {@code false} if optional
     * @param typeRef     the url of the type or object interface
     */
    public ObjectEntity(String name, String description, boolean required,
                        String typeRef) {
        super(name, description, required, DravozoElementFactory.TYPE_OBJECTENTITY);
        this.typeRef = typeRef;
    }

    /**
     * @return the url of the referenced type or object interface
     */
    public String getTypeRef() {
        return typeRef;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // The superclass hash is included, so name, description, required flag and type code also
        // count.
        int result = super.hashCode();
        result = prime * result + ((typeRef == null) ? 0 : typeRef.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // super.equals compares name, description, required flag and type code and rejects other
        // classes. An ObjectEntity never equals a ListEntity with the same fields.
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        ObjectEntity other = (ObjectEntity) obj;
        if (typeRef == null) {
            if (other.typeRef != null)
                return false;
        }
        else if (!typeRef.equals(other.typeRef))
            return false;
        return true;
    }

    @Override
    public String toString() {
        // Only name and typeRef are shown. description and the required flag are left out.
        return "[ObjectEntity: name=" + getName() + ";typeRef=" + typeRef + "]";
    }
}
