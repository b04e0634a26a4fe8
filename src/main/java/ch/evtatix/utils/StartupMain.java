/*
 * Launches a second JVM that runs StartupSub with this process's classpath and maximum heap,
 * passing the library path in two environment variables. It then copies the child's output to this
 * console and waits for the child to exit. The path comes from the stored preference and is empty
 * if none is stored; exactly one argument sends the literal "config mode" instead.
 */
package ch.evtatix.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.prefs.Preferences;

public class StartupMain {
	
	public static void main(String[] args) throws InterruptedException, IOException {
		Preferences prefs = Preferences.userNodeForPackage(StartupMain.class).node("daumenkino");
		String path = prefs.get("jna.library.path", "");
		startSubProcAndWait(args.length == 1 ? "config mode" : path);
	}

	private static void startSubProcAndWait(String path)
			throws InterruptedException, IOException {
		String classpath = System.getProperty("java.class.path");
		
		String memory = Runtime.getRuntime().maxMemory() + "";
		ProcessBuilder proc = new ProcessBuilder("java", "-cp", classpath,
				"-Xmx" + memory,
				"ch.evtatix.utils.StartupSub");
		
		Map<String, String> environment = proc.environment();
		environment.put("LD_LIBRARY_PATH", path);
		environment.put("jna.library.path", path);
		
		// Merging stderr lets the single copy thread drain all of the child's output.
		proc.redirectErrorStream(true);
		Process p = proc.start();
		redirectStdout(p);
		
		p.waitFor();
	}
	
	private static void redirectStdout(final Process p) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				int ch;
				InputStream in = p.getInputStream();
				try {
					while ((ch = in.read()) != -1) {
						System.out.write(ch);
						System.out.flush();
					}
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		t.start();
		
	}
}
