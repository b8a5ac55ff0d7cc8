/* Stand-in for SORCER's environment, which no registry serves: its properties and scratch URLs. */
package sorcer.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

public class Sorcer {

	public static Properties getProperties() {
		return System.getProperties();
	}

	/** a URL the requestor can read, here the file's own URL */
	public static URL getScratchURL(File file) throws MalformedURLException {
		return file.toURI().toURL();
	}

}
