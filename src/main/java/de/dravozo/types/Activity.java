package de.dravozo.types;

import de.dravozo.markup.DravozoElementFactory;
import de.dravozo.types.impl.AbstractType;

/**
 * The {@code Activity} type represents a "yes/no"-value that is realized
 * by the presence or the absence of a data element. No type macros are
 * supported for this type. It is therefore always used in the context
 * of a complex data element.
 */
public final class Activity extends AbstractType {

    /**
     * Initializes the {@code Activity} object. Calls the super constructor and
     * sets the correct type.
     *
     * @param name        the name of the type
     * @param description a (short) description of self (= the meaning of the
     *                    present/absent information); may be {@code null} if there is no
     *                    description
     * @param required    {@code true} if the presence of the corresponding data
     *                    element is required, {@code false} if optional
     */
    public Activity(String name, String description, boolean required) {
        // TYPE_ACTIVITY is the type code handed to AbstractType; Alternative and Binary pass
        // other codes, so changing it changes the kind of type this object reports.
        super(name, description, required, DravozoElementFactory.TYPE_ACTIVITY);
    }

    @Override
    public String toString() {
        // A null description is shown as "<n.a.>", so printing never yields the text "null".
        return "[Activity: name=" + getName() + ";description=" + (getDescription() == null ? "<n.a.>" : getDescription()) + "]";
    }
}
