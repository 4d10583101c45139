/*
 * Builds debug selection screens out of buttons and reads their settings from screen attributes.
 * The static createButtons helper puts one TextButton per index item into a scene2d Table,
 * starting a new row after a set number of columns, and each click passes that item to a callback.
 * The attribute helpers look a value up in Attributes first and can fall back to a system property
 * parsed into the wanted type. An index list comes either straight from an attribute or from the
 * entity list that infoApi loads for a resource name.
 */
package lorvario.common.gdx.api.screen.impl.debug;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.util.List;

import lorvario.common.api.info.InfoApi;
import lorvario.common.api.layout.Layout;
import lorvario.common.gdx.api.screen.Screen;
import lorvario.common.gdx.api.screen.impl.GenericTestScreen;
import lorvario.context.annotations.Autowired;
import lorvario.util.lang.Callable;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.attributes.Attributes;
import lorvario.util.text.TextParserRegistry;

@Layout
public class SelectScreen extends GenericTestScreen {

	public static final String PARAM_COLUMNS = "cols";
	public static final String PARAM_INDEX = "index";
	public static final String PARAM_INDEX_RESOURCE = "indexResource";
	public static final String PARAM_TARGET_SCREEN_TYPE = "screen";
	public static final String PARAM_VALUE = "value";

	@Autowired
	public InfoApi infoApi;

	public Class<? extends Screen> screenType;

	public Integer columns = 1;
	public Integer rows = null;

	public Table table = new Table();

	@Override
	protected void onShow() {
		super.onShow();
	}

	public Callable.CP<Object> createCallback() {
		return new Callable.CP<Object>() {
			@Override
			public void call(Object value) {

			}
		};
	}

	/**
	 * The column count comes from columns if that is set, else from rows as ceil(size / rows),
	 * else all items go in one row. For example, 7 items with rows=3 give 7/3=2 plus 1 for the
	 * remainder, so 3 columns and rows of 3, 3 and 1. A given column count or row count must be
	 * positive, because zero reaches an integer division or modulo.
	 */
	public static <T> void createButtons(Iterable<? extends T> index, Table table, Callable.CP<T> cp, Callable.CRP<String, T> crp,
			Skin skin, Integer columns, Integer rows) {
		List<T> l = LangHelper.toList((Iterable<T>) index);
		int c = l.size();
		if (columns != null) {
			c = columns;
		} else if (rows != null) {
			c = c / rows;
			if (l.size() % rows != 0) {
				c++;
			}
		}

		int n = 0;
		for (final T key : l) {
			// With no label transformer, the button text is the item's String.valueOf form.
			String text = crp == null ? String.valueOf(key) : crp.call(key);
			TextButton button = new TextButton(text, skin);
			button.addListener(new ClickListener() {
				@Override
				public final void clicked(InputEvent event, float x, float y) {
					cp.call(key);
				}
			});
			table.add(button);
			n++;
			// Breaks the row after every c-th button, so the last row may be shorter.
			if (n % c == 0) {
				table.row();
			}
		}
	}

	public static <T> void createButtons(Iterable<? extends T> index, Table table, Callable.CP<T> cp, Callable.CRP<String, T> crp,
			Skin skin) {
		// One column with no row count puts each button on its own row.
		createButtons(index, table, cp, crp, skin, 1, null);
	}

	protected Class<? extends Screen> getScreenType(Attributes attrs) {
		return LangHelper.cast(get(Class.class, attrs, PARAM_TARGET_SCREEN_TYPE));
	}

	protected List<String> getIndex(Attributes attrs) {
		// The index attribute is optional and is never read from system properties. Only when it
		// is absent is the resource name used, and that name may come from a system property.
		List<String> index = LangHelper.cast(get(List.class, attrs, PARAM_INDEX, false, false));
		if (index == null) {
			String indexResource = get(String.class, attrs, PARAM_INDEX_RESOURCE);
			index = infoApi.loadEntityList(indexResource);
		}
		return index;
	}

	<T> T get(Class<T> valueType, Attributes attrs, String name, boolean required, boolean sys) {
		// An attribute value always wins. A system property is consulted only when sys is set and
		// the attribute is missing, and its string is converted to valueType. A value still
		// missing when required is set raises a runtime exception naming the property.
		Object value = attrs.get(name);
		if (value == null && sys) {
			value = System.getProperty(name);
			if (value != null) {
				value = TextParserRegistry.getValue((String) value, valueType);
			}
		}
		if (value == null && required) {
			LangHelper.throwRuntime("Property not found: %s", name);
		}
		return (T) value;
	}

	<T> T get(Class<T> valueType, Attributes attrs, String name) {
		// Short form: the value is optional and falls back to system properties.
		return get(valueType, attrs, name, false, true);
	}

	public Callable.CRP<String, Object> getLabelTransformer() {
		return null;
	}

}
