/*
 * Builds a RadioProcessor by passing three dependencies to ManagerModule.provideRadioProcessor: a
 * command sender, the global status manager and an IHomeResponder, each taken from its own
 * provider. The module, sender and status manager are wired the same way as in the alarm and mode
 * switch factories; the responder provider is the fourth constructor argument and is read last.
 * The factory keeps no processor of its own, so each request asks the module afresh.
 */
package com.actions.ihome.di.module;

import com.actions.ihome.CustomCommandSender;
import com.actions.ihome.GlobalStatusManager;
import com.actions.ihome.IHomeResponder;
import com.actions.ihome.processor.RadioProcessor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * This factory produces a RadioProcessor through ManagerModule.provideRadioProcessor, and
 * BluzComponentImpl holds it in radioProcessorProvider.
 */
public final class RadioProcessorFactory implements Factory<RadioProcessor> {
  private final ManagerModule module;
  private final Provider<CustomCommandSender> customCommandSenderProvider;
  private final Provider<GlobalStatusManager> globalStatusManagerProvider;
  private final Provider<IHomeResponder> responderProvider;

  @Override
  public RadioProcessor get() {  
    return createRadioProcessor();
  }

  public RadioProcessorFactory(ManagerModule module, Provider<CustomCommandSender> customCommandSenderProvider, Provider<GlobalStatusManager> globalStatusManagerProvider, Provider<IHomeResponder> responderProvider) {  
    // These asserts are active only with assertions enabled; otherwise a null provider is stored
    // and fails on the first get.
    assert module != null;
    this.module = module;
    assert customCommandSenderProvider != null;
    this.customCommandSenderProvider = customCommandSenderProvider;
    assert globalStatusManagerProvider != null;
    this.globalStatusManagerProvider = globalStatusManagerProvider;
    assert responderProvider != null;
    this.responderProvider = responderProvider;
  }

  public RadioProcessor createRadioProcessor() {  
    // Providers are read in order: sender, status manager, responder. When they are
    // ScopedProviders, these are the component's shared instances. A null processor throws
    // NullPointerException.
    return Preconditions.checkNotNull(module.provideRadioProcessor(customCommandSenderProvider.get(), globalStatusManagerProvider.get(), responderProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static shortcut for the four-argument constructor, returning the plain Factory type.
   */
  public static Factory<RadioProcessor> create(ManagerModule module, Provider<CustomCommandSender> customCommandSenderProvider, Provider<GlobalStatusManager> globalStatusManagerProvider, Provider<IHomeResponder> responderProvider) {  
    return new RadioProcessorFactory(module, customCommandSenderProvider, globalStatusManagerProvider, responderProvider);
  }
}
