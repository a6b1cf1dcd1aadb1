/*
 * Lays out a row of buttons in the panel's default FlowLayout that create, reset, mutate, load and
 * save a decider. Every button reads or replaces the decider only through the
 * DeciderManagerPanelListener. The panel therefore holds no decider of its own and acts on
 * whatever the listener returns at click time.
 */
package decider.drawing;

import decider.core.Decider;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class DeciderManagerPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private DeciderManagerPanelListener listener;

	public DeciderManagerPanel(DeciderManagerPanelListener llistener) {
		listener = llistener;
		
		JPanel buttonPanel = this;
		buttonPanel.add(new JLabel("Decider controls"));
		buttonPanel.add(Box.createHorizontalStrut(10));
		
		JButton newB = new JButton("New Random");
		newB.setPreferredSize(new Dimension(100, 20));
		newB.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Builds a fresh random tree that reuses the current decider's random generator,
				// so a current decider must already exist when this is clicked.
				Decider newD = Decider.newRandomTree(6, 30, listener.getDecider().getRng(), .05f);
				listener.setDecider(newD);
			}
		});
		buttonPanel.add(newB);
		
		JButton resetB = new JButton("Reset");
		resetB.setPreferredSize(new Dimension(100, 20));
		resetB.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Recenters the current decider's state in place; nothing is handed back to the
				// listener.
				listener.getDecider().centerState();
				
			}
		});
		buttonPanel.add(resetB);
		
		JButton mutateB = new JButton("Mutate");
		mutateB.setPreferredSize(new Dimension(100, 20));
		mutateB.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Mutation works on a copy, and the copy then replaces the current decider through
				// the listener.
				Decider newD = listener.getDecider().copyMutate();
				listener.setDecider(newD);
			}
		});
		buttonPanel.add(mutateB);
		
		JButton readB = new JButton("Read");
		readB.setPreferredSize(new Dimension(100, 20));
		readB.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Opens in a deciders folder under the working directory; read or cast failures
				// are only printed, with no dialog.
				JFileChooser ch = new JFileChooser(new File(System
						.getProperty("user.dir") + "/deciders"));
				int returnVal = ch.showOpenDialog(getTopLevelAncestor());
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					File f = ch.getSelectedFile();
					try (FileInputStream fis = new FileInputStream(f);
							ObjectInputStream ois = new ObjectInputStream(fis)) {
						Decider newD = (Decider) ois.readObject();
						// The loaded decider has consolidation turned off and its state centered
						// before the listener receives it.
						newD.setConsolidate(false);
						newD.centerState();
						listener.setDecider(newD);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		});
		buttonPanel.add(readB);
		
		JButton saveB = new JButton("Save");
		saveB.setPreferredSize(new Dimension(100, 20));
		saveB.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Saves whatever decider the listener currently returns with Java serialization,
				// and shows a dialog if writing fails.
				JFileChooser ch = new JFileChooser(new File(System
						.getProperty("user.dir")));
				int returnVal = ch.showSaveDialog(getTopLevelAncestor());
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					File f = ch.getSelectedFile();
					try (FileOutputStream fos = new FileOutputStream(f);
							ObjectOutputStream oos = new ObjectOutputStream(fos)) {
						oos.writeObject(listener.getDecider());
					} catch (Exception ex) {
						ex.printStackTrace();
						JOptionPane.showMessageDialog(getTopLevelAncestor(), "Could not save " + f.getName() + ": " + ex);
					}
				}
			}
		});
		buttonPanel.add(saveB);
		
		
	}
}
