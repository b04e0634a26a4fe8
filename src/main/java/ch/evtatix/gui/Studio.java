/*
 * Builds the main window and hands every control's events to one StudioController, which is
 * created first because the player view, player, image views and start values all come from it.
 * The player view sits west, the start/end sliders, progress bar and film buttons south, the file
 * buttons and snapshot slider north, and the three image views with the brightness, contrast,
 * threshold and grey controls east. As a WorkerQueue.QueueListener the frame gets string-keyed
 * callbacks that switch the wait cursor and drive the progress bar. The sanduhr flag links that
 * callback path with the crosshair shown over the player view.
 */
package ch.evtatix.gui;

import ch.evtatix.utils.BildmanipulationHelper;
import ch.evtatix.utils.WorkerQueue;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.border.EmptyBorder;

import uk.co.caprica.vlcj.player.MediaPlayer;
import uk.co.caprica.vlcj.player.MediaPlayerEventAdapter;

/**
 * Main Class
 * 
 */
public class Studio extends JFrame implements WorkerQueue.QueueListener {

	/**
	 * Passes this frame as the controller's constructor argument; the constructor then reads all
	 * views, the player and slider start values from it.
	 */
	private StudioController controller;
	/**
	 * Written by two sources: the player's position events and the status callback.
	 */
	private JProgressBar progressBar;

	/**
	 * Checking for flag sanduhr
	 */
	private boolean sanduhr = false;

	/**
	 * Launch the application.
	 */
	public static void startup() {
		// Builds and shows the frame on the Swing event thread, and pack() sizes it from the
		// panels' preferred sizes, so the earlier setBounds size does not last.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {					
					Studio frame = new Studio();
				    frame.pack();
					frame.setVisible(true);
				} catch (Exception e) {
					// A failure while building the frame is only printed, so the window simply
					// does not show.
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the frame.
	 */
	public Studio() {
		/*
		 * Im Konstruktor erfolgt der gesamte GUI-Aufbau
		 */
		controller = new StudioController(this);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 450, 300);

		JMenuBar menuBar = new JMenuBar();
		setJMenuBar(menuBar);

		JMenu mnHelp = new JMenu("Help");
		menuBar.add(mnHelp);

		JMenuItem mntmAbout = new JMenuItem("about");
		mntmAbout.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				JOptionPane.showOptionDialog(null,
										"Diese Software wurde geschrieben von\nHans Beispiel\nhttp://www.autor.example"+
										"\nDie Software steht frei zum Gebrauch und Weiterverteilung\nfür private oder kommerzielle Zwecke",
										"Daumenkino V2.1",
										JOptionPane.DEFAULT_OPTION,
										JOptionPane.INFORMATION_MESSAGE,
										null, 
										new String[]{"OK"}, 
										"OK"); 
			}
		});
		mnHelp.add(mntmAbout);

		JMenuItem mntmDemo = new JMenuItem("Demo");
		mntmDemo.addActionListener(controller);

		mnHelp.add(mntmDemo);
		
		final JPanel contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPane.setLayout(new BorderLayout(0, 0));

		setContentPane(contentPane);

		final JPanel southPanel = new JPanel();
		contentPane.add(southPanel, BorderLayout.SOUTH);
		// The same player view instance is fetched again on the next line, so the crosshair
		// listener goes onto the panel just placed in the layout.
		contentPane.add(controller.getPlayerView(), BorderLayout.WEST);
		controller.getPlayerView().addMouseListener(new MouseAdapter() {

			public void mouseEntered(MouseEvent e) {
				kreuz(true);
			}

			public void mouseExited(MouseEvent e) {
				kreuz(false);
			}
		});

		southPanel.setLayout(new GridLayout(4, 1, 0, 0));

		/* Der Slider für den Start des Renderns */
		JSlider slideranfang = new JSlider();
		// Every slider shares the controller as change listener and gets its own setName.
		slideranfang.addChangeListener(controller);
		slideranfang.setName("slideranfang");

		// The start slider begins at the controller's film start, while the end slider below is
		// fixed at 60; both keep JSlider's default range of 0 to 100.
		slideranfang.setValue(controller.getFilmstart());
		slideranfang.setToolTipText("Filmanfang");
		slideranfang.setPaintTicks(true);
		slideranfang.setPaintLabels(true);

		southPanel.add(slideranfang);

		
		progressBar = new JProgressBar();
		controller.getPlayer().addMediaPlayerEventListener(
				new MediaPlayerEventAdapter() {

					@Override
					public void positionChanged(MediaPlayer mediaPlayer,
							float newPosition) {
						// The player reports its position as a fraction from 0 to 1, so 0.42 shows
						// as 42 percent.
						progressBar.setValue((int) (100 * newPosition));
					}
				});
		southPanel.add(progressBar);

		JSlider sliderende = new JSlider();
		sliderende.addChangeListener(controller);
		sliderende.setName("sliderende");

		sliderende.setValue(60);
		sliderende.setPaintLabels(true);
		sliderende.setPaintTicks(true);
		sliderende.setToolTipText("Filmende");

		southPanel.add(sliderende);

		JPanel filmButtonPanel = new JPanel();
		southPanel.add(filmButtonPanel);
		filmButtonPanel.setLayout(new GridLayout(1, 2, 0, 0));

		JButton btnFilmstart = new JButton("Filmstart");
		btnFilmstart.addActionListener(controller);
		filmButtonPanel.add(btnFilmstart);

		JButton btnSequenzRendern = new JButton("Sequenz Rendern");
		btnSequenzRendern.addActionListener(controller);
		filmButtonPanel.add(btnSequenzRendern);

		final JPanel northPanel = new JPanel();

		contentPane.add(northPanel, BorderLayout.NORTH);
		northPanel.setLayout(new GridLayout(1, 2, 0, 0));

		JPanel fileButtonPanel = new JPanel();
		fileButtonPanel.setLayout(new GridLayout(2, 1, 0, 0));

		JButton btnFileOpen = new JButton("File Open");
		btnFileOpen.addActionListener(controller);
		
		JButton btnPdfErzeugen = new JButton("PDF Erzeugen");
		btnPdfErzeugen.addActionListener(controller);
		fileButtonPanel.add(btnPdfErzeugen);
		fileButtonPanel.add(btnFileOpen);
		
		northPanel.add(fileButtonPanel);

		final JSlider simulation = new JSlider();
		
		// Refreshes the maximum on every mouse entry because snapshots keep being added while
		// rendering; with 37 snapshots the slider then reaches 37.
		simulation.addMouseListener(new MouseAdapter() {
			
			public void mouseEntered(MouseEvent e) {
				// Maximum bei jedem Einsteigen überprüfen, da sich permanent Werte ändern können
				simulation.setMaximum(controller.getSnapshotCount());
			}
		});
		simulation.setName("simulation");
		simulation.addChangeListener(controller);
		simulation.addMouseListener(controller);
		simulation.setValue(controller.getSerialNr());
		simulation.setToolTipText("FFRRRRRRRRRRRRTTT!!");

		northPanel.add(simulation);

		JPanel eastPanel = new JPanel();
		eastPanel.setLayout(new GridLayout(2, 1, 0, 0));
		contentPane.add(eastPanel, BorderLayout.EAST);

		JPanel imageviewPanel = new JPanel();
		imageviewPanel.setLayout(new GridLayout(1, 3, 0, 0));

		imageviewPanel.add(controller.getImageview1());
		imageviewPanel.add(controller.getImageview2());
		imageviewPanel.add(controller.getImageview3());

		eastPanel.add(imageviewPanel);

		JPanel manipulationPanel = new JPanel();
		manipulationPanel.setLayout(new GridLayout(4, 1, 0, 0));

		JSlider hell = new JSlider();
		hell.addMouseListener(controller);
		hell.setName("hell");
		// Range and start value of the three image sliders come from the BildmanipulationHelper
		// singleton, so the sliders open matching the helper's current settings.
		hell.setMinimum(BildmanipulationHelper.getInstance().getMinValHell());
	    hell.setMaximum(BildmanipulationHelper.getInstance().getMaxValHell());
	    hell.setValue(BildmanipulationHelper.getInstance().getInitValHell());		
		hell.addChangeListener(controller);
		hell.setToolTipText("Helligkeit");
		manipulationPanel.add(hell);

		JSlider contrast = new JSlider();
		contrast.addMouseListener(controller);
		contrast.setName("contrast");
		contrast.setMinimum(BildmanipulationHelper.getInstance().getMinValContr());
		contrast.setMaximum(BildmanipulationHelper.getInstance().getMaxValContr());
		contrast.setValue(BildmanipulationHelper.getInstance().getInitValContr());
		contrast.addChangeListener(controller);
		contrast.setToolTipText("Kontrast");
		manipulationPanel.add(contrast);

		JSlider trigger = new JSlider();
		trigger.addMouseListener(controller);
		trigger.setName("trigger");
		trigger.setMinimum(BildmanipulationHelper.getInstance().getMinValTrigg());
		trigger.setMaximum(BildmanipulationHelper.getInstance().getMaxValTrigg());
		trigger.setValue(BildmanipulationHelper.getInstance().getInitValTrigg());
		trigger.addChangeListener(controller);
		trigger.setToolTipText("Helligkeitsschwelle");
		manipulationPanel.add(trigger);

		JCheckBox grau = new JCheckBox("Grau");
		grau.setName("grau");
		grau.setSelected(BildmanipulationHelper.getInstance().isActiveGrey());
		grau.addItemListener(controller);
		manipulationPanel.add(grau);

		eastPanel.add(manipulationPanel);
	}
	
	/**
	 * The first element names the action: "sanduhr" needs a Boolean next, "status" needs two
	 * Integers (current, max); other names are ignored, and a wrong element type throws
	 * ClassCastException.
	 */
	public void callback(Object[] params) {
		String methode = (String) params[0];
		if (methode.equals("sanduhr")) {
			sanduhr((Boolean) params[1]);
		}
		if (methode.equals("status")) {
			status((Integer) params[1],(Integer) params[2]);
		}		
	}

	/**
	 * Divides in double so integer division does not drop to 0: current 25 of max 200 gives 0.125,
	 * shown as 12 percent.
	 */
	private void status(int current, int max) {
		//berechnen des aktuellen Status für die Anzeige im ProgressBar
		//In Prozent
		progressBar.setValue((int)(((double)current/max)*100));		
	}

	/**
	 * Keeps the state in sanduhr as well as setting the cursor, because kreuz overwrites the
	 * cursor and needs it to restore the right one.
	 */
	private void sanduhr(boolean b) {
		sanduhr = b;
		if (b) {
			this.getContentPane().setCursor(
					Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		} else {
			this.getContentPane().setCursor(
					Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}
	
	/**
	 * Called on entering and leaving the player view; on leaving it falls back to the wait cursor
	 * while the busy flag is set, otherwise to the default cursor.
	 */
	private void kreuz(boolean b) {
		if(b) {
			getContentPane().setCursor(
					Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));			
		}else {
			if(sanduhr) {
				this.getContentPane().setCursor(
						Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));				
			}else{
				this.getContentPane().setCursor(
						Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));				
			}
		}
		
	}
}
