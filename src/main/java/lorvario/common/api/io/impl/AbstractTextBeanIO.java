package lorvario.common.api.io.impl;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

import lorvario.util.lang.LangHelper;

/**
 * Adapts the byte-stream read and write of AbstractBeanIO to subclasses that work on Reader and
 * Writer, always decoding and encoding as UTF-8. Any failure is passed to LangHelper.handleRuntime
 * instead of being declared as a checked exception.
 */
public abstract class AbstractTextBeanIO extends AbstractBeanIO {

	protected String encoding = "UTF-8";
	
	abstract public <T> T read(Class<T> type, Reader reader);
	
	abstract public <T> void write(T o, Writer writer);

	@Override
	public <T> T read(Class<T> type, InputStream is) {
		
		T o = null;
		try {
			o = read(type, new InputStreamReader(is, "UTF-8"));
		} catch (Exception e) {
			LangHelper.handleRuntime(e);
		}
		
		return o;
	}

	@Override
	public <T> void write(T o, OutputStream os) {

		try {
			Writer w = new OutputStreamWriter(os, "UTF-8");
			write(o, w);
			// OutputStreamWriter buffers encoded bytes, so without this flush the end of the
			// output may never reach os. The stream is flushed but not closed, which leaves it to
			// the caller.
			w.flush();
		} catch (Exception e) {
			LangHelper.handleRuntime(e);
		}
	}
	
	public String writeToString(Object bean) {
		StringWriter sw = new StringWriter();
		try {
			write(bean, sw);
		} catch (Exception e) {
			LangHelper.handleRuntime(e);
		}
		return sw.toString();
	}	
}
