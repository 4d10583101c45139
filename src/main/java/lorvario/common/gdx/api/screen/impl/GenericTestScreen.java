/*
 * A screen cleared to black that can resolve a class from its name, taken from the "value"
 * attribute or, when that attribute is absent, from the "value" system property.
 */
package lorvario.common.gdx.api.screen.impl;

import com.badlogic.gdx.graphics.Color;

import lorvario.common.gdx.api.screen.Screen;
import lorvario.util.lang.attributes.Attributes;
import lorvario.util.reflect.ReflectHelper;

public class GenericTestScreen extends Screen {
    @Override
    public void init() {
        super.init();
        clearColor = Color.BLACK;
    }


    public <T> Class<T> getParamType(Attributes attributes) {
        String value = (String) attributes.get("value");
        if (value == null){
        	value = System.getProperty("value");
        }
    	return ReflectHelper.getClass(value);
    }
    
}
