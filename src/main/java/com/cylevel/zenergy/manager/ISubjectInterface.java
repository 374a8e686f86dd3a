/*
 * Declares how IHomeObserver instances are registered and removed, plus one method for each
 * notification fanned out to them.
 */
package com.cylevel.zenergy.manager;

public interface ISubjectInterface {
    void register(IHomeObserver observer);
    void unregister(IHomeObserver observer);
    void notifyObservers();
    void notifyObserverForSpeakerState();
    void noSync();

}
