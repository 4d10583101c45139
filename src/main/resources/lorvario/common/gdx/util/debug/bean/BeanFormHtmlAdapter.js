/* BeanFormHtmlAdapter: each changed input posts its field's new value to the form's update (id = the field's node id). */
function postFieldValue(urlBase, id, value) {
	$.post(urlBase + '/update', { id: id, value: value });
}

function onCheckboxChange(urlBase, event) {
	postFieldValue(urlBase, event.target.id, event.args.checked);
}

function onSliderChange(urlBase, event) {
	postFieldValue(urlBase, event.target.id, event.args.value);
}

function onDropDownListChange(urlBase, event) {
	postFieldValue(urlBase, event.target.id, event.args.item.value);
}
