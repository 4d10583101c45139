/*
 * Two modes, chosen separately for music, sound and view.
 */
package lorvario.sp2.player;

/**
 * Look and sound of the game: SP1 the original Supaplex, SP2 the new one.
 */
public enum SupaplexMode {
	SP1, SP2
}
