package de.dravozo.types;

import de.dravozo.markup.DravozoElementFactory;
import de.dravozo.types.impl.AbstractType;

import java.util.Vector;

/**
 * The {@code Enumeration} type allows to select a data element of a group
 * of data elements, from which only one is allowed to be present as part
 * of an event. No type macros are supported for this type. It is therefore
 * always used in the context of a complex data element.
 */
public final class Enumeration extends AbstractType {

    /**
     * Members and descriptions are parallel vectors. Index i of one always pairs with index i of
     * the other, and only addMember appends to both.
     */
    private final Vector members = new Vector();
    /**
     * Never holds null. addMember stores "" for a missing description, so getMemberDescription
     * returns null only for an unknown member.
     */
    private final Vector descriptions = new Vector();

    /**
     * Initializes the {@code Enumeration} object without selection
     * alternatives. Calls the super constructor and
     * sets the correct type. The alternatives have to be added using
     * the method {@code addMember} before the object can be realized
     * as an event.
     *
     * @param name        the name of the type
     * @param description a (short) description of self (= the meaning of the
     *                    group of members); may be {@code null} if there is no
     *                    description
     * @param required    {@code true} if one of the members of the group is
     *                    required, {@code false} if optional
     */
    public Enumeration(String name, String description, boolean required) {

        // All three constructors pass type code TYPE_ENUMERATION.
        super(name, description, required, DravozoElementFactory.TYPE_ENUMERATION);
    }

    /**
     * Initializes the {@code Enumeration} object. Calls the super constructor and
     * sets the correct type. The alternatives given as string array have no
     * descriptions and are not further qualified.
     *
     * @param name        the name of the type
     * @param description a (short) description of self (= the meaning of the
     *                    group of members); may be {@code null} if there is no
     *                    description
     * @param required    {@code true} if one of the members of the group is
     *                    required, {@code false} if optional
     * @param members     the members to add
     */
    public Enumeration(String name, String description, boolean required,
                       String[] members) {

        super(name, description, required, DravozoElementFactory.TYPE_ENUMERATION);
        // A null array throws NullPointerException. Duplicates are appended, and lookups find the
        // first one.
        for (int i = 0; i < members.length; i++) {
            addMember(members[i]);
        }
    }

    /**
     * Initializes the {@code Enumeration} object. Calls the super constructor and
     * sets the correct type. The alternatives given as two-dimensional string array
     * have (possibly empty) descriptions but are not further qualified.
     *
     * @param name                    the name of the type
     * @param description             a (short) description of self (= the meaning of the
     *                                group of members); may be {@code null} if there is no
     *                                description
     * @param required                {@code true} if one of the members of the group is
     *                                required, {@code false} if optional
     * @param membersWithDescriptions
     *                                a string array of length 2 with the members
     *                                at index 0 and the descriptions at index 1,
     *                                should be of the same size,
     *                                descriptions may contain empty strings if there is no
     *                                description
     * @throws IllegalArgumentException
     *                                  if the arguments do not match in size
     */
    public Enumeration(String name, String description, boolean required,
                       String[][] membersWithDescriptions) {
        super(name, description, required, DravozoElementFactory.TYPE_ENUMERATION);

        // The two rows must match in length to keep members paired with descriptions. Rows after
        // index 1 are ignored.
        if (membersWithDescriptions[0].length
                != membersWithDescriptions[1].length) {
            throw new IllegalArgumentException("The dimensions "
                    + "of the array arguments do not match");
        }
        for (int i = 0; i < membersWithDescriptions[0].length; i++) {
            addMember(membersWithDescriptions[0][i],
                    membersWithDescriptions[1][i]);
        }

    }

    /**
     * Adds a member to the {@code Enumeration} object.
     *
     * @param memberName
     *        name of the member
     */
    public void addMember(String memberName) {
        // Stores "" rather than null so both vectors keep equal length.
        addMember(memberName, "");
    }

    /**
     * Adds a member with description to the {@code Enumeration} object.
     * The member can either have a description or is not further qualified if
     * {@code null} is used as argument.
     *
     * @param memberName  name of the member
     * @param description a description of self;
     *                    use {@code null} or an empty string "" if description is
     *                    not used
     */
    public void addMember(String memberName, String description) {
        // No duplicate check is made. A repeated name takes a new index, and lookups by name
        // return the first occurrence.
        members.addElement(memberName);
        if (description == null) {
            descriptions.addElement("");
        }
        else {
            descriptions.addElement(description);
        }
    }

    /**
     * Returns the number of possible members of this type.
     * @return the number of possible members
     */
    public int size() {
        return members.size();
    }

    /**
     * Returns an enumeration of the members.
     * @return an enumeration of the members
     */
    public java.util.Enumeration members() {
        return members.elements();
    }

    /**
     * Retrieves the member stored at the index in the enumeration delivered
     * by the {@code members()} method.
     *
     * @param index
     *        index of the member
     * @return the member
     * @throws ArrayIndexOutOfBoundsException
     *      if the index is out of range
     */
    public String getMember(int index)
        throws ArrayIndexOutOfBoundsException {

        // Indices follow insertion order, as returned by members().
        return (String) members.elementAt(index);
    }

    /**
     * Retrieves the descriptions of a member.
     * If a member can't be found, {@code null} is returned.
     * @param memberName
     *        name of the member
     * @return the description, a *String*, or {@code null} if the member
     *         cannot be found
     */
    public String getMemberDescription(String memberName) {
        for (int cnt = 0; cnt < members.size(); cnt++) {
            // A null stored member throws NullPointerException. A null argument matches nothing.
            if (members.elementAt(cnt).equals(memberName)) {
                return (String) descriptions.elementAt(cnt);
            }
        }
        return null;
    }

    /**
     * Checks whether this {@code Enumeration} object contains a member
     * with a certain name.
     *
     * @param memberName
     *        name of the member
     * @return {@code true} if the Enumeration contains the member, {@code false}
     *         otherwise
     */
    public boolean containsMember(String memberName) {
        for (int cnt = 0; cnt < members.size(); cnt++) {
            if (members.elementAt(cnt).equals(memberName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Descriptions are hashed before members, mirroring the comparison order in equals, so
        // equal objects get equal hashes.
        result = prime * result
                + ((descriptions == null) ? 0 : descriptions.hashCode());
        result = prime * result + ((members == null) ? 0 : members.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        // Exact class match. An Alternative with the same entries is never equal to an
        // Enumeration.
        if (getClass() != obj.getClass())
            return false;
        Enumeration other = (Enumeration) obj;
        if (descriptions == null) {
            if (other.descriptions != null)
                return false;
        }
        else if (!descriptions.equals(other.descriptions))
            return false;
        if (members == null) {
            if (other.members != null)
                return false;
        }
        else if (!members.equals(other.members))
            return false;
        return true;
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer(100);
        buf.append("[Enumeration: name=" + getName() + ";size=" + members.size()
                + ";members=");
        if (members.size() > 0) {
            for (int i = 0; i < members.size() - 1; i++) {
                buf.append(members.elementAt(i).toString() + "|");
            }
            buf.append(members.elementAt(members.size() - 1).toString() + ")]");
        }
        else {
            buf.append("<none>)]");
        }
        return buf.toString();
    }
}
