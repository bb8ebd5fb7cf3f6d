/*
 * Edits a link's description, shown under the label Name, or deletes the link through its view.
 * The constructor registers the dialog in Environment.CURRENT_DIALOG, and Ok, Cancel, Delete and
 * the window close button end in close(), which clears that reference and disposes the dialog. Ok
 * writes the description only when the field is not empty.
 */
package wellerix.gui.dialogs;

import wellerix.MainFrame;
import wellerix.data.Link;
import wellerix.env.Environment;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class EditLinkDialog extends JDialog {

	private static final long serialVersionUID = 2357721513181689005L;
	protected JTextField description;
	protected Link link;  

	public EditLinkDialog(Link l) {  
		// Document-modal and owned by the main frame, on which it is centred after pack().
		super(MainFrame.getInstance(), "Edit Link", ModalityType.DOCUMENT_MODAL);
		Environment.CURRENT_DIALOG = this;
		// The title bar's close button also goes through close().
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
		link = l;  
		Container parent = getContentPane();
		parent.setLayout(new BorderLayout());
		JPanel p1 = new JPanel(new FlowLayout());
		p1.add(new JLabel("Name: "));  
		// A field 15 columns wide, filled with the current description.
		description = new JTextField(l.getDescription(), 15);  
		p1.add(description);
		JPanel p3 = new JPanel(new FlowLayout());
		JButton ok = new JButton("Ok"); 
		JButton cancel = new JButton("Cancel");
		JButton delete = new JButton("Delete");
		
		p3.add(delete);
		p3.add(cancel);
		p3.add(ok);
		parent.add(p1, BorderLayout.NORTH);				
		parent.add(p3, BorderLayout.EAST);			
  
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
			// An empty field keeps the old description; the dialog closes either way.
			if (description != null && !description.getText().equals("")) link.setDescription(description.getText());
			close(); 
		} 
	} 
 
	class CancelListener implements ActionListener {
		public void actionPerformed(ActionEvent arg0) {
			close(); 
		} 
	} 

	
	class DeleteListener implements ActionListener {
		public void actionPerformed(ActionEvent arg0) {
			// Deletion is handed to the link's view; the description field is ignored.
			link.getView().delete();
			close();
		} 
	}  

}
