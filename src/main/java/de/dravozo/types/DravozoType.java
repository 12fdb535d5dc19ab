package de.dravozo.types;

/**
 * A member definition of an interface: name, description, required flag and the
 * DRAVOZO type code (see the {@code TYPE_*} constants of
 * {@link de.dravozo.markup.DravozoElementFactory}).
 */
public interface DravozoType {

    /**
     * @return the name of the member
     */
    String getName();

    /**
     * @return the description, or {@code null} if there is none
     */
    String getDescription();

    /**
     * @return {@code true} if the member is required, {@code false} if optional
     */
    boolean isRequired();

    /**
     * @return the DRAVOZO type code, e.g. 0 for Absolute
     */
    int getType();
}
