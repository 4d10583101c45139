/*
 * The debug pages' jQWidgets, in plain form: only the widgets and calls the pages make.
 * jqxTreeGrid: a table of the given columns whose rows come from virtualModeCreateRecords (top
 * level at start, children on expand; each record passes virtualModeRecordCreating); a double
 * click edits an editable cell, Enter or leaving the cell keeps the value and fires
 * cellValueChanged (args: row, dataField, value, oldValue); method setCellValue(id, field, value).
 * jqxCheckBox, jqxSlider, jqxDropDownList: an input firing change (args: checked / value /
 * index and item). jqxTabs: the list items switch between the following divs.
 * $.jqx.dataAdapter(source, {formatData, loadComplete}).dataBind() loads source.url as JSON.
 */
(function ($) {
	$.jqx = {};

	$.jqx.dataAdapter = function (source, settings) {
		var self = this;
		settings = settings || {};
		self.records = [];
		self.dataBind = function () {
			var data = settings.formatData ? settings.formatData({}) : {};
			$.ajax({ url: source.url, data: data, dataType: 'json' }).done(function (records) {
				self.records = records;
				if (settings.loadComplete) {
					settings.loadComplete(records);
				}
			});
		};
	};

	function escape(s) {
		return String(s == null ? '' : s).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;');
	}

	function widget(name, create, methods) {
		$.fn[name] = function (a) {
			var args = Array.prototype.slice.call(arguments, 1), result = this;
			this.each(function () {
				if (typeof a === 'string') {
					if (this.jqx && methods && methods[a]) {
						result = methods[a].apply(this.jqx, args);
					}
				} else {
					this.jqx = create(this, a || {});
				}
			});
			return result;
		};
	}

	/* tree grid */

	function key(g) {
		return g.opts.source && g.opts.source.id || 'id';
	}

	function load(g, parent, then) {
		g.opts.virtualModeCreateRecords(parent, function (records) {
			for (var i = 0; i < records.length; i++) {
				if (g.opts.virtualModeRecordCreating) {
					g.opts.virtualModeRecordCreating(records[i]);
				}
			}
			then(records);
		});
	}

	function findRecord(records, k, id) {
		for (var i = 0; records && i < records.length; i++) {
			if (String(records[i][k]) === String(id)) {
				return records[i];
			}
			var r = findRecord(records[i].records, k, id);
			if (r) {
				return r;
			}
		}
		return null;
	}

	function renderTree(g) {
		var html = ['<table class="jqx-grid"><tr>'];
		for (var c = 0; c < g.opts.columns.length; c++) {
			html.push('<th>' + escape(g.opts.columns[c].text) + '</th>');
		}
		html.push('</tr></table>');
		g.el.innerHTML = html.join('');
		var table = g.el.firstChild;
		(function add(records, depth) {
			for (var i = 0; records && i < records.length; i++) {
				var r = records[i], tr = table.insertRow(-1);
				for (var c = 0; c < g.opts.columns.length; c++) {
					var col = g.opts.columns[c], td = tr.insertCell(-1);
					if (col.align) {
						td.style.textAlign = col.align;
					}
					if (c === 0) {
						td.style.paddingLeft = depth * 16 + 4 + 'px';
						if (!r.leaf) {
							var t = td.appendChild(document.createElement('a'));
							t.href = 'javascript:void(0)';
							t.innerHTML = r.expanded ? '[-] ' : '[+] ';
							t.onclick = toggle(g, r);
						}
					}
					var span = td.appendChild(document.createElement('span'));
					span.innerHTML = col.cellsrenderer ? col.cellsrenderer(i, col.dataField, r[col.dataField], r)
							: escape(r[col.dataField]);
					if (g.opts.editable && col.editable !== false) {
						td.ondblclick = editCell(g, r, col, td);
					}
				}
				if (r.expanded) {
					add(r.records, depth + 1);
				}
			}
		})(g.records, 0);
	}

	function toggle(g, r) {
		return function () {
			r.expanded = !r.expanded;
			if (r.expanded && !r.records) {
				load(g, r, function (records) {
					r.records = records;
					renderTree(g);
				});
			} else {
				renderTree(g);
			}
		};
	}

	function editCell(g, r, col, td) {
		return function () {
			var input = document.createElement('input'), oldValue = r[col.dataField], done = false;
			input.value = oldValue == null ? '' : oldValue;
			td.innerHTML = '';
			td.appendChild(input);
			input.focus();
			function finish(keep) {
				if (done) {
					return;
				}
				done = true;
				var value = input.value;
				if (keep && String(value) !== String(oldValue)) {
					r[col.dataField] = value;
					renderTree(g);
					$(g.el).trigger('cellValueChanged', { row: r, dataField: col.dataField, value: value, oldValue: oldValue });
				} else {
					renderTree(g);
				}
			}
			input.onkeydown = function (e) {
				if (e.keyCode === 13 || e.keyCode === 27) {
					finish(e.keyCode === 13);
				}
			};
			input.onblur = function () {
				finish(true);
			};
		};
	}

	widget('jqxTreeGrid', function (el, opts) {
		var g = { el: el, opts: opts, records: [] };
		if (opts.width) {
			el.style.width = opts.width;
		}
		load(g, null, function (records) {
			g.records = records;
			renderTree(g);
		});
		return g;
	}, {
		setCellValue: function (id, dataField, value) {
			var r = findRecord(this.records, key(this), id);
			if (r) {
				r[dataField] = value;
				renderTree(this);
			}
		}
	});

	/* form inputs */

	function input(el, html, change) {
		var span = el.firstChild;
		el.innerHTML = html;
		if (span) {
			el.appendChild(span);
		}
		var i = el.firstChild;
		i.onchange = function (e) {
			// the widget's own change event carries args; the input's is kept inside
			e.stopPropagation();
			$(el).trigger('change', change(i));
		};
		return { el: el, input: i };
	}

	widget('jqxCheckBox', function (el, opts) {
		return input(el, '<input type="checkbox"' + (opts.checked ? ' checked' : '') + '>', function (i) {
			return { checked: i.checked };
		});
	});

	widget('jqxSlider', function (el, opts) {
		var f = opts.tooltipFormatFunction || function (v) {
			return v;
		};
		var w = input(el, '<input type="range" min="' + (opts.min == null ? 0 : opts.min) + '" max="' + (opts.max == null ? 10 : opts.max)
				+ '" step="' + (opts.step || 'any') + '" value="' + (opts.value || 0) + '"> <span></span>', function (i) {
			return { value: parseFloat(i.value) };
		});
		var label = el.getElementsByTagName('span')[0];
		label.innerHTML = escape(f(w.input.value));
		w.input.oninput = function () {
			label.innerHTML = escape(f(w.input.value));
		};
		return w;
	});

	widget('jqxDropDownList', function (el, opts) {
		var html = ['<select>'], source = opts.source || [];
		for (var i = 0; i < source.length; i++) {
			html.push('<option' + (i === opts.selectedIndex ? ' selected' : '') + '>' + escape(source[i]) + '</option>');
		}
		html.push('</select>');
		return input(el, html.join(''), function (s) {
			return { index: s.selectedIndex, item: { label: source[s.selectedIndex], value: source[s.selectedIndex] } };
		});
	});

	widget('jqxTabs', function (el, opts) {
		var items = el.getElementsByTagName('li'), pages = [];
		for (var c = el.firstChild; c; c = c.nextSibling) {
			if (c.tagName === 'DIV') {
				pages.push(c);
			}
		}
		function select(n) {
			for (var i = 0; i < pages.length; i++) {
				pages[i].style.display = i === n ? '' : 'none';
				if (items[i]) {
					items[i].className = i === n ? 'jqx-tab-selected' : '';
				}
			}
		}
		for (var i = 0; i < items.length; i++) {
			items[i].onclick = (function (n) {
				return function () {
					select(n);
				};
			})(i);
		}
		select(0);
		return { el: el };
	});
})(jQuery);
