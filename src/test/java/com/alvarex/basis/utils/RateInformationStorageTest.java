package com.alvarex.basis.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RateInformationStorageTest {

    @Test
    public void thePromptShowsUntilItIsAnswered() {
        assertTrue(RateInformationStorage.showInteraction());
    }

    @Test
    public void laterHidesThePromptForTheGivenDays() {
        RateInformationStorage.postponeInteraction(60);
        assertFalse(RateInformationStorage.showInteraction());

        RateInformationStorage.postponeInteraction(-1);
        assertTrue(RateInformationStorage.showInteraction());
    }

    @Test
    public void neverHidesThePromptForGood() {
        RateInformationStorage.setNextInteractionDenied();
        RateInformationStorage.postponeInteraction(-1);
        assertFalse(RateInformationStorage.showInteraction());
    }
}
