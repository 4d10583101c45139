/*
 * Frees effect memory on request by clearing every effect template of each cached library, then
 * emptying the library cache itself so nothing refers to the cleared templates.
 */
package com.cm.gdx.tlfx;

import com.cm.gdx.tlfx.template.EffectTemplate;

import java.util.Iterator;

import lorvario.common.gdx.api.tfx.TfxApi;
import lorvario.context.annotations.Autowired;
import lorvario.util.system.AbstractMemoryCleanup;

public class TfxLibrariesCleaner extends AbstractMemoryCleanup {

	@Autowired public TfxApi tfxApi;

	@Override
	public void cleanMemory () {
		Iterator iterator = tfxApi.libraryCache.cache.values().iterator();
		while (iterator.hasNext()) {
			// Each cached value is cast to GdxEffectsLibrary, so any other type in the cache
			// throws ClassCastException.
			GdxEffectsLibrary lib = (GdxEffectsLibrary)iterator.next();
			for (EffectTemplate template : lib.effectTemplates) {
				template.clear();
			}
		}
		tfxApi.libraryCache.clear();
	}

}
