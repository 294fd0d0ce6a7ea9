package at.telbelor;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Dialog for displaying the About information.
 */
public class AboutDialog extends JFrame {

	/**
	 * Source of the title version and both text area contents; it is read only in the constructor.
	 */
	private About about = null;

	private static final long serialVersionUID = -1898610696334761983L;
	/**
	 * The components below start null and are created on first call of their getters, so a
	 * repeated getter call returns the same instance.
	 */
	private JPanel contentPanel = null;
	private JTextArea manifestArea = null;
	private JTextArea versionArea = null;
	private JScrollPane manifestScroll = null;
	private JScrollPane versionScroll = null;
	private JLabel titleLabel = null;
	private JLabel copyrightLabel = null;
	private JLabel versionHeadingLabel = null;
	private JLabel manifestHeadingLabel = null;
	private JButton closeButton = null;

	
	/**
	 * Creates the dialog showing the information of the given About instance.
	 * @param about the source of the displayed information
	 */
	public AboutDialog(About about) {
		super();

		this.about	= about;

		// Must run before the setText calls below, because manifestArea and versionArea stay null
		// until getContentPanel creates them through their getters.
		initialize();
		// Replaces the plain "About" title set in initialize. getLibraryVersion returns "" unless
		// getManifest has already run and found an Implementation-Version key, since the
		// getManifest call on the next line comes too late for the title.
		this.setTitle("About "+ About.LIBRARY_NAME+" ("+this.about.getLibraryVersion()+")");
		manifestArea.setText(this.about.getManifest());
		versionArea.setText(this.about.getVersionInfo());

	}

	private void initialize() {
	    try {
	      // Uses the platform look and feel; any failure is ignored and the default stays in
	      // place.
	      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
	    } 
	    catch(Exception e) {}  

		// The size is fixed because the content panel has no layout manager; components span x 10
		// to 680 and y 10 to 550.
		this.setSize(700, 600);
		this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		this.setResizable(false);
		this.setLocale(new Locale("de", "AT", ""));
		// The window listener added below handles closing, so that all closing goes through
		// doClose.
		this.setDefaultCloseOperation(javax.swing.JFrame.DO_NOTHING_ON_CLOSE);
		this.setComponentOrientation(java.awt.ComponentOrientation.LEFT_TO_RIGHT);
		this.setContentPane(getContentPanel());
		this.setTitle("About");

	    Dimension dialogSize;
		Point centerPoint = null;
		double centerx = 0;
		double centery = 0;
	
	    centerPoint = new Point();
	    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	    // centerPoint is still (0,0) here, so the centre is just half the screen; for a 1920x1080
	    // screen and this 700x600 window the location becomes (610,240).
	    centerx=((screenSize.getWidth()/2.0) + centerPoint.getX());
	    centery=((screenSize.getHeight()/2.0) + centerPoint.getY());
	
	    dialogSize = new Dimension();
	    this.getSize(dialogSize);
		
		centerPoint.setLocation(centerx-(dialogSize.getWidth()/2.0),centery-(dialogSize.getHeight()/2.0));
	    // On a screen smaller than the window, e.g. 500 pixels high, y would be 250-300 = -50 and
	    // is clamped to 0 so the top edge stays visible.
	    if(centerPoint.getX() < 0) {
	      centerPoint.setLocation(0,centerPoint.getY());
	    }
	    if(centerPoint.getY() < 0) {
	      centerPoint.setLocation(centerPoint.getX(),0);
	    }
	
		this.setLocation(centerPoint);		
		
		this.addWindowListener(new java.awt.event.WindowAdapter() { 
			public void windowClosing(java.awt.event.WindowEvent e) {    
			  doClose();
			}
		});

	}
	
	/**
	 * Create the Panel
	 * @return JPanel	contentPanel	the content panel
	 */
	private JPanel getContentPanel() {
		// Built only once; later calls return the same panel.
		if(contentPanel == null) {
			
			manifestHeadingLabel = new JLabel();
			manifestHeadingLabel.setBounds(new Rectangle(10, 340, 670, 20));
			manifestHeadingLabel.setForeground(new Color(0, 153, 51));
			manifestHeadingLabel.setComponentOrientation(java.awt.ComponentOrientation.LEFT_TO_RIGHT);
			manifestHeadingLabel.setHorizontalAlignment(SwingConstants.CENTER);
			manifestHeadingLabel.setText("Manifest");
			manifestHeadingLabel.setFont(new Font("Dialog", Font.BOLD, 14));
			
			versionHeadingLabel = new JLabel();
			versionHeadingLabel.setBounds(new Rectangle(10, 75, 670, 20));
			versionHeadingLabel.setComponentOrientation(java.awt.ComponentOrientation.LEFT_TO_RIGHT);
			versionHeadingLabel.setHorizontalAlignment(SwingConstants.CENTER);
			versionHeadingLabel.setForeground(new Color(0, 153, 51));
			versionHeadingLabel.setFont(new Font("Dialog", Font.BOLD, 14));
			versionHeadingLabel.setText("Version Information");
			
			copyrightLabel = new JLabel();
			copyrightLabel.setBounds(new Rectangle(10, 50, 670, 20));
			copyrightLabel.setHorizontalAlignment(SwingConstants.CENTER);
			copyrightLabel.setComponentOrientation(java.awt.ComponentOrientation.LEFT_TO_RIGHT);
			copyrightLabel.setText(About.COPYRIGHT);

			titleLabel = new JLabel();
			titleLabel.setBounds(new Rectangle(10, 10, 670, 40));
			titleLabel.setFont(new Font("Dialog", Font.BOLD, 24));
			titleLabel.setComponentOrientation(java.awt.ComponentOrientation.LEFT_TO_RIGHT);
			titleLabel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
			titleLabel.setForeground(new Color(204, 0, 0));
			titleLabel.setText(About.LIBRARY_NAME);
			
			contentPanel = new JPanel();
			contentPanel.setLayout(null);
			contentPanel.setComponentOrientation(java.awt.ComponentOrientation.LEFT_TO_RIGHT);
			contentPanel.setForeground(Color.magenta);
			contentPanel.add(getManifestScroll(), null);
			contentPanel.add(getVersionScroll(), null);
			contentPanel.add(titleLabel, null);
			contentPanel.add(copyrightLabel, null);
			contentPanel.add(versionHeadingLabel, null);
			contentPanel.add(manifestHeadingLabel, null);
			contentPanel.add(getCloseButton(), null);

		}
		return contentPanel;
	}
	
	/**
	 * Create Manifest JTextArea
	 * @return JTextArea manifestArea
	 */
	private JTextArea getManifestArea() { 
		if(manifestArea == null) {
			manifestArea = new JTextArea();
			manifestArea.setComponentOrientation(java.awt.ComponentOrientation.LEFT_TO_RIGHT);
			manifestArea.setLineWrap(false);
			manifestArea.setEditable(false);
			// Placeholder, overwritten by the constructor with the manifest text.
			manifestArea.setText("1");
			manifestArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
		}
		return manifestArea;
	}
	
	/**
	 * Create Manifest JScrollPane
	 * @return JScrollPane manifestScroll
	 */
	private JScrollPane getManifestScroll() { 
		if(manifestScroll == null) {
			// Line wrap is off, so long manifest lines scroll horizontally inside this pane.
			manifestScroll = new JScrollPane(getManifestArea());
			manifestScroll.setBounds(new Rectangle(10, 360, 670, 190));
		}
		return manifestScroll;
	}

	/**
	 * Create Version JScrollPane
	 * @return JScrollPane versionScroll
	 */
	private JScrollPane getVersionScroll() { 
		if(versionScroll == null) {
			versionScroll = new JScrollPane();
			versionScroll.setBounds(new Rectangle(10, 100, 670, 230));
			versionScroll.setViewportView(getVersionArea());
		}
		return versionScroll;
	}

	/**
	 * Create Version JTextArea
	 * @return JTextArea	versionArea
	 */
	private JTextArea getVersionArea() {
		if(versionArea == null) {
			versionArea = new JTextArea();
			versionArea.setLineWrap(false);
			versionArea.setEditable(false);
			// Placeholder, overwritten by the constructor with the version report.
			versionArea.setText("2");
			versionArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
		}
		return versionArea;
	}
	
	/**
	 * Create Close JButton
	 * @return JButton closeButton
	 */
	private JButton getCloseButton() {
		if(closeButton == null) {
			closeButton = new JButton();
			// Placed in the title row; its right edge 604+76 = 680 lines up with the other
			// components.
			closeButton.setBounds(new Rectangle(604, 15, 76, 25));
			closeButton.setText("Close");
			closeButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent event) {
					doClose();
				}
			});
		}
		return closeButton;
	}

	protected void doClose() {
		// Terminates the whole JVM, not just this window, so any program that opened the dialog
		// ends too.
		System.exit(0);
		this.dispose();
		
	}
}
