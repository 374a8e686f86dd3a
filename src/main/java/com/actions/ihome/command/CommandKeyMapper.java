/*
 * Translates an IHomeCommand into a key id by branching first on its command mode and then on its
 * command id, with each mode from 0 to 5 having its own table. Many ids come in adjacent pairs
 * that share one key id, and the command's getters are read again for every mode comparison.
 */
package com.actions.ihome.command;

public class CommandKeyMapper {
	
	/**
	 * Maps a command's mode and id to a key id; returns 0 when no key matches.
	 */
	public static int toKeyId(IHomeCommand iHomeCommand){
		
		// This value stays whenever no branch assigns one, for example mode 0 with id 4, mode 2
		// with id 3, or any mode above 5.
		int keyId = 0;
		if(iHomeCommand.getCommandMode() == 0){
			// Example: mode 0 with id 17 falls through from case 16 and gives 131, while id 20 has
			// no case and leaves 0.
			switch (iHomeCommand.getCommandId()) {
			case 1:
				keyId = 128;
				break;
			case 2:
				keyId = 129;
				break;
			case 3:
				keyId = 130;
				break;
			case 16:
			case 17:
				keyId = 131;
				break;
			case 18:
			case 19:
				keyId = 132;
				break;
			case 21:
			case 22:
				keyId = 133;
				break;
			case 23:
			case 24:
				keyId = 134;
				break;
			case 25:
				keyId = 135;
				break;
			default:
				break;
			}
			
		}else if(iHomeCommand.getCommandMode() == 1){
			// Example: mode 1 with id 24 falls through to 174, and id 15 alone gives 166.
			switch (iHomeCommand.getCommandId()) {
			case 1:
			case 2:
				keyId = 160;
				break;
			case 3:
			case 4:
				keyId = 161;
				break;
			case 5:
			case 6:
				keyId = 173;
				break;
			case 7:
			case 8:
				keyId = 162;
				break;
			case 9:
			case 10:
				keyId = 163;
				break;
			case 11:
			case 12:
				keyId = 164;
				break;
			case 13:
			case 14:
				keyId = 165;
				break;
			case 15:
				keyId = 166;
				break;
			case 16:
			case 17:
				keyId = 167;
				break;
			case 18:
				keyId = 168;
				break;
			case 19:
				keyId = 169;
				break;
			case 20:
				keyId = 170;
				break;
			case 21:
				keyId = 171;
				break;
			case 22:
			case 23:
				keyId = 172;
				break;
			case 24:
			case 25:
				keyId = 174;
				break;
			case 26:
			case 27:
				keyId = 175;
				break;
			default:
				break;
			}
		}else if(iHomeCommand.getCommandMode() == 2){
			switch (iHomeCommand.getCommandId()) {
			case 1:
			case 2:
				keyId = 144;
				break;
			default:
				break;
			}
		}else if(iHomeCommand.getCommandMode() == 3){
			switch (iHomeCommand.getCommandId()) {
			case 1:
			case 2:
				keyId = 149;
				break;
			default:
				break;
			}
		}else if(iHomeCommand.getCommandMode() == 4){
			// Mode 4 maps ids 1 and 2 to 136 and ids 3 and 4 to 137; any other id leaves 0.
			switch (iHomeCommand.getCommandId()) {
			case 1:
			case 2:
				keyId = 136;
				break;
			case 3:
			case 4:
				keyId = 137;
				break;
			default:
				break;
			}
		}else if(iHomeCommand.getCommandMode() == 5){
			// Mode 5 ids 1 to 4 reach default and keep 0; only ids 5 and 6 give 153.
			switch (iHomeCommand.getCommandId()) {
			case 5:
			case 6:
				keyId = 153;
				break;
			default:
				break;
			}
		}
	
		return keyId;
	}

}
