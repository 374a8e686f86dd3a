/*
 * Turns IHomeCommand objects into BluzManager custom commands. sendGet and sendSet pick the two
 * int arguments from the command's parameter bytes and pass them to sendQueue or sendSetRaw. Those
 * two build the key, type 3 for sendQueue and type 4 for sendSetRaw, and call
 * manager.sendCustomCommand. sendQueue is also called directly with a bare key id, as the
 * heartbeat in RealIHomeTranslator does.
 */
package com.actions.ihome;

import android.util.Log;

import com.actions.ibluz.manager.BluzManager;
import com.actions.ihome.command.CommandKeyMapper;
import com.actions.ihome.command.IHomeCommand;
import com.actions.ihome.util.ByteUtils;
import com.actions.ihome.util.KeyBuilder;

public class CustomCommandSender {

    private final BluzManager manager;

    public CustomCommandSender(BluzManager bluzManager){
        manager = bluzManager;
    }

    public void sendGet(IHomeCommand cmd){
        Log.d("CustomCommandSender", "sendGet() called with: iHomeCommand = ["
                + ByteUtils.toHexString(cmd.encode())
                + "]");
        // The byte count picks the packing. More than two bytes, or command id 23, sends 0,0 with
        // the whole array; two bytes {0x05, 0x0A} give param1 5 and param2 10 plus the array; one
        // byte gives param1 only; none sends 0,0 and null. Bytes are signed, so 0xFF arrives as
        // -1.
        byte[] params = cmd.getCommandParams();
        if (params.length > 2 || isSpecialCommand(cmd)) {
            Log.d("CustomCommandSender", "sendGet: >2");
            sendQueue(CommandKeyMapper.toKeyId(cmd), 0,0,params);
        } else if (params.length == 2) {
            Log.d("CustomCommandSender", "sendGet: =2");
            sendQueue(CommandKeyMapper.toKeyId(cmd), params[0], params[1],params);
        } else {
            if(params.length == 1){
                Log.d("CustomCommandSender", "sendGet: =1");
                sendQueue(CommandKeyMapper.toKeyId(cmd),params[0], 0, params);
            }else {
                Log.d("CustomCommandSender", "sendGet: =0");
                sendQueue(CommandKeyMapper.toKeyId(cmd),0, 0, null);
            }
        }
    }

    /**
     * Uses the same parameter rules as sendGet, but sends through sendSetRaw with key type 4.
     */
    public void sendSet(IHomeCommand cmd){

        Log.d("CustomCommandSender", "sendSet() called with: iHomeCommand = ["
                + ByteUtils.toHexString(cmd.encode())
                + "]");
        byte[] params = cmd.getCommandParams();
        if (params.length > 2 || isSpecialCommand(cmd)) {
            Log.d("CustomCommandSender", "sendSet: >2");
            sendSetRaw(CommandKeyMapper.toKeyId(cmd), 0,0, params);
        } else if (params.length == 2) {
            Log.d("CustomCommandSender", "sendSet: =2");
            sendSetRaw(CommandKeyMapper.toKeyId(cmd), params[0], params[1], params);
        } else {
            if(params.length == 1){
                Log.d("CustomCommandSender", "sendSet: =1");
                sendSetRaw(CommandKeyMapper.toKeyId(cmd),params[0], 0,params);
            }else{
                Log.d("CustomCommandSender", "sendSet: =0");
                sendSetRaw(CommandKeyMapper.toKeyId(cmd),0, 0,null);
            }
        }
    }

    /**
     * The arrays are concatenated into the log by reference, so the log shows an object identity
     * rather than the bytes.
     */
    public void sendSetRaw(int keyId, int param1, int param2, byte[] params) {
        Log.d("CustomCommandSender", "sendSet() called with: keyId = ["
                + keyId + "], param1 = [" +
                param1 + "], param2 = ["
                + param2 + "], params = ["
                + params + "]");
        manager.sendCustomCommand(BluzManager.buildKey(4, keyId), param1, param2, params);
    }

    public void sendQueue(int keyId, int param1, int param2, byte[] params) {

        Log.d("CustomCommandSender", "sendQue() called with: keyId = ["
                + keyId + "], param1 = [" +
                param1 + "], param2 = ["
                + param2 + "], params = ["
                + params + "]");

        // key 96 is built with the app's own key builder instead of BluzManager's
        if(keyId == 96){
            manager.sendCustomCommand(KeyBuilder.build(3,keyId), param1, param2, params);
        }else{
            manager.sendCustomCommand(BluzManager.buildKey(3,keyId), param1, param2, params);

        }
    }


    /**
     * A command with id 23 always takes the whole-array path in sendGet and sendSet, even with two
     * or fewer parameter bytes; subclasses can override this check.
     */
    protected boolean isSpecialCommand(IHomeCommand cmd){
        return cmd.getCommandId() == 23 ;
    }

}
