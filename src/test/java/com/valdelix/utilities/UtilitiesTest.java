/*
 * Checks how tutorial passes are counted into a progress percentage and how NumberToWords spells
 * amounts in Persian.
 */
package com.valdelix.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    private static String words(String digits) {
        // Whitespace runs are collapsed and trimmed, so the assertions do not depend on the
        // spacing NumberToWords produces.
        return NumberToWords.Convert(digits, false).replaceAll("\\s+", " ").trim();
    }

    @Test
    public void tutorialProgressCountsEachOfTheTwelveTutorialsOnce() {
        Context context = RuntimeEnvironment.getApplication();
        // Reset first so that passes stored by earlier calls do not count.
        TutorialUtility.reset(context);
        assertEquals(0, TutorialUtility.progress(context));

        TutorialUtility.passTutorial(context, TutorialUtility.POSITION_HOME);
        // Passing the same tutorial twice counts once; one of twelve gives 8, since 100/12 = 8.33
        // is rounded down.
        TutorialUtility.passTutorial(context, TutorialUtility.POSITION_HOME);
        assertEquals(1, TutorialUtility.totalPassed(context));
        assertEquals(8, TutorialUtility.progress(context));

        TutorialUtility.passTutorial(context, TutorialUtility.POSITION_CHANGE_PASSWORD);
        TutorialUtility.passTutorial(context, TutorialUtility.POSITION_LOAN);
        TutorialUtility.passTutorial(context, TutorialUtility.POSITION_TRANSFER_SATNA);
        TutorialUtility.passTutorial(context, TutorialUtility.POSITION_INS_PAY);
        assertTrue(TutorialUtility.isPassed(context, TutorialUtility.POSITION_CHANGE_PASSWORD));
        assertFalse(TutorialUtility.isPassed(context, TutorialUtility.POSITION_ACCOUNT));
        // Five distinct tutorials give 500/12 = 41.67, rounded down to 41.
        assertEquals(41, TutorialUtility.progress(context));

        TutorialUtility.reset(context);
        assertEquals(0, TutorialUtility.totalPassed(context));
    }

    @Test
    public void amountsAreSpelledInPersianWordsWithCommasIgnored() {
        assertEquals("صفر", words("0"));
        assertEquals("نود", words("90"));
        assertEquals("سیصد و دوازده", words("312"));
        // Commas are ignored, so "1,000" reads as 1000.
        assertEquals("یک هزار", words("1,000"));
        assertEquals("یک هزار و دو", words("1002"));
        assertEquals("یک میلیون و دویست و پنجاه هزار", words("1,250,000"));
        // The thousands group of 2,500,000,017 is 000 and adds no words.
        assertEquals("دو میلیارد و پانصد میلیون و هفده", words("2,500,000,017"));
    }
}
