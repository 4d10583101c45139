/*
 * D3Chart's script: createChart(ch) draws the chart that the bean ch (D3Chart as JSON) describes
 * into its SVG element <id>_svg: the plot inside the margins, the grid and labels of the x and y
 * axes (an axis without a domain takes the points' extent), and one path per line, coloured by
 * the z scale (curveStepAfter draws steps, every other curve straight segments), with a legend if
 * showLegend.
 */
function createChart(ch) {
	var svg = document.getElementById(ch.id + '_svg');
	var w = ch.width - ch.margin.left - ch.margin.right, h = ch.height - ch.margin.top - ch.margin.bottom;
	var plot = D3Base.append(svg, 'g', { transform: 'translate(' + ch.margin.left + ',' + ch.margin.top + ')' });
	var axes = {};
	for (var i = 0; i < ch.axises.length; i++) {
		axes[ch.axises[i].id] = ch.axises[i];
	}

	function extent(axisId, coord) {
		var lo = Infinity, hi = -Infinity;
		for (var i = 0; i < ch.lines.length; i++) {
			var line = ch.lines[i];
			if (line.axisX !== axisId && line.axisY !== axisId) {
				continue;
			}
			for (var j = 0; j < line.points.length; j++) {
				lo = Math.min(lo, line.points[j][coord]);
				hi = Math.max(hi, line.points[j][coord]);
			}
		}
		return lo > hi ? [0, 1] : [Math.min(0, lo), hi > lo ? hi : lo + 1];
	}

	function prepare(a, coord) {
		a.scale.domain(a.domain ? [a.domain.min, a.domain.max] : extent(a.id, coord));
		if (a.range) {
			a.scale.range([a.range.min, a.range.max]);
		}
		var group = D3Base.append(plot, 'g', { 'class': a.attrClass });
		var ticks = a.scale.ticks(a.ticks);
		for (var i = 0; i < ticks.length; i++) {
			var p = a.scale(ticks[i]), text;
			if (coord === 'x') {
				D3Base.append(group, 'line', { x1: p, y1: 0, x2: p, y2: h, 'class': 'tick' }).style.stroke = '#ccc';
				text = D3Base.append(group, 'text', { x: p, y: h + 14, 'text-anchor': 'middle', 'font-size': 10 });
			} else {
				D3Base.append(group, 'line', { x1: 0, y1: p, x2: w, y2: p, 'class': 'tick' }).style.stroke = '#ccc';
				text = D3Base.append(group, 'text', { x: -4, y: p + 3, 'text-anchor': 'end', 'font-size': 10 });
			}
			text.textContent = D3Base.label(ticks[i]);
		}
	}

	prepare(axes.x, 'x');
	prepare(axes.y, 'y');

	for (var n = 0; n < ch.lines.length; n++) {
		var line = ch.lines[n], sx = axes[line.axisX].scale, sy = axes[line.axisY].scale, d = [];
		for (var j = 0; j < line.points.length; j++) {
			var x = sx(line.points[j].x), y = sy(line.points[j].y);
			if (j === 0) {
				d.push('M' + x + ',' + y);
			} else if (line.curve === 'curveStepAfter') {
				d.push('H' + x + 'V' + y);
			} else {
				d.push('L' + x + ',' + y);
			}
		}
		var path = D3Base.append(plot, 'path', { d: d.join(''), 'class': line.attrClass });
		path.style.stroke = axes[line.axisZ].scale(line.index);
		path.style.fill = 'none';
		if (ch.showLegend) {
			var legend = D3Base.append(plot, 'text', { x: w - 4, y: 14 + 12 * n, 'text-anchor': 'end', 'font-size': 10, fill: path.style.stroke });
			legend.textContent = line.legend || line.id;
		}
	}
}
