package com.alvarex.basis.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class RetryTest {

    /** Answers 1, 2, 3, ... and counts the calls. */
    private static class Counter implements FunctionInterfaces.F0<Integer> {
        int calls = 0;

        @Override
        public Integer f() {
            return ++calls;
        }
    }

    private static FunctionInterfaces.F1<Boolean, Integer> reaches(final int value) {
        return new FunctionInterfaces.F1<Boolean, Integer>() {
            @Override
            public Boolean f(Integer result) {
                return result >= value;
            }
        };
    }

    @Test
    public void stopsAtTheFirstResultThatIsDone() {
        Counter counter = new Counter();

        Option<Integer> result = Retry.create(10).execute(counter, reaches(3), Retry.WaitBetweenRetry.wait(1L, TimeUnit.MILLISECONDS));

        assertTrue(result.hasValue());
        assertEquals(Integer.valueOf(3), result.get());
        assertEquals(3, counter.calls);
    }

    @Test
    public void givesTheLastResultWhenTheAttemptsRunOut() {
        Counter counter = new Counter();

        Option<Integer> result = Retry.create(4).execute(counter, reaches(100), Retry.WaitBetweenRetry.wait(1L, TimeUnit.MILLISECONDS));

        assertEquals(Integer.valueOf(4), result.get());
        assertEquals(4, counter.calls);
    }

    @Test
    public void aCallWithoutAResultGivesAnEmptyOption() {
        Option<Integer> result = Retry.create(2).execute(new FunctionInterfaces.F0<Integer>() {
            @Override
            public Integer f() {
                return null;
            }
        }, reaches(1), Retry.WaitBetweenRetry.wait(1L, TimeUnit.MILLISECONDS));

        assertFalse(result.hasValue());
    }
}
