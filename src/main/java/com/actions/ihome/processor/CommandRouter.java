/*
 * Dispatches each incoming command by its command mode (0 to 4) to one of five per-mode methods,
 * and each of those then chooses by command id. Most ids are forwarded through the sender as a get
 * or set request. A few are answered locally from the status manager through the responder, or
 * update the status manager, without touching the sender. Any mode or id that is not listed falls
 * through every switch and is dropped with no reply.
 */
package com.actions.ihome.processor;

import com.actions.ihome.CustomCommandSender;
import com.actions.ihome.GlobalStatusManager;
import com.actions.ihome.IHomeResponder;
import com.actions.ihome.command.IHomeCommand;
import com.actions.ihome.util.ByteUtils;

public class CommandRouter {
    private final CustomCommandSender sender;
    private final GlobalStatusManager statusManager;
    private final IHomeResponder responder;
    

    public CommandRouter(CustomCommandSender sender, GlobalStatusManager statusManager, IHomeResponder responder) {
        this.sender = sender;
        this.statusManager = statusManager;
        this.responder = responder;
    }

    public void route(IHomeCommand iHomeCommand) {

        // Modes outside 0 to 4 match no case and are ignored.
        switch (iHomeCommand.getCommandMode()) {
            case 0:
                routeSystem(iHomeCommand);
                break;
            case 1:
                routeTime(iHomeCommand);
                break;
            case 2:
                routeVolume(iHomeCommand);
                break;
            case 3:
                routeMode(iHomeCommand);
                break;
            case 4:
                routeLight(iHomeCommand);
                break;
        }

    }

    /**
     * Id 20 is answered locally and never reaches the sender.
     */
    private void routeSystem(IHomeCommand iHomeCommand) {
        switch (iHomeCommand.getCommandId()) {
            case 1:
            case 2:
            case 3:
            case 16:
            case 18:
            case 21:
            case 23:
                sender.sendGet(iHomeCommand);
                break;
            case 17:
            case 19:
            case 22:
            case 24:
            case 25:
                sender.sendSet(iHomeCommand);
                break;
            case 20:
                //响应 电池电量
                int battery = statusManager.getBatteryLevel();
                // The reply is built from the current battery level and sent back through the
                // responder. Its second argument, 0, equals the command mode this method handles.
                IHomeCommand iHomeCommandRetBattery = new IHomeCommand(148, 0, ByteUtils.BatteryEncoder.encode(battery));
                responder.respond(iHomeCommandRetBattery);
                break;
        }
    }

    private void routeTime(IHomeCommand iHomeCommand) {

        switch (iHomeCommand.getCommandId()) {
            case 1:
            case 3:
            case 11:
            case 13:
                sender.sendGet(iHomeCommand);
                break;
            case 2:
            case 4:
            case 12:
            case 14:
            case 15:

                sender.sendSet(iHomeCommand);
                break;
        }
    }

    private void routeMode(IHomeCommand iHomeCommand) {
        switch (iHomeCommand.getCommandId()) {
            case 1:
                sender.sendGet(iHomeCommand);
                break;
            case 2:
                sender.sendSet(iHomeCommand);
                break;
        }
    }

    private void routeVolume(IHomeCommand iHomeCommand) {
        switch (iHomeCommand.getCommandId()) {
            case 1:
                sender.sendGet(iHomeCommand);
                break;
            case 2:
                sender.sendSet(iHomeCommand);
                break;
            case 3:
                //响应 音量
                int volume = statusManager.getVolume();

                // Encoded with the same encoder used for the battery level. The second argument,
                // 2, matches the command mode handled here.
                IHomeCommand iHomeCommandRetVolume = new IHomeCommand(131, 2, ByteUtils.BatteryEncoder.encode(volume));
                responder.respond(iHomeCommandRetVolume);
                break;
            case 4:
                // Stores the decoded parameter bytes in the status manager. Nothing is forwarded
                // and no reply is sent.
                statusManager.setVolume(ByteUtils.BatteryEncoder.decode(iHomeCommand.getCommandParams()));
                break;
        }
    }

    /**
     * Odd ids are forwarded as gets and even ids as sets; ids above 4 are dropped.
     */
    private void routeLight(IHomeCommand iHomeCommand) {
        switch (iHomeCommand.getCommandId()) {
            case 1:
            case 3:
                sender.sendGet(iHomeCommand);
                break;
            case 2:
            case 4:
                sender.sendSet(iHomeCommand);
                break;
        }

    }
}
