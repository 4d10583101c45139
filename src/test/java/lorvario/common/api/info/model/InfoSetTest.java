/*
 * Checks that an info set marked optional yields an empty iterator, rather than failing, when its
 * loader cannot find the named resource.
 */
package lorvario.common.api.info.model;

import static org.junit.Assert.assertFalse;

import java.io.FileNotFoundException;

import org.junit.Test;

import lorvario.common.api.info.InfoApi;
import lorvario.common.api.info.InfoLoader;
import lorvario.util.lang.AbstractIdEntity;

public class InfoSetTest {

	@Test
	public void anOptionalSetWithoutItsResourceIteratesAsEmpty() {
		InfoSet<AbstractIdEntity> set = new InfoSet<AbstractIdEntity>();
		set.infoApi = new InfoApi();
		// The stub loader throws for every resource, wrapping a FileNotFoundException in a
		// RuntimeException. The set's resource therefore can never load.
		set.infoApi.loaders.add(new InfoLoader() {
			@Override
			public <T> T load(Class<T> type, String resource) {
				throw new RuntimeException(new FileNotFoundException(resource));
			}
		});
		set.name = "missing";
		set.optional = true;
		assertFalse(set.iterator().hasNext());
	}
}
