package de.dravozo.server;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class stores a list of users and their group memberships.
 * Users are added with {@link #addUser(String,String)} and
 * assigned to groups with {@link #addUserToGroup(String,String)}.
 *
 * The constructor creates a user "default" that is member of the group "default".
 * A url can be restricted to a group with {@link #assignGroupToUrl(String,String)};
 * access is checked by {@link #checkUrlAccess(String,String)}.
 *
 */
public final class Permissions {

  /**
   * The same string is used as the name of the default user, its password and its group.
   */
  private static final String DEFAULT_PERMISSION = "default";

  private final Hashtable userTable = new Hashtable();
  private final Hashtable accessTable = new Hashtable();

  /**
   * Construct a user list that initially contains no
   * users (except the default user).
   * Add users by using {@link #addUser(String,String)
   * addUser()}.
   */
  public Permissions() {
    // Order matters: addUserToGroup throws unless the user already exists.
    addUser(DEFAULT_PERMISSION, DEFAULT_PERMISSION);
    addUserToGroup(DEFAULT_PERMISSION, DEFAULT_PERMISSION);
  }

  /**
   * @param username The username
   * @param password The password
   */
  public void addUser(String username, String password) {
    // Adding an existing username replaces that user. The replacement starts with no groups, so
    // earlier group memberships are lost.
    userTable.put(username, new User(username, password));
  }
  /**
   * Adds an existing user to a group.
   * @param username The username.
   * @param groupName The name of the group (group is created, if it does not exist).
   * @throws IllegalArgumentException If the user does not exist.
   */
  public void addUserToGroup(String username, String groupName) throws IllegalArgumentException {
    User usr = (User)userTable.get(username);
    if (usr != null) {
      usr.addPermission(groupName);
      return;
    }
    throw new IllegalArgumentException("A user with name: " + username + " does not exist");
  }

  /**
   * Assign a url to a group. Subsequent calls overwrite prior
   * assignments of the given url.
   * @param url The url
   * @param groupName The group name (group is created, if it does not exist).
   */
  public void assignGroupToUrl(String url, String groupName) {
    // Urls are matched by exact string key. Only one group per url is kept.
    accessTable.put(url, groupName);
  }

  /**
   * @param username The username to return the password for.
   * @return the password of the given username in plain text
   * OR <tt>null</tt>, if no user with this name is defined.
   */
  public String getUserPassword(String username) {
    User usr = (User)userTable.get(username);
    if (usr != null) {
      return usr.getPassword();
    }
    return null;
  }

  /**
   * Checks, if a certain url is accessible by a user.
   * <br/>If a group is assigned to the url, the user must be
   * member of that group; otherwise access is granted.
   * @param url The url to check.
   * @param forUsername The user to check against the
   * url. If <tt>null</tt> the default user is used.
   * @return returns true, if the user has rights to update
   * the url.
   * @throws IllegalArgumentException If the user does not exist.
   */
  public boolean checkUrlAccess(String url, String forUsername) throws IllegalArgumentException {

    User usr;
    // A null username is checked as the default user. The default user can only be missing if it
    // was replaced through addUser; in that case the exception message shows "null".
    if (forUsername == null) {
      usr = (User)userTable.get(DEFAULT_PERMISSION);
    } else {
      usr = (User)userTable.get(forUsername);
    }
    if (usr != null) {
      String groupForUrl = (String)accessTable.get(url);
      // A url with no assigned group is open to every existing user. Only an unknown user raises
      // an exception.
      if (groupForUrl != null) {
	return usr.hasGroup(groupForUrl);
      }
      return true;
    }
    throw new IllegalArgumentException("A user with name: " + forUsername + " does not exist");
  }

  /**
   * Returns a string representation of this table.
   * @return a string representation of this table.
   */
  public String toString() {

    // The output includes each user's password in plain text.
    StringBuffer out = new StringBuffer(80);
    Enumeration enm = userTable.elements();
    out.append("\n[Users:");
    while (enm.hasMoreElements()) {
      User user = (User)enm.nextElement();
      out.append(user.toString());
    }
    out.append("]\n[Access:");
    Enumeration uenm = accessTable.keys();
    while (uenm.hasMoreElements()) {
      String url = (String)uenm.nextElement();
      out.append("\n  [Assign url=" + url + ", group=" + accessTable.get(url) + "]");
    }
    out.append(']');
    return out.toString();
  }

  //////////////////////////////////////////////////////////

  private final class User {

    private final String username;
    private final String password;
    private final Hashtable groupTable = new Hashtable();

    public User(String username, String password) {
      this.username = username;
      this.password = password;
    }
    public String getPassword() {
      return this.password;
    }
    public void addPermission(String group) {
      // Key and value are the same group name, so contains() in hasGroup, which checks values,
      // acts as a membership test. Adding a group twice has no effect.
      groupTable.put(group, group);
    }
    public boolean hasGroup(String groupName) {
      return groupTable.contains(groupName);
    }
    public String toString() {
      StringBuffer out = new StringBuffer();
      out.append("\n  [User: " + username + ", password: " + password +  "]");
      Enumeration enm = groupTable.elements();
      while (enm.hasMoreElements()) {
	out.append("\n    [Permit group=" + enm.nextElement() + "]");
      }
      out.append("]");
      return out.toString();
    }
  }
}
