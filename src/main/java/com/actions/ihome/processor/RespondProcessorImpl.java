/*
 * Builds replies through the response factory and sends them with the responder. Notifications
 * whose first tag byte has not changed since the last one sent are suppressed.
 */
package com.actions.ihome.processor;

import android.util.Log;

import com.actions.ihome.IHomeResponder;
import com.actions.ihome.util.ResponseFactory;

public class RespondProcessorImpl implements ResponseHandler{

    private final IHomeResponder responder;

    public RespondProcessorImpl(IHomeResponder responder) {
        this.responder = responder;
    }

    /**
     * First tag byte of the last notification sent, shared across all notification ids. Because it
     * starts at -1, a first tag byte of -1 is treated as unchanged and is not sent.
     */
    private int lastValue = -1;

    @Override
    public void process(int commandId, byte[] tag) {

        if(isNotification(commandId)){
            // Notifications need at least one tag byte; an empty tag throws here.
            if (lastValue != tag[0]){
                lastValue = tag[0];
                Log.i("RespondProcessorImpl", "RespondProcessorImpl process: respond notification ");
                //响应 notification
                responder.respond( ResponseFactory.createNotification(commandId,tag));
            }

        }else {
            responder.respond( ResponseFactory.createResponse(commandId, tag));
        }
    }

    public boolean isNotification(int commandId){
        // Only the low 8 bits are compared, so 96 and 352 (0x160) both count as notifications.
        return (commandId & 0xff) == 96;
    }
}
