/*
 * Component interface that hands out the app's data receive listener.
 */
package com.actions.ihome.di.component;

import com.actions.ihome.OnDataReceiveListener;

public interface AppComponent {
    OnDataReceiveListener getOnDataReceiveListener();
}
