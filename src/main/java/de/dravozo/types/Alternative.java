package de.dravozo.types;

import de.dravozo.markup.DravozoElementFactory;
import de.dravozo.types.impl.AbstractType;

import java.util.Vector;

/**
 * The {@code Alternative} type allows to select a data element of a group
 * of data elements, from which only one is allowed to be present as part
 * of an event. No type macros are supported for this type. It is therefore
 * always used in the context of a complex data element.
 */
public final class Alternative extends AbstractType {

    /**
     * Choices and descriptions are parallel vectors. Index i of one always pairs with index i of
     * the other, and only addChoice appends to both at once.
     */
    private final Vector choices = new Vector();
    /**
     * Never holds null. addChoice stores "" in place of a null description, so callers of
     * getChoiceDescription can tell a missing choice (null) from a choice without a description
     * ("").
     */
    private final Vector descriptions = new Vector();

    /**
     * Initializes the {@code Alternative} object without selection
     * alternatives. Calls the super constructor and
     * sets the correct type. The alternatives have to be added using
     * the method {@code addChoice} before the object can be realized
     * as an event.
     *
     * @param name        the name of the type
     * @param description a (short) description of self (= the meaning of the
     *                    group of choices); may be {@code null} if there is no
     *                    description
     * @param required    {@code true} if one of the members of the group is
     *                    required, {@code false} if optional
     */
    public Alternative(String name, String description, boolean required) {
        // All three constructors pass type code TYPE_ALTERNATIVE to the super constructor.
        super(name, description, required, DravozoElementFactory.TYPE_ALTERNATIVE);
    }

    /**
     * Initializes the {@code Alternative} object. Calls the super constructor and
     * sets the correct type. The alternatives given as string array have no
     * descriptions and are not further qualified.
     *
     * @param name        the name of the type
     * @param description a (short) description of self (= the meaning of the
     *                    group of choices); may be {@code null} if there is no
     *                    description
     * @param required    {@code true} if one of the members of the group is
     *                    required, {@code false} if optional
     * @param choices     the choices to add
     */
    public Alternative(String name, String description, boolean required,
                       String[] choices) {
        // A null array throws NullPointerException here. Duplicate names are kept, and each one
        // takes its own slot.
        super(name, description, required, DravozoElementFactory.TYPE_ALTERNATIVE);

        for (int i = 0; i < choices.length; i++) {
            addChoice(choices[i]);
        }
    }

    /**
     * Initializes the {@code Alternative} object. Calls the super constructor and
     * sets the correct type. The alternatives given as two-dimensional string array
     * have (possibly empty) descriptions but are not further qualified.
     *
     * @param name                     the name of the type
     * @param description              a (short) description of self (= the meaning of the
     *                                 group of choices); may be {@code null} if there is no
     *                                 description
     * @param required                 {@code true} if one of the members of the group is
     *                                 required, {@code false} if optional
     * @param choicesWithDescriptions
     *        a string array of length 2 with the choices
     *        at index 0 and the descriptions at index 1,
     *        should be of the same size,
     *        descriptions may contain empty strings if there is no
     *        description
     * @throws IllegalArgumentException
     *                                  if the arguments do not match in size
     */
    public Alternative(String name, String description, boolean required,
                       String[][] choicesWithDescriptions) {

        super(name, description, required, DravozoElementFactory.TYPE_ALTERNATIVE);

        // Both rows must be the same length, or lookups would pair a choice with the wrong
        // description. Only the first two rows are read, and any others are ignored.
        if (choicesWithDescriptions[0].length !=
                choicesWithDescriptions[1].length) {
            throw new IllegalArgumentException("The dimensions " +
                    "of the array arguments do not match");
        }
        for (int i = 0; i < choicesWithDescriptions[0].length; i++) {
            addChoice(choicesWithDescriptions[0][i],
                      choicesWithDescriptions[1][i]);
        }
    }

    /**
     * Adds a choice to the {@code Alternative} object.
     *
     * @param choiceName  name of the choice
     */
    public void addChoice(String choiceName) {
        // An empty string rather than null keeps descriptions the same length as choices.
        addChoice(choiceName, "");
    }

    /**
     * Adds a choice with description to the {@code Alternative} object.
     * The choice can either have a description or is not further qualified if
     * {@code null} is used as argument.
     *
     * @param choiceName  name of the choice
     * @param description a description of self;
     *                    use {@code null} or an empty string "" if description is
     *                    not used
     */
    public void addChoice(String choiceName, String description) {
        // Duplicates are not rejected. For a repeated name, the lookup methods return the first
        // match only.
        choices.addElement(choiceName);
        if (description == null) {
            descriptions.addElement("");
        }
        else {
            descriptions.addElement(description);
        }
    }

    /**
     * Returns the number of possible choices of this type.
     * @return the number of possible choices
     */
    public int size() {
        return choices.size();
    }

    /**
     * Returns an enumeration of the choice values.
     * @return an enumeration of the choices
     */
    public java.util.Enumeration choices() {
        return choices.elements();
    }

    /**
     * Retrieves the choice stored at the index in the alternative delivered
     * by the {@code choices()} method.
     *
     * @param index
     *        index of the choice
     * @return the choice
     * @throws ArrayIndexOutOfBoundsException
     *      if the index is out of range
     */
    public String getChoice(int index)
        throws ArrayIndexOutOfBoundsException {

        // Indices follow insertion order, the same order choices() enumerates.
        return (String) choices.elementAt(index);
    }

    /**
     * Retrieves the descriptions of a choice.
     * If a choice can't be found, {@code null} is returned.
     * @param choiceName
     *        name of the choice
     * @return the description, a *String*, or {@code null} if the choice
     *         cannot be found
     */
    public String getChoiceDescription(String choiceName) {
        for (int cnt = 0; cnt < choices.size(); cnt++){
            // A null entry in choices throws NullPointerException here, and a null argument simply
            // finds no match.
            if (choices.elementAt(cnt).equals(choiceName)) {
                return (String) descriptions.elementAt(cnt);
            }
        }
        // A null result means "no such choice". An existing choice without a description returns
        // "".
        return null;
    }

    /**
     * Checks whether this {@code Alternative} object contains a choice with
     * a certain name.
     *
     * @param choiceName name of the choice
     * @return {@code true} if the alternative contains the choice, {@code false}
     *         otherwise
     */
    public boolean containsChoice(String choiceName) {
        for (int cnt = 0; cnt < choices.size(); cnt++) {
            if (choices.elementAt(cnt).equals(choiceName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Order and descriptions are both part of the hash, in the same order equals compares
        // them, so equal objects always hash equally.
        result = prime * result
                + ((choices == null) ? 0 : choices.hashCode());
        result = prime * result
                + ((descriptions == null) ? 0 : descriptions.hashCode());
        return result;
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer(100);
        buf.append("[Alternative: name=" +  getName() + ";size="
                   + choices.size() + ";choices=");
        if (choices.size() > 0 ) {
            for ( int i = 0; i < choices.size() - 1; i++) {
                buf.append(choices.elementAt(i).toString() + "|");
            }
            buf.append(choices.elementAt(choices.size() - 1).toString()
                       + ")]");
        }
        else {
            buf.append("<none>)]");
        }
        return buf.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        // The exact class is compared, so only another Alternative with the same base fields,
        // choice order and descriptions counts as equal.
        if (getClass() != obj.getClass())
            return false;
        Alternative other = (Alternative) obj;
        if (choices == null) {
            if (other.choices != null)
                return false;
        }
        else if (!choices.equals(other.choices))
            return false;
        if (descriptions == null) {
            if (other.descriptions != null)
                return false;
        }
        else if (!descriptions.equals(other.descriptions))
            return false;
        return true;
    }
}
