/*
 * Pins the output of BillingUtils' static formatters with fixed inputs: grouped amounts that are
 * blank near zero unless forced, dates and times cut from "yyyy-MM-dd HH:mm:ss" text, amounts in
 * English words with the cents over 100, currency group membership, and the edition number each
 * package name maps to. Plain JUnit runs it, with no Android runtime.
 */
package app.main;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The number, date and word formats the screens and prints show, and the edition of a package.
 */
public class BillingUtilsTest {

    @Test
    public void amountsAreGroupedAndZeroIsBlankUnlessAsked() {
        assertEquals("1,234.5", BillingUtils.formatAmount(1234.5, false));
        // 0.001 rounds to zero, so with false it shows blank, while 0 with true shows "0".
        assertEquals("", BillingUtils.formatAmount(0.001, false));
        assertEquals("0", BillingUtils.formatAmount(0, true));
        // The field format rounds to two places with no grouping: 1234.567 gives "1234.57".
        assertEquals("1234.57", BillingUtils.formatAmountField(1234.567, true));
        assertEquals("2.5", BillingUtils.trimTrailingZeros(2.50));
    }

    @Test
    public void datesAndTimesAreCutFromDateTimes() {
        assertEquals("2024-05-01", BillingUtils.truncateDate("2024-05-01 13:45:10"));
        assertEquals("13:45", BillingUtils.extractTime("2024-05-01 13:45:10"));
        // The clock time stays the same and only changes form, with T and Z added.
        assertEquals("2024-05-01T13:45:10Z", BillingUtils.toIsoUtc("2024-05-01 13:45:10"));
    }

    @Test
    public void amountsInWordsAndBorders() {
        // 121.5 gives the whole part in words, then the cents as 50/100.
        assertEquals("one hundred twenty-one and 50/100", BillingUtils.currencyToWords("", 121.5, true));
        // Code 9 belongs to groups four and one but not to group two.
        assertTrue(BillingUtils.isCurrencyGroupFour(9));
        assertTrue(BillingUtils.isCurrencyGroupOne(9));
        assertFalse(BillingUtils.isCurrencyGroupTwo(9));
    }

    @Test
    public void editionComesFromThePackage() {
        assertEquals(3, BillingUtils.modeOfPackage("com.taldavik.delivery"));
        assertEquals(11, BillingUtils.modeOfPackage("com.taldavik.pos"));
        assertEquals(1, BillingUtils.modeOfPackage("com.taldavik.account"));
    }
}
