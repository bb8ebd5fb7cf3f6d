/*
 * Modal editor for one Association: it shows the association's name, show-details flag, and for
 * each end a type and a minimum and maximum cardinality, then writes the edits back only when Ok
 * is pressed. While open it is stored in the shared Environment.CURRENT_DIALOG, which
 * DiagramPanel.export paints in place of the main frame for a screen export. Ok, Cancel, Delete
 * and the title bar's close button all end in close(), which clears that shared reference and
 * disposes the dialog.
 */
package wellerix.gui.dialogs;

import wellerix.MainFrame;
import wellerix.data.Association;
import wellerix.data.AssociationAttribute;
import wellerix.env.Environment;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class EditAssociationDialog extends JDialog {

	private static final long serialVersionUID = 327340088344680920L;
	
	protected Association assoc;
	protected JComboBox typeleft;
	protected JComboBox typeright;
	
	protected JTextField minleft;
	protected JTextField maxleft;
	protected JTextField minright;
	protected JTextField maxright;
	protected JTextField name;
	protected JCheckBox showDetails;
	
	public EditAssociationDialog(Association association) {

		super(MainFrame.getInstance(), "Edit Association", Dialog.ModalityType.DOCUMENT_MODAL);
		// Registered before the widgets are built, so the reference exists for the dialog's whole
		// life; close() is the only place here that resets it.
		Environment.CURRENT_DIALOG = this;
		// The title bar's close button also goes through close().
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
		Container parent = getContentPane();
		
		assoc = association;
		
		parent.setLayout(new BorderLayout());
		
		JPanel all = new JPanel();
		all.setLayout(new BorderLayout());
		JPanel left = new JPanel();
		JPanel right = new JPanel();
		
		left.setName("");
		
		left.setLayout(new FlowLayout());
		right.setLayout(new FlowLayout());
		
		//create the border
		left.setBorder(new TitledBorder("End "+assoc.getLeft().assclass.getName()));
		right.setBorder(new TitledBorder("End "+assoc.getRight().assclass.getName()));
		
		//Create Top Panel
		JPanel up = new JPanel();
		up.setLayout(new BorderLayout());
		up.add(new JLabel("Name: "), BorderLayout.WEST);
		up.add(name=new JTextField(assoc.getName()), BorderLayout.CENTER);
		up.add(showDetails=new JCheckBox("Show details", assoc.getView().getShowDetails()), BorderLayout.EAST);
		up.doLayout();

		all.add(up, BorderLayout.NORTH);
		// The left end's panel goes to CENTER and the right end's to SOUTH, so the two ends stack
		// vertically under the name row.
		all.add(left, BorderLayout.CENTER);
		all.add(right, BorderLayout.SOUTH);
		
		typeleft = createCombo();
	    typeright = createCombo();
	    
	    // Both combos hold every AssociationAttribute constant, so the association's current types
	    // can be found and preselected.
	    typeleft.setSelectedItem(assoc.getTypeLeft());
	    typeright.setSelectedItem(assoc.getTypeRight());
	    
	    minleft = new JTextField(""+assoc.getMinLeft(),3);
	    // A maximum equal to CARDINALITY_STAR is shown as "*"; getInteger turns "*" back into
	    // CARDINALITY_STAR, so the value survives an unchanged Ok.
	    maxleft = new JTextField((assoc.getMaxLeft()==Environment.CARDINALITY_STAR)? "*" : ""+assoc.getMaxLeft(),3);
	    minright = new JTextField(""+assoc.getMinRight(),3);
	    maxright = new JTextField((assoc.getMaxRight()==Environment.CARDINALITY_STAR)? "*" : ""+assoc.getMaxRight(),3);
	    left.add(new JLabel("Type: "));
	    left.add(typeleft);
	    left.add(new JLabel("Minimum: "));
	    left.add(minleft);
	    left.add(new JLabel("Maximum: "));
	    left.add(maxleft);
	    right.add(new JLabel("Type: "));
	    right.add(typeright);
	    right.add(new JLabel("Minimum: "));
	    right.add(minright);
	    right.add(new JLabel("Maximum: "));
	    right.add(maxright);
		
	    //Buttons
		JPanel buttongrid = new JPanel();
		JButton delete = new JButton("Delete");
		JButton cancel = new JButton("Cancel");
		JButton ok = new JButton("Ok");
				
		ok.addActionListener(new OkListener());
		cancel.addActionListener(new CancelListener());
		delete.addActionListener(new DeleteListener());
		buttongrid.setLayout(new BorderLayout());
		
		JPanel buttons = new JPanel();
		buttons.setLayout(new FlowLayout());	
		buttons.add(delete);
		buttons.add(cancel);
		buttons.add(ok);
		
		buttongrid.add(buttons, BorderLayout.EAST);
		
		// Add the panels to the dialog
		parent.add(all, BorderLayout.CENTER);
		parent.add(buttongrid, BorderLayout.SOUTH);
		
		setResizable(false);

		pack();
		setLocationRelativeTo(MainFrame.getInstance());

	}

	/**
	 * Builds a separate combo for each end, listing the AssociationAttribute constants in
	 * declaration order.
	 */
	protected JComboBox createCombo() {
		AssociationAttribute[] types = AssociationAttribute.values();
		return new JComboBox<AssociationAttribute>(types);
	}

	
	// *******************
	//	 	 Methods
	// *******************	 

	public void close() {
		// Clearing the shared reference first means nothing sees a disposed dialog as current.
		Environment.CURRENT_DIALOG = null;
		dispose();
	}
	
	
	// *******************
	//	 Event Listeners
	// *******************	 
	
	class OkListener implements ActionListener {
		/**
		 * Applies the edits in order: name (only if non-empty), both end types, the show-details
		 * flag, then the four cardinalities, each starting from its current value so a blank or
		 * unreadable field leaves it as it was.
		 */
		public void actionPerformed(ActionEvent e) {
			//Save the association name
			if (name.getText()!=null && name.getText().length()>0)
				assoc.setName(name.getText());
			//Set the association types...
			assoc.setTypes((AssociationAttribute) typeleft.getSelectedItem(), 
					(AssociationAttribute) typeright.getSelectedItem());
			//Set the show details attribute
			assoc.getView().setShowDetails(showDetails.isSelected());
			
			// Set the values
			int mil = assoc.getMinLeft();
			int mir = assoc.getMinRight();
			int mal = assoc.getMaxLeft();
			int mar = assoc.getMaxRight();
			
			mil = getInteger(minleft, mil);
			mal = getInteger(maxleft, mal);
			mir = getInteger(minright, mir);
			mar = getInteger(maxright, mar);
			
			// All four cardinalities are handed over in one call.
			assoc.setCards(mil, mal, mir, mar);
			close();
		}
		
		/**
		 * Reads one cardinality field: null or empty text gives stdval, "*" gives
		 * CARDINALITY_STAR, otherwise Integer.parseInt; e.g. "3" gives 3, while "abc" or " 3" make
		 * parseInt throw and give stdval; no range check is made, so "-1" is passed on.
		 */
		public int getInteger(JTextField tf, int stdval) {
			
			int ret = stdval;
			
			if (tf.getText()!=null && !tf.getText().equals("")) {
				if (tf.getText().equals("*"))
					ret = Environment.CARDINALITY_STAR;
				else 
					try {
						ret = Integer.parseInt(tf.getText());
					} catch (Exception ex){ }
			}
			return ret;
		}
	}
		
	class CancelListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			close();
		}
	}
	
	class DeleteListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Deletion goes through the association's view and closes at once, without asking for
			// confirmation.
			assoc.getView().delete();
			close();
		}
	}
	
}
