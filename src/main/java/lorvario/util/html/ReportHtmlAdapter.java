/*
 * Handler whose response is the bound model's own HTML report.
 */
package lorvario.util.html;

import java.io.IOException;

public class ReportHtmlAdapter<T extends HtmlReportWriter> extends ModelAwareHtmlAdapter<T> {

	@Override
	public void processResponse() throws IOException {
		model.htmlReport(html);
	}

}
