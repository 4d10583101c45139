/*
 * Builds an editing form for any model by reflection. On bind it collects the model class's
 * fields, filters and sorts them, chooses a control class per field type, and lays label and input
 * pairs into side-by-side columns inside a scrolling table. The controls list is the shared state:
 * onUpdate pushes model values into every control, apply pushes every control back into the model,
 * and onUnbind destroys them. init must run before binding because it sets the view, the default
 * filter and the skin.
 */
package lorvario.common.gdx.api.screen.impl.debug.form;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.hide;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.repeat;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.show;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import lorvario.common.gdx.api.graphics.GraphicsApi;
import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.context.annotations.Autowired;
import lorvario.context.reflect.annot.field.FieldInfo;
import lorvario.context.reflect.annot.type.TypeInfo;
import lorvario.util.lang.Filter;
import lorvario.util.lang.Holder;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.value.MBooleanHolder;
import lorvario.util.lang.value.SecuredInt;
import lorvario.util.reflect.ReflectHelper;

/**
 * View model properties via auto-generated UI
 */
public class ReflectionFormView<M> extends ModelAwareGdxView<M> {

    /**
     * Keeps fields ReflectHelper treats as properties and drops transient ones; init installs it,
     * so it applies to every form.
     */
    public static final Filter<Field> DEFAULT_FIELD_FILTER = new Filter<Field>() {
        @Override
        public final boolean accept(Field value) {
            return ReflectHelper.isPropertyField(value) && !ReflectHelper.isTransientField(value);
        }
    };

    /**
     * Opt-in filter added through addFormControlFieldFilter; it runs after the default filter.
     */
    public static final Filter<Field> FORM_CONTROL_FIELD_FILTER = new Filter<Field>() {
        @Override
        public final boolean accept(Field value) {
            return value.getAnnotation(FormControl.class) != null;
        }
    };
    @Autowired
    public GraphicsApi graphicsApi;
    public Skin skin;

    /**
     * Orders fields alphabetically by name; this is an instance field despite its constant-style
     * name.
     */
    public Comparator<Field> DEFAULT_FIELD_COMPARATOR = new Comparator<Field>() {
        @Override
        public int compare(Field o1, Field o2) {
            return o1.getName().compareTo(o2.getName());
        }
    };

    public final Array<Filter<Field>> fieldFilters = LangHelper.array();

    public final Table table = new Table();
    public final ScrollPane scroll = new ScrollPane(table);

    /**
     * Number of column sub-tables the fields are spread over; must be at least 1 because it
     * divides the field count.
     */
    public int columnCount = 3;
    public float pad = 4f;

    public Comparator<Field> comparator = DEFAULT_FIELD_COMPARATOR;

    /**
     * Filled by onBind and emptied by onUnbind.
     */
    List<AbstractFieldControl> controls = new ArrayList<AbstractFieldControl>();

    /**
     * Enable auto update from View to Model
     */
    public boolean autoUpdateModel = true;

    @Override
    public void init() {
        super.init();
        setView(scroll);
        fieldFilters.add(DEFAULT_FIELD_FILTER);
        skin = graphicsApi.getSystemSkin();
        table.setName(getSimpleName() + "-table");
        scroll.setName(getSimpleName() + "-scroll");
    }

    public void addFormControlFieldFilter() {
        fieldFilters.add(FORM_CONTROL_FIELD_FILTER);
    }


    @Override
    protected void onBind(M model) {
        Array<Field> fields = getPropertyFields(model.getClass());

        Class cl1 = model.getClass();
        TypeInfo typeInfo = new TypeInfo(cl1);

        // Rows per column by ceiling division: 7 fields over 3 columns gives 7/3 = 2, remainder 1,
        // so 3 rows, and the columns hold 3, 3 and 1 fields.
        int count = fields.size;
        int columnRowCount = count / columnCount;
        if (count % columnCount != 0)
            columnRowCount++;

        // Drops the previous layout so a rebind does not append to it.
        table.clearChildren();

        Table t = null;

        table.defaults().pad(pad);
        int currentRow = 0;
        for (Field field : fields) {
            // A column sub-table is opened lazily and added to the same row of the outer table, so
            // columns sit side by side aligned top-left.
            if (t == null) {
                t = new Table();
                t.defaults().pad(pad).align(Align.left | Align.top);
                table.add(t).left().top();
            }

            AbstractFieldControl control = createControl(model, typeInfo, field);
            // A skipped field does not advance currentRow, yet it was counted in columnRowCount,
            // so later columns can end up shorter.
            if (control == null) {
                log.warn("Unable to create control for a field " + field);
                continue;
            }

            controls.add(control);

            t.add(control.getLabel()).left();
            t.add(control.getInput()).left().expandX();
            t.row();

            currentRow++;
            // Once a column holds columnRowCount rows, clearing t makes the next field open a new
            // column.
            if (currentRow == columnRowCount) {
                currentRow = 0;
                t = null;
            }
        }


        // Fills every input from the model only after all controls exist.
        update();
    }

    @Override
    protected void onUnbind(M model) {
        // Controls are destroyed and cleared so the next bind starts from an empty list.
        for (AbstractFieldControl control : controls) {
            control.destroy();
        }
        controls.clear();
        super.onUnbind(model);
    }

    /**
     * Checks run in order: enum, boolean types, float, int types, String, Holder whose generic
     * type is an enum, libGDX Array, and anything else becomes ObjectControl, including types such
     * as long or double. A Holder without an enum generic type leaves controlType null, so the
     * method logs a warning and returns null.
     */
    AbstractFieldControl createControl(Object model, TypeInfo typeInfo, Field field) {
        Class type = field.getType();
        FieldInfo fieldInfo = new FieldInfo(typeInfo, field);
        Class genericType = ReflectHelper.getGenericType(field);

        Class<? extends AbstractFieldControl> controlType = null;

        if (type.isEnum()) {
            controlType = SelectControl.class;
        } else if (Boolean.class.isAssignableFrom(type)
                || boolean.class.isAssignableFrom(type)
                || MBooleanHolder.class.isAssignableFrom(type)) {
            controlType = CheckboxControl.class;
        } else if (Float.class.isAssignableFrom(type)
                || float.class.isAssignableFrom(type)) {
            controlType = SliderControl.class;
        } else if (Integer.class.isAssignableFrom(type)
                || int.class.isAssignableFrom(type)
                || SecuredInt.class.isAssignableFrom(type)) {
            controlType = TextControl.class;
        } else if (String.class.isAssignableFrom(type)) {
            controlType = TextControl.class;
        } else if (Holder.class.isAssignableFrom(type)) {
            if (genericType != null && genericType.isEnum()) {
                controlType = SelectControl.class;
            }
        } else if (Array.class.isAssignableFrom(type)) {
            controlType = ArrayControl.class;
        } else {
            // suppose it's a subobject !
            controlType = ObjectControl.class;
        }

        AbstractFieldControl control = null;
        if (controlType != null) {
            // form, skin and field are assigned before init is called; the subclasses' createInput
            // methods read skin and field.
            control = context.getBean(controlType);
            control.form = this;
            control.skin = skin;
            control.field = new FieldInfo(typeInfo, field);
            control.init(model, fieldInfo, skin);
            control.label.setName("l_" + field.getName());
            control.input.setName("i_" + field.getName());

        } else {
            log.warn("Unresolved control for field %s", field);
        }

        return control;
    }

    @Override
    protected void onUpdate(M model) {
        for (AbstractFieldControl control : controls) {
            control.updateView();
        }
    }

    /**
     * Returns true only if every control writes its value without throwing. On the first exception
     * it logs, flashes that control's label and returns false, and values already written by
     * earlier controls stay in the model.
     */
    public boolean apply() {
        for (AbstractFieldControl control : controls) {
            try {
                control.updateModel(ModelUpdateReason.apply);
            } catch (Exception e) {
                log.error(e);
                if (control.label != null)
                    flashActor(control.label);
                return false;
            }
        }

        return true;
    }


    void flashActor(final Actor actor) {
        // The colour is copied because the actor's own Color object is overwritten by setColor.
        final Color c = new Color(actor.getColor());
        actor.setColor(Color.RED);
        // Hides and shows the actor three times at 0.25 s per step, 1.5 s in total, then restores
        // the saved colour.
        actor.addAction(sequence(
                repeat(3,
                        sequence(
                                hide(),
                                delay(.25f),
                                show(),
                                delay(.25f)
                        )
                ),
                run(new Runnable() {
                    @Override
                    public void run() {
                        actor.getColor().set(c);
                    }
                })
        ));
    }

    /**
     * Applies each filter in fieldFilters in turn, then sorts; a null comparator keeps the order
     * ReflectHelper.getFields returns.
     */
    public Array<Field> getPropertyFields(Class cl) {
        Field[] declaredFields = ReflectHelper.getFields(cl);

        Array<Field> fields = new Array<Field>(declaredFields);

        for (Filter<Field> filter : fieldFilters) {
            Filter.Util.filter(fields, filter);
        }

        if (comparator != null) {
            fields.sort(comparator);
        }
        return fields;
    }
}
