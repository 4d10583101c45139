/*
 * Accepts entities whose id equals a single id and is listed in an id array. A null criterion is
 * skipped, so with both null every entity passes.
 */
package lorvario.util.lang;

public class AbstractEntityFilter<T extends IdAware<String>> extends AbstractFilter<T> {

    public String id;

    public String[] ids;

    @Override
    public void reset() {
        id = null;
        ids = null;
    }

    @Override
    public boolean accept(T t) {
        if (id != null && !id.equals(t.getId())) {
            return false;
        }
        if (ids != null && !LangHelper.contains(ids, t.getId())) {
            return false;
        }
        return true;
    }

}
