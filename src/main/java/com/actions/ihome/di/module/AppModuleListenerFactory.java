/*
 * Adapts AppModule.provideListener to the Factory interface, calling the module on every get. A
 * null listener makes createListener throw NullPointerException, so a module built with null fails
 * at first use rather than at construction.
 */
package com.actions.ihome.di.module;

import com.actions.ihome.OnDataReceiveListener;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModuleListenerFactory implements Factory<OnDataReceiveListener> {
  private final AppModule module;

  @Override
  public OnDataReceiveListener get() {  
    return createListener();
  }

  public AppModuleListenerFactory(AppModule module) {  
    // The assert only checks when assertions are enabled.
    assert module != null;
    this.module = module;
  }

  public OnDataReceiveListener createListener() {  
    return Preconditions.checkNotNull(module.provideListener(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OnDataReceiveListener> create(AppModule module) {  
    return new AppModuleListenerFactory(module);
  }
}
