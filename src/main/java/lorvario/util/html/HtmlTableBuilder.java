/*
 * Writes the elements of source as an HTML table using reflection. The first element's class
 * decides the columns: its property fields, minus any names in columnsRemove, optionally preceded
 * by a row-number column. Every element then becomes one row of field values.
 */
package lorvario.util.html;

import com.badlogic.gdx.utils.Array;

import java.io.IOException;
import java.lang.reflect.Field;

import lorvario.util.lang.AbstractIdEntity;
import lorvario.util.lang.LangHelper;
import lorvario.util.reflect.ReflectHelper;

/**
 * Writes array of POJO to HTML table
 */
public class HtmlTableBuilder extends AbstractIdEntity implements HtmlReportWriter {

	public Iterable<?> source;

	public boolean columnRowNumShow = true;

	public String columnRowNumName = "#";

	/**
	 * filter which columns to write
	 */
	public final Array<String> columnsRemove = LangHelper.createGdxArray();

	public HtmlTableBuilder() {
	}

	@Override
	public void htmlReport(HtmlWriter writer) throws IOException {
		Field[] fields;
		Array<Field> fieldsUsed = new Array<Field>();
		Array<String> names = new Array<String>();
		int nameCount = 0;

		int index = 0;
		for (Object source : source) {
			if (index == 0) {
				// Fields are looked up only on the first element's class and are reused for every
				// later row.
				fields = ReflectHelper.getFields(source.getClass());

				if (columnRowNumShow) {
					// A null slot in fieldsUsed marks the row-number column and keeps fieldsUsed
					// and names index-aligned.
					fieldsUsed.add(null);
					names.add(columnRowNumName);
				}

				for (Field f : fields) {
					if (ReflectHelper.isPropertyField(f)) {
						String name = f.getName();
						if (!columnsRemove.contains(name, false)) {
							fieldsUsed.add(f);
							names.add(name);
						}
					}
				}

				String[] namesArray = names.toArray(String.class);
				nameCount = namesArray.length;
				writer.tableHeader(namesArray);
			}

			writer.tr();
			for (int ni = 0; ni < nameCount; ni++) {
				Object fieldOrRowNum = fieldsUsed.get(ni);
				// Row numbers are one-based, so the element at index 2 shows 3.
				writer.td(fieldOrRowNum != null ? ReflectHelper.getFieldValue((Field) fieldOrRowNum, source) : (names
						.get(ni).equals(columnRowNumName) ? (index + 1) : null));
			}
			writer.endTr();

			index++;
		}

		// endTable is called only when at least one element was seen, because the header is also
		// written only with the first element.
		if (index > 0) {
			writer.endTable();
		}
	}
}
