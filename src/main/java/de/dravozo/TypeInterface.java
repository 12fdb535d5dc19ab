/*
 * Keeps an interface's member types in insertion order in a Vector and offers lookup by position
 * or by name, enumeration and a size, on top of the URL, required flag and description fields it
 * inherits.
 */
package de.dravozo;

import de.dravozo.types.DravozoType;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Interface made of a URL, an optional description and an ordered vector of DravozoType members; its
 * interface type is 2.
 */
public class TypeInterface extends AbstractInterface {

  /**
   * Every constructor leaves this non-null; members stay in the order they were added.
   */
  protected Vector objMembers = null;

  public TypeInterface(String url) {

    this.url = url;
    // A plain type interface is always marked required; ObjectInterface overwrites this after
    // calling this constructor.
    this.required = true;
    this.description = null;
    this.objMembers = new Vector();
  }

  public TypeInterface(String url, String description, Vector memberElements) {

    this(url);
    if (description != null)
      this.description = description;

    // The caller's Vector is kept by reference, and its elements must be DravozoType because
    // getMember casts them.
    if (memberElements != null)
      this.objMembers = memberElements;
  }

  public int getInterfaceType() {
    return 2;
  }

  public void addMember(DravozoType dravozoType) {
    this.objMembers.addElement(dravozoType);
  }

  /**
   * Throws ArrayIndexOutOfBoundsException for an index outside 0 to sizeMember() - 1.
   */
  public DravozoType getMember(int elementNr)
      throws ArrayIndexOutOfBoundsException {
    return (DravozoType) this.objMembers.elementAt(elementNr);
  }

  /**
   * Linear scan that returns the first member whose name equals elementName, or null if none does;
   * with duplicate names, later members are never returned.
   */
  public DravozoType getMember(String elementName) {
    int memberCount = this.objMembers.size();
    for (int cnt = 0; cnt < memberCount; cnt++)
      if (this.getMember(cnt).getName().equals(elementName))
        return this.getMember(cnt);

    return null;
  }

  /**
   * The enumeration runs over the live Vector, not a copy.
   */
  public Enumeration elementsMember() {
    return this.objMembers.elements();
  }

  public int sizeMember() {
    return this.objMembers.size();
  }

  public String toString() {

    StringBuffer buf = new StringBuffer(200);

    buf.append("[TypeInterface: url=" + this.url + ", description="
        + this.description);

    buf.append("\n  [memberElements:");

    Enumeration ie = this.objMembers.elements();
    while (ie.hasMoreElements())
      buf.append("\n    " + ie.nextElement().toString());

    buf.append("]]");

    return buf.toString();
  }

  @Override
  public int hashCode() {

    final int prime = 31;
    // Combines the inherited hash with the member vector so that it agrees with equals.
    int result = super.hashCode();
    result = prime * result
        + ((this.objMembers == null) ? 0 : this.objMembers.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {

    if (this == obj)
      return true;
    if (!super.equals(obj))
      return false;
    if (this.getClass() != obj.getClass())
      return false;
    TypeInterface other = (TypeInterface) obj;
    if (this.objMembers == null) {
      if (other.objMembers != null)
        return false;
    }
    else if (!this.objMembers.equals(other.objMembers))
      return false;
    return true;
  }

}
