/*
 * Five fixed value kinds, with None first so it has ordinal 0.
 */
package acc.db.arbdatabase;

public enum ValueKind { None, Phone, Mobile, Address, Notes }
