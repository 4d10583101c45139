/*
 * A keypad key holding one string; clicking it appends that string to the shared Code, which
 * ignores it once the code is full.
 */
package lorvario.sp2.player.command;

import lorvario.util.lang.AbstractEntity;

/**
 * A key of the command keypad; a click appends its value to the code.
 */
public class CommandChar extends AbstractEntity {

	public final String value;

	final PlayerCommandAdapter.Code code;

	public CommandChar(String value, PlayerCommandAdapter.Code code) {
		this.value = value;
		this.code = code;
	}

	public void onClick() {
		code.append(value);
	}
}
