package at.telbelor;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.URI;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;


/**<p>This class reads the "Manifest" of the jar file containing this class, displaying it along with some additional information in a dialog.</p>
 * <p>The dependencies must be hardcoded in the <code>loadDependencies()</code> method.
 * It scans also the jar files in the library path for imported versions,
 * by running them with the <code>-v</code> option.</p>
 * <p>The main method can be called from the commandline; with <code>-stdout</code> it prints out
 * the resulting text onto <b>stdout</b>.</p>
 */
public class About {
	
	//-- Change this to the library name -----------------------
	/** The well known name of this library.
	 */
	public static final String LIBRARY_NAME = "TelbelorDataAdapter";

	//-- Change this to the current copyright notice -----------------
	/** The current copyright notice.
	 */
	public static final String COPYRIGHT = "Copyright (c) 2005-2006 by software.example. All rights reserved.";
	
	//-- Constants, dont change these --------------------------------
	
	/** The dialogs title for the version information
	 */
	public static final String VERSION_INFO	= "Version Information";
	/** The java runtime information.
	 */
	public static final String JAVA_RUNTIME	= "Java Runtime:"; //!\n
	/** The operation system information.
	 */
	public static final String OPERATION_SYSTEM = "Operation System:";
	/** The java VM information.
	 */
	public static final String JAVA_VM = "Java VM:";	
	/** The java codepage.
	 */
	public static final String JAVA_CODEPAGE = "Java Codepage:";
	/** The module information.
	 */
	public static final String VERSION = "Versions:"; // !\n
	/** The short keyword "API".
	 */
	public static final String API = "API";	
	/** Paths info
	 */
	public static final String PATH = "Paths:"; // !\n
	/** operation system path info
	 */
	public static final String JAVA_LIBRARYPATH	= "Java Librarypath:";
	/** the java CLASSPATH
	 */
	public static final String JAVA_CLASSPATH = "Java Classpath:";
	/** The short keyword "classes".
	 */
	public static final String CLASSES = "classes";

	/** The keyword "Manifest".
	 */
	public final static String MANIFEST = "Manifest";
		
	// Data providers
	private	String osInfo = "";
	
	private	String javaVmInfo = "";
	
	private String javaCodepage = "";
	
	private	String		libraryVersion = "";
	
	private	String jarPath = "";
	
	private	String libraryPath = null;

	private	String classPath = null;

	private	String[] dependencyNames = null;

	private	String[] dependencyFiles = null;
		
	private	String[] dependencyVersions = null;

	private	String[] dependencyRequirements = null;
	
	private	String[] dependencyPaths = null;

	private	int labelWidth = 0;
		
	private	boolean stdoutMode = false;

	/** The main method.
	 * @param args : Console parameters
	 */
	public static void main (String[] args) {

		boolean about = true;
		About a = new About();

		if (args.length > 0) {
			// "-stdout" prints the report as text and exits; "-v" prints only the manifest's
			// Implementation-Version, or an empty line if there is none, and exits. About's own
			// dependency scan relies on this "-v" output when it runs other jars.
			if (args[0].equalsIgnoreCase("-stdout")) {
				about = true;
				a.stdoutMode = true;
			} // -stdout
			else
			if (args[0].equalsIgnoreCase("-v")) {
				about = false;
				System.out.println(a.readLibraryVersion());
				System.exit(0);
			} // -v
			else {
				// unknown parameter: nothing is shown
				about = false;
			}
		}
		else {
			about = true;
		}

		if (about) {
			// Order matters: versions can only be looked up once the dependency arrays exist, and
			// the label width needs both the dependency names and the manifest read.
			a.loadDependencies();
			a.determineDependencyVersions();
			a.readSystemInfo();
			a.computeLabelWidth();
			a.showAboutDialog();
		}

	} // main


	private	void	loadDependencies() {
		DependendLibrary libs = new DependendLibrary();
		// Each entry gives a display name, the jar file name searched for in the library path, and
		// the required version text shown in parentheses.
		libs.addDependency("TelbelorDate", "date.jar", "2006-07-04, or higher");
		applyDependencies(libs);
	}


	/**
	 * Creates a new instance and reads the location and path information.
	 */
	public	About () {

		this.jarPath = About.findJarLocation(this.getClass());
		this.libraryPath = System.getProperty("java.library.path");
		this.classPath = System.getProperty("java.class.path");
	}// constructor


	////////////////////////////////////////////////////////////////////////
	
	private	void	determineDependencyVersions () {
	
		try {
			if (dependencyFiles != null) {
				for (int i = 0; i < dependencyFiles.length; i++) {
					if (libraryPath != null) {
						StringTokenizer st = new StringTokenizer(libraryPath, System.getProperty("path.separator"), false);
						while(st.hasMoreElements()) {
							String	path = st.nextElement().toString().trim();
							// A "." entry in the library path resolves to the directory of this
							// library's jar, not to the working directory.
							if (path.equals(".")) {
								path = new File(jarPath).getParent();
							}
							File	dir = new File(path);
							if (dir.isDirectory()) {
								File[] files = dir.listFiles();
								if (files != null) {
									for (int f = 0; f < files.length; f++) {
										// Only an exact file name matches. If several library path
										// directories hold that name, the last one scanned sets
										// both the path and the version.
										if (files[f].getName().equals(dependencyFiles[i])) {
											// Found the file
											dependencyPaths[i] = files[f].getAbsolutePath();
											// Runs the found jar in a separate JVM with "-v" so
											// that it prints its own version. "java" must be found
											// on the executable search path.
											String[] cmd = {"java", "-jar", files[f].toString(), "-v"};
											Process p = Runtime.getRuntime().exec(cmd);
											p.waitFor();
											InputStream	pout = p.getInputStream();
											InputStreamReader isr = new InputStreamReader(pout);
											BufferedReader 	br = new BufferedReader(isr);
											String line;
											while ((line = br.readLine()) != null) {
												// Each line overwrites the previous one, so the last
												// line printed counts. With no output the entry
												// stays null and is shown as "< not determined >".
												dependencyVersions[i] = line;
											} // while
											br.close();
											p.getOutputStream().close();
											p.getErrorStream().close();
										} // if
									} // for
								} // if
							}// if
						} // while
					} // if
				}// for
			} // if
		}
		catch (Throwable thr) {
			thr.printStackTrace(System.out);
		}

	}// determineDependencyVersions

	////////////////////////////////////////////////////////////////////////

	private	void	applyDependencies (DependendLibrary libs) {

		dependencyNames = libs.getNames();
		dependencyFiles = libs.getFileNames();	

		dependencyRequirements = libs.getRequirements();
		// All five dependency arrays share one index per dependency. The three getters line up
		// because each enumerates the same unmodified Hashtable.
		dependencyVersions = new String[dependencyNames.length];
		dependencyPaths = new String[dependencyNames.length];

	}// applyDependencies

	/////////////////////////////////////////////////////////////////////

	private	String	readLibraryVersion() {
		getManifest();
		return getLibraryVersion();
	}// readLibraryVersion


	/////////////////////////////////////////////////////////////////////

	/** Gets the libraries version.
	 * @return A <code>String</code> representing the library version
	 */
	public String	getLibraryVersion () {
		return 	libraryVersion;
	}// getLibraryVersion


    /////////////////////////////////////////////////////////////////////

    private	void	readSystemInfo () {
    	
		osInfo = 	System.getProperty("os.name") + " " +	
					System.getProperty("os.version") + " for " +
			 		System.getProperty("os.arch");

		javaVmInfo = System.getProperty("java.version") + " " +	
					 System.getProperty("java.vendor");

		// A reader on an empty stream reads nothing; it only reports the name of the platform
		// default charset.
		javaCodepage =  new InputStreamReader(new ByteArrayInputStream(new byte[0])).getEncoding();

	}// readSystemInfo


	/**
	 * 
	 * @return MANIFEST file contents
	 */
	public String  getManifest() {	
		String manifest = 	"";
		ZipInputStream zin = null;

    	try {
			if (jarPath == null) {
				return manifest;
			}
			zin = new ZipInputStream(new FileInputStream(jarPath));
			ZipEntry	entry = null;
			
			// Entries before the manifest are skipped one by one, and the name match ignores case.
			// If the loop runs out, entry is null and the result is empty.
			while ((entry = zin.getNextEntry()) != null) {
				if  (entry.getName().equalsIgnoreCase("META-INF/MANIFEST.MF")) {
					break;
				}
				else {
					zin.closeEntry();
				}
			}

			if (entry == null) {
				return manifest;
			}

			LineNumberReader	lnr =
			  new LineNumberReader(
			    new InputStreamReader(zin));

			int pos = 0;
			String	line = null;
			String	key = null;
			String	val = null;
			while ((line = lnr.readLine()) != null) {
				// Only lines with a colon after the first character are kept. Blank lines and
				// wrapped lines without a colon are dropped.
				if ((pos = line.indexOf(":")) > 0) {
					key = line.substring(0,pos).trim();
					if (pos < line.length()) {
						val = line.substring(pos+1).trim();
					}
					else {
						val = "";
					}
					// Reading the manifest also sets libraryVersion as a side effect.
					// getLibraryVersion returns "" until getManifest has run.
					if (key.equals("Implementation-Version")) {
						this.libraryVersion = val;
					}
					manifest += key+": "+val+"\n";
				}
			}	// while

    	} 	// try
		catch (Throwable thr) {

		}// catch
		finally {
			try { if (zin != null) zin.close(); } catch (Throwable thr) {}
		}

		return manifest;

	}// getManifest

	/////////////////////////////////////////////////////////////////////

    /**
     * Gets the system version info
     * @return info string
     */
    public	String	getVersionInfo () {

		String	vin =
			JAVA_RUNTIME + "\n" +
			padLabel(OPERATION_SYSTEM) + osInfo+"\n" +
			padLabel(JAVA_VM) +	javaVmInfo +"\n" +
			padLabel(JAVA_CODEPAGE) + javaCodepage + "\n";


		vin	+=	VERSION + "\n";
		vin +=	padLabel(LIBRARY_NAME + " " +API+ ":") + libraryVersion+"\n";

		if (dependencyNames != null) {
			for (int i = 0; i < dependencyNames.length; i++) {
				vin += padLabel(dependencyNames[i]	+ " " + API + ":");
				if (dependencyVersions[i] == null) {
					vin += "< not determined >";
				}
				else {
					vin += dependencyVersions[i];
				}
				vin +=" (" + dependencyRequirements[i]+")\n";
			} // for
		}// if

		vin +=	PATH + "\n" +
			padLabel(JAVA_LIBRARYPATH) + libraryPath + "\n" +
			padLabel(JAVA_CLASSPATH) +  classPath + "\n";

		vin +=	padLabel(LIBRARY_NAME + " " + CLASSES+":") + jarPath+"\n";

		if (dependencyPaths != null) {
			for (int i = 0; i < dependencyNames.length; i++) {
				vin += padLabel(dependencyNames[i]	+ 	" " + CLASSES + ":");
				if (dependencyPaths[i] == null) {
					vin += "< not found >";
				}
				else {
					vin += dependencyPaths[i];
				}
				vin += "\n";
			}// for
		}// if

		return vin;

	}// getVersionInfo


	/////////////////////////////////////////////////////////////////////

	private	void	showAboutDialog () {

		AboutDialog dialog = null;

		if (stdoutMode) {
			printAbout();
		}
		else {
			try {
				dialog = new AboutDialog(this);
				dialog.setVisible(true);
			}
			catch(Throwable thr) {
				// If the window cannot be created or shown, for example without a display, the
				// text report is printed instead.
				printAbout();
			}
		}
	}// showAboutDialog


	//////////////////////////////////////////////////////////////////////////////


	private static String	formatBannerLine(String str) {
		// The banner is 73 characters wide, the length of the dashed rule. For "Manifest", "|
		// Manifest" is 10 characters, so 73 - 2 - 10 = 61 spaces follow, then " |", 73 in total.
		// Text longer than 69 characters gets no padding and overruns the frame.
		int w = "-------------------------------------------------------------------------".length();
		str = "| " + str;
		int n = w - 2 -	str.length();
		for (int i = 0; i < n; i++) {
			str += " ";
		}
		str += " |";
		return str;
	} // formatBannerLine()


	//////////////////////////////////////////////////////////////////////////////


	private	void	computeLabelWidth () {

		labelWidth =	0;
		labelWidth =	maxLabelWidth(OPERATION_SYSTEM);
		labelWidth = 	maxLabelWidth(JAVA_VM);
		labelWidth = 	maxLabelWidth(JAVA_CODEPAGE);
		labelWidth = 	maxLabelWidth(LIBRARY_NAME + " " + API + ":");
		labelWidth = 	maxLabelWidth(LIBRARY_NAME + " " + CLASSES + ":");

		if (dependencyNames != null) {
			for (int i = 0; i < dependencyNames.length; i++) {
				labelWidth =	maxLabelWidth(dependencyNames[i]+" "+API+" ");
				labelWidth =	maxLabelWidth(dependencyNames[i]+" "+CLASSES+" ");
			}
		}
		// Adds room for the two leading spaces from padLabel plus one column. If the longest label
		// has 26 characters, labelWidth is 29, so "  Java VM:" (10 characters) is padded to 29 and
		// then gets one more space.
		labelWidth += 3;
		// Fills libraryVersion before any output is built. The dialog title reads it before the
		// dialog's own getManifest call.
		getManifest();

	}// computeLabelWidth


	private	int maxLabelWidth (String str) {

		// Returns the larger of the current width and this label's length; callers assign the
		// result back to build up the maximum.
		int	lw = labelWidth;
		int l  = str.length();

		if (l  > labelWidth) {
			lw = l;
		}
		return lw;

	}// maxLabelWidth


	/////////////////////////////////////////////////////////////////////

	private	String padLabel (String str) {

		str = "  "+str;

		int l = str.length();
		// A label already as wide as labelWidth, or wider, gets no padding, only the single
		// trailing space.
		int q = labelWidth - l;

		for (int i = 0; i < q; i++) {
				str += " ";
		}

		str += " ";
		return str;
	// padLabel
	}

	/////////////////////////////////////////////////////////////////////

	private static String findJarLocation (Class clsType) {

		String clsName = clsType.getName();
		String path = null;

		try {
			String resourceName =
				clsName.replace('.', '/')+".class";
			URL resource =
				clsType.getClassLoader().getResource(resourceName);

			String protocol =
				resource == null ? null : resource.getProtocol();
			if ("jar".equals(protocol) || "file".equals(protocol)) {
				path = resource.getFile();

				// For a "jar" URL the file part looks like
				// "file:/x/lib.jar!/at/telbelor/About.class". Cutting the resource name plus 2
				// characters removes "!/", which leaves "file:/x/lib.jar". For a "file" URL only
				// the trailing "/" is removed, which leaves the classes directory. Escapes such as
				// "%20" are then decoded.
				path = path.substring(
					0, path.length() -
					resourceName.length() - // removes resource name from the path
					("jar".equals(protocol) ? 2 : 1));	// removes the separator

				if (path.startsWith("jar:")) {
					path = path.substring(4);
				}
				if (path.startsWith("file:")) {
					path = path.substring(5);
				}
				path = new URI(path).getPath();
				path = new File(path).getCanonicalPath();
			}

		} 	// try
		catch(Throwable thr){
		}

		// Any failure, or a protocol other than jar or file, leaves the result null, and
		// getManifest then returns an empty text.
		return path;
	}// findJarLocation


	//////////////////////////////////////////////////////////////////////////////

	private	void	printAbout () {

    	computeLabelWidth();
		System.out.println("-------------------------------------------------------------------------");
		System.out.println(formatBannerLine(LIBRARY_NAME));
		System.out.println(formatBannerLine(COPYRIGHT));
		System.out.println(formatBannerLine(VERSION_INFO));
		System.out.println("-------------------------------------------------------------------------");
		System.out.println(getVersionInfo());
		System.out.println("-------------------------------------------------------------------------");
		System.out.println(formatBannerLine(MANIFEST));
		System.out.println("-------------------------------------------------------------------------");
		System.out.println(getManifest());
		System.out.println("-------------------------------------------------------------------------");

		// Ends the process, so printing must be the last step.
		System.exit(0);

	}// printAbout


	/**
	 * Holds the dependent libraries: name mapped to jar file name and required version.
	 */
	private final class DependendLibrary {

		private Hashtable dependencies = new Hashtable();

		public DependendLibrary() {
		}

		public final void addDependency (String name, String fileName, String requires) {
			Object[] entry = new Object[2];
			entry[0] = fileName;
			if (requires != null) {
				entry[1] = requires;
			}
			else {
				entry[1] = "not specified";
			}
			// Adding the same name again replaces the earlier entry. A null requirement is stored
			// as "not specified".
			dependencies.put(name, entry);
		}

		public final String[] getNames () {
			String[] names = new String[dependencies.size()];
			int i = 0;
			Enumeration keys = dependencies.keys();
			while (keys.hasMoreElements()) {
				// Names come in Hashtable enumeration order, not in the order they were added.
				names[i] = (String) keys.nextElement();
				i++;
			}
			return names;
		}

		public final String[] getFileNames () {
			String[] fileNames = new String[dependencies.size()];
			int i = 0;
			Enumeration keys = dependencies.keys();
			while (keys.hasMoreElements()) {
				String name = (String) keys.nextElement();
				Object[] entry = (Object[]) dependencies.get(name);
				fileNames[i] = "" + entry[0];
				i++;
			}
			return fileNames;
		}

		public final String[] getRequirements () {
			String[] requirements = new String[dependencies.size()];
			int i = 0;
			Enumeration keys = dependencies.keys();
			while (keys.hasMoreElements()) {
				String name = (String) keys.nextElement();
				Object[] entry = (Object[]) dependencies.get(name);
				requirements[i] = "" + entry[1];
				i++;
			}
			return requirements;
		}
	}// class DependendLibrary

}// class About
