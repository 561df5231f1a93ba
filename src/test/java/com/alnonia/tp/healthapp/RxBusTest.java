/*
 * Checks that an event posted on the shared RxBus reaches only subscribers of its own class, so a
 * String does not reach an Integer subscriber.
 */
package com.alnonia.tp.healthapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class RxBusTest {
    @Test
    public void postReachesSubscribersOfItsTypeOnly() {
        List<String> strings = new ArrayList<>();
        List<Integer> integers = new ArrayList<>();
        RxBus.getInstance().observeEvent(String.class).subscribe(strings::add);
        RxBus.getInstance().observeEvent(Integer.class).subscribe(integers::add);

        RxBus.getInstance().post("band synced");

        assertEquals(List.of("band synced"), strings);
        assertTrue(integers.isEmpty());
    }
}
