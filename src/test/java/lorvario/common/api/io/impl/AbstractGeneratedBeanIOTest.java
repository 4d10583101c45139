/*
 * Round-trips a list of mixed boxed values through the generated bean writer and reader. The list
 * read back must equal the one written.
 */
package lorvario.common.api.io.impl;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import lorvario.brainplex.android.sp2BeanIO;

public class AbstractGeneratedBeanIOTest {

	@Test
	public void boxedNumbersInAListReadBackAsWritten() throws Exception {
		// One boxed int, long, short, double and char each. ArrayList equality calls equals on
		// every element, so a value read back as another boxed type fails the check.
		ArrayList<Object> list = new ArrayList<Object>(Arrays.<Object>asList(1, 2L, (short) 3, 4.5, 'c'));
		sp2BeanIO io = new sp2BeanIO();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		io.write(list, bytes);
		assertEquals(list, io.read(ArrayList.class, new ByteArrayInputStream(bytes.toByteArray())));
	}
}
