/*
 * Keeps gesture events in memory and renders them as an HTML table with one column per Columns
 * constant. registerEvent stores a clone of each event, so later changes to the caller's object do
 * not alter recorded rows. The clear command empties the list. The response writes the command
 * form both above and below the table, so it can be reached at either end of a long list.
 */
package lorvario.common.gdx.api.screen.impl.debug;

import com.badlogic.gdx.utils.Array;

import java.io.IOException;

import lorvario.common.gdx.util.actor.GestureEvent;
import lorvario.util.html.AbstractHtmlTableRenderer;
import lorvario.util.html.HtmlAdapter;

public class GestureEventsHtmlAdapter extends HtmlAdapter {

    public GestureEventsHtmlAdapter() {
    }
    
    /**
     * Every constant needs a case in getValue; a constant without one falls through to the final
     * null and shows an empty cell.
     */
    enum Columns {
        time,
        type,
        actor,
        pointer,
        button,
        pos,
        flingVelocity,
        panDelta,
        pinchBegin,
        pinchInitialPointer1,
        pinchInitialPointer2,
        pinchPointer1,
        pinchPointer2,
        tapCount,
        scrollAmount,
        processed,
        zoomInitialDistance,
        zoomDistance;
        
    }
    
    final StringBuilder sb = new StringBuilder();
    AbstractHtmlTableRenderer<GestureEvent, Columns> renderer = new AbstractHtmlTableRenderer<GestureEvent, Columns>() {
        
        @Override
        public Class<Columns> getColumnsType() {
            return Columns.class;
        }

        @Override
        public Object getValue(Columns column, GestureEvent e) {
            switch (column) {
            case time:
                // Time is shown with three decimals, so 1.23456 becomes "1.235".
                return String.format("%.3f", e.time);
            case type:
                return e.type;
            case actor:
                // An event with no actor gets a null cell, so getName is never called on null.
                return e.actor == null ? null : e.actor.getName();
            case button:
                return e.button;
            case flingVelocity:
                return e.flingVelocity;
            case panDelta:
                return e.panDelta;
            case pinchBegin:
                return e.pinchBegin;
            case pinchInitialPointer1:
                return e.pinchInitialPointer1;
            case pinchInitialPointer2:
                return e.pinchInitialPointer2;
            case pinchPointer1:
                return e.pinchPointer1;
            case pinchPointer2:
                return e.pinchPointer2;
            case pointer:
                return e.pointer;
            case pos:
                return e.pos;
            case processed:
                return e.processed;
            case scrollAmount:
                return e.scrollAmount;
            case tapCount:
                return e.tapCount;
            case zoomDistance:
                return e.zoomDistance;
            case zoomInitialDistance:
                return e.zoomInitialDistance;
            }
            // Only reached by a constant that has no case above.
            return null;
        }
    };
    
    static final String CMD_CLEAR = "clear";
    
    /**
     * Starts with room for 1024 events but grows past that; in this class only the clear command
     * ever shrinks the list.
     */
    final Array<GestureEvent> events = new Array<GestureEvent>(1024);
    
    @Override
    public void processResponse() throws IOException {
        commandsForm(html, CMD_CLEAR, "refresh");
        html.h3("Events");
        renderer.render(html, events);
        commandsForm(html, CMD_CLEAR, "refresh");
        
    }

    @Override
    public void processRequest() throws IOException {
        if (CMD_CLEAR.equals(cmd)) {
            events.clear();
        }
    }
    
    public void registerEvent(GestureEvent e) {
        // The clone keeps this row as it was when registered, even if the caller reuses or changes
        // the event object.
        events.add(e.clone());
    }

}
