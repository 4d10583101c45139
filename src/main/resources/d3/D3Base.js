/* Helpers of the debug pages' charts: SVG elements and number labels. */
var D3Base = {
	NS: 'http://www.w3.org/2000/svg',

	/** Appends an SVG element with the given attributes to parent and answers it. */
	append: function (parent, name, attrs) {
		var e = document.createElementNS(D3Base.NS, name);
		for (var k in attrs) {
			if (attrs[k] != null) {
				e.setAttribute(k, attrs[k]);
			}
		}
		return parent.appendChild(e);
	},

	label: function (v) {
		return Math.abs(v) >= 100 || v === Math.round(v) ? String(Math.round(v)) : v.toFixed(2);
	}
};
