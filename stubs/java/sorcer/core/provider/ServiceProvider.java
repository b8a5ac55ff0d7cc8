/*
 * Stand-in for SORCER's service provider, which no registry serves: it loads the provider's
 * settings from the properties file named by the first argument, "${NAME}" in a value taken from
 * the environment, registers calls and hands out scratch folders under the temporary folder.
 */
package sorcer.core.provider;

import com.sun.jini.start.LifeCycle;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sorcer.service.Context;
import sorcer.util.Sorcer;

public class ServiceProvider {

	private static final Logger logger = Logger.getLogger(ServiceProvider.class.getName());

	private final Properties settings = new Properties();
	private final Set<String> monitoredCalls = ConcurrentHashMap.newKeySet();

	public ServiceProvider() {
	}

	public ServiceProvider(String[] args, LifeCycle lifeCycle) throws IOException {
		try (InputStream in = new FileInputStream(args[0])) {
			settings.load(in);
		}
		Pattern variable = Pattern.compile("\\$\\{(\\w+)\\}");
		for (String key : settings.stringPropertyNames()) {
			Matcher matcher = variable.matcher(settings.getProperty(key));
			settings.setProperty(key, matcher.replaceAll(
					m -> Matcher.quoteReplacement(Objects.toString(System.getenv(m.group(1)), ""))));
		}
	}

	public void init(ProviderDelegate delegate) {
	}

	public String getProperty(String key) {
		return settings.getProperty(key);
	}

	public String getProperty(String key, String defaultValue) {
		return settings.getProperty(key, defaultValue);
	}

	/** null registers a call and returns its id; the id ends the call */
	public String doThreadMonitor(String serviceId) {
		if (serviceId == null) {
			serviceId = UUID.randomUUID().toString();
			monitoredCalls.add(serviceId);
		} else {
			monitoredCalls.remove(serviceId);
		}
		return serviceId;
	}

	public void doTimeKeeping(long seconds) {
		logger.info("call took " + seconds + " s");
	}

	public File getScratchDir(Context context, String prefix) throws IOException {
		Path root = Paths.get(System.getProperty("java.io.tmpdir"), "sorcer-scratch");
		Files.createDirectories(root);
		return Files.createTempDirectory(root, prefix).toFile();
	}

	public File getScratchDir() throws IOException {
		return getScratchDir(null, "scratch_");
	}

	public URL getScratchURL(File file) throws MalformedURLException {
		return Sorcer.getScratchURL(file);
	}

}
