/*
 * Modal editor for one data class: it shows the class's name, minimum and maximum object counts,
 * weight, and the "OR" minimum and maximum partner counts, and writes them back only when Ok is
 * pressed. Like the association editor, it registers itself as Environment.CURRENT_DIALOG while
 * open, and every exit (Ok, Cancel, Delete, window close) goes through close(), which clears that
 * reference and disposes the dialog.
 */
package wellerix.gui.dialogs;

import wellerix.MainFrame;
import wellerix.env.Environment;
import wellerix.env.Utils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class EditClassDialog extends JDialog {

	private static final long serialVersionUID = -9166600668896259280L;
	
	protected JTextField classname;
	protected JTextField minobj;
	protected JTextField weight;
	protected JTextField maxobj;
	protected JTextField minpartner;
	protected JTextField maxpartner;
	protected wellerix.data.Class data;
	
	public EditClassDialog(wellerix.data.Class cls) {

		super(MainFrame.getInstance(), "Edit Class", Dialog.ModalityType.DOCUMENT_MODAL);
		Environment.CURRENT_DIALOG = this;
		// The title bar's close button also goes through close().
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
		data = cls;
		Container parent = getContentPane();
		
		parent.setLayout(new BorderLayout());
		
		// Six rows of label/field pairs; the grid fills row by row, so the order of the add calls
		// below sets the row order.
		JPanel p1 = new JPanel (new GridLayout(6,2));
		
	    //Create Name TextField
	    p1.add(new JLabel("Name: "));
	    classname = new JTextField(cls.getName(),15);
	    p1.add(classname);
		
	    //Create Minimum TextField
	    minobj = new JTextField(""+cls.getMinObj(),5);
	    p1.add(new JLabel("Minimum Objects: "));
	    p1.add(minobj);
	
	    //Create Weight TextField
	    weight = new JTextField(""+cls.getWeight(),5);
	    p1.add(new JLabel("Weight: "));
	    p1.add(weight);
	    
	    //Create Maximum TextField
	    maxobj = new JTextField(Utils.toStarNum(cls.getMaxObj()),5);
	    p1.add(new JLabel("Maximum Objects: "));
	    p1.add(maxobj);

	    minpartner = new JTextField(""+cls.getMinPartner(), 5);
	    p1.add(new JLabel("OR Minimum: "));
	    p1.add(minpartner);
	    
	    maxpartner = new JTextField(Utils.toStarNum(cls.getMaxPartner()), 5);
	    p1.add(new JLabel("OR Maximum: "));
	    p1.add(maxpartner);
	    
		//Buttons
		JPanel p3 = new JPanel(new FlowLayout());
		JButton ok = new JButton("Ok");
		JButton cancel = new JButton("Cancel");
		JButton delete = new JButton("Delete");
		
		p3.add(delete);
		p3.add(cancel);
		p3.add(ok);
		
		// Add the panels to the dialog
		parent.add(p1, BorderLayout.NORTH);
		// The fields take the top region and the buttons sit at the east side below them.
		parent.add(p3, BorderLayout.EAST);
		
		ok.addActionListener(new OkListener());
		cancel.addActionListener(new CancelListener());
		delete.addActionListener(new DeleteListener());
		
		setResizable(false);

		pack();
		setLocationRelativeTo(MainFrame.getInstance());

	}

	
	// *******************
	//	 	 Methods
	// *******************	 

	public void close() {
		Environment.CURRENT_DIALOG = null;
		dispose();
	}
	
	// *******************
	//	 Event Listeners
	// *******************	 
	
	class OkListener implements ActionListener {
		/**
		 * Each field is applied on its own: a name must be non-empty and integer fields must pass
		 * Utils.isInteger, so an entry such as weight "x" is skipped while the other fields are
		 * still saved.
		 */
		public void actionPerformed(ActionEvent e) {
			// Set the values
			if (classname != null && !classname.getText().equals(""))
				data.setName(classname.getText());
			if (minobj != null && Utils.isInteger(minobj.getText()))
				data.setMinObj(Integer.parseInt(minobj.getText()));
			if (weight != null && Utils.isInteger(weight.getText()))
				data.setWeight(Integer.parseInt(weight.getText()));
			// The current maximum is passed to fromStarNum as its fallback value.
			if (maxobj != null)
				data.setMaxObj(Utils.fromStarNum(maxobj.getText(), data.getMaxObj()));
			if (minpartner != null && Utils.isInteger(minpartner.getText()))
				data.setMinPartner(Integer.parseInt(minpartner.getText()));
			if (maxpartner != null)
				data.setMaxPartner(Utils.fromStarNum(maxpartner.getText(), data.getMaxPartner()));
			close();
		}
	}
		
	class CancelListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			close();
		}
	}
	
	class DeleteListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Deletion goes through the class's view and closes at once, without asking for
			// confirmation.
			data.getView().delete();
			close();
		}
	}
	

}
