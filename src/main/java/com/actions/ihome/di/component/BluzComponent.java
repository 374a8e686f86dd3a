/*
 * Component interface whose one method takes a RealIHomeTranslator to fill.
 */
package com.actions.ihome.di.component;

import com.actions.ihome.RealIHomeTranslator;

public interface BluzComponent {
    void injectTranslator(RealIHomeTranslator realIHomeTranslator);
}
