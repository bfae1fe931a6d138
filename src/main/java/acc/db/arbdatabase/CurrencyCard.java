/*
 * Carries a currency in two shapes: the list fields that CurrencyAdapter fills, and the card
 * fields that fill copies them into. Until fill runs, the card fields stay empty and partPrecision
 * stays 100.
 */
package acc.db.arbdatabase;

/**
 * A predefined currency (CurrencyAdapter's list) and, through fill(), the values the currency card
 * takes from it: code, names, part names and part precision.
 */
public class CurrencyCard {
	public String symbol = "", englishName = "", arabicName = "", subunit = "", arabicSubunit = "";
	public int subunitFactor = 100;

	public String code = "", name = "", latinName = "", partName = "", partLatinName = "";
	public int partPrecision = 100;

	/** Copies the list values into the card fields (name and part name in Arabic, latin ones in English). */
	public CurrencyCard fill() {
		// Overwrites the card fields on every call and returns this, so it can end a chain.
		code = symbol;
		name = arabicName;
		latinName = englishName;
		partName = arabicSubunit;
		partLatinName = subunit;
		partPrecision = subunitFactor;
		return this;
	}
}
