package lorvario.util.html.jqx;

/**
 * Every flag defaults to TRUE. Non-null fields are always serialized, so all of them are emitted
 * unless set to null.
 */
public class JqxEditSettings extends JqxEntity {
	/** Enables single cell edit mode. */
	public Boolean editSingleCell = Boolean.TRUE;

	public Boolean cancelOnEsc = Boolean.TRUE;

	/** Determines whether the edit cell has to be saved when the edit cell's editor is blurred. */
	public Boolean saveOnBlur = Boolean.TRUE;

	public Boolean editOnDoubleClick = Boolean.TRUE;

	public Boolean saveOnEnter = Boolean.TRUE;

	public Boolean editOnF2 = Boolean.TRUE;

	/** Determines whether the edit cell has to be saved when the edit cell's page is changed. */
	public Boolean saveOnPageChange = Boolean.TRUE;

	public Boolean saveOnSelectionChange = Boolean.TRUE;
	
}
