package at.telbelor;

import java.util.Properties;

/**
 * Test settings: a system property, else the environment variable of the same name in upper case
 * with '_' for '.', else the default that .ci/run sets up.
 */
public final class TestSettings {

	private TestSettings() {
	}

	public static String get(String name, String defaultValue) {
		String value = System.getProperty(name);
		if (value == null) {
			value = System.getenv(name.toUpperCase().replace('.', '_'));
		}
		return value != null ? value : defaultValue;
	}

	public static Properties properties(String... keyValues) {
		Properties properties = new Properties();
		for (int i = 0; i < keyValues.length; i += 2) {
			properties.setProperty(keyValues[i], keyValues[i + 1]);
		}
		return properties;
	}
}
