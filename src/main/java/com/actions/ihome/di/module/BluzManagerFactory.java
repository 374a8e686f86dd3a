/*
 * Adapts BluzModule.provideBluzManager to Factory; each get returns the manager the module was
 * built with, and a null one throws NullPointerException from checkNotNull. BluzComponentImpl
 * wraps it in a ScopedProvider and feeds it to the sender and status manager factories.
 */
package com.actions.ihome.di.module;

import com.actions.ibluz.manager.BluzManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BluzManagerFactory implements Factory<BluzManager> {
  private final BluzModule module;

  @Override
  public BluzManager get() {  
    return createBluzManager();
  }

  public BluzManagerFactory(BluzModule module) {  
    assert module != null;
    this.module = module;
  }

  public BluzManager createBluzManager() {  
    return Preconditions.checkNotNull(module.provideBluzManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<BluzManager> create(BluzModule module) {  
    return new BluzManagerFactory(module);
  }
}
