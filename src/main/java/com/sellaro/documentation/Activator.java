package com.sellaro.documentation;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The plug-in's activator.
 */
public class Activator extends AbstractUIPlugin {

	/**
	 * @param path path of an image inside this plug-in
	 * @return the image descriptor of that image
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin("com.sellaro.documentation", path);
	}
}
