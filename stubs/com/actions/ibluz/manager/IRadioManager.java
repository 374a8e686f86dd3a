/*
 * Stand-in for the speaker SDK (com.actions.ibluz), which no registry serves: the radio manager
 * that BluzManager.getRadioManager returns.
 */
package com.actions.ibluz.manager;

public interface IRadioManager {
    void setOnRadioUIChangedListener(BluzManagerData.OnRadioUIChangedListener listener);

    void setBand(int band);

    void select(int channel);
}
