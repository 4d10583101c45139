/*
 * Monitors a Tree by adding itself to the tree's event listeners when bound. call receives each
 * PayloadEvent and switches on its type.
 */
package lorvario.common.gdx.util.debug.data;

import lorvario.util.lang.Callable;
import lorvario.util.lang.event.PayloadEvent;
import lorvario.util.lang.tree.Tree;
import lorvario.util.lang.tree.TreeEventType;

public class TreeMon<E> extends AbstractMon<Tree<E>> implements Callable.CP<PayloadEvent>{

    public String text;

    @Override
    protected void onBind(Tree tree) {
        super.onBind(tree);
        tree.events.addListener(this);
    }

    @Override
    public void call(PayloadEvent event) {
        // The type is cast to TreeEventType, so events of any other type fail here.
        TreeEventType eventType = (TreeEventType) event.getType();
        switch (eventType) {
            case changed:
                break;
            case elementAdded:
                break;
            case elementRemoved:
                break;
            case elementUpdated:
                break;
        }
    }

    public void addDataField(String s) {

    }
}
