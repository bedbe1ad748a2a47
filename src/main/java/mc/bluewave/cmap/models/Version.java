package mc.bluewave.cmap.models;

/**
 * A dotted numeric version such as "4.7.0". Missing parts count as 0, so "1.0" equals "1".
 */
public class Version implements Comparable<Version> {

	private String version;

	/**
	 * @throws IllegalArgumentException if the string is null or not made of dotted numbers.
	 */
	public Version(String version) {
		if (version == null || !version.trim().matches("[0-9]+(\\.[0-9]+)*"))
			throw new IllegalArgumentException("Invalid version format: " + version);
		this.version = version.trim();
	}

	public String get() {
		return version;
	}

	/**
	 * Returns -1 when this version is older, 0 when equal, 1 when newer.
	 */
	@Override
	public int compareTo(Version that) {
		String[] these = get().split("\\.");
		String[] those = that.get().split("\\.");
		for (int i = 0; i < Math.max(these.length, those.length); i++) {
			long a = i < these.length ? Long.parseLong(these[i]) : 0;
			long b = i < those.length ? Long.parseLong(those[i]) : 0;
			if (a != b)
				return a < b ? -1 : 1;
		}
		return 0;
	}
}
