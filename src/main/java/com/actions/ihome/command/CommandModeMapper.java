/*
 * Derives a manager mode from a command mode and id, where only modes 1 and 5 ever change the 99
 * default.
 */
package com.actions.ihome.command;

public class CommandModeMapper {

    /**
     * Returns the manager mode for a command mode and command id; 99 when none applies.
     */
    public static int getManagerMode(int cmdMod, int cmdId) {

        int dst = 99;
        // Only mode 1 looks at the id: for example (1, 7) gives 8, (1, 20) gives 23, and (1, 1)
        // matches no case and stays 99.
        if (cmdMod == 1) {
            switch (cmdId) {
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 18:
                case 19:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                    dst = 8;
                    break;
                case 16:
                case 17:
                case 20:
                case 21:
                    dst = 23;
                    break;
            }
        } else if (cmdMod == 5) {
            // Mode 5 gives 4 for every id, including ids that mode 1 would reject.
            dst = 4;
        }
        return dst;
    }

}
