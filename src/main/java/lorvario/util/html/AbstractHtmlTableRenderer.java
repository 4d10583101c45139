/*
 * Renders an iterable as a bordered HTML table whose columns are the constants of a
 * subclass-supplied enum. It writes a header row of constant names and then one row per element.
 * Each cell's output depends on the runtime type of the value that getValue returns for that
 * column and row.
 */
package lorvario.util.html;

import com.badlogic.gdx.utils.Array;

import lorvario.util.lang.Callable;

@Deprecated
public abstract class AbstractHtmlTableRenderer<T, C extends Enum<?>> {

	/**
	 * Zero-based index of the row being written, so getValue can read it while its row is
	 * rendered.
	 */
	public int rowNum;

	public void render(HtmlWriter out, Iterable<T> iterable) {
		tableBegin(out, iterable);

		rowNum = 0;
		for (T row : iterable) {
			tableRow(out, row);
			rowNum++;
		}

		out.endTable();
	}

	@SuppressWarnings("unchecked")
	public void tableBegin(HtmlWriter out, Iterable<T> iterable) {

		out.table().attr("border", "1").attr("cellspacing", "0").attr("cellpadding", "2");

		out.tr();
		// Header cells follow enum declaration order, the same order tableRow uses for the cells
		// below them.
		for (C column : getColumns()) {
			out.th(column.name());
		}
		out.endTr();
	}

	@SuppressWarnings({ "unchecked" })
	final void tableRow(HtmlWriter out, T row) {
		C[] constants = getColumns();
		out.tr();

		for (int i = 0; i < constants.length; i++) {
			Object value = getValue(constants[i], row);

			out.td();
			if (value instanceof HtmlPlain) {
				out.plain(value.toString());
			} else if (value instanceof Callable.CP2) {
				Callable.CP2 action = (Callable.CP2) value;
				action.call(row, out);
			} else {

				if (value instanceof Array) {
					Array<Object> items = (Array<Object>) value;
					for (Object item : items) {
						out.text(item);
						out.br();
					}
				} else {

					if (value instanceof Number) {
						// The align attribute is set right after td() opens the cell, so numeric
						// cells are right-aligned.
						out.attr("align", "right");
						out.text(String.valueOf(value));
					} else {
						// A null value gives an empty cell rather than the text null.
						String text = value == null ? "" : String.valueOf(value);
						out.text(text);
					}
				}
			}
			out.endTd();
		}

		out.endTr();
	}

	public abstract Class<C> getColumnsType();

	public C[] getColumns() {
		return getColumnsType().getEnumConstants();
	}

	public abstract Object getValue(C column, T row);

}
