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
 * Method names do not follow return types. provideStatusReporter gives an AlarmProcessor,
 * provideStatusSender a CommandRouter, provideCommandRouter a RadioProcessor and
 * provideStatusMonitor a ModeSwitchProcessor. The factories call these names, so a rename must
 * change both places.
 */
@Module
public class ManagerModule {

    @Provides
    AlarmProcessor provideStatusReporter(CustomCommandSender customCommandSender, GlobalStatusManager globalStatusManager) {
        return new AlarmProcessor(customCommandSender, globalStatusManager);
    }

    @Provides
    CommandRouter provideStatusSender(CustomCommandSender customCommandSender, GlobalStatusManager globalStatusManager, IHomeResponder responder) {
        return new CommandRouter(customCommandSender, globalStatusManager, responder);
    }

    @Provides
    RadioProcessor provideCommandRouter(CustomCommandSender customCommandSender, GlobalStatusManager globalStatusManager, IHomeResponder responder) {
        return new RadioProcessor(customCommandSender, globalStatusManager, responder);
    }

    @Provides
    ModeSwitchProcessor provideStatusMonitor(CustomCommandSender customCommandSender, GlobalStatusManager globalStatusManager) {
        return new ModeSwitchProcessor(customCommandSender, globalStatusManager);
    }

    /**
     * ResponseHandler is bound to RespondProcessorImpl. No method here is scoped, so each call
     * returns a new object.
     */
    @Provides
    ResponseHandler provideResponseHandler(IHomeResponder responder) {
        return new RespondProcessorImpl(responder);
    }

}
