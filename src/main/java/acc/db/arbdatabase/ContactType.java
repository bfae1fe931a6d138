package acc.db.arbdatabase;

/**
 * Kinds of a customer's contact value. Ordinals follow declaration order, with None at 0.
 */
public enum ContactType { None, Phone, Mobile, Address, Notes }
