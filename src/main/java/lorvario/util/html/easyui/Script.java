package lorvario.util.html.easyui;

/**
 * use to write custom string into JSON
 */
public class Script {
	public final String source;

	public Script(String source) {
		this.source = source;
	}

	/**
	 * Returns the source exactly as given; no quoting or escaping happens here.
	 */
	@Override
	public String toString() {
		return source;
	}
}
