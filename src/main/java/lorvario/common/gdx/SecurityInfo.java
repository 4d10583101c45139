package lorvario.common.gdx;

import lorvario.util.lang.AbstractEntity;

/** 
 * Entity holding some security info.
 *
 */
public class SecurityInfo 
extends AbstractEntity
{

	/**
	 * Plain holder; neither array's length nor contents are checked here.
	 */
	public String[] signatures;
	
	public String[] appPackages;
	
}
