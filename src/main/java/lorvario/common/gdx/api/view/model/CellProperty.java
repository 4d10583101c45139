/*
 * Maps each cell dimension to its Cell getter and setter, so CellAction can drive any of them
 * through a single constant.
 */
package lorvario.common.gdx.api.view.model;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Value;

public enum CellProperty {

	width, height,

	padTop, padLeft, padBottom, padRight;

	public final float get(Cell cell) {
		switch (this) {
		case width:
			// The width and height setters set min, pref and max together, so the max value stands
			// for the set size.
			return cell.getMaxWidth();
		case height:
			return cell.getMaxHeight();
		case padBottom:
			return cell.getPadBottom();
		case padLeft:
			return cell.getPadLeft();
		case padRight:
			return cell.getPadRight();
		case padTop:
			return cell.getPadTop();
		}
		// Reached only if a constant has no case; every current constant has one.
		return Float.NaN;
	}

	public final void set(Cell cell, Value value) {
		switch (this) {
		case width:
			cell.width(value);
			break;
		case height:
			cell.height(value);
			break;
		case padBottom:
			cell.padBottom(value);
			break;
		case padLeft:
			cell.padLeft(value);
			break;
		case padRight:
			cell.padRight(value);
			break;
		case padTop:
			cell.padTop(value);
			break;
		}
	}

}
