/*
 * Stand-in for SORCER's utilities, which no registry serves: environment, files, downloads and
 * shell scripts. Slurm is not available here either: a Slurm job runs here, in the shell, and is
 * waited for.
 */
package sorcer.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Vector;
import java.util.stream.Collectors;

public class GenericUtil {

	public static String getEnvVar(String name) throws Exception {
		String value = System.getenv(name);
		if (value == null)
			throw new Exception("***error: environment variable " + name + " is not set");
		return value;
	}

	public static Vector<String> getFileContents(URL url) throws IOException {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()))) {
			return reader.lines().collect(Collectors.toCollection(Vector::new));
		}
	}

	public static void setFileContents(File file, Vector<String> lines) throws IOException {
		Files.write(file.toPath(), lines);
	}

	public static void download(URL url, File file) throws IOException {
		try (InputStream in = url.openStream()) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	public static void copyFile(File from, File to) throws IOException {
		Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Writes the records as the script "script.script", runs it with sh, its output and errors
	 * into the log, and returns its exit status. The callers give no time limit (0) and flags that
	 * the stand-in does not need.
	 */
	public static int runShellScript(File script, Vector<String> records, File log, long timeout, boolean flag1,
			boolean flag2, boolean flag3) throws IOException, InterruptedException {
		File runScript = new File(script.getPath() + ".script");
		setFileContents(runScript, records);
		Process process = new ProcessBuilder("sh", runScript.getPath()).redirectErrorStream(true)
				.redirectOutput(log).start();
		return process.waitFor();
	}

	public static File getShellScriptFile(String name, String dir) {
		return new File(dir, name + ".sh");
	}

	/** the Slurm job runs here, as runShellScript runs it */
	public static int runShellScriptViaSlurm3(String jobName, File script, Vector<String> records, File log,
			long timeout) throws IOException, InterruptedException {
		return runShellScript(script, records, log, timeout, false, false, false);
	}

}
