/*
 * Wraps a Vector of Url entries and offers lookup by index or by name, membership tests and
 * enumeration. Equality and hashing go through the Vector, so two lists are equal only when they
 * hold equal Url entries in the same order.
 */
package de.dravozo;

import java.util.Enumeration;
import java.util.Vector;

public class UrlList {

  /**
   * Never null after construction; elements must be Url objects because getElement casts them.
   */
  private Vector directoryElements = null;

  public UrlList(Vector directoryElements) {
    // A null argument becomes an empty list, while a non-null Vector is kept by reference.
    if (null == directoryElements)
      this.directoryElements = new Vector();
    else
      this.directoryElements = directoryElements;
  }

  public int size() {
    return this.directoryElements.size();
  }

  /**
   * Throws ArrayIndexOutOfBoundsException when elementNr is outside 0 to size() - 1.
   */
  public Url getElement(int elementNr) throws ArrayIndexOutOfBoundsException {
    return (Url) this.directoryElements.elementAt(elementNr);
  }

  /**
   * Linear scan in list order that returns the first entry whose name equals urlName, or null if
   * none does.
   */
  public Url getElement(String urlName) {
    int dirElems = this.directoryElements.size();
    for (int cnt = 0; cnt < dirElems; cnt++){
      if (this.getElement(cnt).getName().equals(urlName))
        return this.getElement(cnt);
    }

    return null;
  }

  public Enumeration elements() {
    return this.directoryElements.elements();
  }

  /**
   * True exactly when the name lookup finds an entry.
   */
  public boolean containsUrl(String urlName) {
    if (null != this.getElement(urlName))
      return true;
    return false;
  }

  @Override
  public int hashCode() {

    final int prime = 31;
    int result = 1;
    result = prime
        * result
        + ((this.directoryElements == null) ? 0 : this.directoryElements
            .hashCode());
    return result;
  }

  @Override
  public boolean equals(final Object obj) {

    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (this.getClass() != obj.getClass())
      return false;
    final UrlList other = (UrlList) obj;
    if (this.directoryElements == null) {
      if (other.directoryElements != null)
        return false;
    }
    else if (!this.directoryElements.equals(other.directoryElements))
      return false;
    return true;
  }

  public String toString() {

    final StringBuffer result = new StringBuffer();
    result.append("[UrlList: ");

    // Each Url goes on its own indented line.
    for (int cnt = 0; cnt < this.size(); cnt++){
      result.append("\n  ");
      result.append(this.getElement(cnt).toString());
    }
    result.append("]");

    return result.toString();
  }
}
