/*
 * Groups independent static helpers that build strings, do small arithmetic on string lengths and
 * turn 1-based integer codes into names used for paper, alignment, printer, country, border,
 * field, link, line, report-object and special-field settings. No function keeps state, so they
 * may be called in any order. Each name function checks codes in ascending order starting at 1.
 * Every one of them except printerTypeName throws NullPointerException for a code outside its
 * range. The values functions pass EnumOrdinals a count that equals the highest code the matching
 * name function accepts.
 */
package acc.db.arbdatabase

import android.graphics.Canvas
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bxl.services.posprinter.POSPrinterProperties
import com.mysql.jdbc.MysqlDefs
import common.EnumOrdinals
import java.io.PrintStream
import kotlin.jvm.internal.InlineMarker

object CountryUtils {

    /**
     * Converts the text with Kotlin's nullable toString, so a null text counts as the four
     * characters of "null": (null, 3) gives 7 and ("ab", 3) gives 5.
     */
    @JvmStatic
    fun valueLengthPlus(text: String?, value: Int): Int {
        return text.toString().length + value
    }

    /**
     * The capacity only sizes the builder's first buffer and never cuts the result, so (2, "Row",
     * 15) still gives "Row15".
     */
    @JvmStatic
    fun buildWithInt(capacity: Int, text: String, value: Int): String {
        return StringBuilder(capacity).append(text).append(value).toString()
    }

    @JvmStatic
    fun buildWithThree(capacity: Int, first: String, second: String, third: String): String {
        return StringBuilder(capacity).append(first).append(second).append(third).toString()
    }

    /**
     * Mutates the caller's builder and returns all of its contents, so text appended before the
     * call stays at the front of the result.
     */
    @JvmStatic
    fun appendExceptionLabel(view: RecyclerView, builder: StringBuilder): String {
        builder.append(view.exceptionLabel())
        return builder.toString()
    }

    /**
     * Integer division drops the remainder, so a line width of 42 with divisor 4 gives "10". A
     * divisor of 0 throws ArithmeticException.
     */
    @JvmStatic
    fun lineWidthDivided(properties: POSPrinterProperties, divisor: Int): String {
        return (properties.recLineWidth / divisor).toString()
    }

    /**
     * Joins the three parts with no separator, so ("Page ", 3, " of") gives "Page 3 of". The int
     * is written in decimal.
     */
    @JvmStatic
    fun concatIntBetween(prefix: String, value: Int, suffix: String): String {
        return StringBuilder(prefix).append(value).append(suffix).toString()
    }

    /**
     * A null fragment is appended as the four characters "null"; a non-null one is appended
     * through its own toString.
     */
    @JvmStatic
    fun concatFragment(prefix: String, fragment: Fragment?, suffix: String): String {
        return StringBuilder(prefix).append(fragment).append(suffix).toString()
    }

    @JvmStatic
    fun concatFour(first: String, second: String, third: String, fourth: String): String {
        return StringBuilder(first).append(second).append(third).append(fourth).toString()
    }

    /**
     * Writes into the caller's builder, so repeated calls keep adding. With a builder holding
     * "x=", (5, ";") makes "x=5;" and returns that whole text.
     */
    @JvmStatic
    fun appendIntAndString(builder: StringBuilder, value: Int, text: String): String {
        builder.append(value)
        builder.append(text)
        return builder.toString()
    }

    /**
     * Appends text, then the tail of source from start to its end, e.g. ("id:", "abcdef", 2) adds
     * "id:cdef". A start below 0 or past source's length throws StringIndexOutOfBoundsException,
     * and a start equal to the length adds nothing from source.
     */
    @JvmStatic
    fun appendSubstring(builder: StringBuilder, text: String, source: String, start: Int): String {
        builder.append(text)
        builder.append(source.substring(start, source.length))
        return builder.toString()
    }

    // Puts a new empty list under the key and returns it.
    @JvmStatic
    fun putNewList(map: MutableMap<Any?, Any?>, key: Any?): ArrayList<Any?> {
        val list = ArrayList<Any?>()
        map.put(key, list)
        return list
    }

    /**
     * Both ends are included, so (1, 3) yields 1, 2 and 3. When first is greater than last the
     * iterator is empty.
     */
    @JvmStatic
    fun rangeIterator(first: Int, last: Int): IntIterator {
        return IntRange(first, last).iterator()
    }

    /**
     * The save stack is restored to saveCount between the two marker calls, and that order must be
     * kept. restoreToCount pops every save made after that count was taken.
     */
    @JvmStatic
    fun restoreCanvasInFinally(startMarker: Int, canvas: Canvas, saveCount: Int, endMarker: Int) {
        InlineMarker.finallyStart(startMarker)
        canvas.restoreToCount(saveCount)
        InlineMarker.finallyEnd(endMarker)
    }

    // Stores the java.sql type matching the given MySQL type.
    @JvmStatic
    fun putJavaType(mysqlType: Int, map: MutableMap<Any?, Any?>, key: String) {
        map.put(key, MysqlDefs.mysqlToJavaType(mysqlType))
    }

    /**
     * The two parts are joined and printed as one line followed by the stream's line separator.
     */
    @JvmStatic
    fun printConcat(first: String, second: String, stream: PrintStream) {
        stream.println(StringBuilder(first).append(second).toString())
    }

    /**
     * The page-mode area is set from the builder's whole contents, not only from text, and the
     * builder keeps the appended text afterwards.
     */
    @JvmStatic
    fun appendAndSetPageModeArea(builder: StringBuilder, text: String, properties: POSPrinterProperties) {
        builder.append(text)
        properties.setPageModeArea(builder.toString())
    }

    /**
     * Codes 1 to 3 are accepted; any other code, including 0, throws NullPointerException.
     */
    @JvmStatic
    fun paperTypeName(type: Int): String {
        if (type == 1) {
            return "GeneralPaper"
        }
        if (type == 2) {
            return "ThermalPaper"
        }
        if (type != 3) {
            throw NullPointerException()
        }
        return "StickerPaper"
    }

    @JvmStatic
    fun specialFieldName(type: Int): String {
        if (type == 1) {
            return "None"
        }
        if (type == 2) {
            return "PrintDate"
        }
        if (type == 3) {
            return "PrintTime"
        }
        if (type == 4) {
            return "PrintDateTime"
        }
        if (type == 5) {
            return "PrintPageNofM"
        }
        if (type == 6) {
            return "PageNumber"
        }
        if (type == 7) {
            return "TotalPageCount"
        }
        if (type == 8) {
            return "SystemName"
        }
        if (type == 9) {
            return "PrintUser"
        }
        if (type == 10) {
            return "NoItems"
        }
        if (type == 11) {
            return "NumberLines"
        }
        if (type == 12) {
            return "CompanyLogo"
        }
        if (type == 13) {
            return "CompanyScreenLogo"
        }
        if (type == 14) {
            return "CompanyPhoto01"
        }
        if (type == 15) {
            return "CompanyPhoto02"
        }
        if (type == 16) {
            return "CompanyPhoto03"
        }
        if (type == 17) {
            return "CompanyName"
        }
        if (type == 18) {
            return "CompanyNameLatin"
        }
        if (type == 19) {
            return "CompanyInformation"
        }
        if (type == 20) {
            return "CompanyInformationLatin"
        }
        if (type == 21) {
            return "CompanyTaxNumber"
        }
        if (type == 22) {
            return "CompanyVatNumber"
        }
        if (type == 23) {
            return "CompanyCommercialRegistry"
        }
        if (type == 24) {
            return "CompanyMobile"
        }
        if (type == 25) {
            return "CompanyPhone"
        }
        if (type == 26) {
            return "CompanyEmail"
        }
        if (type == 27) {
            return "CompanyLatitude"
        }
        if (type == 28) {
            return "CompanyLongitude"
        }
        if (type == 29) {
            return "CompanyBuildingNo"
        }
        if (type == 30) {
            return "CompanyPostalCode"
        }
        if (type == 31) {
            return "CompanyStreetName"
        }
        if (type == 32) {
            return "CompanyRegion"
        }
        if (type == 33) {
            return "CompanyCity"
        }
        if (type == 34) {
            return "CompanyCountry"
        }
        if (type == 35) {
            return "CompanyCountryCode"
        }
        if (type == 36) {
            return "CompanyPlotIdentification"
        }
        if (type == 37) {
            return "CompanyDistrict"
        }
        if (type == 38) {
            return "CompanyNotes"
        }
        if (type == 39) {
            return "CompanyURL"
        }
        if (type == 40) {
            return "PrinterInformation"
        }
        if (type == 41) {
            return "PrinterInformationLatin"
        }
        if (type == 42) {
            return "BranchLogo"
        }
        if (type == 43) {
            return "BranchName"
        }
        if (type == 44) {
            return "BranchLatinName"
        }
        if (type == 45) {
            return "BranchTaxNumber"
        }
        if (type == 46) {
            return "BranchVatNumber"
        }
        if (type == 47) {
            return "BranchCommercialRegistry"
        }
        if (type == 48) {
            return "BranchPhone"
        }
        if (type == 49) {
            return "BranchMobile"
        }
        if (type == 50) {
            return "BranchEmail"
        }
        if (type == 51) {
            return "BranchLatitude"
        }
        if (type == 52) {
            return "BranchLongitude"
        }
        if (type == 53) {
            return "BranchCompanyInfo"
        }
        if (type == 54) {
            return "BranchPrintInfo"
        }
        if (type == 55) {
            return "BranchCompanyLatinInfo"
        }
        if (type == 56) {
            return "BranchPrintLatinInfo"
        }
        if (type == 57) {
            return "BranchBuildingNo"
        }
        if (type == 58) {
            return "BranchDistrict"
        }
        if (type == 59) {
            return "BranchCity"
        }
        if (type == 60) {
            return "BranchCountry"
        }
        if (type == 61) {
            return "BranchCountryCode"
        }
        if (type == 62) {
            return "BranchPlotIdentification"
        }
        if (type == 63) {
            return "BranchPostalCode"
        }
        if (type == 64) {
            return "BranchStreetName"
        }
        if (type == 65) {
            return "BranchNotes"
        }
        if (type == 66) {
            return "BranchURL"
        }
        if (type == 67) {
            return "ImageBarcode"
        }
        if (type == 68) {
            return "ImageBillQR"
        }
        if (type == 69) {
            return "ImageInfoQR"
        }
        if (type == 70) {
            return "ImageCard"
        }
        if (type == 71) {
            return "TitleItems"
        }
        if (type == 72) {
            return "FieldItems"
        }
        if (type == 73) {
            return "TitleReport"
        }
        if (type == 74) {
            return "FieldReport"
        }
        if (type == 75) {
            return "TitleReportSum"
        }
        if (type != 76) {
            throw NullPointerException()
        }
        return "FieldReportSum"
    }

    @JvmStatic
    fun alignmentName(type: Int): String {
        if (type == 1) {
            return "Left"
        }
        if (type == 2) {
            return "Center"
        }
        if (type != 3) {
            throw NullPointerException()
        }
        return "Right"
    }

    @JvmStatic
    fun printerTypeName(type: Int): String {
        if (type == 1) {
            return "General"
        }
        if (type == 2) {
            return "Golden"
        }
        if (type == 3) {
            return "Epson"
        }
        if (type == 4) {
            return "Bixolon"
        }
        if (type == 5) {
            return "Sunmi"
        }
        return "null"
    }

    // Ordinals of the border side values.
    @JvmStatic
    fun borderSideValues(): IntArray {
        return EnumOrdinals.range(15)
    }

    // Ordinals of the field type values.
    @JvmStatic
    fun fieldTypeValues(): IntArray {
        return EnumOrdinals.range(19)
    }

    // Ordinals of the link type values.
    @JvmStatic
    fun linkTypeValues(): IntArray {
        return EnumOrdinals.range(11)
    }

    // Ordinals of the report object values.
    @JvmStatic
    fun reportObjectValues(): IntArray {
        return EnumOrdinals.range(13)
    }

    // Ordinals of the special field values.
    @JvmStatic
    fun specialFieldValues(): IntArray {
        return EnumOrdinals.range(76)
    }

    @JvmStatic
    fun subtractMultiplyAdd(value: Float, offset: Float, factor: Float, addend: Float): Float {
        return (value - offset) * factor + addend
    }

    @JvmStatic
    fun remainingAfterLength(text: String, width: Int, value: Int): Int {
        return value - (width - text.length)
    }

    @JvmStatic
    fun scaledLengthPlus(text: String, factor: Int, addend: Int): Int {
        return text.length * factor + addend
    }

    @JvmStatic
    fun countryName(type: Int): String {
        if (type == 1) {
            return "None"
        }
        if (type == 2) {
            return "Turkey"
        }
        if (type == 3) {
            return "Saudi"
        }
        if (type == 4) {
            return "Kurdistan"
        }
        if (type == 5) {
            return "Iraq"
        }
        if (type == 6) {
            return "Malaysia"
        }
        if (type == 7) {
            return "Lebanon"
        }
        if (type == 8) {
            return "Yemen"
        }
        if (type == 9) {
            return "Egypt"
        }
        if (type != 10) {
            throw NullPointerException()
        }
        return "Manager"
    }

    @JvmStatic
    fun borderSideName(type: Int): String {
        if (type == 1) {
            return "All"
        }
        if (type == 2) {
            return "Left"
        }
        if (type == 3) {
            return "Right"
        }
        if (type == 4) {
            return "Top"
        }
        if (type == 5) {
            return "Bottom"
        }
        if (type == 6) {
            return "LeftRight"
        }
        if (type == 7) {
            return "LeftTop"
        }
        if (type == 8) {
            return "RightTop"
        }
        if (type == 9) {
            return "LeftBottom"
        }
        if (type == 10) {
            return "RightBottom"
        }
        if (type == 11) {
            return "TopBottom"
        }
        if (type == 12) {
            return "LeftRightTop"
        }
        if (type == 13) {
            return "LeftRightBottom"
        }
        if (type == 14) {
            return "LeftTopBottom"
        }
        if (type != 15) {
            throw NullPointerException()
        }
        return "RightTopBottom"
    }

    @JvmStatic
    fun fieldTypeName(type: Int): String {
        if (type == 1) {
            return "None"
        }
        if (type == 2) {
            return "NoBill"
        }
        if (type == 3) {
            return "NoBond"
        }
        if (type == 4) {
            return "Text"
        }
        if (type == 5) {
            return "Price"
        }
        if (type == 6) {
            return "Qty"
        }
        if (type == 7) {
            return "PriceDecimalZero"
        }
        if (type == 8) {
            return "PriceSecondCurrency"
        }
        if (type == 9) {
            return "PriceDecimalZeroCurrency"
        }
        if (type == 10) {
            return "Date"
        }
        if (type == 11) {
            return "Time"
        }
        if (type == 12) {
            return "DateTime"
        }
        if (type == 13) {
            return "NumberToText"
        }
        if (type == 14) {
            return "NumberToTextLatin"
        }
        if (type == 15) {
            return "NumberToTextSecond"
        }
        if (type == 16) {
            return "Translation"
        }
        if (type == 17) {
            return "NumberToBarcode"
        }
        if (type == 18) {
            return "TextToQR"
        }
        if (type != 19) {
            throw NullPointerException()
        }
        return "GuidToImage"
    }

    @JvmStatic
    fun linkTypeName(type: Int): String {
        if (type == 1) {
            return "None"
        }
        if (type == 2) {
            return "Whatsapp"
        }
        if (type == 3) {
            return "Facebook"
        }
        if (type == 4) {
            return "Twitter"
        }
        if (type == 5) {
            return "Instagram"
        }
        if (type == 6) {
            return "YouTube"
        }
        if (type == 7) {
            return "Android"
        }
        if (type == 8) {
            return "Apple"
        }
        if (type == 9) {
            return "Web"
        }
        if (type == 10) {
            return "Phone"
        }
        if (type != 11) {
            throw NullPointerException()
        }
        return "Mobile"
    }

    @JvmStatic
    fun verticalAlignmentName(type: Int): String {
        if (type == 1) {
            return "Top"
        }
        if (type == 2) {
            return "Middle"
        }
        if (type != 3) {
            throw NullPointerException()
        }
        return "Bottom"
    }

    @JvmStatic
    fun lineStyleName(type: Int): String {
        if (type == 1) {
            return "None"
        }
        if (type == 2) {
            return "Single"
        }
        if (type == 3) {
            return "Stroke"
        }
        if (type == 4) {
            return "Point"
        }
        if (type != 5) {
            throw NullPointerException()
        }
        return "DottedDashed"
    }

    @JvmStatic
    fun reportObjectName(type: Int): String {
        if (type == 1) {
            return "None"
        }
        if (type == 2) {
            return "Page"
        }
        if (type == 3) {
            return "ReportHeader"
        }
        if (type == 4) {
            return "PageHeader"
        }
        if (type == 5) {
            return "DetailsHeader"
        }
        if (type == 6) {
            return "DetailsPage"
        }
        if (type == 7) {
            return "ReportFooter"
        }
        if (type == 8) {
            return "PageFooter"
        }
        if (type == 9) {
            return "TextObject"
        }
        if (type == 10) {
            return "LineObject"
        }
        if (type == 11) {
            return "BoxObject"
        }
        if (type == 12) {
            return "SpecialObject"
        }
        if (type != 13) {
            throw NullPointerException()
        }
        return "FieldObiect"
    }
}
