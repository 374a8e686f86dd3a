/*
 * Forwards command-mode 1 commands through the sender as get or set requests. Ids 18 and 19 are
 * held back. For those, the processor first asks the status manager to switch to mode 8 and blocks
 * the calling thread on a latch until the mode-change callback runs. The set request is sent from
 * inside that callback, and only when the reported mode is 8. Every other listed id goes straight
 * to sendGet or sendSet with no mode change, and unlisted ids are dropped.
 */
package com.actions.ihome.processor;

import android.util.Log;

import com.actions.ihome.CustomCommandSender;
import com.actions.ihome.GlobalStatusManager;
import com.actions.ihome.command.IHomeCommand;

import java.util.concurrent.CountDownLatch;

public class AlarmProcessor {
    private final CustomCommandSender sender;
    private final GlobalStatusManager statusManager;
    /**
     * A new latch is created for each blocking command, and the mode-change listener counts it
     * down so that process can return.
     */
    private CountDownLatch latch;


    public AlarmProcessor(CustomCommandSender sender, GlobalStatusManager statusManager) {
        this.sender = sender;
        this.statusManager = statusManager;
    }

    public void process(IHomeCommand iHomeCommand) {

        // Commands of any other mode are ignored by this processor.
        if (iHomeCommand.getCommandMode() == 1) {

            if(isBlocking(iHomeCommand)){
                latch = new CountDownLatch(1);
                statusManager.setMode(8, new GlobalStatusManager.ModeChangeListener() {
                    @Override
                    public void onModeChange(int newMode) {
                        Log.d("AlarmProcessor", "onSuccess() called with: newMode = [" + newMode + "]");
                        if (newMode == 8) {
                            switch (iHomeCommand.getCommandId()) {
                                case 18:
                                case 19:
                                    sender.sendSet(iHomeCommand);
                                    break;
                            }
                        }
                        // The latch is counted down even when the mode did not become 8, so the
                        // waiting caller is released either way; in that case nothing is sent.
                        latch.countDown();
                    }
                });

                // Block the current thread until the mode change callback has run
                try {
                    // If the callback already ran inside setMode, the count is zero and await
                    // returns at once.
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Restores the interrupt flag that the exception cleared, so code higher up
                    // can still see that the wait was abandoned.
                    Thread.currentThread().interrupt();
                }
            }else {
                switch (iHomeCommand.getCommandId()) {
                    case 5:
                    case 7:
                    case 9:
                    case 22:
                    case 24:
                    case 26:
                        sender.sendGet(iHomeCommand);
                        break;
                    case 6:
                    case 8:
                    case 10:
                    case 23:
                    case 25:
                    case 27:
                        sender.sendSet(iHomeCommand);
                        break;
                }

            }



        }
    }


    /**
     * Must list the same ids as the switch inside the callback. An id marked blocking but missing
     * there would switch the mode and send nothing.
     */
    private boolean isBlocking(IHomeCommand iHomeCommand){
        boolean result = false;
        switch (iHomeCommand.getCommandId()) {
            case 18:
            case 19:
                result = true;
                break;
        }
        return result;
    }
}
