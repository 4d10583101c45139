package lorvario.util.html;

import java.io.IOException;

/**
 * Writes self into HTML
 */
public interface HtmlReportWriter {

	/**
	 * ReportHtmlAdapter calls this with the HtmlWriter of the current request.
	 */
	void htmlReport(HtmlWriter writer) throws IOException;

}
