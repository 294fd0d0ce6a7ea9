/*
 * Starts the built jar in a separate java process and checks what its -v and -stdout options
 * print. The jar path, library folder and expected version come from system properties. run merges
 * stderr into stdout and fails the test with that text when the exit code is not zero. The last
 * test copies the jar and its library into a temporary folder whose name holds a space, then
 * passes '.' as the library path.
 */
package at.telbelor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The About program of the built jar, each run in a child process since it ends its JVM. */
class AboutIT {

	static final String JAR = System.getProperty("about.jar");
	static final String LIB = System.getProperty("about.lib");
	static final String VERSION = System.getProperty("about.version");

	private static String run(String libraryPath, String jar, String option) throws Exception {
		List<String> command = Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-Djava.awt.headless=true", "-Djava.library.path=" + libraryPath, "-jar", jar, option);
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// Reading all output before waitFor keeps the child from blocking on a full pipe.
		String out = new String(process.getInputStream().readAllBytes());
		assertEquals(0, process.waitFor(), out);
		return out;
	}

	@Test
	void versionOptionPrintsTheImplementationVersion() throws Exception {
		assertEquals(VERSION + System.lineSeparator(), run(LIB, JAR, "-v"));
	}

	@Test
	void stdoutReportShowsTheManifestAndTheTelbelorDateInTheLibraryPath() throws Exception {
		String out = run(LIB, JAR, "-stdout");
		assertTrue(out.contains("Implementation-Version: " + VERSION + "\n"), out);
		// The regex allows any run of spaces between label and value, and (?s) lets .* cross line
		// ends.
		assertTrue(out.matches("(?s).*TelbelorDataAdapter API: +" + VERSION + "\n.*"), out);
		assertTrue(out.matches("(?s).*TelbelorDate API: +2006-07-04 \\(2006-07-04, or higher\\)\n.*"), out);
		assertTrue(out.matches("(?s).*TelbelorDate classes: +" + new File(LIB, "date.jar").getCanonicalPath() + "\n.*"), out);
	}

	@Test
	void dotInTheLibraryPathStandsForTheFolderOfTheJarEvenWithASpaceInItsPath() throws Exception {
		Path dir = Files.createTempDirectory("about dir");
		Path jar = Files.copy(new File(JAR).toPath(), dir.resolve("TelbelorDataAdapter.jar"));
		Files.copy(new File(LIB, "date.jar").toPath(), dir.resolve("date.jar"));
		String out = run(".", jar.toString(), "-stdout");
		assertTrue(out.contains("Implementation-Version: " + VERSION + "\n"), out);
		assertTrue(out.matches("(?s).*TelbelorDate classes: +" + dir.resolve("date.jar").toRealPath() + "\n.*"), out);
	}
}
