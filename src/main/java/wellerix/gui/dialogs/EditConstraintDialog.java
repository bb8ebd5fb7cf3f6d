/*
 * Lets the user rename a constraint, switch it on or off, and edit its left and right hand sides
 * as lists of association names, one per line, with a read-only list of the specification's
 * associations below. The constructor writes the constraint's current parts into the two text
 * areas in the same line format that getAssociations reads back. Ok rebuilds the parts from that
 * text, checks each side with checkParts and asks the constraint to compute its interval; the
 * dialog stays open on any failure. The constructor publishes the dialog in
 * Environment.CURRENT_DIALOG, and Ok, Cancel, Delete and the window close button end in close(),
 * which clears it.
 */
package wellerix.gui.dialogs;

import wellerix.MainFrame;
import wellerix.data.Association;
import wellerix.data.Constraint;
import wellerix.data.Constraint.ConstraintPart;
import wellerix.env.Environment;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class EditConstraintDialog extends JDialog {

	private static final long serialVersionUID = 3291489701988978561L;
	protected Constraint constraint;
	protected JTextField constraintName;
	protected JTextArea lhs, rhs;
	protected JCheckBox active;
	/**
	 * Holds this dialog so the inner listeners can use it as the parent of message boxes, where
	 * this would mean the listener itself.
	 */
	protected EditConstraintDialog instance;  

	public EditConstraintDialog(Constraint c) { 
		// Document-modal: while shown it blocks input to the other windows in the main frame's
		// hierarchy.
		super(MainFrame.getInstance(), "Edit Constraint", ModalityType.DOCUMENT_MODAL);
		Environment.CURRENT_DIALOG = this;
		// The title bar's close button also goes through close().
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
		instance = this;
		constraint = c;  
		Container parent = getContentPane();
		parent.setLayout(new BorderLayout());  
		JPanel upp = new JPanel(new GridLayout(2, 1));
		JPanel up = new JPanel(new BorderLayout());
		up.add(new JLabel("Name: "), BorderLayout.WEST); 
		constraintName = new JTextField(c.getName());  
		up.add(constraintName, BorderLayout.CENTER);
		up.add(active = new JCheckBox("Is constraint active"), BorderLayout.EAST);
		active.setSelected(constraint.isActive());
		
		JPanel labs = new JPanel(new BorderLayout());
		labs.add(new JLabel("Left hand side"), BorderLayout.WEST);
		labs.add(new JLabel("Right hand side"), BorderLayout.EAST);
		
		JPanel p2 = new JPanel(new BorderLayout());		
		p2.add(new JScrollPane(lhs = new JTextArea(6, 22)), BorderLayout.WEST);	 
		p2.add(new JLabel(" = "), BorderLayout.CENTER);		
		p2.add(new JScrollPane(rhs = new JTextArea(6, 22)), BorderLayout.EAST);
		
		// Each part becomes one line: the association name, plus the inverse marker when inv is
		// set, which is the format getAssociations parses.
		for (ConstraintPart cp : constraint.getLhs()) {
			lhs.setText(lhs.getText() + cp.association.getName() + (cp.inv ? Environment.ASSOCIATION_INVERSE : "") + "\n");
		}	
		for (ConstraintPart cp : constraint.getRhs()) {
			rhs.setText(rhs.getText() + cp.association.getName() + (cp.inv ? Environment.ASSOCIATION_INVERSE : "") + "\n");	
		}
		
		JPanel bottom = new JPanel(new BorderLayout()); 
		JPanel p3 = new JPanel(new FlowLayout());
		JButton ok = new JButton("Ok"); 
		JButton cancel = new JButton("Cancel");
		JButton delete = new JButton("Delete");
		p3.add(delete);
		p3.add(cancel);
		p3.add(ok);
		bottom.add(p3, BorderLayout.EAST);
		
		JPanel desc = new JPanel(new BorderLayout());
		desc.add(new JLabel("Available associations"), BorderLayout.NORTH);
		JTextArea descs; 
		desc.add(new JScrollPane(descs = new JTextArea()), BorderLayout.CENTER);
		desc.add(bottom, BorderLayout.SOUTH);
		
		descs.setEditable(false);
		String text = "";
		for (Association a : constraint.getSpecification().getAssociations()) { 
			text += a.getName() + ":   " + a.getLeft().assclass.getName() + " --- " + a.getRight().assclass.getName() + "\n";
		}
		// One row per association plus one, capped at 10: 3 associations give 4 rows, 20 give 10
		// and the scroll pane covers the rest.
		descs.setRows(Math.min(10, constraint.getSpecification().getAssociations().size() + 1));
		descs.setText(text);
		
		upp.add(up);
		upp.add(labs);
		
		parent.add(upp, BorderLayout.NORTH);
		parent.add(p2, BorderLayout.CENTER);
		parent.add(desc, BorderLayout.SOUTH);				
		 
		ok.addActionListener(new OkListener());
		cancel.addActionListener(new CancelListener());
		delete.addActionListener(new DeleteListener());
		setResizable(false);
		pack();
		setLocationRelativeTo(MainFrame.getInstance());
	}
	
	public void close() {
		Environment.CURRENT_DIALOG = null;
		dispose();
	} 
	
	class OkListener implements ActionListener {
		public void actionPerformed(ActionEvent arg0) {
			// An empty name field keeps the current name.
			if (constraintName != null && !constraintName.getText().equals("")) constraint.setName(constraintName.getText());
			
			constraint.setActive(active.isSelected());
			if (constraint.isActive()) {
				// Parts are cleared first so the text is read from scratch instead of being
				// appended to the old parts; an inactive constraint keeps its parts as they were.
				constraint.clear();
				
				if (!getAssociations(lhs, true)) return;
				if (!getAssociations(rhs, false)) return;
				if (!checkParts(constraint.getLhs()) || !checkParts(constraint.getRhs())) return;
				if (constraint.computeResultingInterval()) close();
				else JOptionPane.showMessageDialog(instance, constraint.getErrorMessage());
			}
			else close();
		} 
	} 
	
	/**
	 * Walks adjacent pairs: each pair must pass constraint.match, and each part but the last must
	 * share the first part's left type, compared by reference. With parts A, B, C it tests
	 * match(A,B) and match(B,C) and compares the left types of A and B with A's. Lists of zero or
	 * one part pass; the first failing pair is reported and ends the check.
	 */
	public boolean checkParts(ArrayList<ConstraintPart> acp) {
		for (int i = 0; i < acp.size() - 1; i ++) {
			if (!constraint.match(acp.get(i), acp.get(i + 1)) || acp.get(i).association.getTypeLeft() != acp.get(0).association.getTypeLeft()) {
				JOptionPane.showMessageDialog(this, "Associations '" + acp.get(i).association.getName() + "' and '" +
						acp.get(i + 1).association.getName() + "' do not match.");
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Reads one association name per line: every inverse marker is stripped to get the name, and
	 * the part is inverse when the line ends with the marker. Blank lines are skipped, and empty
	 * text adds nothing and returns true. An unknown name shows a message and returns false, with
	 * parts from earlier lines already added.
	 */
	public boolean getAssociations(JTextArea ta, boolean lhs) {
		if (!ta.getText().equals("")) {
			String[] strs = ta.getText().split("\n");	
			for (int i = 0; i < strs.length; i ++) {
				String search = strs[i].replace(Environment.ASSOCIATION_INVERSE, "");
				if (!search.equals("")) {
					Association assoc = constraint.getSpecification().getAssociationForName(search); 
					if (assoc == null) {
						JOptionPane.showMessageDialog(this, "Unknown association '" + search + "'");
						return false;
					}
					if (lhs) constraint.addLhsPart(assoc, strs[i].endsWith(Environment.ASSOCIATION_INVERSE));
					else constraint.addRhsPart(assoc, strs[i].endsWith(Environment.ASSOCIATION_INVERSE));
				}
			}
			return true;
		} 
		else return true; 
	}
	
	class CancelListener implements ActionListener {
		public void actionPerformed(ActionEvent arg0) {
			close(); 
		} 
	} 
	 
	class DeleteListener implements ActionListener {
		public void actionPerformed(ActionEvent arg0) {
			// Deletion is handed to the constraint's view, then the dialog closes without applying
			// any edits.
			constraint.getView().delete();
			close();
		} 
	}  

}
