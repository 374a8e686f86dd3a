/*
 * Builds an AlarmProcessor on request by reading a CustomCommandSender and then a
 * GlobalStatusManager from the two providers and passing both to the module. get and
 * createAlarmProcessor take the same path, and the static create is a shortcut for the
 * constructor. Nothing is cached here, so any sharing of the processor or its parts depends on the
 * providers passed in and on whatever wraps this factory.
 */
package com.actions.ihome.di.module;

import com.actions.ihome.CustomCommandSender;
import com.actions.ihome.GlobalStatusManager;
import com.actions.ihome.processor.AlarmProcessor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Produces an AlarmProcessor through ManagerModule.provideAlarmProcessor.
 */
public final class AlarmProcessorFactory implements Factory<AlarmProcessor> {
  private final ManagerModule module;
  private final Provider<CustomCommandSender> customCommandSenderProvider;
  private final Provider<GlobalStatusManager> globalStatusManagerProvider;

  @Override
  public AlarmProcessor get() {  
    return createAlarmProcessor();
  }

  public AlarmProcessorFactory(ManagerModule module, Provider<CustomCommandSender> customCommandSenderProvider, Provider<GlobalStatusManager> globalStatusManagerProvider) {  
    // These checks run only when the JVM has assertions enabled; otherwise a null argument is
    // stored and fails only when createAlarmProcessor first uses it.
    assert module != null;
    this.module = module;
    assert customCommandSenderProvider != null;
    this.customCommandSenderProvider = customCommandSenderProvider;
    assert globalStatusManagerProvider != null;
    this.globalStatusManagerProvider = globalStatusManagerProvider;
  }

  public AlarmProcessor createAlarmProcessor() {  
    // The sender is fetched before the status manager. A null processor throws
    // NullPointerException with this message.
    return Preconditions.checkNotNull(module.provideAlarmProcessor(customCommandSenderProvider.get(), globalStatusManagerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Returns the factory as the plain Factory type, the form in which it is wired into a component.
   */
  public static Factory<AlarmProcessor> create(ManagerModule module, Provider<CustomCommandSender> customCommandSenderProvider, Provider<GlobalStatusManager> globalStatusManagerProvider) {  
    return new AlarmProcessorFactory(module, customCommandSenderProvider, globalStatusManagerProvider);
  }
}
