/* JqxTreeGrid's virtual mode: loads the records under the expanded one (the top level first) from the source's url, the parent passed as parentId. */
function (expandedRecord, done) {
	var dataAdapter = new $.jqx.dataAdapter(source, {
		formatData: function (data) {
			if (expandedRecord != null) {
				data.parentId = expandedRecord.${id};
			}
			return data;
		},
		loadComplete: function () {
			done(dataAdapter.records);
		}
	});
	dataAdapter.dataBind();
}
