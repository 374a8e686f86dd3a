/*
 * Wires one object graph from a BluzModule, a ManagerModule and a parent AppComponent, then
 * injects it into a RealIHomeTranslator. The listener comes from the AppComponent, so that
 * component must be built first. Every provider except the listener is wrapped in ScopedProvider,
 * so each component creates at most one instance of each type and shares it among all dependents;
 * for example one IHomeResponder reaches the status manager, router, radio processor and response
 * handler.
 */
package com.actions.ihome.di.component;

import com.actions.ibluz.manager.BluzManager;
import com.actions.ihome.CustomCommandSender;
import com.actions.ihome.GlobalStatusManager;
import com.actions.ihome.IHomeResponder;
import com.actions.ihome.OnDataReceiveListener;
import com.actions.ihome.RealIHomeTranslator;
import com.actions.ihome.TranslatorMembersInjector;
import com.actions.ihome.di.module.AlarmProcessorFactory;
import com.actions.ihome.di.module.BluzManagerFactory;
import com.actions.ihome.di.module.BluzModule;
import com.actions.ihome.di.module.CommandRouterFactory;
import com.actions.ihome.di.module.CustomCommandSenderFactory;
import com.actions.ihome.di.module.GlobalStatusManagerFactory;
import com.actions.ihome.di.module.IHomeResponderFactory;
import com.actions.ihome.di.module.ManagerModule;
import com.actions.ihome.di.module.ModeSwitchProcessorFactory;
import com.actions.ihome.di.module.RadioProcessorFactory;
import com.actions.ihome.di.module.ResponseHandlerFactory;
import com.actions.ihome.processor.AlarmProcessor;
import com.actions.ihome.processor.CommandRouter;
import com.actions.ihome.processor.ModeSwitchProcessor;
import com.actions.ihome.processor.RadioProcessor;
import com.actions.ihome.processor.ResponseHandler;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

public final class BluzComponentImpl implements BluzComponent {
  /**
   * Not scoped here; each get asks the AppComponent, whose own scoped provider caches the
   * listener.
   */
  private Provider<OnDataReceiveListener> listenerProvider;
  private Provider<BluzManager> bluzManagerProvider;
  private Provider<CustomCommandSender> customCommandSenderProvider;
  private Provider<GlobalStatusManager> globalStatusManagerProvider;
  private Provider<IHomeResponder> responderProvider;
  private Provider<CommandRouter> commandRouterProvider;
  private Provider<AlarmProcessor> alarmProcessorProvider;
  private Provider<ModeSwitchProcessor> modeSwitchProcessorProvider;
  private Provider<RadioProcessor> radioProcessorProvider;
  private Provider<ResponseHandler> responseHandlerProvider;
  /**
   * Used only by injectTranslator; it holds the seven providers the translator receives.
   */
  private MembersInjector<RealIHomeTranslator> translatorInjector;

  private BluzComponentImpl(BluzComponentBuilder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static BluzComponentBuilder builder() {  
    return new BluzComponentBuilder();
  }

  /**
   * Providers are created in dependency order, because each factory stores the provider references
   * handed to it now; passing a field not yet assigned would give the factory null. No instance is
   * built here, since ScopedProvider creates each object on its first get.
   */
  private void initialize(final BluzComponentBuilder builder) {  
    this.bluzManagerProvider = ScopedProvider.create(BluzManagerFactory.create(builder.bluzModule));
    this.customCommandSenderProvider = ScopedProvider.create(CustomCommandSenderFactory.create(builder.bluzModule, bluzManagerProvider));
    // Anonymous factory that forwards to the parent component on every get; checkNotNull turns a
    // null listener into a NullPointerException with the message below.
    this.listenerProvider = new Factory<OnDataReceiveListener>() {
      private final AppComponent appComponent = builder.appComponent;
      
      @Override
      public OnDataReceiveListener get() {  
        return getListener();
      }
      
      public OnDataReceiveListener getListener() {  
        return Preconditions.checkNotNull(appComponent.getOnDataReceiveListener(), "Cannot return null from a non-@Nullable component method");
      }
      
    };
    // The responder needs the listener, which is why listenerProvider is assigned just above.
    this.responderProvider = ScopedProvider.create(IHomeResponderFactory.create(builder.bluzModule, listenerProvider));
    this.globalStatusManagerProvider = ScopedProvider.create(GlobalStatusManagerFactory.create(builder.bluzModule, bluzManagerProvider, responderProvider));
    // The processors take the scoped sender, status manager and responder providers, so they share
    // those instances rather than building their own.
    this.commandRouterProvider = ScopedProvider.create(CommandRouterFactory.create(builder.managerModule, customCommandSenderProvider, globalStatusManagerProvider, responderProvider));
    this.alarmProcessorProvider = ScopedProvider.create(AlarmProcessorFactory.create(builder.managerModule, customCommandSenderProvider, globalStatusManagerProvider));
    this.modeSwitchProcessorProvider = ScopedProvider.create(ModeSwitchProcessorFactory.create(builder.managerModule, customCommandSenderProvider, globalStatusManagerProvider));
    this.radioProcessorProvider = ScopedProvider.create(RadioProcessorFactory.create(builder.managerModule, customCommandSenderProvider, globalStatusManagerProvider, responderProvider));
    this.responseHandlerProvider = ScopedProvider.create(ResponseHandlerFactory.create(builder.managerModule, responderProvider));
    this.translatorInjector = TranslatorMembersInjector.create(customCommandSenderProvider, responderProvider, commandRouterProvider, alarmProcessorProvider, modeSwitchProcessorProvider, radioProcessorProvider, responseHandlerProvider);
  }

  @Override
  public void injectTranslator(RealIHomeTranslator realIHomeTranslator) {  
    // Hands the translator to the injector built in initialize; because its providers are scoped,
    // repeated calls draw on the same cached objects.
    translatorInjector.injectMembers(realIHomeTranslator);
  }

  public static final class BluzComponentBuilder {
    private BluzModule bluzModule;
    private ManagerModule managerModule;
    private AppComponent appComponent;
    
    private BluzComponentBuilder() {}
    
    public BluzComponent build() {
      // bluzModule is checked before managerModule is filled in and appComponent is checked, so a
      // missing BluzModule is reported first.
      if (bluzModule == null) {
        throw new IllegalStateException(BluzModule.class.getCanonicalName() + " must be set");
      }
      // The builder has no setter for managerModule, so build supplies a ManagerModule and reuses
      // it if build is called again.
      if (managerModule == null) {
        this.managerModule = new ManagerModule();
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new BluzComponentImpl(this);
    }
    
    public BluzComponentBuilder setBluzModule(BluzModule bluzModule) {
      this.bluzModule = Preconditions.checkNotNull(bluzModule);
      return this;
    }
    
    /**
     * The AppComponent supplies the listener that feeds the responder.
     */
    public BluzComponentBuilder setAppComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }
}
