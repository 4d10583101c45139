/*
 * Builds a forever-repeating action that, each time it runs, lays a group's children out in a
 * horizontal row centred in the group, keeping their current left-to-right order and a fixed gap;
 * only x is changed. One static scratch list is shared by every such action.
 */
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Act;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupContentAlign {

    static Comparator<Actor> copmareByXCoordinate = (o1, o2) -> compareTo(o1.getX(), o2.getX());

    static ArrayList<Actor> list = new ArrayList<Actor>();

    public static RepeatAction getAction(final Group target, final int offsetBetween) {
        return Act.forever(Act.run(new Runnable() {
            @Override
            public void run() {

                if (target.getChildren().size == 0) {
                    return;
                }

                list.clear();
                copy(target.getChildren(), list);
                // Sorting by x keeps the existing order; Collections.sort is stable, so children
                // with equal x keep their child order.
                Collections.sort(list, copmareByXCoordinate);

                float offset = 0;
                float id = 0;
                for (Actor a : list) { // first calculates items widths
                    id += getWidth(a);
                    id += offsetBetween;
                }
                // n items have n-1 gaps: widths 40 and 60 with gap 10 give 110, so in a group 200
                // wide alignOffset is 45 and the items land at 45 and 95.
                id -= offsetBetween;

                float alignOffset = (target.getWidth() - id) / 2;

                for (Actor a : list) {
                    a.setX(alignOffset + offset);
                    offset += getWidth(a);
                    offset += offsetBetween;
                }

                list.clear();
            }
        }));
    }

    private static float getWidth(Actor a) {
        // A LabelEx is measured by getContentWidth instead of its actor width.
        if (a instanceof LabelEx) {
            return ((LabelEx) a).getContentWidth();
        } else {
            return a.getWidth();
        }
    }

    /**
     * @param array source array
     * @param list copy destination
     */
    @SuppressWarnings("rawtypes")
    public static void copy(Array array, List list) {
        int size = array.size;
        for (int i = 0; i < size; i++) {
            list.add(array.get(i));
        }
    }

    public static int compareTo(float x, float y) {
        return (x < y) ? -1 : ((x == y) ? 0 : 1);
    }

}
