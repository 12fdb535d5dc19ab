package de.dravozo.types;

import de.dravozo.markup.DravozoElementFactory;
import de.dravozo.types.impl.AbstractType;

/**
 * The {@code Time} type represents a point in time, either as local time
 * or with its offset.
 */
public final class Time extends AbstractType {

    private final boolean localTime;

    /**
     * Initializes the {@code Time} object. Calls the super constructor and
     * sets the correct type.
     *
     * @param name        the name of the type
     * @param description a (short) description of self; may be {@code null}
     *                    if there is no description
     * @param required    {@code true} if the element is required,
     *                    {@code false} if optional
     * @param isLocalTime {@code true} if the time is a local time
     */
    public Time(String name, String description, boolean required,
                boolean isLocalTime) {
        super(name, description, required, DravozoElementFactory.TYPE_TIME);
        // The flag is fixed at construction, and it is the only field Time adds to the superclass.
        this.localTime = isLocalTime;
    }

    /**
     * @return {@code true} if the time is a local time
     */
    public boolean isLocalTime() {
        return localTime;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // 1231 and 1237 are the same values Boolean.hashCode uses for true and false.
        result = prime * result + (localTime ? 1231 : 1237);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // super.equals rejects null and other classes and compares name, description, required
        // flag and type code.
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        Time other = (Time) obj;
        // A local Time and a Time with offset are never equal, even with the same name.
        if (localTime != other.localTime)
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "[Time: name=" + getName() + ";isLocalTime=" + localTime + "]";
    }
}
