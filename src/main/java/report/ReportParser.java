/*
 * Reads a report layout file line by line into a fixed pool of CellStyle slots, then adjusts and
 * scales those slots for printing. loadFile marks every slot free (numberFormat 1) and opens the
 * file from the database reports folder, an explicit path or the app assets. It feeds each line to
 * parseLine, which fills a slot from the attributes of an "<Index" tag or sets versionCode from an
 * "<Information" tag. layoutItems runs afterwards on the filled array: it may put extra labels and
 * lines into free slots, then scales geometry and fonts and converts colors and line breaks. The
 * remaining static helpers work on the same array and tag strings.
 */
package report;

import app.main.QueryHelper;
import app.main.StringUtil;

import acc.db.arbdatabase.AppSettings;
import acc.db.arbdatabase.AppUtil;
import acc.db.arbdatabase.ReportFormatUtils;
import acc.db.arbdatabase.DbUtil;
import acc.db.arbdatabase.FileStorage;
import acc.db.arbdatabase.ProcessorState;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

//**************************************************************************************************
public final class ReportParser
{
//**********************************************************************************************
public int versionCode = 1;

//**************************************************************************************************
public static void layoutItems(CellStyle[] items, double plusRate, int perOrderCopy, boolean ignoreStaticLabels)
{
//****************************************************************************************************
double fontPlusRate = plusRate/3 + plusRate;
// Fonts scale faster than geometry: plusRate 1.5 gives 1.5/3 + 1.5 = 2.0 before this line, and
// maxRatio/10 is added on top only when maxRatio exceeds 1.
if (AppSettings.maxRatio > 1) fontPlusRate += AppSettings.maxRatio/10;
ArbGlobal.addMes("plusRate: "+plusRate);

// When unlicensed, a fixed text label from a string resource is placed in the first free slot,
// sized and placed from the existing items.
if (ProcessorState.isUnlicensed())
	{
	// tmpX1 and tmpX2 track the leftmost start and rightmost end of type 9 and 13 items, with -1
	// meaning none seen; tmpY1 tracks the lowest bottom edge (top + height) of type 8 items;
	// tmpWidth takes the width of the last type 2 item.
	int tmpX1 = -1, tmpX2 = -1, tmpY1 = 0, tmpWidth = 0;
	boolean showRightBorder = true;
	int tmpYLabelPos = 0;
	for (int i = 0; i < items.length; i++)
		{
		switch (items[i].numberFormat)
			{
			case 2:
				tmpWidth = items[i].bottomPadding;
				showRightBorder = items[i].showRightBorder;
				break;
			case 8:
				if (tmpY1 < (items[i].topPadding + items[i].rightPadding))
					{
					tmpY1 = (items[i].topPadding + items[i].rightPadding);
					}
				// Remembers the last type 8 item, whose height grows by 20 below so the label has
				// room; if there is no type 8 item it stays 0, so item 0 is grown.
				tmpYLabelPos = i;
				break;
			case 9:
			case 13:
				// The -1 test lets the first item seed the range: items at left 10 width 50 and
				// left 40 width 100 give tmpX1 10 and tmpX2 140.
				if (tmpX1 > items[i].leftPadding || tmpX1 == -1) tmpX1 = items[i].leftPadding;
				if (tmpX2 < items[i].leftPadding + items[i].bottomPadding || tmpX2 == -1) tmpX2 = items[i].leftPadding + items[i].bottomPadding;
				break;
			}
		}
	// take the first free slot (type 1) for the extra label
	int socialSellLabel = -1;
	// Only one label is added, and resetting the slot clears anything it held before it is filled.
	for (int i = 0; i < items.length; i++)
		{
		if (items[i].numberFormat == 1)
			{
			items[i].reset();
			socialSellLabel = i;
			break;
			}
		}
	if (socialSellLabel != -1)
		{
		// Without type 9 or 13 items the label spans from 1/8 to 7/8 of the header width: a width
		// of 800 gives 100 to 700, so bottomPadding is 600.
		if (tmpX1 == -1) tmpX1 = tmpWidth / 8;
		if (tmpX2 == -1) tmpX2 = tmpWidth - tmpX1;
		items[tmpYLabelPos].rightPadding += 20;
		items[socialSellLabel].numberFormat = 9;
		items[socialSellLabel].decimalPlaces = 8;
		items[socialSellLabel].leftPadding = tmpX1;
		// The label sits at the bottom edge of the type 8 items and is 20 tall, inside the 20 just
		// added to the last type 8 item.
		items[socialSellLabel].topPadding = tmpY1;
		items[socialSellLabel].rightPadding = 20;
		items[socialSellLabel].bottomPadding = tmpX2 - tmpX1;
		items[socialSellLabel].content = AppUtil.getString(R.string.printed_goldenaccounting_software);
		items[socialSellLabel].italic = true;
		items[socialSellLabel].showRightBorder = showRightBorder;
		items[socialSellLabel].fontSize = 9;
		items[socialSellLabel].leftBorderStyle = 1;
		// leftBorderStyle and bottomBorderStyle hold the LineAlign and TextAlign codes as
		// parseLine stores them; text-align code 3 is used when showRightBorder, parsed from
		// IsRightToLeft, is set, otherwise 1.
		items[socialSellLabel].bottomBorderStyle = showRightBorder ? 3 : 1;
		}
	}

// Adds one caret label per copy, each in its own free slot: perOrderCopy 3 yields "^", "^^" and
// "^^^". Each pass rescans the items, so when the last type 8 item is also the lowest one, the 20
// added to its height pushes the next label 20 lower.
if (perOrderCopy > 0)
	{
	for (int i = 1; i <= perOrderCopy; i++)
		{
		String tmpOrderText = "";
		for (int j = 0; j < i; j++)
			{
			tmpOrderText = StringUtil.concat(tmpOrderText, "^");
			}

		int tmpY1 = 0, tmpWidth = 0, tmpYLabelPos = 0;
		for (int j = 0; j < items.length; j++)
			{
			switch (items[j].numberFormat)
				{
				case 2:
					tmpWidth = items[j].bottomPadding;
					break;
				case 8:
					if (tmpY1 < (items[j].topPadding + items[j].rightPadding))
						{
						tmpY1 = (items[j].topPadding + items[j].rightPadding);
						}
					tmpYLabelPos = j;
					break;
				}
			}
		int socialSellLabel = -1;
		for (int j = 0; j < items.length; j++)
			{
			if (items[j].numberFormat == 1)
				{
				socialSellLabel = j;
				items[socialSellLabel].reset();
				break;
				}
			}
		if (socialSellLabel != -1)
			{
			items[tmpYLabelPos].rightPadding += 20;
			items[socialSellLabel].numberFormat = 9;
			items[socialSellLabel].decimalPlaces = 8;
			// The label is centred at half the header width: a width of 800 gives left 200 and
			// width 400.
			items[socialSellLabel].leftPadding = tmpWidth / 4;
			items[socialSellLabel].topPadding = tmpY1;
			items[socialSellLabel].rightPadding = 20;
			items[socialSellLabel].bottomPadding = tmpWidth / 2;
			items[socialSellLabel].content = tmpOrderText;
			items[socialSellLabel].bottomBorderStyle = 2;
			}
		}
	}

// For each static item of type 3 to 8, a type 10 line is put into a free slot, and its
// decimalPlaces records the source type. Labels added above are type 9, so they get no line, and
// once the free slots run out the remaining items get none.
if (ignoreStaticLabels)
	{
	for (int i = 0; i < items.length; i++)
		{
		if (items[i].numberFormat == 3
			|| items[i].numberFormat == 4
			|| items[i].numberFormat == 5
			|| items[i].numberFormat == 6
			|| items[i].numberFormat == 7
			|| items[i].numberFormat == 8)
			{
			// Items without a positive height get no line.
			if (items[i].rightPadding <= 0) continue;

			int addLinePosition = -1;
			for (int j = 0; j < items.length; j++)
				{
				if (items[j].numberFormat == 1)
					{
					addLinePosition = j;
					items[addLinePosition].reset();
					break;
					}
				}
			if (addLinePosition != -1)
				{
				items[addLinePosition].numberFormat = 10;
				items[addLinePosition].decimalPlaces = items[i].numberFormat;
				// The line is 1 wide, at left 1 and top 0, as tall as its source item, and both
				// colors are opaque black (alpha 0xff).
				items[addLinePosition].leftPadding = 1;
				items[addLinePosition].topPadding = 0;
				items[addLinePosition].rightPadding = items[i].rightPadding;
				items[addLinePosition].bottomPadding = 1;
				items[addLinePosition].topBorderStyle = 2;
				items[addLinePosition].fillColor = 0xff000000;
				items[addLinePosition].textColor = 0xff000000;
				ArbGlobal.addMes("Add Line"+addLinePosition);
				}
			}
		}
	}


// Scaling runs last so the labels and lines added above scale with everything else; free slots are
// skipped. The int cast truncates: left 15 times 1.5 gives 22.
for (int i = 0; i < items.length; i++)
	{
	if (items[i].numberFormat == 1)
		continue;

	items[i].leftPadding = (int)(items[i].leftPadding * plusRate);
	items[i].topPadding = (int)(items[i].topPadding * plusRate);
	items[i].alignment = (int)(items[i].alignment * plusRate);
	items[i].bottomPadding = (int)(items[i].bottomPadding * plusRate);
	items[i].rightPadding = (int)(items[i].rightPadding * plusRate);
	items[i].borderWidth = (int)(items[i].borderWidth * plusRate);

	items[i].fontSize = (int)(items[i].fontSize * fontPlusRate);
	
	// Colors come from the file as plain ints and are converted here through ArbConvert.
	items[i].textColor = ArbConvert.getColorHexTrans(items[i].textColor);
	items[i].fillColor = ArbConvert.getColorHexTrans(items[i].fillColor);
	items[i].borderColor = ArbConvert.getColorHexTrans(items[i].borderColor);
	
	// Turns the XML character references for CR, LF and CRLF into newlines; CRLF is replaced first
	// so it yields one newline, not two.
	items[i].content = items[i].content.replace("&#xD;&#xA;", "\n").replace("&#xA;", "\n").replace("&#xD;", "\n");
	items[i].prefixText = items[i].prefixText.replace("&#xD;&#xA;", "\n").replace("&#xA;", "\n").replace("&#xD;", "\n");
	
	// This global setting forces bold on every item that is not free.
	if (AppSettings.isPrintBoldFont)
		{
		items[i].bold = true;
		}
	}

}

//**************************************************************************************************
public static CellStyle findHeaderItem(CellStyle[] items)
{
//****************************************************************************************************
for (int i = 0; i < items.length; i++)
	{
	// The first type 2 item is the one whose width layoutItems uses as the header width; null is
	// returned when there is none.
	if (items[i].numberFormat == 2)
		{
		return items[i];
		}
	}
return null;
}

//**************************************************************************************************
public final void parseLine(String tmpStr, CellStyle[] items)
{
//****************************************************************************************************
int tmpInx;

// Only lines whose trimmed text starts with "<Index" describe an item, and the digits after
// "Index" pick the slot: "<Index12 Name=..." targets slot 12.
if (tmpStr.trim().indexOf("<"+"Index") == 0)
	{
	tmpStr = tmpStr.trim();
	int pos1 = tmpStr.indexOf("<");
	String fieldStr = "";
	if (pos1 >= 0)
		{
		// The tag name ends at the first space; without a space fieldStr stays empty, and the line
		// is dropped if the conversion falls back to -1.
		int pos2 = tmpStr.indexOf(" ");
		if (pos2 >= 0)
			{
			fieldStr = tmpStr.substring(pos1+1, pos2);
			}
		}
	tmpInx = ArbConvert.StrToInt(fieldStr.replace("Index", ""), -1);
	// Out-of-range indexes drop the whole line.
	if (tmpInx < 0 || tmpInx >= items.length) return;
	// slot already used: move to the first free one
	if (items[tmpInx].numberFormat != 1)
		{
		// If the named slot is taken, the first free slot is used instead; if no slot is free, the
		// taken slot is overwritten.
		for (int i = 0; i < items.length; i++)
			{
			if (items[i].numberFormat == 1)
				{
				items[i].reset();
				tmpInx = i;
				break;
				}
			}
		}
	
	items[tmpInx].content = getAttribute(tmpStr, "Name");
	// Type names map to codes through parseType, which gives 1 for an unknown name, the same code
	// that marks a free slot; Parent goes through the same map into decimalPlaces.
	items[tmpInx].numberFormat = parseType(getAttribute(tmpStr, "Type"));
	items[tmpInx].decimalPlaces = parseType(getAttribute(tmpStr, "Parent"));
	items[tmpInx].leftPadding = ArbConvert.StrToInt(getAttribute(tmpStr, "Left"));
	items[tmpInx].topPadding = ArbConvert.StrToInt(getAttribute(tmpStr, "Top"));
	// Height is stored in rightPadding and Width in bottomPadding; layoutItems relies on this
	// mapping when it measures items.
	items[tmpInx].rightPadding = ArbConvert.StrToInt(getAttribute(tmpStr, "Height"));
	items[tmpInx].bottomPadding = ArbConvert.StrToInt(getAttribute(tmpStr, "Width"));
	items[tmpInx].alignment = ArbConvert.StrToInt(getAttribute(tmpStr, "Margins"));
	items[tmpInx].borderWidth = ArbConvert.StrToInt(getAttribute(tmpStr, "LineThickness"), 1);
	items[tmpInx].content = getAttribute(tmpStr, "Text");
	items[tmpInx].headerText = getAttribute(tmpStr, "FieldName");
	items[tmpInx].footerText = getAttribute(tmpStr, "FieldList");
	items[tmpInx].prefixText = getAttribute(tmpStr, "Formula");
	items[tmpInx].suffixText = getAttribute(tmpStr, "WorkFormula");
	items[tmpInx].noteText = getAttribute(tmpStr, "MathFormula");
	// BorderColor is stored in textColor and TextColor in borderColor, and layoutItems converts
	// all three colors afterwards.
	items[tmpInx].textColor = ArbConvert.StrToInt(getAttribute(tmpStr, "BorderColor"));
	items[tmpInx].fillColor = ArbConvert.StrToInt(getAttribute(tmpStr, "BackColor"));
	items[tmpInx].borderColor = ArbConvert.StrToInt(getAttribute(tmpStr, "TextColor"));
	
	String lineStyleStr = getAttribute(tmpStr, "LineStyle");
	// Each named attribute is compared with the name of every code; a missing or unmatched name
	// keeps the default, 1 here and 2 for the three-value sets below.
	final int[] lineStyles = StringUtil.enumValues(5);
	int lineStyle = 1;
	for (int i = 0; i < lineStyles.length; i++)
		{
		if (ReportFormatUtils.lineStyleName(lineStyles[i]).equals(lineStyleStr))
			{
			lineStyle = lineStyles[i];
			break;
			}
		}
	// Field reuse continues: LineStyle goes to topBorderStyle, TextAlign to bottomBorderStyle,
	// LineAlign to leftBorderStyle, FormatField to rightBorderStyle and BorderStyle to
	// horizontalAlign.
	items[tmpInx].topBorderStyle = lineStyle;

	String textAlignStr = getAttribute(tmpStr, "TextAlign");
	final int[] textAligns = StringUtil.enumValues(3);
	int textAlign = 2;
	for (int i = 0; i < textAligns.length; i++)
		{
		if (ReportFormatUtils.textAlignName(textAligns[i]).equals(textAlignStr))
			{
			textAlign = textAligns[i];
			break;
			}
		}
	items[tmpInx].bottomBorderStyle = textAlign;

	String lineAlignStr = getAttribute(tmpStr, "LineAlign");
	final int[] lineAligns = StringUtil.enumValues(3);
	int lineAlign = 2;
	for (int i = 0; i < lineAligns.length; i++)
		{
		if (ReportFormatUtils.lineAlignName(lineAligns[i]).equals(lineAlignStr))
			{
			lineAlign = lineAligns[i];
			break;
			}
		}
	items[tmpInx].leftBorderStyle = lineAlign;

	String formatFieldStr = getAttribute(tmpStr, "FormatField");
	final int[] formatFields = ReportFormatUtils.formatFieldArray();
	int formatField = 1;
	for (int i = 0; i < formatFields.length; i++)
		{
		if (ReportFormatUtils.formatFieldName(formatFields[i]).equals(formatFieldStr))
			{
			formatField = formatFields[i];
			break;
			}
		}
	items[tmpInx].rightBorderStyle = formatField;

	String borderStyleStr = getAttribute(tmpStr, "BorderStyle");
	final int[] borderStyles = ReportFormatUtils.borderStyleArray();
	int borderStyle = 1;
	for (int i = 0; i < borderStyles.length; i++)
		{
		if (ReportFormatUtils.borderStyleName(borderStyles[i]).equals(borderStyleStr))
			{
			borderStyle = borderStyles[i];
			break;
			}
		}
	items[tmpInx].horizontalAlign = borderStyle;

	String specialFieldStr = getAttribute(tmpStr, "SpecialField");
	final int[] specialFields = ReportFormatUtils.specialFieldArray();
	int specialField = 1;
	for (int i = 0; i < specialFields.length; i++)
		{
		if (ReportFormatUtils.specialFieldName(specialFields[i]).equals(specialFieldStr))
			{
			specialField = specialFields[i];
			break;
			}
		}
	items[tmpInx].verticalAlign = specialField;

	String imageBoxStr = getAttribute(tmpStr, "ImageBox");
	final int[] imageBoxes = ReportFormatUtils.imageBoxArray();
	int imageBox = 1;
	for (int i = 0; i < imageBoxes.length; i++)
		{
		if (ReportFormatUtils.imageBoxName(imageBoxes[i]).equals(imageBoxStr))
			{
			imageBox = imageBoxes[i];
			break;
			}
		}
	items[tmpInx].iconType = imageBox;

	String sizePaperStr = getAttribute(tmpStr, "SizePaper");
	final int[] sizePapers = StringUtil.enumValues(3);
	int sizePaper = 2;
	for (int i = 0; i < sizePapers.length; i++)
		{
		if (ReportFormatUtils.sizePaperName(sizePapers[i]).equals(sizePaperStr))
			{
			sizePaper = sizePapers[i];
			break;
			}
		}
	items[tmpInx].shrinkMode = sizePaper;
	
	items[tmpInx].fontName = getAttribute(tmpStr, "FontName");
	// The font size is stored raw and scaled later by layoutItems with its font factor.
	items[tmpInx].fontSize = ArbConvert.StrToInt(getAttribute(tmpStr, "FontSize"));
	items[tmpInx].bold = ArbConvert.StrToBool(getAttribute(tmpStr, "IsFontBold"));
	items[tmpInx].italic = ArbConvert.StrToBool(getAttribute(tmpStr, "IsFontItalic"));
	items[tmpInx].underline = ArbConvert.StrToBool(getAttribute(tmpStr, "IsFontUnderline"));
	items[tmpInx].strikeThrough = ArbConvert.StrToBool(getAttribute(tmpStr, "IsFontStrikeout"));
	
	// The four boolean flags reuse the show-border fields.
	items[tmpInx].showTopBorder = ArbConvert.StrToBool(getAttribute(tmpStr, "IsTransparent"));
	items[tmpInx].showBottomBorder = ArbConvert.StrToBool(getAttribute(tmpStr, "IsZero"));
	items[tmpInx].showLeftBorder = ArbConvert.StrToBool(getAttribute(tmpStr, "IsAutoHide"));
	// true is passed as the fallback, and the unlicensed label in layoutItems copies this flag
	// from the header.
	items[tmpInx].showRightBorder = ArbConvert.StrToBool(getAttribute(tmpStr, "IsRightToLeft"), true); // for social-network;

	// Width and height are clamped to at least 1, so a missing attribute never leaves a zero or
	// negative size.
	if (items[tmpInx].bottomPadding < 1) items[tmpInx].bottomPadding = 1;
	if (items[tmpInx].rightPadding < 1) items[tmpInx].rightPadding = 1;

	return;
	}

if (tmpStr.trim().indexOf("<"+"Information") == 0)
	{
	// Any other line is ignored.
	versionCode = ArbConvert.StrToInt(getAttribute(tmpStr, "VersionCode"));
	return;
	}
}

//**************************************************************************************************
public final void loadFile(String fileName, CellStyle[] items, boolean isFilePath) throws IOException
{
//****************************************************************************************************
// type 1 marks a free slot
for (int i = 0; i < items.length; i++)
	{
	// Every slot starts free, so slots the file never names stay type 1 and layoutItems can claim
	// them.
	items[i].numberFormat = 1;
	}

String fileName2;
if (isFilePath)
	{
	// An explicit path is used exactly as given.
	fileName2 = fileName;
	}
else
	{
	// A bare name gets ".rpg" and is looked up under "reports" in the database folder, relative to
	// the internal directory; if that file is missing, fileName2 becomes "" and the assets copy is
	// read instead.
	fileName2 = StringUtil.concat(fileName, ".rpg");
	if (fileName2.equals("")) fileName2 = null;
	else
		{
		fileName2 = QueryHelper.appendInto(new StringBuilder().append(DbUtil.getDbFolder()).append("reports"), File.separator, fileName2);
		File file = new File(FileStorage.getInternalDir(), fileName2);
		if (file.exists()) fileName2 = file.getPath();
		else fileName2 = "";
		}
	}

InputStreamReader fisr = null;
// A non-empty path opens the file; an empty one falls back to "reports/<name>.rpg" in the app
// assets.
if (!fileName2.equals(""))
	{
	ArbGlobal.addMes("----------loadFile: "+fileName2);
	FileInputStream fis = null;
	fis = new FileInputStream(fileName2);
	fisr = new InputStreamReader(fis);
	}
	else
	{
	ArbGlobal.addMes("----------loadFile Assets: "+fileName);
	fisr = new InputStreamReader(AppUtil.appContext.getAssets().open("reports/"+fileName+".rpg"));
	}
// The readers are built without a charset, so the platform default decoding applies.
BufferedReader brin = new BufferedReader(fisr);

try
	{
	String tmpStr;
	// Each line is parsed on its own, so all of an item's attributes must sit on the same line.
	while ((tmpStr = brin.readLine()) != null)
		{
		parseLine(tmpStr, items);
		}
	}
finally
	{
	// Closing in finally releases the file even when parseLine throws.
	brin.close();
	fisr.close();
	}
}

//**************************************************************************************************
public static void upgradeNumberFields(String partText, CellStyle[] items)
{
//****************************************************************************************************
if (partText.indexOf("Bill") == 0 || partText.indexOf("Pos") == 0 || partText.indexOf("Bond") == 0) // Upgrade to v2
	{
	// For part names starting with Bill, Pos or Bond, type 13 items bound to field "Number" with
	// FormatField code 1 (held in rightBorderStyle) are moved to code 2.
	ArbGlobal.addMes("***UpdateFile_V2***");
	for (int i = 0; i < items.length; i++)
		{
		if (items[i].numberFormat == 13 && items[i].rightBorderStyle == 1 && items[i].headerText.equals("Number"))
			{
			items[i].rightBorderStyle = 2;
			}
		}
	}
}

//**************************************************************************************************
public static int parseType(String typStr)
{
//****************************************************************************************************
final int[] objectTypes = ReportFormatUtils.objectTypeArray();
// A linear search matches the type name against the name of every object-type code.
for (int i = 0; i < objectTypes.length; i++)
	{
	if (ReportFormatUtils.objectTypeName(objectTypes[i]).equals(typStr))
		{
		return objectTypes[i];
		}
	}
// The fallback of 1 equals the free-slot marker, so an item of unknown type can later be claimed
// as a free slot.
return 1; //Def
}

//**************************************************************************************************
public static String getAttribute(String itemStr, String attName)
{
//****************************************************************************************************
itemStr = itemStr.trim();

// Returns the text between the first attName=" and the next quote: Left="25" yields "25". A
// missing attribute or missing closing quote gives an empty string.
int pos1 = itemStr.indexOf(attName+"=\"");
if (pos1 < 0) return "";
String tmpStr = itemStr.substring(pos1 + (attName+"=\"").length());
int pos2 = tmpStr.indexOf("\"");
if (pos2 < 0) return "";
return tmpStr.substring(0, pos2);
}

//**********************************************************************************************
}
