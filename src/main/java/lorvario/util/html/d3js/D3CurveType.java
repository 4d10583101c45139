/*
 * Curve types a D3Line can use, named like d3's curve factories; param names the single tuning
 * parameter for those that take one and is null otherwise.
 */
package lorvario.util.html.d3js;

public enum D3CurveType {
	curveBasis,
	curveBasisClosed,
	curveBasisOpen,

	curveBundle("beta"),
	curveCardinal("tension"),
	curveCardinalClosed("tension"),
	curveCardinalOpen("tension"),
	curveCatmullRom("alpha"),
	curveCatmullRomClosed("alpha"),
	curveCatmullRomOpen("alpha"),

	curveLinear,

	curveLinearClosed,

	curveMonotoneX,
	curveMonotoneY,

	curveNatural,

	curveStep,

	curveStepAfter,
	curveStepBefore,
	;

	public final String param;

	D3CurveType() {
		param = null;
	}

	D3CurveType(String p) {
		param = p;
	}
}
