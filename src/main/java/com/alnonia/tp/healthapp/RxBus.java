/*
 * Process-wide event bus: post pushes any object into one shared subject, and observeEvent gives a
 * subscriber only the posted objects of one type.
 */
package com.alnonia.tp.healthapp;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class RxBus {
  private static volatile RxBus instance;

  /**
   * Serialized so posts from several threads reach subscribers one at a time; subscribers receive
   * only events posted after they subscribe.
   */
  private final Subject bus = new SerializedSubject<>(PublishSubject.create());

  public static RxBus getInstance() {
    RxBus rxBus = instance;
    if (rxBus == null) {
      synchronized (RxBus.class) {
        rxBus = instance;
        if (rxBus == null) {
          rxBus = new RxBus();
          instance = rxBus;
        }
      }
    }
    return rxBus;
  }

  public void post(Object obj) {
    bus.onNext(obj);
  }

  public <T>Observable<T> observeEvent(Class<T> eventType) {
    return bus.ofType(eventType);
  }
}
