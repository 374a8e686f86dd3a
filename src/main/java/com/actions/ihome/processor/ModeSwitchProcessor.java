/*
 * Forwards command-mode 1 commands through the sender, putting ids 20 and 21 behind a switch to
 * mode 23. For those ids it asks the status manager for mode 23 and blocks the calling thread on a
 * latch until the mode-change callback runs. The set is sent from the callback only when the
 * reported mode is 23. Id 16 is sent as a get and id 17 as a set immediately; other ids are
 * dropped.
 */
package com.actions.ihome.processor;

import com.actions.ihome.CustomCommandSender;
import com.actions.ihome.GlobalStatusManager;
import com.actions.ihome.command.IHomeCommand;

import java.util.concurrent.CountDownLatch;

public class ModeSwitchProcessor {
    private final CustomCommandSender sender;
    private final GlobalStatusManager statusManager;
    private CountDownLatch latch;


    public ModeSwitchProcessor(CustomCommandSender sender, GlobalStatusManager statusManager) {
        this.sender = sender;
        this.statusManager = statusManager;
    }

    public void process(IHomeCommand iHomeCommand) {

        if (iHomeCommand.getCommandMode() == 1) {
            if(isModeCommand(iHomeCommand)){
                latch = new CountDownLatch(1);
                statusManager.setMode(23, new GlobalStatusManager.ModeChangeListener() {
                    @Override
                    public void onModeChange(int newMode) {
                        if (newMode == 23) {
                            switch (iHomeCommand.getCommandId()) {
                                case 20:
                                case 21:
                                    sender.sendSet(iHomeCommand);
                                    break;
                            }
                        }
                        // The latch is released whatever mode was reported, so a failed switch
                        // does not leave process blocked; in that case nothing is sent.
                        latch.countDown();
                    }
                });
                // Block the current thread until the mode change callback has run
                try {
                    // Returns at once if setMode already ran the callback on this thread.
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Keeps the interrupt status visible to the caller after giving up the wait.
                    Thread.currentThread().interrupt();
                }

            }
            else {
                switch (iHomeCommand.getCommandId()) {
                    case 16:
                        sender.sendGet(iHomeCommand);
                        break;
                    case 17:
                        sender.sendSet(iHomeCommand);
                        break;
                }

            }

        }
    }


    /**
     * True only for 20 and 21, the same ids the callback sends.
     */
    private boolean isModeCommand(IHomeCommand iHomeCommand){
        boolean result = false;
        switch (iHomeCommand.getCommandId()) {
            case 20:
            case 21:
                result = true;
                break;
        }
        return result;
    }
}
