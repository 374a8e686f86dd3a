/*
 * Builds a CustomCommandSender by passing the BluzManager from its provider to
 * BluzModule.provideCustomCommandSender, which constructs a new sender on each call.
 * BluzComponentImpl wraps this factory in a ScopedProvider, so the component keeps one sender, and
 * hands in the scoped manager provider, so the sender shares the component's BluzManager.
 */
package com.actions.ihome.di.module;

import com.actions.ibluz.manager.BluzManager;
import com.actions.ihome.CustomCommandSender;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CustomCommandSenderFactory implements Factory<CustomCommandSender> {
  private final BluzModule module;
  private final Provider<BluzManager> bluzManagerProvider;

  @Override
  public CustomCommandSender get() {  
    return createCustomCommandSender();
  }

  public CustomCommandSenderFactory(BluzModule module, Provider<BluzManager> bluzManagerProvider) {  
    assert module != null;
    this.module = module;
    assert bluzManagerProvider != null;
    this.bluzManagerProvider = bluzManagerProvider;
  }

  public CustomCommandSender createCustomCommandSender() {  
    // A null from the module throws NullPointerException with the message given here.
    return Preconditions.checkNotNull(module.provideCustomCommandSender(bluzManagerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CustomCommandSender> create(BluzModule module, Provider<BluzManager> bluzManagerProvider) {  
    return new CustomCommandSenderFactory(module, bluzManagerProvider);
  }
}
