/*
 * Maps the 1-based codes of the report designs to their names, kept in private arrays with code n
 * at index n-1. It also returns the full code lists and has a few text helpers. Most name lookups
 * go through name(), which rejects codes out of range. printerTypeName and the text form of
 * countryName fall back to a value instead. Each xxxArray count must equal the length of its names
 * array, or the lists and the lookups will disagree.
 */
package acc.db.arbdatabase;

import java.util.Locale;

/**
 * Names of the report designs' codes (special fields, border sides, line styles, printer brands,
 * countries) and small text helpers of the report reader and printers. Codes are 1-based.
 */
public final class ReportFormatUtils {

	/**
	 * Codes 1..3.
	 */
	private static final String[] SIZE_PAPER_NAMES = {
		"GeneralPaper", "ThermalPaper", "StickerPaper"};

	/**
	 * 76 names, so specialFieldArray uses codes(76). Code 1 is "None", and code 76 is
	 * "FieldReportSum".
	 */
	private static final String[] SPECIAL_FIELD_NAMES = {
		"None", "PrintDate", "PrintTime", "PrintDateTime", "PrintPageNofM", "PageNumber", "TotalPageCount", "SystemName",
		"PrintUser", "NoItems", "NumberLines", "CompanyLogo", "CompanyScreenLogo", "CompanyPhoto01", "CompanyPhoto02",
		"CompanyPhoto03", "CompanyName", "CompanyNameLatin", "CompanyInformation", "CompanyInformationLatin",
		"CompanyTaxNumber", "CompanyVatNumber", "CompanyCommercialRegistry", "CompanyMobile", "CompanyPhone", "CompanyEmail",
		"CompanyLatitude", "CompanyLongitude", "CompanyBuildingNo", "CompanyPostalCode", "CompanyStreetName",
		"CompanyRegion", "CompanyCity", "CompanyCountry", "CompanyCountryCode", "CompanyPlotIdentification",
		"CompanyDistrict", "CompanyNotes", "CompanyURL", "PrinterInformation", "PrinterInformationLatin", "BranchLogo",
		"BranchName", "BranchLatinName", "BranchTaxNumber", "BranchVatNumber", "BranchCommercialRegistry", "BranchPhone",
		"BranchMobile", "BranchEmail", "BranchLatitude", "BranchLongitude", "BranchCompanyInfo", "BranchPrintInfo",
		"BranchCompanyLatinInfo", "BranchPrintLatinInfo", "BranchBuildingNo", "BranchDistrict", "BranchCity",
		"BranchCountry", "BranchCountryCode", "BranchPlotIdentification", "BranchPostalCode", "BranchStreetName",
		"BranchNotes", "BranchURL", "ImageBarcode", "ImageBillQR", "ImageInfoQR", "ImageCard", "TitleItems", "FieldItems",
		"TitleReport", "FieldReport", "TitleReportSum", "FieldReportSum"};

	private static final String[] TEXT_ALIGN_NAMES = {
		"Left", "Center", "Right"};

	private static final String[] PRINTER_TYPE_NAMES = {
		"General", "Golden", "Epson", "Bixolon", "Sunmi"};

	/**
	 * Codes 1..10. Both forms of countryName use this array.
	 */
	private static final String[] COUNTRY_NAMES = {
		"None", "Turkey", "Saudi", "Kurdistan", "Iraq", "Malaysia", "Lebanon", "Yemen", "Egypt", "Manager"};

	/**
	 * 15 side sets, matching codes(15).
	 */
	private static final String[] BORDER_STYLE_NAMES = {
		"All", "Left", "Right", "Top", "Bottom", "LeftRight", "LeftTop", "RightTop", "LeftBottom", "RightBottom",
		"TopBottom", "LeftRightTop", "LeftRightBottom", "LeftTopBottom", "RightTopBottom"};

	/**
	 * 19 names, matching codes(19).
	 */
	private static final String[] FORMAT_FIELD_NAMES = {
		"None", "NoBill", "NoBond", "Text", "Price", "Qty", "PriceDecimalZero", "PriceSecondCurrency",
		"PriceDecimalZeroCurrency", "Date", "Time", "DateTime", "NumberToText", "NumberToTextLatin", "NumberToTextSecond",
		"Translation", "NumberToBarcode", "TextToQR", "GuidToImage"};

	/**
	 * 11 names, matching codes(11).
	 */
	private static final String[] IMAGE_BOX_NAMES = {
		"None", "Whatsapp", "Facebook", "Twitter", "Instagram", "YouTube", "Android", "Apple", "Web", "Phone", "Mobile"};

	private static final String[] LINE_ALIGN_NAMES = {
		"Top", "Middle", "Bottom"};

	private static final String[] LINE_STYLE_NAMES = {
		"None", "Single", "Stroke", "Point", "DottedDashed"};

	/**
	 * 13 names, matching codes(13).
	 */
	private static final String[] OBJECT_TYPE_NAMES = {
		"None", "Page", "ReportHeader", "PageHeader", "DetailsHeader", "DetailsPage", "ReportFooter", "PageFooter",
		"TextObject", "LineObject", "BoxObject", "SpecialObject", "FieldObiect"};

	/**
	 * Turns code n into index n-1. A code of 0, a negative code, or one above the length throws
	 * NullPointerException instead of reaching the array.
	 */
	private static String name(String[] names, int code) {
		// Example: countryName(10) returns "Manager", and countryName(11) throws.
		if (code < 1 || code > names.length) throw new NullPointerException();
		return names[code - 1];
	}

	private static int[] codes(int count) {
		// Each call builds a new array, so callers may change it freely.
		int[] values = new int[count];
		// Gives 1..count. For example, codes(3) returns {1, 2, 3}.
		for (int i = 0; i < count; i++) values[i] = i + 1;
		return values;
	}

	/** The border side codes. */
	public static int[] _values() {
		return borderStyleArray();
	}

	/** The special field codes. */
	public static int[] _values_Fields() {
		return specialFieldArray();
	}

	/** A border side's name as the cell painter compares it (its attribute values are lower case). */
	public static String borderName(int code) {
		// Example: code 6 gives "LeftRight", which becomes "leftright".
		return borderStyleName(code).toLowerCase(Locale.ROOT);
	}

	/** A special field's name ("[/Name]" tags of a design). */
	public static String fieldName(int code) {
		return specialFieldName(code);
	}

	public static String printerBrandName(int code) {
		return printerTypeName(code);
	}

	public static String sizePaperName(int code) {
		return name(SIZE_PAPER_NAMES, code);
	}

	public static String specialFieldName(int code) {
		return name(SPECIAL_FIELD_NAMES, code);
	}

	public static String textAlignName(int code) {
		return name(TEXT_ALIGN_NAMES, code);
	}

	/** The printer brand of a code; "null" for an unknown code. */
	public static String printerTypeName(int code) {
		// An unknown code gives the four-letter text "null", not a null reference, so callers can
		// print or compare it without a check.
		return code >= 1 && code <= PRINTER_TYPE_NAMES.length ? PRINTER_TYPE_NAMES[code - 1] : "null";
	}

	public static String countryName(int code) {
		return name(COUNTRY_NAMES, code);
	}

	public static String borderStyleName(int code) {
		return name(BORDER_STYLE_NAMES, code);
	}

	public static String formatFieldName(int code) {
		return name(FORMAT_FIELD_NAMES, code);
	}

	public static String imageBoxName(int code) {
		return name(IMAGE_BOX_NAMES, code);
	}

	public static String lineAlignName(int code) {
		return name(LINE_ALIGN_NAMES, code);
	}

	public static String lineStyleName(int code) {
		return name(LINE_STYLE_NAMES, code);
	}

	public static String objectTypeName(int code) {
		return name(OBJECT_TYPE_NAMES, code);
	}

	public static int[] borderStyleArray() {
		return codes(15);
	}

	public static int[] formatFieldArray() {
		return codes(19);
	}

	public static int[] imageBoxArray() {
		return codes(11);
	}

	public static int[] objectTypeArray() {
		return codes(13);
	}

	public static int[] specialFieldArray() {
		return codes(76);
	}

	/** The country of a country setting: its name for the codes 1..10, else the code itself. */
	public static String countryName(String code) {
		try {
			// Spaces around the number are allowed, so " 3 " gives "Saudi". A null code fails at
			// trim and falls through to return null.
			int n = Integer.parseInt(code.trim());
			// A number outside 1..10, such as "12", is returned as the text it came in.
			if (n >= 1 && n <= COUNTRY_NAMES.length) return COUNTRY_NAMES[n - 1];
		} catch (Exception e) {
			// not one of the numbered settings
		}
		return code;
	}

	public static String concatFour(String a, String b, String c, String d) {
		return a + b + c + d;
	}
}
