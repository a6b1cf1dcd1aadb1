/*
 * Builds the panel for a DeciderAgent: a readout row with the current scene's decider and scene
 * drawers followed by narrow drawers for queued future scenes, a timer display, decider controls
 * and buttons to load, save and enqueue serialized scenes. The readout row is torn down and
 * rebuilt whenever the agent reports a scene change or a scene is queued, which replaces the dd
 * and sd fields. The decider controls and setScene act on whatever drawers those fields hold at
 * that moment, so buildReadoutPanel must run in the constructor before any callback can reach dd.
 */
package decider.drawing;

import decider.core.Decider;
import decider.play.DeciderAgent;
import decider.play.Scene;
import decider.play.SplitScene;
import decider.play.XScene;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class DeciderAgentDrawer extends JPanel {

	private static final long serialVersionUID = 1L;
	DeciderAgent da;
	/**
	 * These are the drawers for the current scene, and they are replaced on every rebuild of the
	 * readout row.
	 */
	SceneDrawer sd;
	DeciderDrawer dd;
	JPanel readOutPanel;

	public DeciderAgentDrawer(final DeciderAgent dda) {
		da = dda;
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		// PANEL WITH CURRENT AND NEXT SCENE
		readOutPanel = new JPanel();
		readOutPanel.setLayout(new BoxLayout(readOutPanel, BoxLayout.X_AXIS));
		readOutPanel.setAlignmentX(LEFT_ALIGNMENT);
		add(readOutPanel);

		// Fills the row before the listener and controls exist; the top-level ancestor is still
		// null here, so no frame is packed yet.
		buildReadoutPanel();

		// Rebuilds on every scene change the agent reports, whatever caused it.
		da.addSceneChangeListener(new DeciderAgent.SceneChangeListener() {
			@Override
			public void sceneChanged(Scene newScene) {
				buildReadoutPanel();
			}
		});

		// TIMER
		JPanel timerPanel = new JPanel();
		timerPanel.setLayout(new BoxLayout(timerPanel, BoxLayout.X_AXIS));
		TimerDrawer td = new TimerDrawer(da.getTimer());
		timerPanel.setAlignmentX(LEFT_ALIGNMENT);
		timerPanel.add(td);
		timerPanel.add(Box.createHorizontalStrut(10));
		timerPanel.add(new JLabel("< < future scenes < < "));

		add(Box.createVerticalStrut(10));
		add(timerPanel);

		// DECIDER MANAGER PANEL
		DeciderManagerPanel dmp = new DeciderManagerPanel(
				new DeciderManagerPanelListener() {
					@Override
					public void setDecider(Decider d) {
						da.getCurrentScene().setDecider(d);
						dd.setDecider(d);
					}

					@Override
					public Decider getDecider() {
						return da.getCurrentScene().getDecider();
					}
				});
		dmp.setAlignmentX(LEFT_ALIGNMENT);
		add(dmp);

		// CONTROL SCENE
		JPanel sceneButtonPanel = new JPanel();
		sceneButtonPanel
				.setLayout(new BoxLayout(sceneButtonPanel, BoxLayout.X_AXIS));
		sceneButtonPanel.add(new JLabel("Scene Controls"));
		sceneButtonPanel.add(Box.createHorizontalStrut(10));

		JButton readB = new JButton("Read Scene");
		readB.setPreferredSize(new Dimension(100, 20));
		readB.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Starts in a scenes folder under the working directory. The loaded scene is
				// renamed after its file and made current, and any read or cast failure is only
				// printed.
				JFileChooser ch = new JFileChooser(new File(
						System.getProperty("user.dir") + "/scenes"));
				int returnVal = ch.showOpenDialog(getTopLevelAncestor());
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					File f = ch.getSelectedFile();
					try (FileInputStream fis = new FileInputStream(f);
							ObjectInputStream ois = new ObjectInputStream(fis)) {
						Scene newS = (Scene) ois.readObject();
						newS.setName(f.getName());
						setScene(newS);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		});
		sceneButtonPanel.add(readB);
		sceneButtonPanel.add(Box.createHorizontalStrut(10));
		
		JButton saveB = new JButton("Save Scene");
		saveB.setPreferredSize(new Dimension(100, 20));
		saveB.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Writes the agent's current scene with Java serialization; unlike reading, a
				// failure is also shown to the user in a dialog.
				JFileChooser ch = new JFileChooser(new File(System
						.getProperty("user.dir")));
				int returnVal = ch.showSaveDialog(getTopLevelAncestor());
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					File f = ch.getSelectedFile();
					try (FileOutputStream fos = new FileOutputStream(f);
							ObjectOutputStream oos = new ObjectOutputStream(fos)) {
						oos.writeObject(da.getCurrentScene());
					} catch (Exception ex) {
						ex.printStackTrace();
						JOptionPane.showMessageDialog(getTopLevelAncestor(), "Could not save " + f.getName() + ": " + ex);
					}
				}
			}
		});
		sceneButtonPanel.add(saveB);
		sceneButtonPanel.add(Box.createHorizontalStrut(10));
		
		JButton addScene = new JButton("Add Scene to End");
		addScene.setPreferredSize(new Dimension(200, 20));
		addScene.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Opens in the chooser's default directory, and the scene goes to the end of the
				// agent's queue rather than replacing the current one.
				JFileChooser ch = new JFileChooser();
				int returnVal = ch.showOpenDialog(getTopLevelAncestor());
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					File f = ch.getSelectedFile();
					try (FileInputStream fis = new FileInputStream(f);
							ObjectInputStream ois = new ObjectInputStream(fis)) {
						Scene newS = (Scene) ois.readObject();
						newS.setName(f.getName());
						addScene(newS);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		});
		sceneButtonPanel.add(addScene);
		sceneButtonPanel.add(Box.createHorizontalStrut(10));
		
		sceneButtonPanel.setAlignmentX(LEFT_ALIGNMENT);
		add(sceneButtonPanel);
		
		
	}
	
	/**
	 * Discards all children and creates new drawers each time, so the old drawers are dropped
	 * rather than updated.
	 */
	private void buildReadoutPanel(){
		readOutPanel.removeAll();
		// CURRENT SCENE DRAWER
		dd = new DeciderDrawer(da.getCurrentScene().getDecider());
		Scene currentScene = da.getCurrentScene();
		// false asks for the full-width drawer; the future scenes below pass true for the narrow
		// form.
		sd = correctDrawerForScene(currentScene, false);

		
		
		
		readOutPanel.add(dd);
		readOutPanel.add(sd);
		readOutPanel.add(Box.createHorizontalStrut(10));
		// FUTURE SCENE DRAWERS
		for (Scene sc : da.getFutureScenes()) {
			readOutPanel.add(correctDrawerForScene(sc, true));
		}
		readOutPanel.revalidate();
		readOutPanel.repaint();
		// Once the panel sits in a window, packing resizes that window to fit the new number of
		// scene drawers. The top-level ancestor is taken to be a JFrame, as ControlPanel.draw
		// creates.
		if(readOutPanel.getTopLevelAncestor() != null){
			JFrame f = (JFrame) readOutPanel.getTopLevelAncestor();
			f.pack();
			f.repaint();		
		}		
	}
	
	/**
	 * Picks the drawer by runtime type, checking SplitScene first; any other Scene gives null.
	 */
	private SceneDrawer correctDrawerForScene(Scene s, boolean narrow){
		if(s instanceof SplitScene){
			return new SplitSceneDrawerCompact((SplitScene)s, narrow);
		}else if(s instanceof XScene){
			return new XSceneDrawer((XScene)s, narrow);
		}else{
			return null;
		}
	}
	
	/**
	 * Updates the existing drawers in place instead of rebuilding, so the future-scene drawers
	 * stay as they were.
	 */
	public void setScene(Scene s) {
		da.setCurrentScene(s);
		sd.setScene(s);
		dd.setDecider(s.getDecider());
	}
	
	/**
	 * Queues the scene and rebuilds, so a drawer for it appears at the end of the row.
	 */
	public void addScene(Scene s) {
		da.addSceneToQueue(s);
		buildReadoutPanel();
	}

}
