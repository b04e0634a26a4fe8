/*
 * Runs inside the child JVM: copies the library path from the environment into the
 * jna.library.path property, tries to load the VLC native library through JNA and, on success,
 * starts the Studio GUI. In config mode, or when loading fails with UnsatisfiedLinkError, the user
 * picks the library file in a chooser. The user then either saves its folder into the same
 * preferences node StartupMain reads or clears that node, and the process exits so the next start
 * uses the new setting.
 */
package ch.evtatix.utils;

import ch.evtatix.gui.Studio;

import com.sun.jna.Native;
import com.sun.jna.Platform;

import java.io.File;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileView;

import uk.co.caprica.vlcj.binding.LibVlc;

public class StartupSub {
	public static void main(String[] args) throws BackingStoreException {
        String jnaLib = System.getenv("jna.library.path");
        
        // The environment variable must be set, as StartupMain does; System.setProperty throws
        // NullPointerException on a null value.
        System.setProperty("jna.library.path", jnaLib);
        System.out.println("Subprocess startet mit " + Runtime.getRuntime().maxMemory() + " Byte Memory");

        // configPath ends with System.exit, so config mode never reaches the library test.
        if (jnaLib.equals("config mode")) configPath();
        
        try {
			testVLCPath();
			
			System.out.println("defined LD_LIBRARY_PATH: "
						+ System.getenv("LD_LIBRARY_PATH"));
			System.out.println("defined jna.library.path: "
						+ System.getProperty("jna.library.path"));
		
				System.out.println("Starting up Studio..");
				Studio.startup();
			
		} catch (UnsatisfiedLinkError e) {
			System.out.println("kein VLC-Player gefunden. VLCJ meldet folgenden Fehler:");
			e.printStackTrace();
			configPath();
		}
	}

	private static void configPath() throws BackingStoreException {
		System.out.println("Anwender definiert den Pfad neu");
		Preferences prefs = Preferences.userNodeForPackage(StartupMain.class).node("daumenkino");

		String vlcpath = findVLCPath();
		int i = storeDialog();
		
		// 0 is the save button and 1 the clear button; closing the dialog returns -1 and changes
		// nothing. A cancelled chooser leaves vlcpath empty, and saving then stores the empty
		// string.
		if(i == 0){
			prefs.put("jna.library.path", vlcpath);
		}
		if( i == 1){
			prefs.clear();
		}
		
		System.out.println("Daumenkino-Neustart erforderlich");
		System.exit(0);
	}

	private static void testVLCPath() throws UnsatisfiedLinkError {
		System.out.println("suche VLC-Player");
		Native.loadLibrary((Platform.isWindows() ? "libvlc" : "vlc"),
					LibVlc.class);
		System.out.println("VLC-Player gefunden");
	}

	private static String findVLCPath() {
		JFileChooser chooser = new JFileChooser();

		String initialText = 
				"<html>Das Programm hat noch keinen VLC-Player <br>"
				+ "gefunden. Suche nach der Datei \"libvlc.dll\" <br>"
				+ "oder \"libvlc.so.5\" manuell. Sie ist gekenn-<br>"
				+ "zeichnet durch ein oranges Symbol. Meistens<br>"
				+ "befindet sich diese unter<br><br>"
				+ "\"C:\\Programme\\videolan\\vlc\\\" oder <br>"
				+ "oder \"/usr/lib/\" <br><br>"
				+ "Dateiname und Pfadname h&auml;ngen ab vom<br>"
				+ "Betriebssystem oder VLC-Installations-Methode";

		JLabel theLabel = new JLabel(initialText);

		chooser.setAccessory(theLabel);
		chooser.setDialogTitle("VLC-Player manuell suchen");
		chooser.setFileView(new FileView() {
			public Icon getIcon(File f) {
				if(f.getName().contains("libvlc")){
					return new ImageIcon(Studio.class.getResource("pics/vlcicon.gif"));
				}
				return null;
			}
		});
		
		int retVal = chooser.showOpenDialog(null);
		if (retVal == JFileChooser.APPROVE_OPTION) {
			// The folder of the chosen file is returned, not the file itself, because the value
			// becomes the library search path.
			return chooser.getSelectedFile().getParentFile().getAbsolutePath();
		}
		return "";
	}

	private static int storeDialog() {
		return JOptionPane.showOptionDialog(null, 
				"Das Daumenkino muss neu gestartet werden", 
				"Neustart", 
				JOptionPane.DEFAULT_OPTION, 
				JOptionPane.INFORMATION_MESSAGE, 
				null, 
				new String[]{"VLC-Pfad speichern", "VLC-Pfad löschen"}, 
				"VLC-Pfad speichern");
	}
}
