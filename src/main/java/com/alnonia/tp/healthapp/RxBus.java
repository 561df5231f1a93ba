package com.alnonia.tp.healthapp;

import f.h.a_2;
import f.h.c_2;

/**
 * Process-wide event bus, created on first use.
 */
public class RxBus {
  private static volatile RxBus instance;

  private final c_2 bus = new f.h.b_2<>(a_2.pk());

  /**
   * Double-checked creation. The volatile field makes the fully built bus visible to other
   * threads.
   */
  public static RxBus getInstance() {
    RxBus rxBus = instance;
    if (instance == null) {
      synchronized (RxBus.class) {
        rxBus = instance;
        if (instance == null) {
          rxBus = new RxBus();
          instance = rxBus;
        }
      }
    }
    return rxBus;
  }

  public void post(Object obj) {
    bus.av(obj);
  }

  public <T>f.a_2<T> observeEvent(Class<T> eventType) {
    return bus.f(eventType);
  }
}
