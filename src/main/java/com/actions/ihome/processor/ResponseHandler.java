package com.actions.ihome.processor;

/**
 * Takes every custom-command reply from the device, as its key and data.
 */
public interface ResponseHandler {
    void process(int commandId, byte[] tag);
}
