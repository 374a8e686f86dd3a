/*
 * Callback contract with three parameterless notifications that a subject sends to each registered
 * observer.
 */
package com.cylevel.zenergy.manager;

public interface IHomeObserver {

    void update();
    void updateSpeakerState();
    void noSync();
}
