/*
 * Fills the fields of an EditClassDialog and runs its OK listener directly, checking which values
 * reach the class.
 */
package wellerix.gui.dialogs;

import static org.junit.Assert.*;

import org.junit.Test;

import wellerix.MainFrame;
import wellerix.TestFrame;
import wellerix.data.Class;
import wellerix.env.Environment;

/** Editing a class; text that is no number keeps the old value. */
public class EditClassDialogTest {

	@Test
	public void okTakesNumbersAndStarsAndKeepsTheRest() throws Exception {
		MainFrame mf = TestFrame.newDomain();
		TestFrame.onEdt(() -> {
			Class c = mf.getDomain().addNewClass();
			c.setMinObj(2);
			c.setMaxPartner(4);
			EditClassDialog d = new EditClassDialog(c);
			d.classname.setText("Car");
			// Not a number, so the minimum stays 2; likewise many leaves the maximum partner count
			// at 4.
			d.minobj.setText("two");
			d.weight.setText("3");
			d.maxobj.setText("7");
			d.minpartner.setText("1");
			d.maxpartner.setText("many");
			// Runs the OK action directly, with no event.
			d.new OkListener().actionPerformed(null);
			assertEquals("Car", c.getName());
			assertEquals(2, c.getMinObj());
			assertEquals(3, c.getWeight());
			assertEquals(7, c.getMaxObj());
			assertEquals(1, c.getMinPartner());
			assertEquals(4, c.getMaxPartner());

			d = new EditClassDialog(c);
			// A star becomes Environment.CARDINALITY_STAR.
			d.maxobj.setText("*");
			d.new OkListener().actionPerformed(null);
			assertEquals(Environment.CARDINALITY_STAR, c.getMaxObj());
			// OK leaves no current dialog.
			assertNull(Environment.CURRENT_DIALOG);
		});
	}
}
