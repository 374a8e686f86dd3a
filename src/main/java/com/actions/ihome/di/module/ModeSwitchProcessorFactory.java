/*
 * Builds a ModeSwitchProcessor from the module, feeding it a CustomCommandSender and a
 * GlobalStatusManager read from the providers at the moment of each request. get and
 * createModeSwitchProcessor are one path, and the static create just calls the constructor. No
 * result is kept, so every get calls provideModeSwitchProcessor again. Whether those calls share a
 * sender or status manager depends only on the providers given here.
 */
package com.actions.ihome.di.module;

import com.actions.ihome.CustomCommandSender;
import com.actions.ihome.GlobalStatusManager;
import com.actions.ihome.processor.ModeSwitchProcessor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Produces a ModeSwitchProcessor through ManagerModule.provideModeSwitchProcessor. Unlike
 * CommandRouter and RadioProcessor, it takes no responder.
 */
public final class ModeSwitchProcessorFactory implements Factory<ModeSwitchProcessor> {
  private final ManagerModule module;
  private final Provider<CustomCommandSender> customCommandSenderProvider;
  private final Provider<GlobalStatusManager> globalStatusManagerProvider;

  @Override
  public ModeSwitchProcessor get() {  
    return createModeSwitchProcessor();
  }

  public ModeSwitchProcessorFactory(ManagerModule module, Provider<CustomCommandSender> customCommandSenderProvider, Provider<GlobalStatusManager> globalStatusManagerProvider) {  
    // With assertions disabled these lines do nothing, and a null module or provider is stored and
    // fails later, on the first get.
    assert module != null;
    this.module = module;
    assert customCommandSenderProvider != null;
    this.customCommandSenderProvider = customCommandSenderProvider;
    assert globalStatusManagerProvider != null;
    this.globalStatusManagerProvider = globalStatusManagerProvider;
  }

  public ModeSwitchProcessor createModeSwitchProcessor() {  
    // The sender is fetched before the status manager. A null processor throws
    // NullPointerException with this message.
    return Preconditions.checkNotNull(module.provideModeSwitchProcessor(customCommandSenderProvider.get(), globalStatusManagerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Returns the instance typed as Factory so a component can hold it beside the other factories.
   */
  public static Factory<ModeSwitchProcessor> create(ManagerModule module, Provider<CustomCommandSender> customCommandSenderProvider, Provider<GlobalStatusManager> globalStatusManagerProvider) {  
    return new ModeSwitchProcessorFactory(module, customCommandSenderProvider, globalStatusManagerProvider);
  }
}
