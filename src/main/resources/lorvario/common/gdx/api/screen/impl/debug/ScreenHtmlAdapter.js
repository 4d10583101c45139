/*
 * /screen: the edit, save and cancel buttons above each stage's actor tree act on the selected
 * row. The page has no command that takes edited values (its commands are the rm and tx links,
 * refresh and ?cmd=setColor&hash=<id>&color=<#rrggbb or rgba(r,g,b,a)>), so a saved edit stays
 * in the page.
 */
function edit(grid) {
	var row = $(grid).treegrid('getSelected');
	if (row) {
		$(grid).treegrid('beginEdit', row.id);
	}
}

function save(grid) {
	$(grid).treegrid('endEdit');
}

function cancel(grid) {
	$(grid).treegrid('cancelEdit');
}

function onAfterEdit(row, changes) {
}
