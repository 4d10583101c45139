/*
 * Shows an integer on digit slots found as children named baseObjectName plus 0, 1, 2 and so on,
 * with slot 0 holding the ones digit. init must run first; setValue then writes one digit per slot
 * and drops any digits beyond the last slot.
 */
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;

import lorvario.util.lang.AbstractEntity;
import lorvario.util.lang.LangHelper;

public class Digits extends AbstractEntity {
    static final String[] DIGITS = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
    public int value;
    final Array<GroupLabel> list = LangHelper.array();
    public int hideLeadingZeroesAfter = -1;

    public void setValue(int value) {
        this.value = value;
        for (int i = 0; i < list.size; i++) {
            // With four slots, value 42 and hideLeadingZeroesAfter 2, the slots show 2 and 4, then
            // two hidden zeros; value 12345 shows 2345.
            int digit = value % 10;
            GroupLabel render = list.get(i);
            // A leading zero at index hideLeadingZeroesAfter or higher is hidden; a negative
            // setting shows all.
            render.group.setVisible(value != 0 || hideLeadingZeroesAfter < 0
                    || i < hideLeadingZeroesAfter);
            render.setText(DIGITS[digit]);
            value /= 10;
        }
    }

    public void init(Group group, String baseObjectName) {
        Group numberGroup;
        int i = 0;
        // Scanning stops at the first missing index; each slot's first child must be a Label.
        while ((numberGroup = group.findActor(baseObjectName + i)) != null) {
            GroupLabel el = new GroupLabel();
            el.init(numberGroup, (Label) numberGroup.getChildren().get(0));
            list.add(el);
            i++;
        }
    }

    public void setAnimator(GroupLabelAnimator animator) {
        for (GroupLabel el : list) {
            el.animator = animator;
        }
    }

}
