/*
 * Drives the started main window through UserSession: its layout and menus, replacing the domain
 * with File New, printing the ILP and switching diagrams by tree selection.
 * assertEmptySpecificationShown is the shared check for the state a fresh domain must be in.
 */
package wellerix.gui;

import static org.junit.Assert.*;

import java.awt.BorderLayout;
import javax.swing.JLabel;
import javax.swing.tree.TreePath;
import org.junit.Test;

import wellerix.*;
import wellerix.data.Class;
import wellerix.data.*;

/** The main window, a new domain, the ILP output and switching diagrams in the tree. */
public class MainWindowTest extends UserSession {

	/**
	 * The domain's only tree child is the specification, which has no class children, and the
	 * panel shows the specification's own diagram.
	 */
	private void assertEmptySpecificationShown() {
		Domain d = mf.getDomain();
		assertSame(spec().getView().getDiagram(), panel.getDiagram());
		assertEquals("Specification", panel.getDiagram().getName());
		assertEquals(1, mf.getDomainTree().getModel().getChildCount(d));
		assertEquals(0, mf.getDomainTree().getModel().getChildCount(spec()));
		assertTrue(treeShows(d, spec()));
	}

	@Test
	public void startShowsTreeDiagramTextOutputMessageBarAndMenusWithAnEmptySpecification() throws Exception {
		TestFrame.onEdt(() -> {
			assertTrue(mf.isVisible() && mf.getDomainTree().isShowing() && mf.getTextOutput().isShowing());
			assertTrue(panel.isShowing() && panel.getWidth() > 0);
			// The message bar is found as the component placed in the SOUTH region of the content
			// pane's BorderLayout.
			Object south = ((BorderLayout) mf.getContentPane().getLayout()).getLayoutComponent(BorderLayout.SOUTH);
			assertTrue("message bar", south instanceof JLabel && ((JLabel) south).isShowing());
			String menus = "";
			// Menu titles are joined in bar order, each followed by a space, hence the trailing
			// space expected below.
			for (int i = 0; i < mf.getJMenuBar().getMenuCount(); i++) {
				menus += mf.getJMenuBar().getMenu(i).getText() + " ";
			}
			assertEquals("File Edit Specification Configuration View ", menus);
			assertEmptySpecificationShown();
		});
	}

	@Test
	public void fileNewReplacesTheDomainByAnEmptySpecificationShownInThePanel() throws Exception {
		TestFrame.onEdt(() -> {
			menu("New class");
			menu("New configuration");
			// menu matches item text exactly, so this clicks New and not New class or New
			// configuration.
			menu("New");
			assertEmptySpecificationShown();
			assertTrue(mf.getDomain().getConfigurations().isEmpty());
			// The new domain starts with an empty undo stack, so the two earlier additions cannot
			// be undone.
			assertEquals("nothing left to undo", 0, undoEntries());
		});
	}

	@Test
	public void showIlpWritesTheInequalitiesToTheTextOutput() throws Exception {
		TestFrame.onEdt(() -> {
			Class c = newClassAt(40, 40);
			c.setName("A");
			c.setMinObj(2);
			// Cleared first so the check sees only what Show ILP writes.
			mf.getTextOutput().setText("");
			menu("Show ILP");
			String text = mf.getTextOutput().getText();
			// The class appears as the variable |A| with its minimum as a bound of 2.
			assertTrue(text, text.contains("|A|") && text.contains(">= 2"));
		});
	}

	@Test
	public void selectingTheSpecificationOrAConfigurationInTheTreeShowsItsDiagram() throws Exception {
		TestFrame.onEdt(() -> {
			Domain d = mf.getDomain();
			menu("New configuration");
			menu("New configuration");
			Configuration first = d.getConfigurations().get(0);
			mf.getDomainTree().setSelectionPath(new TreePath(new Object[] {d, spec()}));
			assertSame(spec().getView().getDiagram(), panel.getDiagram());
			mf.getDomainTree().setSelectionPath(new TreePath(new Object[] {d, first}));
			assertSame(first.getView().getDiagram(), panel.getDiagram());
			Class c = newClassAt(40, 40); // selecting a class leaves the diagram as it is
			mf.getDomainTree().setSelectionPath(new TreePath(new Object[] {d, spec(), c}));
			assertSame(first.getView().getDiagram(), panel.getDiagram());
		});
	}
}
