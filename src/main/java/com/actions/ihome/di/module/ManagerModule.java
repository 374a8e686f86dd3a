/*
 * Constructs the router and processor objects from a sender, a status manager and a responder,
 * each method returning a new instance per call. BluzComponentImpl creates this module itself when
 * its builder has none, and calls these methods through factories wrapped in ScopedProvider, which
 * keeps one instance of each per component.
 */
package com.actions.ihome.di.module;

import com.actions.ihome.CustomCommandSender;
import com.actions.ihome.GlobalStatusManager;
import com.actions.ihome.IHomeResponder;
import com.actions.ihome.processor.AlarmProcessor;
import com.actions.ihome.processor.CommandRouter;
import com.actions.ihome.processor.ModeSwitchProcessor;
import com.actions.ihome.processor.RadioProcessor;
import com.actions.ihome.processor.RespondProcessorImpl;
import com.actions.ihome.processor.ResponseHandler;

import dagger.Module;
import dagger.Provides;

/**
 * Provides the processors. The factories call these methods by name.
 */
@Module
public class ManagerModule {

    /**
     * The methods are package-private, so only classes in this package can call them.
     */
    @Provides
    AlarmProcessor provideAlarmProcessor(CustomCommandSender customCommandSender, GlobalStatusManager globalStatusManager) {
        return new AlarmProcessor(customCommandSender, globalStatusManager);
    }

    @Provides
    CommandRouter provideCommandRouter(CustomCommandSender customCommandSender, GlobalStatusManager globalStatusManager, IHomeResponder responder) {
        return new CommandRouter(customCommandSender, globalStatusManager, responder);
    }

    /**
     * The radio processor is the only processor here that takes all three dependencies, the same
     * set the router takes.
     */
    @Provides
    RadioProcessor provideRadioProcessor(CustomCommandSender customCommandSender, GlobalStatusManager globalStatusManager, IHomeResponder responder) {
        return new RadioProcessor(customCommandSender, globalStatusManager, responder);
    }

    @Provides
    ModeSwitchProcessor provideModeSwitchProcessor(CustomCommandSender customCommandSender, GlobalStatusManager globalStatusManager) {
        return new ModeSwitchProcessor(customCommandSender, globalStatusManager);
    }

    /**
     * The declared return type is ResponseHandler while the object built is a
     * RespondProcessorImpl, so dependents see only the ResponseHandler type.
     */
    @Provides
    ResponseHandler provideResponseHandler(IHomeResponder responder) {
        return new RespondProcessorImpl(responder);
    }

}
