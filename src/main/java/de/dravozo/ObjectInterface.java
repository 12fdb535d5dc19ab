/*
 * Describes an interface that adds a required flag, a characteristic, a context and an interval to
 * the URL, description and member list of TypeInterface, and reports interface type 1. The short
 * constructor lets the TypeInterface constructor set up an empty member vector and then overwrites
 * the required flag. The long constructor fills in the optional parts on top of that. equals and
 * hashCode extend the inherited ones with the three int fields and the member vector. toString
 * turns context and characteristic into text through ObjectInterfaceFactory's value arrays.
 */
package de.dravozo;

import de.dravozo.markup.ObjectInterfaceFactory;

import java.util.Enumeration;
import java.util.Vector;

public class ObjectInterface extends TypeInterface {

  /**
   * Possible values of characteristic; toString uses the stored value as an index into
   * ObjectInterfaceFactory.OBJECT_ATTRIBUTE_CHARACTERISTIC_VALUE.
   */
  public static final int CHARACTERISTIC_STATIC = 0;

  public static final int CHARACTERISTIC_DYNAMIC = 1;

  public static final int CHARACTERISTIC_EVENT = 2;

  /**
   * Possible values of context, used the same way as indices into OBJECT_ATTRIBUTE_CONTEXT_VALUE.
   */
  public static final int CONTEXT_GLOBAL = 0;

  public static final int CONTEXT_SESSION = 1;

  /**
   * Stays 0 unless the long constructor supplies a value.
   */
  private int interval;

  private final int characteristic;

  private int context = CONTEXT_GLOBAL;

  public ObjectInterface(final String url, final boolean required,
      final int characteristic, int context) {
    super(url);
    // Runs after super(url), which sets required to true, so the caller's flag wins.
    this.required = required;
    this.characteristic = characteristic;
    this.interval = 0;
    this.context = context;
  }

  public ObjectInterface(final String url, final boolean required,
      final int characteristic, int context, final int interval,
      final String description, final Vector memberElements) {
    this(url, required, characteristic, context);
    this.interval = interval;
    // A null description or member vector keeps the TypeInterface defaults (null and an empty
    // Vector); a non-null vector is stored as given, not copied, so later changes by the caller
    // show up here.
    if (description != null)
      this.description = description;

    if (memberElements != null)
      this.objMembers = memberElements;
  }

  @Override
  public int getInterfaceType() {
    return 1;
  }

  public int getContext() {
    return this.context;
  }

  public int getInterval() {
    return this.interval;
  }

  public int getCharacteristic() {
    return this.characteristic;
  }

  @Override
  public String toString() {

    // context and characteristic must be valid indices into the factory arrays, or building the
    // text throws ArrayIndexOutOfBoundsException; each member follows on its own indented line.
    StringBuffer buf = new StringBuffer(200);

    buf.append("[ObjectInterface: url=" + this.url + ", context="
        + ObjectInterfaceFactory.OBJECT_ATTRIBUTE_CONTEXT_VALUE[this.context]
        + ", interval=" + this.getInterval() + ", characteristic="
        + ObjectInterfaceFactory.OBJECT_ATTRIBUTE_CHARACTERISTIC_VALUE[this.characteristic]
        + ", description=" + this.description);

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
    // Starts from the inherited hash so that every field compared in equals also feeds the hash,
    // which keeps the hashes of equal objects equal.
    int result = super.hashCode();
    result = prime * result + this.characteristic;
    result = prime * result + this.context;
    result = prime * result + this.interval;
    result = prime * result
        + ((this.objMembers == null) ? 0 : this.objMembers.hashCode());
    return result;
  }

  @Override
  public boolean equals(final Object obj) {

    if (this == obj)
      return true;
    // The inherited check runs first, so an object of a different class or with different
    // inherited fields is rejected before the fields below are read.
    if (!super.equals(obj))
      return false;
    if (this.getClass() != obj.getClass())
      return false;
    final ObjectInterface other = (ObjectInterface) obj;
    if (this.characteristic != other.characteristic)
      return false;
    if (this.context != other.context)
      return false;
    if (this.interval != other.interval)
      return false;
    // Vector.equals compares members pairwise in order, so the same members in another order make
    // the objects unequal.
    if (this.objMembers == null) {
      if (other.objMembers != null)
        return false;
    }
    else if (!this.objMembers.equals(other.objMembers))
      return false;
    return true;
  }

}
