/*
 * Tests slip-number formatting and check-digit validation, first-match and all-match path lookup
 * in XmlNode, and the joined message for missing required inputs. Robolectric supplies the
 * application context the message builder needs.
 */
package jp.co.quabetor.QuabetorOfficialApp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import jp.co.quabetor.QuabetorOfficialApp.type.RequiredInputItem;

import jp.co.quabetor.QuabetorOfficialApp.xml.XmlNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {

    @Test
    public void slipNumbersAreFormattedFromFullWidthDigits() {
        // Full-width digits are turned into ASCII digits, and the 12 digits are grouped 4-4-4.
        assertEquals("1234-5678-9013", PhoneNumberFormatter.formatPhoneNumber("１２３４５６７８９０１３"));
        // The spaces are dropped, and the remaining 11 digits are grouped 3-4-4 instead.
        assertEquals("123-4567-8903", PhoneNumberFormatter.formatPhoneNumber("123 4567 8903"));
        // A 5-digit input fits neither grouping and comes back unchanged.
        assertEquals("12345", PhoneNumberFormatter.formatPhoneNumber("12345"));
    }

    @Test
    public void slipNumberCheckDigitIsTheBodyModuloSeven() {
        // 12345678901 % 7 == 3
        assertTrue(PhoneNumberFormatter.isValidSlipNumber("1234-5678-9013"));
        // The body here is the same as above, which leaves 3, so a last digit of 4 fails.
        assertFalse(PhoneNumberFormatter.isValidSlipNumber("123456789014"));
        // A 13-digit number is rejected even though it starts with the valid 12.
        assertFalse(PhoneNumberFormatter.isValidSlipNumber("1234567890113"));
        assertFalse(PhoneNumberFormatter.isValidSlipNumber("1234"));
        // The empty string goes through ScanResultParser, not PhoneNumberFormatter, and is
        // rejected there too.
        assertFalse(ScanResultParser.isValidCheckDigit(""));
    }

    @Test
    public void xmlPathsFindTheFirstMatchAndAllMatches() {
        // There are two list elements, so single-match and all-match lookups give different
        // results on the same path.
        XmlNode root = XmlNode.parse("<res><head><code>0</code></head>"
                + "<list><item>a</item></list><list><item>b</item><item>c</item></list></res>");
        assertEquals("0", root.findText("head.code"));
        // findText stops at the first match in document order, "a" in the first list.
        assertEquals("a", root.findText("list.item"));
        // A path that matches nothing gives null, not an empty string.
        assertNull(root.findText("head.missing"));
        List<XmlNode> items = root.findNodes("list.item");
        // findNodes collects matches across both list elements: one from the first and two from
        // the second.
        assertEquals(3, items.size());
        // An empty path reads the node's own text.
        assertEquals("c", items.get(2).findText(""));
        // Mismatched tags make parse return null instead of throwing.
        assertNull(XmlNode.parse("<a></b>"));
    }

    @Test
    public void requiredInputMessageFollowsTheFixedOrder() {
        // SHIPDATE is passed before ADDRESSEE, yet the addressee line comes first, so the order is
        // not taken from the list. The lines are joined by a newline, with none after the last.
        assertEquals("Enter the addressee.\nEnter the shipping date.",
                RequiredInputItem.buildRequiredInputMessage(RuntimeEnvironment.getApplication(),
                        Arrays.asList(RequiredInputItem.SHIPDATE, RequiredInputItem.ADDRESSEE)));
        // No missing items gives an empty string.
        assertEquals("", RequiredInputItem.buildRequiredInputMessage(RuntimeEnvironment.getApplication(),
                Collections.emptyList()));
    }
}
