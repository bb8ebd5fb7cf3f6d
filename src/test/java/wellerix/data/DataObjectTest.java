package wellerix.data;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** Ids are counted per concrete class; loading moves the counters past the loaded ids. */
public class DataObjectTest {

	/**
	 * The id counters are static and shared by every test, so each test leaves them reset for the
	 * next one.
	 */
	@After
	public void reset() {
		DataObject.resetIds();
	}

	@Test
	public void idsArePerTypeAndFollowLoadedOnes() {
		DataObject.resetIds();
		Specification s = new Specification();
		assertEquals(1, new Constraint(s).getId());
		assertEquals(2, new Constraint(s).getId());
		assertEquals(1, new Configuration(s).getId());
		Configuration c = new Configuration(s);
		assertEquals(2, c.getId());
		assertEquals("Configuration2", c.getName());

		DataObject.resetIds();
		assertEquals(1, new Constraint(s).getId());

		// Loading id 7 moves the Constraint counter to 7, so the next new Constraint gets 8.
		DataObject.setId(Constraint.class, 7);
		assertEquals(8, new Constraint(s).getId());
		// a lower loaded id, or none at all, never lowers the counter
		DataObject.setId(Constraint.class, 3);
		DataObject.setId(Constraint.class, Integer.MIN_VALUE);
		assertEquals(9, new Constraint(s).getId());
		DataObject.setId(Configuration.class, Integer.MIN_VALUE);
		assertEquals(1, new Configuration(s).getId());
	}
}
