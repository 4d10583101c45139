/*
 * Builds a Tree from a flat list, using parentResolver to find each element's parent. The private
 * buildTree scans the whole list for elements whose parent equals the current one, adds each, then
 * recurses with that element as the parent, starting from null for the top level.
 */
package lorvario.util.lang.tree;

import java.util.Comparator;
import java.util.List;

import lorvario.util.lang.Callable;
import lorvario.util.lang.LangHelper;

public class TreeBuilder<E> {

    private void buildTree(Callable.CRP<E, E> parentResolver,
                           Tree<E> tree, List<E> elements, E parent) {
        for (E element : elements) {
            E parent2 = parentResolver.call(element);
            if (LangHelper.equals(parent2, parent)) {
                // Stops a repeated list entry from being added twice; elements whose parent chain
                // never reaches null are left out.
                if (!tree.contains(element)) {
                    tree.add(element, parent2);
                    buildTree(parentResolver, tree, elements, element);
                }
            }
        }
    }

    public Tree<E> buildTree(Callable.CRP<E, E> parentResolver,
                             List<E> elements, Comparator<E> comparator) {
        Tree<E> result = Tree.create();
        // Set before any add, so siblings are sorted as they are inserted.
        result.setComparator(comparator);
        buildTree(parentResolver, result, elements, null);
        return result;
    }

    public Tree<E> buildTree(Callable.CRP<E, E> parentResolver,
                             List<E> elements) {
        return buildTree(parentResolver, elements, null);
    }

}
