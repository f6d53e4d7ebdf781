/*
 * Checks IDCardValidateUtil.IDCardValidate, which returns "" for an acceptable number and any
 * other string otherwise.
 */
package com.zendatra.healthy.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/** The input rule accounts rest on: ID card numbers. */
public class AccountRulesTest {

    @Test
    public void idCardNumbersFollowGb11643() {
        // Both the 18-digit form, with a final X in either case, and the 15-digit form must pass.
        for (String valid : new String[] {"320106199003071234", "11010519491231002X", "11010519491231002x",
                "330106198503152310", "110105491231002"}) {
            // The number itself is the assertion message, so a failure names the input that broke.
            assertEquals(valid, "", IDCardValidateUtil.IDCardValidate(valid));
        }
        // The rejected cases vary one thing each: a wrong check digit, 17 or 19 digits, a letter
        // where a digit belongs, an impossible or future birth date, a bad region prefix, and the
        // empty string.
        for (String invalid : new String[] {"320106199003071235", "32010619900307123", "32010619900307123A",
                "320106199002301234", "320106209901011234", "990106199003071234", "3201061990030712341", "",
                "11010549123100A"}) {
            assertNotEquals(invalid, "", IDCardValidateUtil.IDCardValidate(invalid));
        }
    }
}
