/*
 * A mutable pair of public key and value strings, both starting as empty strings.
 */
package acc.db.arbdatabase;

public final class KeyValue {
  public String key = "";
  public String value = "";
}
