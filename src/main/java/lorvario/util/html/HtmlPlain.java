/*
 * Marks a string for renderers to write through plain instead of text.
 */
package lorvario.util.html;

public class HtmlPlain {

	public String content;

	public HtmlPlain(String content) {
		this.content = content;
	}

	@Override
	public String toString() {
		return content;
	}

}
