/*
 * Represents an immutable URL entry with a type (function or object) and a subscription flag, and
 * matches URL names against wildcard patterns. Equality and hashing cover all three fields, and
 * toString shows the subscription flag only for object URLs.
 */
package de.dravozo;

public class Url {

  public static final int TYPE_FUNTION = 0;

  public static final int TYPE_OBJECT = 1;

  private final String url;

  private final boolean isSubscribed;

  private final int type;

  public Url(final String urlName, int type, boolean isSubscribed) {

    this.url = urlName;
    this.isSubscribed = isSubscribed;
    this.type = type;
  }

  /**
   * Creates an unsubscribed function URL.
   */
  public Url(final String urlName) {

    this.url = urlName;
    this.isSubscribed = false;
    this.type = TYPE_FUNTION;
  }

  // '*' alone matches everything; otherwise a '*' marks a wildcard prefix,
  // suffix or surrounding part of the pattern
  public static boolean isMatch(final String myUrl, final String urlPattern) {

    // Only the first and last '*' are examined. For example, "srv.*" checks the prefix "srv.",
    // "*.temp" checks the suffix ".temp", and "*temp*" checks that "temp" occurs anywhere. Because
    // the first '*' in "a*b" is at index 1, only the prefix "a" is checked. urlPattern must not be
    // null.
    boolean match = false;
    if (urlPattern.equals("*")){
      match = true;
    }
    else if (urlPattern.indexOf('*') == -1){
      match = myUrl.equals(urlPattern);
    }
    else if (urlPattern.indexOf('*') > 0){
      match = myUrl.startsWith(
          urlPattern.substring(0, urlPattern.indexOf('*')));
    }
    else if ((urlPattern.lastIndexOf('*') == 0)){
      match = myUrl.endsWith(urlPattern.substring(1));
    }
    else {
      match = myUrl.indexOf(
          urlPattern.substring(1, urlPattern.lastIndexOf('*'))) >= 0;
    }

    return match;
  }

  public String getName() {
    return this.url;
  }

  public int getType() {
    return this.type;
  }

  public boolean isSubscribed() {
    return this.isSubscribed;
  }
  @Override
  public String toString() {

    StringBuffer result = new StringBuffer("[Url: url=");
    result.append(this.getName());

    // For example, new Url("a", TYPE_OBJECT, true) gives "[Url: url=a, isSubscribed=true,
    // type=object]".
    if (this.getType() == TYPE_OBJECT){
      result.append(", isSubscribed=");
      if (this.isSubscribed()){
        result.append("true");
      }
      else
        result.append("false");
    }
    result.append(", type=");
    switch (this.getType()){
      case Url.TYPE_FUNTION:
        result.append("function");
        break;
      case Url.TYPE_OBJECT:
        result.append("object");
        break;
      // Any other type value leaves the text after "type=" empty.
      default:
    }
    result.append("]");

    return result.toString();
  }

  @Override
  public int hashCode() {

    final int prime = 31;
    int result = 1;
    // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
    result = prime * result + (this.isSubscribed ? 1231 : 1237);
    result = prime * result + this.type;
    result = prime * result + ((this.url == null) ? 0 : this.url.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {

    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (this.getClass() != obj.getClass())
      return false;
    final Url other = (Url) obj;
    if (this.isSubscribed != other.isSubscribed)
      return false;
    if (this.type != other.type)
      return false;
    // A null url equals only another null url.
    if (this.url == null) {
      if (other.url != null)
        return false;
    }
    else if (!this.url.equals(other.url))
      return false;
    return true;
  }
}
