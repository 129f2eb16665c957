/*
 * Base value object for a guide; it carries only the asset path given at construction.
 */
package jp.co.dalratix.infosound.guide;

public class Guide {

	public String path;
	
	public Guide(String filePath) {
		path = filePath;
	}

}
