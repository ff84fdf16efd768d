package com.galveto.key.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galveto.key.host.Backend;
import com.galveto.key.host.Phone;
import com.galveto.key.utility.AppParameters;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TermsActivityTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void theTermsLinkShowsTheContractForTheDisplayLanguage() throws Exception {
        Phone phone = new Phone().quiet().start().waitMs(2500);
        phone.tap("txtTerms").waitMs(1500);
        assertEquals(TermsActivity.class, phone.current().getClass());
        String terms = phone.text("txtTerms");
        // The displayed text doubles as the failure message, so a mismatch shows what was actually
        // on screen.
        assertTrue(terms, terms.startsWith("Confidentiality agreement (" + AppParameters.sDisplayLanguage + ")"));
    }
}
