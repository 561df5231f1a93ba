/*
 * Callback contract: implementers are handed the remaining time value on each tick.
 */
package org.zenbevex;

public interface TickListener {
    void onTick(long timeLeft);
}
